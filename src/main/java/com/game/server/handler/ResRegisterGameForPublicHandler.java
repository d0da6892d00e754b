/*
 * Passes a ResRegisterGameForPublicMessage and its session to registerPublicSessionForGame. The
 * executor is cast only to IInnerServer, so any implementing server can run it.
 */
package com.game.server.handler;

import com.game.command.Handler;
import com.game.mina.IInnerServer;
import com.game.server.message.ResRegisterGameForPublicMessage;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;

public class ResRegisterGameForPublicHandler extends Handler {
	Logger log = Logger.getLogger(ResRegisterGameForPublicHandler.class);

	@Override
	public void action() {
		try {
			ResRegisterGameForPublicMessage msg = (ResRegisterGameForPublicMessage) this.getMessage();
			// On a cast failure the error is logged and the session manager is not called.
			InnerSessionManager.getInstance().registerPublicSessionForGame((IInnerServer) this.getExecutor(), msg.getSession(), msg);
		} catch (ClassCastException e) {
			log.error(e);
		}
	}
}
