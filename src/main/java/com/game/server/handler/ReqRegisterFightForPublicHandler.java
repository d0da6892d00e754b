/*
 * Passes a ReqRegisterFightForPublicMessage, its session and the executing InnerPublicServer to
 * the session manager's registerFightServerInfoForPublic.
 */
package com.game.server.handler;

import com.game.command.Handler;
import com.game.mina.impl.InnerPublicServer;
import com.game.server.message.ReqRegisterFightForPublicMessage;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;

public class ReqRegisterFightForPublicHandler extends Handler {
	Logger log = Logger.getLogger(ReqRegisterFightForPublicHandler.class);

	@Override
	public void action() {
		try {
			ReqRegisterFightForPublicMessage msg = (ReqRegisterFightForPublicMessage) this.getMessage();
			// A wrong message or executor type is only logged; other exceptions reach the caller.
			InnerSessionManager.getInstance().registerFightServerInfoForPublic((InnerPublicServer) this.getExecutor(), msg.getSession(), msg);
		} catch (ClassCastException e) {
			log.error(e);
		}
	}

}
