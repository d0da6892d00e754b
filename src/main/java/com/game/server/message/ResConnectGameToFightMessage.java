package com.game.server.message;

/**
 * The public server tells a game server of a fight server of its version.
 */
public class ResConnectGameToFightMessage extends ServerInfoMessage {
	/**
	 * Must stay unique, as the pool keeps one message class per id.
	 */
	public static final int ID = 100204;

	@Override
	public int getId() {
		return ID;
	}
}
