package com.game.message;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A part of a message that writes itself to and reads itself from a buffer, field by field.
 */
public abstract class Bean {

	/**
	 * write and read must handle the same fields in the same order: read takes exactly the bytes
	 * write put.
	 */
	public abstract boolean write(IoBuffer buf);

	public abstract boolean read(IoBuffer buf);

	protected void writeInt(IoBuffer buf, int value) {
		buf.putInt(value);
	}

	protected int readInt(IoBuffer buf) {
		return buf.getInt();
	}

	protected void writeShort(IoBuffer buf, int value) {
		// Only the low 16 bits are kept, so 70000 is written as 4464.
		buf.putShort((short) value);
	}

	protected int readShort(IoBuffer buf) {
		return buf.getShort();
	}

	/** A string goes out as a short byte length followed by its UTF-8 bytes. */
	protected void writeString(IoBuffer buf, String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// The byte length must stay within 32767 for it to read back as a positive short.
		buf.putShort((short) bytes.length);
		buf.put(bytes);
	}

	protected String readString(IoBuffer buf) {
		// A negative length read back makes this array throw NegativeArraySizeException.
		byte[] bytes = new byte[buf.getShort()];
		buf.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
