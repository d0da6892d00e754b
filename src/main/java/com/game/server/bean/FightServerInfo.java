/*
 * Carries one server address, three ports and a version. The Bean helpers encode them in a fixed
 * order that read() must mirror.
 */
package com.game.server.bean;

import com.game.message.Bean;

import org.apache.mina.core.buffer.IoBuffer;

public class FightServerInfo extends Bean {
	private String ip;
	private int innerPort;
	private int clientPort;
	private int clientSSLPort;
	private int version;

	/**
	 * Order is ip, innerPort, clientPort, clientSSLPort, version. Changing it here without
	 * changing read() shifts every field after the change.
	 */
	public boolean write(IoBuffer buf) {
		super.writeString(buf, ip);
		super.writeInt(buf, innerPort);
		super.writeInt(buf, clientPort);
		super.writeInt(buf, clientSSLPort);
		super.writeInt(buf, version);
		return true;
	}

	public boolean read(IoBuffer buf) {
		ip = super.readString(buf);
		innerPort = super.readInt(buf);
		clientPort = super.readInt(buf);
		clientSSLPort = super.readInt(buf);
		version = super.readInt(buf);
		return true;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getInnerPort() {
		return innerPort;
	}

	public void setInnerPort(int innerPort) {
		this.innerPort = innerPort;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public int getClientSSLPort() {
		return clientSSLPort;
	}

	public void setClientSSLPort(int clientSSLPort) {
		this.clientSSLPort = clientSSLPort;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// ip is left out when null and the trailing comma is trimmed, so an empty bean prints
		// [innerPort:0,clientPort:0,clientSSLPort:0,version:0].
		StringBuffer buf = new StringBuffer("[");
		if (ip != null) {
			buf.append("ip:" + ip + ",");
		}
		buf.append("innerPort:" + innerPort + ",");
		buf.append("clientPort:" + clientPort + ",");
		buf.append("clientSSLPort:" + clientSSLPort + ",");
		buf.append("version:" + version + ",");
		if (buf.charAt(buf.length() - 1) == ',') {
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append("]");
		return buf.toString();
	}
}
