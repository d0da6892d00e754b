/*
 * Holds a key, a type, a version and a list of server strings. They are serialized as three ints,
 * a short count, then each string, and read() expects the same order.
 */
package com.game.server.bean;

import com.game.message.Bean;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class ServerConfigInfo extends Bean {
	private int serverKey;
	private int type;
	private int version;
	private List<String> servers = new ArrayList<String>();

	public boolean write(IoBuffer buf) {
		super.writeInt(buf, serverKey);
		super.writeInt(buf, type);
		super.writeInt(buf, version);
		super.writeShort(buf, servers.size());
		for (int i = 0; i < servers.size(); i++) {
			super.writeString(buf, servers.get(i));
		}
		return true;
	}

	/**
	 * Appends to the existing list without clearing it, so reading into a used bean keeps the old
	 * entries as well.
	 */
	public boolean read(IoBuffer buf) {
		serverKey = super.readInt(buf);
		type = super.readInt(buf);
		version = super.readInt(buf);
		int serverCount = super.readShort(buf);
		for (int i = 0; i < serverCount; i++) {
			servers.add(super.readString(buf));
		}
		return true;
	}

	public int getServerKey() {
		return serverKey;
	}

	public void setServerKey(int serverKey) {
		this.serverKey = serverKey;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<String> getServers() {
		return servers;
	}

	public void setServers(List<String> servers) {
		this.servers = servers;
	}

	@Override
	public String toString() {
		// With servers a and b this gives [serverKey:1,type:2,version:3,servers:{a,b}]. An empty
		// list gives servers:{}, because the comma check then sees the brace.
		StringBuffer buf = new StringBuffer("[");
		buf.append("serverKey:" + serverKey + ",");
		buf.append("type:" + type + ",");
		buf.append("version:" + version + ",");
		buf.append("servers:{");
		for (int i = 0; i < servers.size(); i++) {
			buf.append(servers.get(i).toString() + ",");
		}
		if (buf.charAt(buf.length() - 1) == ',') {
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append("},");
		if (buf.charAt(buf.length() - 1) == ',') {
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append("]");
		return buf.toString();
	}
}
