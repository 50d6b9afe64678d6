// Stand-in for the game server's plug-in API: a command that a plug-in declares in its plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {
	private final String label;
	private final String usage;
	private final String permission;
	private final String permissionMessage;
	private CommandExecutor executor;

	public PluginCommand(String label, String usage, String permission, String permissionMessage) {
		this.label = label;
		this.usage = usage;
		this.permission = permission;
		this.permissionMessage = permissionMessage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Null when no executor is set; Bukkit falls back to the owning plugin.
	 */
	public CommandExecutor getExecutor() {
		return executor;
	}

	public String getLabel() {
		return label;
	}

	public String getUsage() {
		return usage;
	}

	public String getPermission() {
		return permission;
	}

	public String getPermissionMessage() {
		return permissionMessage;
	}
}
