package com.game.mina.impl;

import com.game.server.Server;
import com.game.server.config.MinaServerConfig;

/**
 * A server with client ports (mina_port, mina_ssl_port in its config file), the fight server's
 * parent. Serving players on those ports is outside this code; they are only announced to game
 * servers.
 */
public class MinaServer extends Server {
	private MinaServerConfig minaServerConfig;

	public MinaServer(String configFile) {
		// super loads the file into config, which the line below reads.
		super(configFile);
		// Both ports are required. A missing key makes trim() throw.
		minaServerConfig = new MinaServerConfig(Integer.parseInt(config.getProperty("mina_port").trim()),
				Integer.parseInt(config.getProperty("mina_ssl_port").trim()));
	}

	public MinaServerConfig getMinaServerConfig() {
		return minaServerConfig;
	}
}
