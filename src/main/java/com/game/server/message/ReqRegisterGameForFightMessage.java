package com.game.server.message;

/**
 * A game server registers its servers with a fight server.
 */
public class ReqRegisterGameForFightMessage extends ServersMessage {
	/**
	 * Must differ from every other message id the pool registers.
	 */
	public static final int ID = 100205;

	@Override
	public int getId() {
		return ID;
	}
}
