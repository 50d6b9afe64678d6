// Stand-in for the game server's plug-in API: a loaded plug-in, owner of its listeners and tasks.
package org.bukkit.plugin;

public interface Plugin {
}
