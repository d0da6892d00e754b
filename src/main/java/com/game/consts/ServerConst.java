package com.game.consts;

/**
 * Server type codes passed to register(); the values are compared with ==, so each
 * must stay distinct.
 */
public class ServerConst {
	public static final int GAME_SERVER = 1;
	public static final int PUBLIC_SERVER = 2;
	public static final int FIGHT_SERVER = 3;
}
