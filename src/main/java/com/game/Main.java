/*
 * Starts one inner server role chosen by the first argument, with its config files read from the
 * folder named by the second. The public role is a plain Server with an InnerPublicServer that
 * listens. The fight role is a MinaServer with an InnerFightServer, which gets both the listening
 * and the connecting config. The game role is a Server with an InnerGameServer, which gets only
 * the connecting config. Each role's callbacks pass to logPeer. When run() returns, the "server
 * started" line is logged; the tests wait on that line.
 */
package com.game;

import com.game.mina.impl.InnerFightServer;
import com.game.mina.impl.InnerGameServer;
import com.game.mina.impl.InnerPublicServer;
import com.game.mina.impl.MinaServer;
import com.game.server.Server;
import com.game.session.manager.InnerSessionManager;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

/**
 * Starts one inner server: java com.game.Main public|fight|game CONFIG_DIR. The folder holds
 * server.properties, and inner-server.properties (public, fight) or inner-client.properties
 * (fight, game).
 */
public class Main {
	private static Logger log = Logger.getLogger(Main.class);
	/**
	 * Indexed by the session's "server_type" attribute. Index 0 is an unused empty slot, so type 1
	 * gives "game", 2 "public" and 3 "fight".
	 */
	private static final String[] TYPES = { "", "game", "public", "fight" };

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: public|fight|game CONFIG_DIR");
			System.exit(2);
		}
		String serverConfig = args[1] + "/server.properties";
		String innerServerConfig = args[1] + "/inner-server.properties";
		String innerClientConfig = args[1] + "/inner-client.properties";
		Runnable server;
		if (args[0].equals("public")) {
			server = new InnerPublicServer(new Server(serverConfig), innerServerConfig) {
				public void onConnected(IoSession session) {
					logPeer("registered", session);
				}

				public void onDisconnected(IoSession session) {
					logPeer("disconnected", session);
				}
			};
		} else if (args[0].equals("fight")) {
			server = new InnerFightServer(new MinaServer(serverConfig), innerServerConfig, innerClientConfig) {
				public void onConnected(IoSession session) {
					logPeer("registered", session);
				}

				public void onDisconnected(IoSession session) {
					logPeer("disconnected", session);
				}
			};
		} else if (args[0].equals("game")) {
			server = new InnerGameServer(new Server(serverConfig), innerClientConfig) {
				public void onConnected(IoSession session) {
					logPeer("registered", session);
				}

				public void onDisconnected(IoSession session) {
					logPeer("disconnected", session);
				}
			};
		} else {
			System.err.println("unknown role " + args[0] + ": public, fight or game");
			System.exit(2);
			// System.exit never returns, but the compiler does not know that. Without this return,
			// server would not be definitely assigned at the run() call below.
			return;
		}
		log.info(args[0] + " server starting from " + args[1]);
		server.run();
		log.info(args[0] + " server started");
	}

	private static void logPeer(String what, IoSession session) {
		Object type = session.getAttribute("server_type");
		log.info(what + ": " + (type == null ? "" : TYPES[(Integer) type] + " server ") + session.getRemoteAddress()
				+ " server keys " + InnerSessionManager.getInstance().getServerkeysInSession(session));
	}
}
