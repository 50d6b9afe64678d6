package com.cydevex.bukkit.commandprefix;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /commandprefix: only "reload" is known; anything else returns false, so the server shows
 * the usage.
 */
public class CPCommandHandler implements CommandExecutor {

    private final CommandPrefixPlugin plugin;

    public CPCommandHandler(CommandPrefixPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reload(sender);
            return true;
        }
        return false;
    }
}
