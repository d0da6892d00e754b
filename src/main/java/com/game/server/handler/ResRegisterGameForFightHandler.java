/*
 * Passes a ResRegisterGameForFightMessage, its session and the executing InnerGameServer to the
 * session manager's registerFightSessionForGame.
 */
package com.game.server.handler;

import com.game.command.Handler;
import com.game.mina.impl.InnerGameServer;
import com.game.server.message.ResRegisterGameForFightMessage;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;

public class ResRegisterGameForFightHandler extends Handler {
	Logger log = Logger.getLogger(ResRegisterGameForFightHandler.class);

	@Override
	public void action() {
		try {
			ResRegisterGameForFightMessage msg = (ResRegisterGameForFightMessage) this.getMessage();
			// A type mismatch in the message or executor is logged, and nothing else happens.
			InnerSessionManager.getInstance().registerFightSessionForGame((InnerGameServer) this.getExecutor(), msg.getSession(), msg);
		} catch (ClassCastException e) {
			log.error(e);
		}
	}

}
