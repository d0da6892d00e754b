package com.game.utils;

public class ServerKeyUtil {

	/** One key for a server id (below 100000) of a web (platform) id. */
	public static int getServerKey(int webId, int id) {
		// webId 1 and id 7 give 100007. A webId of 21475 or more exceeds the int range.
		return webId * 100000 + id;
	}
}
