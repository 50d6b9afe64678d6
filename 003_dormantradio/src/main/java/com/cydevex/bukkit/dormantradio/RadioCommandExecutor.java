/*
 * Handles the player commands that RadioPlugin registers to it. It picks a branch by the typed
 * label and, for /radio, by the first argument. Each branch looks up the player's current station
 * through plugin.getRadioStation, then either prints local station data or passes a request type
 * with ready-made success and failure messages to that station's serverRequest. Console senders
 * are refused up front, so every helper can assume a Player. Returning false makes Bukkit print
 * the command's usage, which is how unknown subcommands and wrong argument counts are reported.
 */
package com.cydevex.bukkit.dormantradio;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RadioCommandExecutor implements CommandExecutor {
	
	/**
	 * Shared plugin instance that owns the per-player station map, the mute list and tag
	 * formatting; every station lookup goes through it.
	 */
	private final RadioPlugin plugin;
	
	public RadioCommandExecutor(RadioPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, 
			String label, String[] args) {
		
		// A sender that is not a player leaves this null, gets a plain message and a false return,
		// so the usage text follows.
		Player player = null;
		
		if (sender instanceof Player) {
			player = (Player) sender;
		}		
		if (player == null) {
			//console
			sender.sendMessage("Only players may use the radio plugin");
			return false;
		}
		
		// request and shoutout take free text, so they are dispatched before the no-arguments
		// check further down. Without a word they fall through to return false and the usage.
		if (label.equalsIgnoreCase("request") && args.length > 0) {
			request(player, args);
			return true;
		}
		if (label.equalsIgnoreCase("shoutout") && args.length > 0) {
			shoutout(player, args);
			return true;
		}
		
		if (label.equalsIgnoreCase("radio")) {
			if (args.length == 0) {
				// getRadioStation stores the epic station for a name with no entry, so a first
				// /radio both shows the link and fixes the player's station.
				BaseRadio radio = plugin.getRadioStation(player.getName());
				sender.sendMessage(ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "Click: "  + radio.getServerInfo().getWebPlayerURL());
				return true;
			}			
			if (args[0].equalsIgnoreCase("mute") || args[0].equalsIgnoreCase("off")) {
				// mute keys the mute list by the player's hash code; the confirmation below is
				// sent regardless of what that method does.
				plugin.mute(sender);
				sender.sendMessage(ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "Radio " + ChatColor.RED + "MUTED");
				return true;
			}
			
			if (args[0].equalsIgnoreCase("unmute") || args[0].equalsIgnoreCase("on")) {	
				plugin.unmute(sender);
				sender.sendMessage(ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "Radio " + ChatColor.GREEN + "UNMUTED");
				return true;
			}
			if (args[0].equalsIgnoreCase("reload")) {	
				// Only the reload subcommand checks a permission; the other /radio subcommands are
				// open to any player who can run the command.
				if (player.hasPermission("dormantradio.reload"))
				{
					// config_reload rereads config.yml, reapplies the debug, advertise, broadcast,
					// IP and default-station settings, then restarts the epic station.
					plugin.config_reload();
					sender.sendMessage(ChatColor.GOLD + plugin.FULLTAG + ChatColor.WHITE + "Reloaded Config");
				}
				else
				{
					sender.sendMessage(ChatColor.WHITE + "You need the 'dormantradio.reload' permission.");
				}
				
				return true;
			}
			
			if (args[0].equalsIgnoreCase("info")
					|| args[0].equalsIgnoreCase("help")) {					
				sender.sendMessage(ChatColor.GOLD + plugin.FULLTAG + ChatColor.WHITE + "DormantRadio epic.Radio plugin:");
				sender.sendMessage(ChatColor.GOLD + plugin.FULLTAG + ChatColor.WHITE + "Commands: /radio <epic/frag> | /radio <mute/unmute>");
				sender.sendMessage(ChatColor.GOLD + plugin.FULLTAG + ChatColor.WHITE + "Commands: /song /choon /poon /dj");
				sender.sendMessage(ChatColor.GOLD + plugin.FULLTAG + ChatColor.WHITE + "Commands: /request <song> /shoutout <message>");
				return true;
			}
			
			if (args[0].equalsIgnoreCase("epic")
					|| args[0].equalsIgnoreCase("epicradio")) {	
				// changeStation records the new station for this player and calls its onEnable, so
				// switching also starts that station.
				plugin.changeStation(player, RadioPlugin.RADIO_STATIONS.epicRadio);
				player.sendMessage(plugin.TAG(player.getName()) + "Changed to epic.Radio");
				return true;
			}
			
			if (args[0].equalsIgnoreCase("frag")
					|| args[0].equalsIgnoreCase("fragradio")) {	
				plugin.changeStation(player, RadioPlugin.RADIO_STATIONS.fragRadio);
				player.sendMessage(plugin.TAG(player.getName()) + "Changed to FragRadio");
				return true;
			}
			
			// Any other first word, e.g. "/radio foo", ends here and produces the usage message.
			return false;
		}//end radio cmd

		
		if (args.length > 0) {
			//no cases require args			
			return false;
		}

		// Only reached with no arguments, so "/choon extra words" shows the usage instead of
		// voting.
		if (label.equalsIgnoreCase("choon")) {
			choon(player);
			return true;
		}
		else {
			
			if (label.equalsIgnoreCase("poon")) {				
				poon(player);
				return true;
			}
		
			else  if (label.equalsIgnoreCase("song")) {				
				song(player);
				return true;
			}
			
			else  if (label.equalsIgnoreCase("dj")) {				
				dj(player);
				return true;
			}
			
			else  if (label.equalsIgnoreCase("djftw")) {				
				dj_epic(player);
				return true;
			}
			
			else  if (label.equalsIgnoreCase("djftl")) {				
				dj_fail(player);
				return true;
			}

			//return false will output default cmd.getUsage() to sender
		}	
		return false;		
	}

	private void request(Player player, String[] args) {
		
		// Joins all words with single spaces, e.g. args {"never","gonna","give"} becomes "never
		// gonna give", and sends that text to the station.
		String data = args[0];
		for (int i=1; i < args.length; i++)
		    data += (" " + args[i]);

		BaseRadio radio = plugin.getRadioStation(player.getName());
		// The success and failure texts are built here and passed along, so the station's request
		// decides which one the player sees.
		radio.serverRequest(player, BaseRadio.SERVER_REQUEST.REQUEST, data, 
				ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "Request: " + data,
				ChatColor.RED + plugin.TAG(player.getName()) + ChatColor.WHITE + "Error - Radio Server would not acknowledge the 'song' request");
	}
	
	private void shoutout(Player player, String[] args) {
		String data = args[0];
		for (int i=1; i < args.length; i++)
		    data += (" " + args[i]);		
		
		BaseRadio radio = plugin.getRadioStation(player.getName());
		
		radio.serverRequest(player, BaseRadio.SERVER_REQUEST.SHOUTOUT, data, 
				ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "Shoutout: " + data,
				ChatColor.RED + plugin.TAG(player.getName()) + ChatColor.WHITE + "Error - Radio Server would not acknowledge the 'shoutout' request");
		
	}
	
	private void choon(Player player) {
		BaseRadio radio = plugin.getRadioStation(player.getName());
		radio.serverRequest(player, BaseRadio.SERVER_REQUEST.CHOON, "",
				ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "You think " + radio.getTrack() + " is a banging Choon!",
				ChatColor.RED + plugin.TAG(player.getName()) + ChatColor.WHITE + "Error - Radio Server would not acknowledge the 'choon' request");
	}
	
	private void poon(Player player) {
		BaseRadio radio = plugin.getRadioStation(player.getName());
		radio.serverRequest(player, BaseRadio.SERVER_REQUEST.POON, "",
				ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "You think " + radio.getTrack() + " is a terribad Poon!",
				ChatColor.RED + plugin.TAG(player.getName()) + ChatColor.WHITE + "Error - Radio Server would not acknowledge the 'poon' request");
	}
	
	private void song(Player player) {
		BaseRadio radio = plugin.getRadioStation(player.getName());
		String track = radio.getTrack();
		// When no track is known the player gets no reply at all, yet onCommand still returns
		// true, so no usage is shown either.
		if (track != null && !track.isEmpty()){
			player.sendMessage(ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + track);
			player.sendMessage(ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "Choons: " + radio.getChoons() + " | " + "Poons: " + radio.getPoons());
		}
	}
	
	private void dj(Player player) {
		BaseRadio radio = plugin.getRadioStation(player.getName());
		String dj = radio.getDj();
		// As with song, a null or empty DJ name produces silence rather than a message.
		if (dj != null && !dj.isEmpty()){
			player.sendMessage(ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + dj);
		}
	}
	
	private void dj_epic(Player player) {
		BaseRadio radio = plugin.getRadioStation(player.getName());
		radio.serverRequest(player, BaseRadio.SERVER_REQUEST.DJ_EPIC, "",
				ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "You think " + radio.getDj() + " is an Epic DJ!",
				ChatColor.RED + plugin.TAG(player.getName()) + ChatColor.WHITE + "Error - Radio Server would not acknowledge the 'EPIC_DJ' request");
	}
	
	private void dj_fail(Player player) {
		BaseRadio radio = plugin.getRadioStation(player.getName());
		radio.serverRequest(player, BaseRadio.SERVER_REQUEST.DJ_FAIL, "",
				ChatColor.GOLD + plugin.TAG(player.getName()) + ChatColor.WHITE + "You think " + radio.getDj() + " is a Fail DJ :'(",
				ChatColor.RED + plugin.TAG(player.getName()) + ChatColor.WHITE + "Error - Radio Server would not acknowledge the 'FAIL_DJ' request");
	}
}
