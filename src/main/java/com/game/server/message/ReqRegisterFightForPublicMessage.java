package com.game.server.message;

/**
 * A fight server gives the public server its address and ports.
 */
public class ReqRegisterFightForPublicMessage extends ServerInfoMessage {
	/**
	 * Registration key in InnerServerMessagePool. A repeated id replaces the earlier message.
	 */
	public static final int ID = 100203;

	@Override
	public int getId() {
		return ID;
	}
}
