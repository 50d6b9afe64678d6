/*
 * Turns chat messages that start with a configured prefix into commands run by the sending player,
 * and cancels the chat message. The prefix list is read on every chat event and can be replaced at
 * runtime.
 */
package com.cydevex.bukkit.commandprefix;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class CommandPrefix implements Listener {

    private final CommandPrefixPlugin plugin;
    private ArrayList<String> prefixes;

    /**
     * Registers itself for events through the static plugin instance, so the plugin's onEnable
     * must set that instance before this constructor runs.
     */
    public CommandPrefix(ArrayList<String> prefixes) {
        this.plugin = CommandPrefixPlugin.getPlugin();
        this.prefixes = prefixes;
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void setPrefixes(ArrayList<String> prefixes) {
        this.prefixes = prefixes;
    }

    @EventHandler
    public void onChat(PlayerChatEvent event) {
        String m = event.getMessage();
        boolean isPrefix = false;
        int prefixSize = 1;
        for (String s : prefixes) {
            s = s.toLowerCase();
            if (m.toLowerCase().startsWith(s)) {
                isPrefix = true;
                prefixSize = s.length();
                break;
            }
        }
        if (isPrefix) {
            // A prefixed message that another listener already cancelled is neither dispatched nor
            // changed.
            if (event.isCancelled()) {
                return;
            }
            event.setCancelled(true);
            CommandSender sender = event.getPlayer();
            // Drops as many characters as the matched prefix has; for example prefix "c." matches
            // "C.home" case-insensitively and dispatches "home".
            String commandStr = m.substring(prefixSize);
            plugin.getServer().dispatchCommand(sender, commandStr);
        }
    }
}
