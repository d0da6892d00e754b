package com.game.server.message;

/**
 * A fight server accepts a game server and answers with its own servers.
 */
public class ResRegisterGameForFightMessage extends ServersMessage {
	/**
	 * The pool maps this id to its message and handler, one pair per id.
	 */
	public static final int ID = 100206;

	@Override
	public int getId() {
		return ID;
	}
}
