// Stand-in for the game server's plug-in API: the type of every command.
package org.bukkit.command;

public abstract class Command {
}
