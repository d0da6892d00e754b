/*
 * Acts as a client to other servers. It decodes incoming frames into pooled messages and runs
 * their handlers on the same thread. On registration it sends the public-side or fight-side
 * registration, depending on the peer type.
 */
package com.game.mina.impl;

import com.game.command.Handler;
import com.game.consts.ServerConst;
import com.game.message.Message;
import com.game.message.pool.InnerServerMessagePool;
import com.game.server.Server;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public abstract class InnerGameServer extends InnerClient {
	private static Logger log = Logger.getLogger(InnerGameServer.class);

	public InnerGameServer(Server parentServer, String clientServerConfig) {
		super(parentServer, clientServerConfig);
	}

	public abstract void onConnected(IoSession session);//连接上

	public abstract void onDisconnected(IoSession session);

	/**
	 * Same frame layout as the fight and public servers: id, 8 skipped bytes, role-id count and
	 * ids, then the body. A failure at any step is logged with the id read so far.
	 */
	public void doCommand(IoSession session, IoBuffer buf) {
		int id = 0;
		try {
			id = buf.getInt();
			// skip the 8-byte header field, it is not used here
			buf.getLong();
			Message message = InnerServerMessagePool.getInstance().getMessage(id);
			if (message != null) {
				//收到的一组玩家id，所有玩家执行一个指令
				int roleNum = buf.getInt();
				for (int i = 0; i < roleNum; i++) {
					message.getToIds().add(buf.getLong());
				}
				message.read(buf);
				message.setSession(session);
				Handler handler = InnerServerMessagePool.getInstance().getHandler(id);
				handler.setMessage(message);
				handler.setCreateTime(System.currentTimeMillis());
				handler.setExecutor(this);
				handler.action();
			} else {
				// Unknown ids run no handler; the buffer position is reset to 0.
				buf.rewind();
			}

		} catch (Exception e) {
			log.error("接收消息错误:id:" + id, e);
		}
	
	}

	/**
	 * Type values come from ServerConst; any other value sends nothing.
	 */
	public void register(IoSession session, int type) {
		if (type == ServerConst.PUBLIC_SERVER) {
			InnerSessionManager.getInstance().sendRegisterGameSessionToPublic(this, session);
		} else if (type == ServerConst.FIGHT_SERVER) {
			InnerSessionManager.getInstance().sendRegisterGameSessionToFight(this, session);
		}
	}

	public void sessionClosed(IoSession session) {
		InnerSessionManager.getInstance().sessionClosedForGame(this, session);
	}
}
