package com.game.server.config;

/**
 * The address other inner servers connect to; the inner server listens on it.
 */
public class InnerServerConfig {
	private String connectIp;
	private int connectPort;

	/**
	 * Values as read from inner-server.properties, trimmed. The port is not range-checked here.
	 */
	public InnerServerConfig(String connectIp, int connectPort) {
		this.connectIp = connectIp;
		this.connectPort = connectPort;
	}

	public String getConnectIp() {
		return connectIp;
	}

	public int getConnectPort() {
		return connectPort;
	}
}
