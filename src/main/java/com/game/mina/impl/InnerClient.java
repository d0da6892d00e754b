package com.game.mina.impl;

import com.game.server.Server;
import com.game.utils.PropertiesUtil;

import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Connecting inner endpoint. Its config file names the servers to connect to at start, one a
 * line as any name = type,ip:port (type 2 public, 3 fight); run() connects to each.
 */
public abstract class InnerClient extends InnerIoHandler implements Runnable {
	private static Logger log = Logger.getLogger(InnerClient.class);
	private String clientServerConfig;
	/**
	 * One connector serves every configured server, so all outgoing sessions share this filter
	 * chain and handler.
	 */
	private NioSocketConnector connector = new NioSocketConnector();

	public InnerClient(Server parentServer, String clientServerConfig) {
		super(parentServer);
		this.clientServerConfig = clientServerConfig;
		addFilters(connector.getFilterChain());
		connector.setHandler(this);
	}

	/** Sends this server's registration to a server of the given type just connected to. */
	public abstract void register(IoSession session, int type);

	public void run() {
		Properties config = PropertiesUtil.load(clientServerConfig);
		// Properties gives no fixed order, so the servers are connected in no set order.
		for (String name : config.stringPropertyNames()) {
			String[] server = config.getProperty(name).trim().split("\\s*[,:]\\s*");
			int type = Integer.parseInt(server[0]);
			int port = Integer.parseInt(server[2]);
			// A failed connect is logged, and the rest of the list is still tried.
			if (!connectServer(type, server[1], port)) {
				log.error("cannot connect to " + name + " (ip=" + server[1] + ", port=" + port + ")");
			}
		}
	}

	/**
	 * Connects and registers; the session keeps the type and address, so that it can be connected
	 * again once it closes.
	 */
	public boolean connectServer(int type, String ip, int port) {
		ConnectFuture future = connector.connect(new InetSocketAddress(ip, port));
		// Blocks until the connect completes or fails. This is allowed only off MINA's I/O
		// threads.
		future.awaitUninterruptibly();
		if (!future.isConnected()) {
			return false;
		}
		IoSession session = future.getSession();
		// Set before register() sends anything, so the session carries them by the time any reply
		// arrives.
		session.setAttribute("connect-server-type", type);
		session.setAttribute("connect-server-ip", ip);
		session.setAttribute("connect-server-port", port);
		register(session, type);
		return true;
	}
}
