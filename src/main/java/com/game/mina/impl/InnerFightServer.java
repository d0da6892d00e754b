/*
 * Acts as an inner server and, once run() is called, also starts its own client on a separate
 * thread for outbound links. Frames from both sides go through the same doCommand. The nested
 * client hands every session event back to this outer instance, so inbound and outbound sessions
 * share one dispatch path and one session-closed routine.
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
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public abstract class InnerFightServer extends InnerServer {
	private static Logger log = Logger.getLogger(InnerFightServer.class);
	private String clientServerConfig;
	/**
	 * Null until run(), and connectServer depends on it.
	 */
	private ConnectPublicClient client;

	protected InnerFightServer(Server parentServer, String fightServerConfig, String clientServerConfig) {
		super(parentServer, fightServerConfig);
		this.clientServerConfig = clientServerConfig;
	}

	public abstract void onConnected(IoSession session);

	public abstract void onDisconnected(IoSession session);

	@Override
	public void run() {
		// super.run() goes first; only then is the outbound client built from clientServerConfig
		// and started on its own thread.
		super.run();
		client = new ConnectPublicClient(parentServer, clientServerConfig);
		new Thread(client).start();
	}

	/**
	 * Frame layout: int message id, an 8-byte field, an int role-id count, that many longs, then
	 * the body read by the message itself. So 16 bytes come before the ids, and a count of 2 takes
	 * 16 more.
	 */
	public void doCommand(IoSession session, IoBuffer buf) {
		int id = 0;
		try {
			id = buf.getInt();
			// skip the 8-byte header field, it is not used here
			buf.getLong();

			Message message = InnerServerMessagePool.getInstance().getMessage(id);
			if (message != null) {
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
				// action() runs on the calling thread, with this server as its executor.
				handler.action();
			} else {
				// Unknown id: the position goes back to 0 and nothing is dispatched.
				buf.rewind();
			}
		} catch (Exception e) {
			// id is still 0 in the log if the first read failed.
			log.error("接收消息错误:id:" + id, e);
		}
	}

	public void sessionClosed(IoSession session) {
		InnerSessionManager.getInstance().sessionClosedForFight(this, session);
	}

	/**
	 * Must be called after run(), otherwise client is null.
	 */
	public boolean connectServer(int type, String ip, int port) {
		return client.connectServer(type, ip, port);
	}

	private class ConnectPublicClient extends InnerClient {

		public ConnectPublicClient(Server parentServer, String clientServerConfig) {
			super(parentServer, clientServerConfig);
		}

		public void doCommand(IoSession session, IoBuffer buf) {
			InnerFightServer.this.doCommand(session, buf);
		}

		/**
		 * Any type other than these two sends nothing.
		 */
		public void register(IoSession session, int type) {
			if (type == ServerConst.PUBLIC_SERVER) {
				InnerSessionManager.getInstance().sendRegisterFightSessionToPublic(InnerFightServer.this, session);
			} else if (type == ServerConst.FIGHT_SERVER) {
				InnerSessionManager.getInstance().sendRegisterGameSessionToFight(InnerFightServer.this, session);
			}
		}

		public void sessionCreate(IoSession session) {
			InnerFightServer.this.sessionCreate(session);
		}

		public void sessionOpened(IoSession session) {
			InnerFightServer.this.sessionOpened(session);
		}

		public void sessionClosed(IoSession session) {
			InnerFightServer.this.sessionClosed(session);
		}

		public void exceptionCaught(IoSession session, Throwable cause) {
			InnerFightServer.this.exceptionCaught(session, cause);
		}

		public void sessionIdle(IoSession session, IdleStatus status) {
			InnerFightServer.this.sessionIdle(session, status);
		}

		protected void stop() {
		}

		public int getGameVersion() {
			return 0;
		}
	}
}
