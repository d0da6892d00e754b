package com.game.mina.impl;

import com.game.mina.IInnerServer;
import com.game.server.Server;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.executor.ExecutorFilter;

/**
 * What InnerServer and InnerClient share: MINA's callbacks passed on to the inner server's own
 * methods (each frame to doCommand), and the filter chain that cuts the frames.
 */
abstract class InnerIoHandler extends IoHandlerAdapter implements IInnerServer {
	private static Logger log = Logger.getLogger(InnerIoHandler.class);
	protected Server parentServer;

	protected InnerIoHandler(Server parentServer) {
		this.parentServer = parentServer;
	}

	public Server getParentServer() {
		return parentServer;
	}

	/** buf holds one frame, from its message id on. */
	public abstract void doCommand(IoSession session, IoBuffer buf);

	public abstract void sessionClosed(IoSession session);

	/**
	 * The hook subclasses override; sessionCreated forwards to it.
	 */
	public void sessionCreate(IoSession session) {
	}

	public void sessionOpened(IoSession session) {
	}

	public void exceptionCaught(IoSession session, Throwable cause) {
		log.error("session " + session + " failed", cause);
	}

	public void sessionIdle(IoSession session, IdleStatus status) {
	}

	@Override
	public void sessionCreated(IoSession session) {
		sessionCreate(session);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		// The decoder below emits only IoBuffers, so this cast holds for every message on this
		// chain.
		doCommand(session, (IoBuffer) message);
	}

	/**
	 * Frames are cut at their int length prefix (a partial frame waits for the rest). Handlers run
	 * on the executor, one at a time a session, since some block on a connect, which MINA forbids
	 * on its I/O threads.
	 */
	static void addFilters(DefaultIoFilterChainBuilder chain) {
		chain.addLast("codec", new ProtocolCodecFilter(new ProtocolEncoderAdapter() {
			// not reached: WriteUtil writes whole frames as IoBuffers, which the filter passes on as they are
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
				out.write(message);
			}
		}, new CumulativeProtocolDecoder() {
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
				// Checks for a 4-byte length and that many bytes after it. On false nothing is
				// consumed, and the decoder keeps the bytes until more arrive. A negative length
				// makes it throw.
				if (!in.prefixedDataAvailable(4)) {
					return false;
				}
				// The length does not count its own 4 bytes. A prefix of 16 takes the next 16
				// bytes.
				byte[] frame = new byte[in.getInt()];
				in.get(frame);
				out.write(IoBuffer.wrap(frame));
				// Returning true makes the decoder try again for a further frame in the same read.
				return true;
			}
		}));
		// Comes after the codec, so decoding stays on the I/O thread and handlers see only whole
		// frames.
		chain.addLast("executor", new ExecutorFilter());
	}
}
