/*
 * Sends Message objects to internal server connections that InnerSessionManager holds: game and
 * fight servers looked up by integer id, and one public server session. Player-addressed variants
 * stamp the player as sender and as sole recipient, then write through WriteUtil.writeInner; when
 * the target connection is not registered, the message is dropped without error or log.
 */
package com.game.utils;

import com.game.message.Message;
import com.game.session.manager.InnerSessionManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

public class InnerMessageUtil {
    protected static Logger log = Logger.getLogger(InnerMessageUtil.class);

    /**
     * Mutates the caller's message before sending, so the same object reused afterwards still
     * carries this player as sender and recipient.
     */
    public static void tellGameServer(long playerId, int gameServerId, Message message) {
        ConcurrentHashMap<Integer, IoSession> gameServers = InnerSessionManager.getInstance().getGameServers();
        if (gameServers.containsKey(gameServerId)) {
            message.setSendId(playerId);
            // Clearing first makes playerId the only recipient even if the message already held
            // other ids.
            message.getToIds().clear();
            message.getToIds().add(playerId);
            tellSession(gameServers.get(gameServerId), message);
        }
    }

    public static void tellFightServer(long playerId, int fightServerId, Message message) {
        ConcurrentHashMap<Integer, IoSession> fightServers = InnerSessionManager.getInstance().getFightServers();
        if (fightServers.containsKey(fightServerId)) {
            message.setSendId(playerId);
            message.getToIds().clear();
            message.getToIds().add(playerId);
            tellSession(fightServers.get(fightServerId), message);
        }
    }

    /**
     * Writes the message unchanged; sender and recipients stay as the caller set them.
     */
    public static void tellPublicServer(Message message) {
        IoSession publicServer = InnerSessionManager.getInstance().getPublicServer();
        if (publicServer != null) {
            WriteUtil.writeInner(publicServer, message);
        }
    }

    public static void tellPublicServer(long playerId, Message message) {
        IoSession publicServer = InnerSessionManager.getInstance().getPublicServer();
        if (publicServer != null) {
            message.setSendId(playerId);
            message.getToIds().clear();
            message.getToIds().add(playerId);
            WriteUtil.writeInner(publicServer, message);
        }
    }


    public static void tellSession(IoSession ioSession, Message message) {
        WriteUtil.writeInner(ioSession, message);
    }

    public static void tellSessions(List<IoSession> ioSessionList, Message message) {
        WriteUtil.writeInner(ioSessionList, message);
    }
}
