package com.game.utils;

import com.game.message.Message;

import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

/**
 * Writes a message to inner server sessions as one frame: an int length, then int message id,
 * long sendId, int count of toIds, the toIds, and the message body.
 */
public class WriteUtil {

	public static void writeInner(IoSession session, Message message) {
		session.write(frame(message));
	}

	public static void writeInner(List<IoSession> sessions, Message message) {
		IoBuffer frame = frame(message);
		for (IoSession session : sessions) {
			// Each write gets its own position and limit over the same bytes, so one session does
			// not consume the frame for the others.
			session.write(frame.duplicate());
		}
	}

	private static IoBuffer frame(Message message) {
		IoBuffer buf = IoBuffer.allocate(64).setAutoExpand(true);
		// the length, filled in once the body is written
		buf.putInt(0);
		buf.putInt(message.getId());
		buf.putLong(message.getSendId());
		buf.putInt(message.getToIds().size());
		for (long toId : message.getToIds()) {
			buf.putLong(toId);
		}
		message.write(buf);
		// Length excludes its own 4 bytes. Id 4, sendId 8 and count 4 with no toIds or body give
		// 16.
		buf.putInt(0, buf.position() - 4);
		// Limit at the end and position 0, so the write starts at the length field.
		return buf.flip();
	}
}
