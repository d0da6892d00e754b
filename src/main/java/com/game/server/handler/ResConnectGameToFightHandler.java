/*
 * Passes a ResConnectGameToFightMessage, its session and the executing InnerGameServer to the
 * session manager's connectGameToFight.
 */
package com.game.server.handler;

import com.game.command.Handler;
import com.game.mina.impl.InnerGameServer;
import com.game.server.message.ResConnectGameToFightMessage;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;

public class ResConnectGameToFightHandler extends Handler {
	Logger log = Logger.getLogger(ResConnectGameToFightHandler.class);

	@Override
	public void action() {
		try {
			ResConnectGameToFightMessage msg = (ResConnectGameToFightMessage) this.getMessage();
			// If the executor is not an InnerGameServer, the cast fails and is only logged.
			InnerSessionManager.getInstance().connectGameToFight((InnerGameServer) this.getExecutor(), msg.getSession(), msg);
		} catch (ClassCastException e) {
			log.error(e);
		}
	}
}
