/*
 * Reads the listening address once, in the constructor. A missing connectIp or connectPort
 * therefore fails at construction, before anything is bound. run() creates an acceptor with the
 * filters shared with InnerClient, makes this object its handler and binds it. A bind failure
 * becomes an IllegalStateException, so a role cannot appear started while it is not listening.
 */
package com.game.mina.impl;

import com.game.server.Server;
import com.game.server.config.InnerServerConfig;
import com.game.utils.PropertiesUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Listening inner endpoint. Its config file names connectIp and connectPort, the address other
 * inner servers connect to; run() binds it and returns.
 */
public abstract class InnerServer extends InnerIoHandler implements Runnable {
	private InnerServerConfig innerServerConfig;

	protected InnerServer(Server parentServer, String innerServerConfig) {
		super(parentServer);
		Properties config = PropertiesUtil.load(innerServerConfig);
		this.innerServerConfig = new InnerServerConfig(config.getProperty("connectIp").trim(),
				Integer.parseInt(config.getProperty("connectPort").trim()));
	}

	public InnerServerConfig getInnerServerConfig() {
		return innerServerConfig;
	}

	public void run() {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		// Lets a restarted server bind the same port again while connections of the previous
		// process linger. The public server restart in InnerServersTest reuses port 27041 this
		// way.
		acceptor.setReuseAddress(true);
		// The filters are set before binding, so even the first accepted session is framed and its
		// handler runs on the executor.
		addFilters(acceptor.getFilterChain());
		acceptor.setHandler(this);
		try {
			acceptor.bind(new InetSocketAddress(innerServerConfig.getConnectIp(), innerServerConfig.getConnectPort()));
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on " + innerServerConfig.getConnectIp() + ":" + innerServerConfig.getConnectPort(), e);
		}
	}
}
