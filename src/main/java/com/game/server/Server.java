/*
 * Loads the config once and gathers one ServerConfig per server id. Each id is found through its
 * server.<id>.type key. gameVersion defaults to 0 when absent.
 */
package com.game.server;

import com.game.server.config.ServerConfig;
import com.game.utils.PropertiesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This process's own server, read from its config file: its game version and the servers it
 * hosts, each as server.&lt;id&gt;.webId, server.&lt;id&gt;.type and server.&lt;id&gt;.servers (a comma list).
 */
public class Server {
	protected Properties config;
	private int gameVersion;
	private Map<Integer, ServerConfig> serverConfigs = new HashMap<Integer, ServerConfig>();

	public Server(String configFile) {
		config = PropertiesUtil.load(configFile);
		gameVersion = Integer.parseInt(config.getProperty("gameVersion", "0").trim());
		for (String name : config.stringPropertyNames()) {
			if (name.startsWith("server.") && name.endsWith(".type")) {
				// For the name "server.7.type", the prefix is "server.7." and the id is the text
				// between "server." and the final dot, which is 7. The prefix then also builds
				// "server.7.servers" and "server.7.webId".
				String prefix = name.substring(0, name.length() - "type".length());
				int id = Integer.parseInt(prefix.substring("server.".length(), prefix.length() - 1));
				List<String> servers = new ArrayList<String>();
				String list = config.getProperty(prefix + "servers", "").trim();
				// Without this check, a missing or blank list would split into one empty string.
				// With it, the server list is empty.
				if (!list.isEmpty()) {
					servers.addAll(Arrays.asList(list.split("\\s*,\\s*")));
				}
				// webId is required. When it is absent, trim() on null throws and the server
				// cannot be built.
				int webId = Integer.parseInt(config.getProperty(prefix + "webId").trim());
				int type = Integer.parseInt(config.getProperty(name).trim());
				serverConfigs.put(id, new ServerConfig(id, webId, type, servers));
			}
		}
	}

	public int getGameVersion() {
		return gameVersion;
	}

	public Map<Integer, ServerConfig> getServerConfigs() {
		return serverConfigs;
	}
}
