/*
 * Passes a ReqRegisterGameForPublicMessage, its session and the executing InnerPublicServer to the
 * session manager's registerSessionForPublic.
 */
package com.game.server.handler;

import com.game.command.Handler;
import com.game.mina.impl.InnerPublicServer;
import com.game.server.message.ReqRegisterGameForPublicMessage;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;

public class ReqRegisterGameForPublicHandler extends Handler {
	Logger log = Logger.getLogger(ReqRegisterGameForPublicHandler.class);

	@Override
	public void action() {
		try {
			ReqRegisterGameForPublicMessage msg = (ReqRegisterGameForPublicMessage) this.getMessage();
			// Only ClassCastException is caught here; other failures propagate to the caller.
			InnerSessionManager.getInstance().registerSessionForPublic((InnerPublicServer) this.getExecutor(), msg.getSession(), msg);
		} catch (ClassCastException e) {
			log.error(e);
		}
	}
}
