package com.game.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * A message between inner servers: its id and the sender and target ids go in the frame header
 * (see WriteUtil), the body is written by the message itself.
 */
public abstract class Message extends Bean {
	private long sendId;
	/**
	 * Filled through getToIds(). An empty list goes into the frame as a count of 0.
	 */
	private List<Long> toIds = new ArrayList<Long>();
	/** The session the message came in on. */
	private IoSession session;

	/**
	 * The key InnerServerMessagePool registers the class under; each subclass returns its own ID
	 * constant.
	 */
	public abstract int getId();

	public long getSendId() {
		return sendId;
	}

	public void setSendId(long sendId) {
		this.sendId = sendId;
	}

	public List<Long> getToIds() {
		return toIds;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}
}
