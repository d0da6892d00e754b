package com.game.server.message;

/**
 * A game or fight server registers its servers with the public server.
 */
public class ReqRegisterGameForPublicMessage extends ServersMessage {
	/**
	 * Pool key for the registration the public server decodes first from a new peer.
	 */
	public static final int ID = 100201;

	@Override
	public int getId() {
		return ID;
	}
}
