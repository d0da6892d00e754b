/*
 * Maps six inner message ids each to a message class and a handler class, and hands out new
 * instances of them by id. Because every call creates fresh objects, no two received messages
 * share a message or handler. An id that is not registered, and a class that cannot be
 * constructed, both give null, so callers must check for null.
 */
package com.game.message.pool;

import com.game.command.Handler;
import com.game.message.Message;
import com.game.server.handler.ReqRegisterFightForPublicHandler;
import com.game.server.handler.ReqRegisterGameForFightHandler;
import com.game.server.handler.ReqRegisterGameForPublicHandler;
import com.game.server.handler.ResConnectGameToFightHandler;
import com.game.server.handler.ResRegisterGameForFightHandler;
import com.game.server.handler.ResRegisterGameForPublicHandler;
import com.game.server.message.ReqRegisterFightForPublicMessage;
import com.game.server.message.ReqRegisterGameForFightMessage;
import com.game.server.message.ReqRegisterGameForPublicMessage;
import com.game.server.message.ResConnectGameToFightMessage;
import com.game.server.message.ResRegisterGameForFightMessage;
import com.game.server.message.ResRegisterGameForPublicMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The inner servers' messages and their handlers by message id; each call gives new instances.
 */
public class InnerServerMessagePool {
	private static Logger log = Logger.getLogger(InnerServerMessagePool.class);

	/**
	 * Created eagerly during class initialisation. Its maps are filled only by the private
	 * constructor and are read-only afterwards.
	 */
	private static InnerServerMessagePool instance = new InnerServerMessagePool();

	private Map<Integer, Class<? extends Message>> messages = new HashMap<Integer, Class<? extends Message>>();
	private Map<Integer, Class<? extends Handler>> handlers = new HashMap<Integer, Class<? extends Handler>>();

	private InnerServerMessagePool() {
		register(ReqRegisterGameForPublicMessage.ID, ReqRegisterGameForPublicMessage.class, ReqRegisterGameForPublicHandler.class);
		register(ResRegisterGameForPublicMessage.ID, ResRegisterGameForPublicMessage.class, ResRegisterGameForPublicHandler.class);
		register(ReqRegisterFightForPublicMessage.ID, ReqRegisterFightForPublicMessage.class, ReqRegisterFightForPublicHandler.class);
		register(ResConnectGameToFightMessage.ID, ResConnectGameToFightMessage.class, ResConnectGameToFightHandler.class);
		register(ReqRegisterGameForFightMessage.ID, ReqRegisterGameForFightMessage.class, ReqRegisterGameForFightHandler.class);
		register(ResRegisterGameForFightMessage.ID, ResRegisterGameForFightMessage.class, ResRegisterGameForFightHandler.class);
	}

	public static InnerServerMessagePool getInstance() {
		return instance;
	}

	/**
	 * The message and its handler go in under the same id. A repeated id would replace both
	 * entries, but the six ids used here are distinct constants, 100201 to 100206.
	 */
	private void register(int id, Class<? extends Message> message, Class<? extends Handler> handler) {
		messages.put(id, message);
		handlers.put(id, handler);
	}

	/** A new message for the id, or null when no message is registered under it. */
	public Message getMessage(int id) {
		return newInstance(messages.get(id));
	}

	public Handler getHandler(int id) {
		return newInstance(handlers.get(id));
	}

	/**
	 * Uses reflection, so every registered class needs an accessible no-argument constructor. Any
	 * failure, such as a missing constructor, is logged and turned into null, the same result as
	 * an unknown id.
	 */
	private <T> T newInstance(Class<? extends T> type) {
		if (type == null) {
			return null;
		}
		try {
			return type.newInstance();
		} catch (Exception e) {
			log.error("cannot create " + type, e);
			return null;
		}
	}
}
