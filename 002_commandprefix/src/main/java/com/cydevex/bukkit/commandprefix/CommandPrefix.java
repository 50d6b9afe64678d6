package com.cydevex.bukkit.commandprefix;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * Class that listens for and redirects chat event player messages starting with registered prefixes to
 * the Bukkit server's command processor.
 */
public class CommandPrefix implements Listener {

    private final CommandPrefixPlugin plugin = CommandPrefixPlugin.getPlugin();

    /**
     * List of Strings that should be interpreted as command prefixes
     */
    private ArrayList<String> prefixes;

    /**
     * Constructs and registers the CommandPrefix listener, establishing its default prefixes.
     *
     * @param prefixes list of prefixes, strings that if seen at the beginning of a chat message
     *                 turn it into a command
     */
    public CommandPrefix(final ArrayList<String> prefixes) {
        this.prefixes = prefixes;

        // register the event the plugin wants to catch
        // when the plugin is running.
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    /**
     * Sets a list of prefixes, overwriting the old list.
     * @param prefixes list of Strings that are to be used as prefixes.
     */
    public void setPrefixes(ArrayList<String> prefixes) {
        // The list is kept as given, so later changes by the caller affect matching.
        this.prefixes = prefixes;
    }

    @EventHandler
    public void onChat(PlayerChatEvent event)
    {
        String message = event.getMessage();
        boolean isPrefix = false;
        // This is only read after a match overwrites it.
        int prefixSize = 1;

        // does this message start with a known prefix? (case-insensitive)
        for (String prefix : prefixes) {
            // An empty prefix matches every message, turning all chat into commands.
            prefix = prefix.toLowerCase();
            // The first matching prefix wins, so list order matters. With "!" listed before "!!",
            // "!!help" dispatches "!help".
            if( message.toLowerCase().startsWith(prefix) ) {
                isPrefix = true;
                // The length taken here cuts the original-case message. With prefix "cmd:" (4) and
                // message "CMD:spawn", the command becomes "spawn".
                prefixSize = prefix.length();
                break;
            }
        }
        // if it starts with a known prefix
        if( isPrefix )
        {
            // halt the chat event
            event.setCancelled(true);

            // send chat to the command processor;
            CommandSender sender = event.getPlayer();

            // strip the prefix
            String commandStr = message.substring(prefixSize);

            // send it to Bukkit
            this.plugin.getServer().dispatchCommand(sender, commandStr);
        }
    }
}
