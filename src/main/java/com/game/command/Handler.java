package com.game.command;

import com.game.message.Message;

/**
 * Acts on one received message; the executor is the inner server it arrived at.
 */
public abstract class Handler {
	private Message message;
	private Object executor;
	private long createTime;

	/**
	 * Acts on getMessage() and getExecutor(), so both must be set before it is called.
	 */
	public abstract void action();

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Object getExecutor() {
		return executor;
	}

	public void setExecutor(Object executor) {
		this.executor = executor;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
