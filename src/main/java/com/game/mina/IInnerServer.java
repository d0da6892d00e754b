package com.game.mina;

import com.game.server.Server;

/**
 * An endpoint of the inner server layer, listening or connecting, on behalf of its parent server.
 */
public interface IInnerServer {
	/**
	 * The Server this endpoint was built with. A client built with null keeps null here.
	 */
	Server getParentServer();
}
