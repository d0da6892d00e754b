/*
 * The body is exactly one FightServerInfo. read() always replaces it with a freshly read one.
 * write() needs setServerInfo to have been called first, because it writes whatever serverInfo
 * holds.
 */
package com.game.server.message;

import com.game.message.Message;
import com.game.server.bean.FightServerInfo;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Body shared by the messages that carry one fight server's address.
 */
public abstract class ServerInfoMessage extends Message {
	private FightServerInfo serverInfo;

	public boolean write(IoBuffer buf) {
		return serverInfo.write(buf);
	}

	public boolean read(IoBuffer buf) {
		serverInfo = new FightServerInfo();
		return serverInfo.read(buf);
	}

	public FightServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(FightServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	@Override
	public String toString() {
		return "[serverInfo:" + serverInfo + "]";
	}
}
