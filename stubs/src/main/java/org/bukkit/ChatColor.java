// Stand-in for the game server's plug-in API: chat colours as the client's colour codes.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), GREEN('a'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
