/*
 * Lets players run plugin commands from chat by starting a message with a set prefix. The
 * constructor registers the listener, so building one is enough to make it active. On a matching
 * chat message it cancels the chat, splits the text on whitespace, looks the first word up as a
 * plugin command, checks its permission and calls its executor, sending the usage text when the
 * executor returns false.
 */
package com.cydevex.bukkit.dormantradio;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * provides a means to handle commands preceded by a prefix character.
 */
public class CommandPrefix implements Listener {
    private final RadioPlugin plugin = RadioPlugin.plugin;
    private final String prefix;

    public CommandPrefix(String prefix) {
        this.prefix = prefix;
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChat(PlayerChatEvent event) {
        String m = event.getMessage();
        if (m.startsWith(prefix)) {
            // Checked only after the prefix test; a message another listener already cancelled is
            // left alone and not run.
            if (event.isCancelled()) {
                return;
            }
            event.setCancelled(true);

            CommandSender sender = event.getPlayer();

            String[] cmdSplit = m.split("\\s+");
            // substring(1) drops exactly one character, so the prefix is treated as a single
            // character: "!radio tune epic" gives name "radio" and args ["tune", "epic"].
            String cmdName = cmdSplit[0].substring(1);
            String[] args = new String[cmdSplit.length - 1];
            if (cmdSplit.length > 1) {
                for (int i = 0; i < args.length; i++) {
                    args[i] = cmdSplit[i + 1];
                }
            }

            // An unknown name gets no reply, but the chat line stays cancelled.
            PluginCommand command = Bukkit.getPluginCommand(cmdName);
            if (command != null) {
                String perm = command.getPermission();
                // A command with no permission set runs for anyone; a denied sender gets the
                // permission message only when one is defined.
                if (perm != null && !sender.hasPermission(perm)) {
                    String msg = command.getPermissionMessage();
                    if (msg != null) {
                        sender.sendMessage(msg);
                    }
                } else {
                    CommandExecutor handler = command.getExecutor();
                    if (!handler.onCommand(sender, command, command.getLabel(), args)) {
                        sender.sendMessage(command.getUsage());
                    }
                }
            }
        }
    }
}
