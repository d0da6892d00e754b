/*
 * Indexes inner sessions by game version on the public server. Game and fight sessions are keyed
 * by version, then server key, and fight server connection details by version, then session id.
 * InnerSessionManager fills it as servers register and empties it as sessions close. It then
 * queries it to pair game servers with fight servers of the same version. Most public methods are
 * synchronized on the singleton; the two map getters are not and return copies.
 */
package com.game.session.manager;

import com.game.consts.ServerConst;
import com.game.server.bean.FightServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

public class InnerSessionVersionManager
{
	private static Logger log = Logger.getLogger(InnerSessionVersionManager.class);

	/** 生成连到某个serverkey的游戏服务器Session key:version key:serverkey value:游戏服务器Session */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>> gameServers = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>>();

	/** 生成连到某个serverkey的决斗服务器Session key:version key:serverkey value:决斗服务器Session */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>> fightServers = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>>();

	/** 决斗服务器信息 key:version key:sessionId value:决斗服务器信息 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Long, FightServerInfo>> fightServerInfo = new ConcurrentHashMap<Integer, ConcurrentHashMap<Long, FightServerInfo>>();

	private static InnerSessionVersionManager innerSessionVersionManager = new InnerSessionVersionManager();

	private InnerSessionVersionManager() {}

	public static InnerSessionVersionManager getInstance()
	{
		return innerSessionVersionManager;
	}

	/** 注册连接请求 */
	public synchronized void registerServer(IoSession session, int key, int type, int version)
	{
		log.error("有服务器注册.serverkey:" + key + " type:" + type + " session:" + session);
		// The key is first removed from every version bucket of both maps, so it ends up under
		// exactly one version and type. If an earlier session held it, that session's fight
		// details are dropped too.
		IoSession oldSession = removeSession(key);
		if (oldSession != null)
		{
			log.error("服务器被重复注册,是否正常?key:" + key + " type:" + type + " oldSession:" + oldSession + " newSession:" + session);
		}
		this.removeFightServer(oldSession);
		ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>> map = null;
		// type must be GAME_SERVER or FIGHT_SERVER; any other value leaves map null, and the
		// containsKey call below then throws a NullPointerException.
		if (type == ServerConst.GAME_SERVER)
		{
			map = gameServers;
		}
		else
		{
			if (type == ServerConst.FIGHT_SERVER)
			{
				map = fightServers;
			}
		}
		// Buckets are created on first use of a version and are never removed by this class, even
		// when they become empty.
		ConcurrentHashMap<Integer, IoSession> servers = null;
		if (map.containsKey(version))
		{
			servers = map.get(version);
		}
		else
		{
			servers = new ConcurrentHashMap<Integer, IoSession>();
			map.put(version, servers);
		}
		servers.put(key, session);
	}

	/** 移除连接 */
	private IoSession removeSession(int key)
	{
		IoSession gameSession = removeSessionInMap(gameServers, key);
		IoSession fightSession = removeSessionInMap(fightServers, key);
		// When a key sits in both maps, the game session is reported as the old one.
		return gameSession == null ? fightSession : gameSession;
	}

	private void removeSession(IoSession session)
	{
		removeSessionInMap(gameServers, session);
		removeSessionInMap(fightServers, session);
	}

	private IoSession removeSessionInMap(ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>> map, int key)
	{
		IoSession session = null;
		Iterator<Entry<Integer, ConcurrentHashMap<Integer, IoSession>>> iterator = map.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, ConcurrentHashMap<Integer, IoSession>> entry = iterator.next();
			ConcurrentHashMap<Integer, IoSession> value = entry.getValue();
			// A key found under several versions is removed from all of them; the session from the
			// last bucket visited is returned.
			if (value.containsKey(key))
			{
				session = value.remove(key);
			}
		}
		return session;
	}

	private void removeSessionInMap(ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, IoSession>> map, IoSession session)
	{
		Iterator<Entry<Integer, ConcurrentHashMap<Integer, IoSession>>> iterator = map.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, ConcurrentHashMap<Integer, IoSession>> entry = iterator.next();
			ConcurrentHashMap<Integer, IoSession> value = entry.getValue();
			Iterator<Entry<Integer, IoSession>> sessionIterator = value.entrySet().iterator();
			while (sessionIterator.hasNext())
			{
				Entry<Integer, IoSession> next = sessionIterator.next();
				// Matching by id removes every key this session registered, in all versions.
				if (next.getValue().getId() == session.getId())
				{
					sessionIterator.remove();
				}
			}
		}

	}

	/** 注册决斗服务器 */
	public synchronized void registerFightServer(IoSession session, FightServerInfo info, int version)
	{
		ConcurrentHashMap<Long, FightServerInfo> servers = null;
		if (fightServerInfo.containsKey(version))
		{
			servers = fightServerInfo.get(version);
		}
		else
		{
			servers = new ConcurrentHashMap<Long, FightServerInfo>();
			fightServerInfo.put(version, servers);
		}
		// Keyed by session id, so the same session re-registering under the same version replaces
		// its earlier entry.
		servers.put(session.getId(), info);
	}

	/** 移除决斗服务器 */
	private void removeFightServer(IoSession session)
	{
		// registerServer passes null when the key was not held before, and that case is ignored
		// here.
		if (session == null)
		{
			return;
		}
		Iterator<Entry<Integer, ConcurrentHashMap<Long, FightServerInfo>>> iterator = fightServerInfo.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, ConcurrentHashMap<Long, FightServerInfo>> entry = iterator.next();
			ConcurrentHashMap<Long, FightServerInfo> value = entry.getValue();
			if (value.containsKey(session.getId()))
			{
				value.remove(session.getId());
			}
		}
	}

	/**
	 * Removes every key the closed session held and its fight server details, whatever type it
	 * was.
	 */
	public synchronized void sessionClosed(IoSession session)
	{
		removeSession(session);
		removeFightServer(session);
	}

	/** 获取决斗服务器信息 */
	public synchronized List<FightServerInfo> getFightServerInfos(int version)
	{
		// Returns a new list, which is empty for a version with no fight servers.
		List<FightServerInfo> infos = new ArrayList<FightServerInfo>();
		if (fightServerInfo.containsKey(version))
		{
			infos.addAll(fightServerInfo.get(version).values());
		}
		return infos;
	}

	/** 获取指定版本服务器的连接 */
	public synchronized List<IoSession> getGameServerSessions(int version)
	{
		// The set collapses a game server registered under several keys into a single session; the
		// list order is unspecified.
		HashSet<IoSession> sessionSet = new HashSet<IoSession>();
		if (gameServers.containsKey(version))
		{
			sessionSet.addAll(gameServers.get(version).values());
		}
		List<IoSession> sessions = new ArrayList<IoSession>();
		sessions.addAll(sessionSet);
		return sessions;
	}

	/** 获取指定版本的决斗服连接 */
	public Map<Integer, IoSession> getFightServerSessionMap(int version)
	{
		Map<Integer, IoSession> returnMap = new HashMap<Integer, IoSession>();
		ConcurrentHashMap<Integer, IoSession> map = fightServers.get(version);
		if (map != null)
		{
			returnMap.putAll(map);
		}
		return returnMap;
	}

	public Map<Long, FightServerInfo> getFightServerInfoMap(int version)
	{
		// Copy keyed by session id, which is empty when the version is unknown.
		Map<Long, FightServerInfo> returnMap = new HashMap<Long, FightServerInfo>();
		ConcurrentHashMap<Long, FightServerInfo> map = fightServerInfo.get(version);
		if (map != null)
		{
			returnMap.putAll(map);
		}
		return returnMap;
	}

}
