/*
 * Bukkit plugin entry point: on enable it stores itself in a static field, writes the default
 * config.yml if none exists, builds the chat listener from the config's "prefixes" list and binds
 * the commandprefix command to a handler. reload rereads the config, pushes the new list into the
 * existing listener and reports it to the sender.
 */
package com.cydevex.bukkit.commandprefix;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandPrefixPlugin extends JavaPlugin {

    public static final Logger log = Logger.getLogger("Minecraft");
    private static final String TAG = "[CommandPrefix] ";

    /**
     * Set in onEnable; getPlugin returns null before that, which would break the CommandPrefix
     * constructor.
     */
    private static CommandPrefixPlugin plugin;
    private static CommandPrefix cmdPrefix;

    public static CommandPrefixPlugin getPlugin() {
        return plugin;
    }

    @Override
    public void onEnable() {
        CommandPrefixPlugin.plugin = this;

        File config = new File(getDataFolder(), "config.yml");
        if (!config.exists()) {
            saveDefaultConfig();
        }
        ArrayList<String> prefixes = getPrefixes();
        cmdPrefix = new CommandPrefix(prefixes);

        CommandExecutor cmdHandler = new CPCommandHandler(this);
        getCommand("commandprefix").setExecutor(cmdHandler);

        log.info(TAG + "Enabled.");
    }

    public void reload(CommandSender sender) {
        reloadConfig();
        ArrayList<String> pre = getPrefixes();
        cmdPrefix.setPrefixes(pre);
        sender.sendMessage("CommandPrefix Reloaded.");
        sender.sendMessage("Found Prefixes: " + pre.toString());
    }

    @Override
    public void onDisable() {
        log.info(TAG + "Disabled.");
    }

    private ArrayList<String> getPrefixes() {
        // If the prefixes key is missing, Bukkit gives an empty list, so no chat message is turned
        // into a command.
        return (ArrayList<String>) getPlugin().getConfig().getStringList("prefixes");
    }
}
