/*
 * Tracks the inner connections between a public (main) server, game servers and fight servers,
 * keyed by server key, and drives the registration handshakes between them. A game or fight server
 * sends its server configs to the public server. The public server records each key here and in
 * InnerSessionVersionManager, tags the session with "connect-server-type" and replies. A game
 * server also gets every fight server known for its version, and a newly announced fight server is
 * pushed to all game sessions of that version. Game servers then connect to each fight server and
 * run a similar request/reply pair. Session attributes "server_type", "server_keys" and
 * "connect-server-type" carry per-link state that the close handlers read to clean up and
 * reconnect.
 */
package com.game.session.manager;

import com.game.consts.ServerConst;
import com.game.mina.IInnerServer;
import com.game.mina.impl.InnerFightServer;
import com.game.mina.impl.InnerGameServer;
import com.game.mina.impl.InnerPublicServer;
import com.game.mina.impl.MinaServer;
import com.game.server.bean.FightServerInfo;
import com.game.server.bean.ServerConfigInfo;
import com.game.server.config.MinaServerConfig;
import com.game.server.config.ServerConfig;
import com.game.server.message.ReqRegisterFightForPublicMessage;
import com.game.server.message.ReqRegisterGameForFightMessage;
import com.game.server.message.ReqRegisterGameForPublicMessage;
import com.game.server.message.ResConnectGameToFightMessage;
import com.game.server.message.ResRegisterGameForFightMessage;
import com.game.server.message.ResRegisterGameForPublicMessage;
import com.game.utils.ServerKeyUtil;
import com.game.utils.WriteUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

public class InnerSessionManager
{
	private static Logger log = Logger.getLogger(InnerSessionManager.class);

	/** 主服务器 */
	private IoSession publicServer = null;

	/** 生成连到某个serverkey的决斗服务器Session key:serverkey value:决斗服务器Session */
	private ConcurrentHashMap<Integer, IoSession> fightServers = new ConcurrentHashMap<Integer, IoSession>();
	/** 生成连到某个serverkey的游戏服务器Session key:serverkey value:游戏服务器Session */
	private ConcurrentHashMap<Integer, IoSession> gameServers = new ConcurrentHashMap<Integer, IoSession>();

	/**
	 * Eager singleton; the constructor is private, so every caller shares these maps and the
	 * publicServer field.
	 */
	private static InnerSessionManager innerSessionManager = new InnerSessionManager();

	private InnerSessionManager() {}

	public static InnerSessionManager getInstance()
	{
		return innerSessionManager;
	}

	/** 发起游戏服与公共服务器连接注册 */
	public synchronized void sendRegisterGameSessionToPublic(InnerGameServer server, IoSession session)
	{
		ReqRegisterGameForPublicMessage msg = new ReqRegisterGameForPublicMessage();
		// One ServerConfigInfo per configured server of the parent process, keyed by
		// ServerKeyUtil.getServerKey(webId, id) and stamped with the parent's single game version.
		Iterator<Entry<Integer, ServerConfig>> iter = server.getParentServer().getServerConfigs().entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, ServerConfig> entry = iter.next();
			ServerConfig config = entry.getValue();
			ServerConfigInfo info = new ServerConfigInfo();
			info.setServerKey(ServerKeyUtil.getServerKey(config.getWebId(), config.getId()));
			info.setType(config.getType());
			info.setVersion(server.getParentServer().getGameVersion());
			info.getServers().addAll(config.getServers());
			msg.getServers().add(info);
		}
		WriteUtil.writeInner(session, msg);
	}

	/** 发起决斗服与公共服务器连接注册 */
	public synchronized void sendRegisterFightSessionToPublic(InnerFightServer server, IoSession session)
	{
		// Uses the same game-oriented request and config list as a game server; on the public
		// side, the type of each entry decides whether the session is treated as a fight server.
		ReqRegisterGameForPublicMessage msg = new ReqRegisterGameForPublicMessage();
		Iterator<Entry<Integer, ServerConfig>> iterator = server.getParentServer().getServerConfigs().entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, ServerConfig> entry = iterator.next();
			ServerConfig config = entry.getValue();
			ServerConfigInfo info = new ServerConfigInfo();
			info.setServerKey(ServerKeyUtil.getServerKey(config.getWebId(), config.getId()));
			info.setType(config.getType());
			info.setVersion(server.getParentServer().getGameVersion());
			info.getServers().addAll(config.getServers());
			msg.getServers().add(info);
		}
		WriteUtil.writeInner(session, msg);

		// A second message on the same session carries the connect address, ports and version;
		// getFightServerInfo yields null only for a null server.
		FightServerInfo fightServerInfo = this.getFightServerInfo(server);
		if (fightServerInfo != null)
		{
			ReqRegisterFightForPublicMessage fightMsg = new ReqRegisterFightForPublicMessage();
			fightMsg.setServerInfo(fightServerInfo);
			WriteUtil.writeInner(session, fightMsg);
		}

	}

	/** 主服注册游戏服信息 注册客户端连接信息 */
	public synchronized void registerSessionForPublic(InnerPublicServer server, IoSession session, ReqRegisterGameForPublicMessage msg)
	{
		log.error("收到服务器注册消息msg:" + msg.toString());
		// version keeps the version of the last non-fight entry; it stays 0 when all entries are
		// fight servers, but that case returns before version is used.
		boolean isFightServer = false;
		int version = 0;
		for (ServerConfigInfo serverInfo : msg.getServers())
		{
			// A single fight-type entry is enough to mark the whole session as a fight server.
			if (serverInfo.getType() == ServerConst.FIGHT_SERVER)
			{
				isFightServer = true;
			}
			else
			{
				version = serverInfo.getVersion();
			}
			// Each key is recorded three times: in the type-split maps here, in the session's own
			// "server_keys" set, and in the version-indexed registry.
			registerSession(session, serverInfo.getType(), serverInfo.getServerKey());
			registerServerkeysInSession(session, serverInfo.getServerKey());
			InnerSessionVersionManager.getInstance().registerServer(session, serverInfo.getServerKey(), serverInfo.getType(), serverInfo.getVersion());
		}
		// Both branches call onConnected; only the "connect-server-type" tag differs.
		if (!isFightServer)
		{
			session.setAttribute("connect-server-type", ServerConst.GAME_SERVER);
			server.onConnected(session);
		}
		else
		{
			session.setAttribute("connect-server-type", ServerConst.FIGHT_SERVER);
			server.onConnected(session);
		}
		ResRegisterGameForPublicMessage returnMsg = new ResRegisterGameForPublicMessage();
		WriteUtil.writeInner(session, returnMsg);
		// Fight servers receive only the acknowledgement. Game servers also get one
		// ResConnectGameToFightMessage per fight server already registered for their version, so a
		// game server joining late still learns of them.
		if (isFightServer)
		{
			return;
		}
		List<FightServerInfo> fightServerInfos = InnerSessionVersionManager.getInstance().getFightServerInfos(version);
		for (FightServerInfo serverInfo : fightServerInfos)
			{
				ResConnectGameToFightMessage connectMsg = new ResConnectGameToFightMessage();
				connectMsg.setServerInfo(serverInfo);
				WriteUtil.writeInner(session, connectMsg);
			}
	}

	/** 主服器注册决斗服信息 */
	public synchronized void registerFightServerInfoForPublic(InnerPublicServer server, IoSession session, ReqRegisterFightForPublicMessage msg)
	{
		log.info("收到战斗服信息 ReqRegisterFightForPublicMessage:" + msg);

		FightServerInfo serverInfo = msg.getServerInfo();
		// The fight server's details are stored under its session id and the version it reported
		// itself.
		InnerSessionVersionManager.getInstance().registerFightServer(session, serverInfo, serverInfo.getVersion());

		ResConnectGameToFightMessage returnMsg = new ResConnectGameToFightMessage();
		returnMsg.setServerInfo(serverInfo);
		// getGameServerSessions de-duplicates, so a game server registered under several keys gets
		// this broadcast once.
		List<IoSession> sessions = InnerSessionVersionManager.getInstance().getGameServerSessions(serverInfo.getVersion());
		WriteUtil.writeInner(sessions, returnMsg);
	}

	/** 主服与游戏服连接注册返回处理 */
	public synchronized void registerPublicSessionForGame(IInnerServer server, IoSession session, ResRegisterGameForPublicMessage msg)
	{
		log.info("收到ResRegisterGameForPublicMessage消息." + msg);
		// On the game or fight side, the reply marks this session as the public link and records
		// key 0 in its "server_keys" set.
		session.setAttribute("server_type", ServerConst.PUBLIC_SERVER);
		publicServer = session;
		registerServerkeysInSession(session, 0);
		if (server instanceof InnerGameServer)
		{
			((InnerGameServer) server).onConnected(session);
		}
		else if (server instanceof InnerFightServer)
		{
			((InnerFightServer) server).onConnected(session);
		}
	}

	/** 连接游戏服到决斗服 */
	public void connectGameToFight(InnerGameServer server, IoSession session, ResConnectGameToFightMessage msg)
	{
		// Opens a new outgoing link to the announced fight server's inner port. A failure is only
		// logged, with no retry here, and this method is not synchronized.
		log.error("收到新增战斗服消息 ResConnectGameToFightMessage:" + msg);
		FightServerInfo fightServerInfo = msg.getServerInfo();
		boolean connectServer = server.connectServer(ServerConst.FIGHT_SERVER, fightServerInfo.getIp(), fightServerInfo.getInnerPort());
		if (!connectServer)
		{
			log.error("连接服务器(ip=" + fightServerInfo.getIp() + ", port=" + fightServerInfo.getInnerPort() + ")失败");
		}
	}

	/** 发起游戏服与决斗服连接注册 */
	public synchronized void sendRegisterGameSessionToFight(IInnerServer server, IoSession session)
	{
		// Same config list as sent to the public server, except that the per-config server lists
		// are not copied.
		ReqRegisterGameForFightMessage msg = new ReqRegisterGameForFightMessage();
		Iterator<Entry<Integer, ServerConfig>> iter = server.getParentServer().getServerConfigs().entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, ServerConfig> entry = iter.next();
			ServerConfig config = entry.getValue();
			ServerConfigInfo info = new ServerConfigInfo();
			info.setServerKey(ServerKeyUtil.getServerKey(config.getWebId(), config.getId()));
			info.setType(config.getType());
			info.setVersion(server.getParentServer().getGameVersion());
			msg.getServers().add(info);
		}
		WriteUtil.writeInner(session, msg);
	}

	/** 决斗服注册游戏服连接 */
	public synchronized void registerGameSessionForFight(InnerFightServer server, IoSession session, ReqRegisterGameForFightMessage msg)
	{
		log.error("收到游戏服注册连接 ReqRegisterGameForFightMessage:" + msg);
		// On the fight side, every key the game server sends is registered as GAME_SERVER,
		// whatever type the entry itself carries.
		for (Iterator<ServerConfigInfo> iterator = msg.getServers().iterator(); iterator.hasNext();)
		{
			ServerConfigInfo serverConfigInfo = iterator.next();
			registerSession(session, ServerConst.GAME_SERVER, serverConfigInfo.getServerKey());
			registerServerkeysInSession(session, serverConfigInfo.getServerKey());
		}
		session.setAttribute("connect-server-type", ServerConst.GAME_SERVER);
		server.onConnected(session);
		ResRegisterGameForFightMessage returnMsg = new ResRegisterGameForFightMessage();
		// The reply lists this fight server's own keys, which the game side registers in
		// registerFightSessionForGame.
		Iterator<Entry<Integer, ServerConfig>> iter = server.getParentServer().getServerConfigs().entrySet().iterator();
		while (iter.hasNext())
		{
			Entry<Integer, ServerConfig> entry = iter.next();
			ServerConfig config = entry.getValue();
			ServerConfigInfo info = new ServerConfigInfo();
			info.setServerKey(ServerKeyUtil.getServerKey(config.getWebId(), config.getId()));
			info.setType(config.getType());
			info.setVersion(server.getParentServer().getGameVersion());
			returnMsg.getServers().add(info);
		}
		WriteUtil.writeInner(session, returnMsg);
	}

	/** 游戏服注册决斗服连接返回消息 */
	public synchronized void registerFightSessionForGame(InnerGameServer server, IoSession session, ResRegisterGameForFightMessage msg)
	{
		log.error("收到注册战斗服务器返回消息 msg" + msg.toString());
		// 连接成功
		Iterator<ServerConfigInfo> iterator = msg.getServers().iterator();
		while (iterator.hasNext())
		{
			ServerConfigInfo serverConfigInfo = iterator.next();
			// On the game side, each key from the fight server's reply is mapped to this session
			// as a fight server.
			registerSession(session, ServerConst.FIGHT_SERVER, serverConfigInfo.getServerKey());
			registerServerkeysInSession(session, serverConfigInfo.getServerKey());
		}
		session.setAttribute("connect-server-type", ServerConst.FIGHT_SERVER);
		server.onConnected(session);
	}

	/**
	 * 注册连接到map中
	 * @param session
	 * @param type
	 *            1:游戏服 2:主服 3:决斗服
	 * @param key
	 */
	private void registerSession(IoSession session, int type, int key)
	{
		// "server_type" is overwritten with the latest type. Removing the key from both maps first
		// keeps each key in at most one map, with the last registration winning; any other type
		// only removes it.
		session.setAttribute("server_type", type);
		// 移除旧的信息,两个map是公用一个key,所以不需要判断类型
		gameServers.remove(key);
		fightServers.remove(key);

		if (type == ServerConst.GAME_SERVER)
		{
			gameServers.put(key, session);
		}
		else if (type == ServerConst.FIGHT_SERVER)
		{
			fightServers.put(key, session);
		}
	}

	/** 移除连接 */
	private synchronized void removeSession(IoSession session)
	{
		// Drops every key that maps to this session from both maps; it is synchronized because the
		// close handlers that call it are not.
		removeSession(fightServers, session);
		removeSession(gameServers, session);
	}

	private void removeSession(ConcurrentHashMap<Integer, IoSession> map, IoSession session)
	{
		Iterator<Entry<Integer, IoSession>> iterator = map.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, IoSession> entry = iterator.next();
			// Matches by session id rather than by reference.
			if (entry.getValue().getId() == session.getId())
			{
				iterator.remove();
			}
		}
	}

	/** 获取战斗服的信息 */
	private FightServerInfo getFightServerInfo(InnerFightServer server)
	{
		// Inner connect IP and port are for other servers, and the client ports come from the
		// parent's MinaServerConfig. The cast requires the parent to be a MinaServer, otherwise a
		// ClassCastException is thrown.
		FightServerInfo info = null;
		if (server != null)
		{
			info = new FightServerInfo();
			info.setIp(server.getInnerServerConfig().getConnectIp());
			info.setInnerPort(server.getInnerServerConfig().getConnectPort());
			MinaServerConfig minaServerConfig = ((MinaServer) server.getParentServer()).getMinaServerConfig();
			info.setClientPort(minaServerConfig.getMina_port());
			info.setClientSSLPort(minaServerConfig.getMina_ssl_port());
			info.setVersion(server.getParentServer().getGameVersion());
		}
		return info;
	}

	@SuppressWarnings("unchecked")
	private void registerServerkeysInSession(IoSession session, int serverKey)
	{
		// The set is created once per session and then mutated in place; repeated keys are
		// ignored.
		HashSet<Integer> serverKeys = (HashSet<Integer>) session.getAttribute("server_keys");

		if (serverKeys == null)
		{
			serverKeys = new HashSet<Integer>();
			session.setAttribute("server_keys", serverKeys);
		}
		serverKeys.add(serverKey);
	}

	@SuppressWarnings("unchecked")
	public HashSet<Integer> getServerkeysInSession(IoSession session)
	{
		// Returns the live set stored on the session, so callers that change it change the
		// session's set. Otherwise a fresh empty set is returned that is not attached to the
		// session.
		if (session.containsAttribute("server_keys"))
		{
			return (HashSet<Integer>) session.getAttribute("server_keys");
		}
		else
		{
			return new HashSet<Integer>();
		}
	}

	public void sessionClosedForGame(InnerGameServer server, IoSession session)
	{
		// Sessions without "connect-server-type" never finished a handshake, and closing them
		// changes nothing.
		Object typeAttribute = session.getAttribute("connect-server-type");
		if (typeAttribute == null)
		{
			return;
		}
		int type = (Integer) typeAttribute;
		if (type == ServerConst.PUBLIC_SERVER)
		{
			publicServer = null;
			server.onDisconnected(session);
			// 重连主服
			String ip = (String) session.getAttribute("connect-server-ip");
			int port = (Integer) session.getAttribute("connect-server-port");
			boolean connectServer = false;
			// Calls connectServer back to back with no pause until it returns true, so this call
			// does not return until the public server accepts a connection again.
			while (!connectServer)
			{
				connectServer = server.connectServer(ServerConst.PUBLIC_SERVER, ip, port);
			}
		}
		else if (type == ServerConst.FIGHT_SERVER)
		{
			// A lost fight link has its keys removed, is reported, and gets exactly one reconnect
			// attempt; failure is only logged.
			removeSession(session);
			server.onDisconnected(session);
			// 重连决斗服
			String ip = (String) session.getAttribute("connect-server-ip");
			int port = (Integer) session.getAttribute("connect-server-port");
			boolean connectServer = server.connectServer(ServerConst.FIGHT_SERVER, ip, port);
			if (!connectServer)
			{
				log.error("连接服务器(ip=" + ip + ", port=" + port + ")失败");
			}
		}

	}

	public void sessionClosedForFight(InnerFightServer server, IoSession session)
	{
		Object typeAttribute = session.getAttribute("connect-server-type");
		if (typeAttribute == null)
		{
			return;
		}
		int type = (Integer) typeAttribute;
		if (type == ServerConst.PUBLIC_SERVER)
		{
			publicServer = null;
			server.onDisconnected(session);
			// 重连主服
			String ip = (String) session.getAttribute("connect-server-ip");
			int port = (Integer) session.getAttribute("connect-server-port");
			boolean connectServer = false;
			while (!connectServer)
			{
				connectServer = server.connectServer(ServerConst.PUBLIC_SERVER, ip, port);
			}
		}
		else if (type == ServerConst.GAME_SERVER)
		{
			removeSession(session);
			server.onDisconnected(session);
		}
	}

	public void sessionClosedForPublic(InnerPublicServer server, IoSession session)
	{
		Object typeAttribute = session.getAttribute("connect-server-type");
		if (typeAttribute == null)
		{
			return;
		}

		// Cleans both registries, including fight server details keyed by this session id, so
		// later game servers are not told about a fight server that has gone.
		removeSession(session);
		InnerSessionVersionManager.getInstance().sessionClosed(session);
		int type = (Integer) typeAttribute;
		// Both handled types get the same notification; other types are still removed from the
		// maps above.
		if (type == ServerConst.GAME_SERVER)
		{
			server.onDisconnected(session);
		}
		else if (type == ServerConst.FIGHT_SERVER)
		{
			server.onDisconnected(session);
		}
	}

	public IoSession getPublicServer()
	{
		return publicServer;
	}

	public boolean isInnerSession(IoSession ioSession)
	{
		// Only sessions that passed through registerSession or registerPublicSessionForGame carry
		// "server_type".
		if (ioSession.containsAttribute("server_type"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public ConcurrentHashMap<Integer, IoSession> getFightServers()
	{
		return fightServers;
	}

	public ConcurrentHashMap<Integer, IoSession> getGameServers()
	{
		return gameServers;
	}

}
