// Stand-in for the game server's plug-in API: the static door to the one running server.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Player[] getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static PluginCommand getPluginCommand(String name) {
		return server.getPluginCommand(name);
	}
}
