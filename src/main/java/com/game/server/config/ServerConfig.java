package com.game.server.config;

import java.util.List;

/**
 * One server hosted by this process: its id, web (platform) id, type (1 game, 3 fight) and the
 * server strings it registers with.
 */
public class ServerConfig {
	private int id;
	private int webId;
	private int type;
	private List<String> servers;

	public ServerConfig(int id, int webId, int type, List<String> servers) {
		this.id = id;
		this.webId = webId;
		this.type = type;
		// The list is kept as given, not copied. It is empty when server.<id>.servers is missing
		// or blank.
		this.servers = servers;
	}

	public int getId() {
		return id;
	}

	public int getWebId() {
		return webId;
	}

	public int getType() {
		return type;
	}

	public List<String> getServers() {
		return servers;
	}
}
