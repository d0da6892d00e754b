package com.game.server.message;

import com.game.message.Message;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * The public server accepts a registration; the message has no body.
 */
public class ResRegisterGameForPublicMessage extends Message {
	public static final int ID = 100202;

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * No body: the frame ends after its header, so write and read touch no bytes.
	 */
	public boolean write(IoBuffer buf) {
		return true;
	}

	public boolean read(IoBuffer buf) {
		return true;
	}

	@Override
	public String toString() {
		return "[]";
	}
}
