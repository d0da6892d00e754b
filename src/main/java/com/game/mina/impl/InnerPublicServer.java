/*
 * Decodes each incoming frame into the pooled message for its id and fills in the recipient ids
 * and the session. It then runs the matching handler on the same thread, with this server as
 * executor. Closed sessions go to the session manager's public-side cleanup.
 */
package com.game.mina.impl;

import com.game.command.Handler;
import com.game.message.Message;
import com.game.message.pool.InnerServerMessagePool;
import com.game.server.Server;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public abstract class InnerPublicServer extends InnerServer {
	private static Logger log = Logger.getLogger(InnerPublicServer.class);

	protected InnerPublicServer(Server parentServer, String innerServerConfig) {
		super(parentServer, innerServerConfig);
	}

	public abstract void onConnected(IoSession session);

	public abstract void onDisconnected(IoSession session);

	public void doCommand(IoSession session, IoBuffer buf) {
		int id = 0;
		try {
			id = buf.getInt();
			// skip the 8-byte header field, it is not used here
			buf.getLong();

			Message message = InnerServerMessagePool.getInstance().getMessage(id);
			if (message != null) {
				// Count of role ids that follow; a zero or negative count adds none.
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
				// No message for this id: the buffer is rewound and the frame dropped.
				buf.rewind();
			}
		} catch (Exception e) {
			log.error("接收消息错误:id:" + id, e);
		}
	}

	public void sessionClosed(IoSession session) {
		InnerSessionManager.getInstance().sessionClosedForPublic(this, session);
	}

}
