/*
 * One InnerPublicServer is bound in this JVM before all tests and stays up for all of them. Its
 * connected and disconnected lists therefore gather sessions from every test, so each test finds
 * its own sessions by a server key nobody else uses. Child processes started through start() are
 * collected per test and closed after each one. This ensures a test's game and fight servers never
 * outlive it and reach a later test.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.game.mina.impl.InnerClient;
import com.game.mina.impl.InnerPublicServer;
import com.game.server.Server;
import com.game.server.bean.ServerConfigInfo;
import com.game.server.message.ReqRegisterGameForPublicMessage;
import com.game.server.message.ResRegisterGameForPublicMessage;
import com.game.session.manager.InnerSessionManager;
import com.game.session.manager.InnerSessionVersionManager;
import com.game.utils.InnerMessageUtil;
import com.game.utils.WriteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the inner server layer. This JVM is the public server; game and fight servers run
 * through Main in JVMs of their own, as the real processes do. Each test uses its own game version
 * and server keys (100000 + id).
 */
public class InnerServersTest {
	/**
	 * Other tests use fixed inner ports 27011, 27021, 27031 and 27041 for fight and second public
	 * servers. A fight's client ports are its inner port plus 1 and plus 2.
	 */
	private static final int PUBLIC_PORT = 27001;
	/**
	 * The public server's callbacks add to these lists from MINA threads while the test thread
	 * reads them, hence the synchronized wrappers.
	 */
	private static final List<IoSession> connected = Collections.synchronizedList(new ArrayList<IoSession>());
	private static final List<IoSession> disconnected = Collections.synchronizedList(new ArrayList<IoSession>());
	private final List<ChildServer> children = new ArrayList<ChildServer>();

	@BeforeClass
	public static void startPublic() throws IOException {
		// Version 0, id 0, type 2, on PUBLIC_PORT. run() only binds and returns, so the server
		// keeps running on MINA's threads after startPublic ends.
		File dir = ChildServer.config(0, 0, 2, PUBLIC_PORT, 0);
		new InnerPublicServer(new Server(dir + "/server.properties"), dir + "/inner-server.properties") {
			public void onConnected(IoSession session) {
				connected.add(session);
			}

			public void onDisconnected(IoSession session) {
				disconnected.add(session);
			}
		}.run();
	}

	@After
	public void stopChildren() throws InterruptedException {
		for (ChildServer child : children) {
			child.close();
		}
	}

	private ChildServer start(String role, File configDir) throws IOException {
		ChildServer child = new ChildServer(role, configDir);
		children.add(child);
		return child;
	}

	private ChildServer start(String role, int version, int id, int innerPort) throws IOException {
		// Type 3 for a fight and 1 for a game. Every child's connecting config points at
		// PUBLIC_PORT. Games pass inner port 0 because the game role only connects and never
		// listens.
		return start(role, ChildServer.config(version, id, role.equals("fight") ? 3 : 1, innerPort, PUBLIC_PORT));
	}

	/** The session that this public server passed to onConnected or onDisconnected for a key. */
	private static IoSession await(List<IoSession> events, int key) throws InterruptedException {
		// 300 tries of 50 ms each allow about 15 seconds, the same limit as ChildServer.await.
		for (int i = 0; i < 300; i++) {
			// Iterating a synchronized list needs the list's own lock, or a concurrent add could
			// break the loop.
			synchronized (events) {
				for (IoSession session : events) {
					if (InnerSessionManager.getInstance().getServerkeysInSession(session).contains(key)) {
						return session;
					}
				}
			}
			Thread.sleep(50);
		}
		// fail() always throws. The return after it is there only so the method compiles.
		fail("no session of server key " + key);
		return null;
	}

	@Test
	public void gameRegistersWithPublic() throws Exception {
		// Version 1 and id 1 give key 1 × 100000 + 1 = 100001.
		ChildServer game = start("game", 1, 1, 0);
		IoSession session = await(connected, 100001);
		assertSame(session, InnerSessionManager.getInstance().getGameServers().get(100001));
		// The session must be filed both under its key and among the game servers of its version.
		assertEquals(Arrays.asList(session), InnerSessionVersionManager.getInstance().getGameServerSessions(1));
		// The brackets are escaped because await takes a regular expression.
		game.await("registered: public server /127.0.0.1:" + PUBLIC_PORT + " server keys \\[0\\]", 1);
	}

	@Test
	public void fightIsSentToGameServersOfItsVersion() throws Exception {
		ChildServer sameVersion = start("game", 2, 2, 0);
		ChildServer otherVersion = start("game", 3, 3, 0);
		await(connected, 100002);
		await(connected, 100003);
		// Fight key 101002. Its announced ports are 27011 for inner and 27012/27013 for client, as
		// the expected text spells out.
		start("fight", 2, 1002, 27011);
		String told = "ResConnectGameToFightMessage:\\[serverInfo:\\[ip:127.0.0.1,innerPort:27011,clientPort:27012,clientSSLPort:27013,version:2\\]\\]";
		sameVersion.await(told, 1);
		ChildServer later = start("game", 2, 4, 0);
		// A game of the same version that registers after the fight was announced must still be
		// told of it.
		later.await(told, 1);
		// The version 3 game must never be told of a version 2 fight.
		assertEquals(0, otherVersion.matches("ResConnectGameToFightMessage"));
	}

	@Test
	public void gameRegistersWithTheFightItIsSent() throws Exception {
		ChildServer fight = start("fight", 5, 1005, 27021);
		// Waiting for the fight's registration ensures the public server knows it before the game
		// registers.
		await(connected, 101005);
		ChildServer game = start("game", 5, 5, 0);
		// Each side logs the other's key: the fight logs game 100005 and the game logs fight
		// 101005.
		fight.await("registered: game server \\S+ server keys \\[100005\\]", 1);
		game.await("registered: fight server /127.0.0.1:27021 server keys \\[101005\\]", 1);
	}

	@Test
	public void closedServersAreDropped() throws Exception {
		ChildServer fight = start("fight", 6, 1006, 27031);
		ChildServer game = start("game", 6, 6, 0);
		// The game must have reached the fight before anything is closed, so both drop paths are
		// tested.
		game.await("registered: fight server", 1);
		game.close();
		// After the game process ends, the public server must drop key 100006 from both its key
		// map and its version index, and the fight must log the disconnection.
		await(disconnected, 100006);
		assertNull(InnerSessionManager.getInstance().getGameServers().get(100006));
		assertTrue(InnerSessionVersionManager.getInstance().getGameServerSessions(6).isEmpty());
		fight.await("disconnected: game server \\S+ server keys \\[100006\\]", 1);
		fight.close();
		// Closing the fight must likewise remove key 101006 and its version 6 info.
		await(disconnected, 101006);
		assertNull(InnerSessionManager.getInstance().getFightServers().get(101006));
		assertTrue(InnerSessionVersionManager.getInstance().getFightServerInfos(6).isEmpty());
	}

	@Test
	public void gameRegistersAgainWhenPublicIsBack() throws Exception {
		// A separate public process on 27041. The game's config points there, not at this JVM's
		// server. Reusing the same folder makes the second process bind the same port.
		File publicConfig = ChildServer.config(0, 0, 2, 27041, 0);
		ChildServer first = start("public", publicConfig);
		first.await("public server started", 1);
		ChildServer game = start("game", ChildServer.config(7, 7, 1, 0, 27041));
		game.await("registered: public server", 1);
		first.close();
		game.await("disconnected: public server", 1);
		ChildServer second = start("public", publicConfig);
		second.await("registered: game server \\S+ server keys \\[100007\\]", 1);
		// A count of 2 means the game's log must show a second registration with the new public
		// process.
		game.await("registered: public server", 2);
	}

	@Test
	public void messageReachesTheServerOfItsKeyOnly() throws Exception {
		final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
		// a game server as a plain peer, to see the frames it is sent
		InnerClient game = new InnerClient(null, null) {
			public void register(IoSession session, int type) {
				ReqRegisterGameForPublicMessage msg = new ReqRegisterGameForPublicMessage();
				ServerConfigInfo info = new ServerConfigInfo();
				info.setServerKey(100008);
				info.setType(1);
				info.setVersion(8);
				msg.getServers().add(info);
				WriteUtil.writeInner(session, msg);
			}

			public void doCommand(IoSession session, IoBuffer buf) {
				// Turns the frame header into text: message id, sendId, then every toId in turn.
				String frame = buf.getInt() + " " + buf.getLong();
				for (int i = buf.getInt(); i > 0; i--) {
					frame += " " + buf.getLong();
				}
				frames.add(frame);
			}

			public void sessionClosed(IoSession session) {
			}
		};
		assertTrue(game.connectServer(2, "127.0.0.1", PUBLIC_PORT));
		// The public server's reply must carry sendId 0 and no toIds.
		assertEquals(ResRegisterGameForPublicMessage.ID + " 0", frames.poll(15, TimeUnit.SECONDS));
		// Key 999999 is not registered. If this call had sent a frame, it would have arrived
		// before the next one and failed the assertion below.
		InnerMessageUtil.tellGameServer(43, 999999, new ResRegisterGameForPublicMessage());
		InnerMessageUtil.tellGameServer(42, 100008, new ResRegisterGameForPublicMessage());
		// The only frame that arrives carries sendId 42 and the single toId 42.
		assertEquals(ResRegisterGameForPublicMessage.ID + " 42 42", frames.poll(15, TimeUnit.SECONDS));
	}
}
