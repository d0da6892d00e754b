/*
 * Passes a ReqRegisterGameForFightMessage, its session and the executing InnerFightServer to the
 * session manager's registerGameSessionForFight.
 */
package com.game.server.handler;

import com.game.command.Handler;
import com.game.mina.impl.InnerFightServer;
import com.game.server.message.ReqRegisterGameForFightMessage;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;

public class ReqRegisterGameForFightHandler extends Handler {
	Logger log = Logger.getLogger(ReqRegisterGameForFightHandler.class);

	@Override
	public void action() {
		try {
			ReqRegisterGameForFightMessage msg = (ReqRegisterGameForFightMessage) this.getMessage();
			// Cast errors are logged and the registration call is skipped.
			InnerSessionManager.getInstance().registerGameSessionForFight((InnerFightServer) this.getExecutor(), msg.getSession(), msg);
		} catch (ClassCastException e) {
			log.error(e);
		}
	}
}
