package com.game.server.message;

import com.game.message.Message;
import com.game.server.bean.ServerConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Body shared by the registration messages: the sender's servers, as a short count and each
 * ServerConfigInfo in turn.
 */
public abstract class ServersMessage extends Message {
	private List<ServerConfigInfo> servers = new ArrayList<ServerConfigInfo>();

	public boolean write(IoBuffer buf) {
		// The count goes out as a short before the entries, so a reader knows how many
		// ServerConfigInfo bodies follow.
		super.writeShort(buf, servers.size());
		for (int i = 0; i < servers.size(); i++) {
			servers.get(i).write(buf);
		}
		return true;
	}

	public boolean read(IoBuffer buf) {
		// The count from the frame is taken as given. Entries are appended to the current list,
		// which is empty for a message fresh from the pool. A frame that ends before that many
		// entries cannot be read whole.
		int serverCount = super.readShort(buf);
		for (int i = 0; i < serverCount; i++) {
			ServerConfigInfo info = new ServerConfigInfo();
			info.read(buf);
			servers.add(info);
		}
		return true;
	}

	public List<ServerConfigInfo> getServers() {
		return servers;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("[");
		buf.append("servers:{");
		for (int i = 0; i < servers.size(); i++) {
			buf.append(servers.get(i).toString() + ",");
		}
		// Drops the trailing comma after the last entry. An empty list prints "[servers:{}]".
		if (buf.charAt(buf.length() - 1) == ',') {
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append("}]");
		return buf.toString();
	}
}
