package com.game.server.config;

/**
 * The ports a fight server serves its clients on; they are only announced to game servers.
 */
public class MinaServerConfig {
	/**
	 * Named after the config keys mina_port and mina_ssl_port they are read from.
	 */
	private int mina_port;
	private int mina_ssl_port;

	public MinaServerConfig(int mina_port, int mina_ssl_port) {
		this.mina_port = mina_port;
		this.mina_ssl_port = mina_ssl_port;
	}

	public int getMina_port() {
		return mina_port;
	}

	public int getMina_ssl_port() {
		return mina_ssl_port;
	}
}
