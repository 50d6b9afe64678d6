// Stand-in for the game server's plug-in API: a player joined from the stand-in server's console.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final InetSocketAddress address;

	public Player(Server server, String name, int port) {
		this.server = server;
		this.name = name;
		this.address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
	}

	public String getName() {
		return name;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only ops hold permissions here; Bukkit also grants non-ops permissions defaulting to
		// true.
		return server.isOp(name);
	}
}
