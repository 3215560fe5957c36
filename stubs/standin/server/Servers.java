/*
 * Part of the server stand-in: the whole stand-in server with every part the app talks to.
 */
package standin.server;

import java.io.IOException;

public class Servers {

	/** The game's part of the server last started. */
	public static GameServer game;

	/** Starts the stand-in server on a free loopback port and points the JVM's HTTP at it. */
	public static StandInServer startAll() throws IOException {
		game = new GameServer();
		return new StandInServer(0)
				.route("/", game)
				.route("/icloud/", new CloudServer())
				.route("/generalpay/", new ShopServer())
				.start();
	}
}
