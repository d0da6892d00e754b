/*
 * Checks two rules without a network. The first is that the beans read back exactly what they
 * wrote. The second is that the public server's doCommand, called directly on a DummySession,
 * leaves an unknown id alone and reports a registration frame that ends too early.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.mina.impl.InnerPublicServer;
import com.game.server.Server;
import com.game.server.bean.FightServerInfo;
import com.game.server.bean.ServerConfigInfo;
import com.game.server.message.ReqRegisterGameForPublicMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.junit.Test;

public class InnerRulesTest {

	@Test
	public void beansSurviveWriteAndRead() {
		FightServerInfo fight = new FightServerInfo();
		fight.setIp("127.0.0.1");
		fight.setInnerPort(1);
		fight.setClientPort(2);
		fight.setClientSSLPort(3);
		fight.setVersion(4);
		ServerConfigInfo config = new ServerConfigInfo();
		config.setServerKey(100001);
		config.setType(1);
		config.setVersion(4);
		// The non-ASCII name gives a string whose UTF-8 byte length differs from its character
		// count.
		config.getServers().addAll(Arrays.asList("s1", "服务器2"));
		// An 8-byte start forces the buffer to auto-expand while both beans are written.
		IoBuffer buf = IoBuffer.allocate(8).setAutoExpand(true);
		fight.write(buf);
		config.write(buf);
		buf.flip();
		FightServerInfo fightRead = new FightServerInfo();
		fightRead.read(buf);
		ServerConfigInfo configRead = new ServerConfigInfo();
		configRead.read(buf);
		assertEquals(fight.toString(), fightRead.toString());
		assertEquals(config.toString(), configRead.toString());
		// Both beans must consume exactly what they wrote, with no byte left over.
		assertFalse(buf.hasRemaining());
	}

	@Test
	public void doCommandDropsUnknownIdsAndShortFrames() throws Exception {
		// Version 9, id 9, type 2, listening port 27051. run() is never called, so nothing listens
		// and only doCommand is exercised.
		File dir = ChildServer.config(9, 9, 2, 27051, 0);
		final List<IoSession> connected = new ArrayList<IoSession>();
		InnerPublicServer server = new InnerPublicServer(new Server(dir + "/server.properties"), dir + "/inner-server.properties") {
			public void onConnected(IoSession session) {
				connected.add(session);
			}

			public void onDisconnected(IoSession session) {
			}
		};
		final List<String> errors = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel() == Level.ERROR) {
					errors.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getRootLogger().addAppender(appender);
		try {
			// A frame as the decoder hands it on, without its length prefix: id 999, sendId 0 and
			// zero toIds, 4 + 8 + 4 = 16 bytes. The test requires the buffer position to stay 0
			// and no error to be logged.
			IoBuffer unknown = IoBuffer.allocate(16).putInt(999).putLong(0).putInt(0).flip();
			server.doCommand(new DummySession(), unknown);
			assertEquals(0, unknown.position());
			assertTrue(errors.isEmpty());
			// a registration that says it holds one server and ends there
			IoBuffer cut = IoBuffer.allocate(18).putInt(ReqRegisterGameForPublicMessage.ID).putLong(0).putInt(0).putShort((short) 1).flip();
			server.doCommand(new DummySession(), cut);
			// Exactly one error is required, and its text must end with the message id.
			assertEquals(1, errors.size());
			assertTrue(errors.get(0), errors.get(0).endsWith("id:" + ReqRegisterGameForPublicMessage.ID));
			// A registration that could not be read must never reach onConnected.
			assertTrue(connected.isEmpty());
		} finally {
			// Removed in finally, so the appender does not collect errors from other tests.
			Logger.getRootLogger().removeAppender(appender);
		}
	}
}
