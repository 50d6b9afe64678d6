/*
 * Abstract base for one radio station: it holds the latest DJ, track and vote strings, the
 * station's ServerInfo and the kinds of request it accepts, while subclasses supply scheduling,
 * status polling and request sending. onEnable logs and then calls setUpSchedules, and onDisable
 * calls cancelTasks and then logs, so a subclass's timers follow the enable and disable calls.
 * broadcast reaches only online players whose entry in the plugin's listener map points at this
 * instance and who are not muted. updateRadioServerRequest sends the server's address, name and
 * player counts to the station's update URL as a query string and checks for an "ok" reply.
 */
package com.cydevex.bukkit.dormantradio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BaseRadio {
    /**
     * Request kinds a player can send; each subclass lists the ones it accepts in SupportRequests,
     * and serverRequest refuses the rest.
     */
    public static enum SERVER_REQUEST {
        REQUEST, SHOUTOUT, CHOON, POON, DJ_EPIC, DJ_FAIL
    };

    /**
     * Fields a status fetch can ask for; EpicRadio asks for all four, FragRadio only for DJ and
     * Track.
     */
    public static enum STATUS_NODES {
        DJ, Track, Choons, Poons
    }

    /**
     * Read from the static RadioPlugin.plugin when the instance is built, so that static must be
     * set before any station is constructed.
     */
    protected final RadioPlugin plugin = RadioPlugin.plugin;

    /**
     * Filled by each subclass constructor and checked with contains() before a request is sent.
     */
    protected List<SERVER_REQUEST> SupportRequests;
    /**
     * Read by EpicRadio.setUpSchedules to decide whether the server-list task is started; changing
     * it after that task exists does not stop it, since cancelTasks never reads it.
     */
    protected boolean showServerOnRadioWebsite = true;
    protected RadioPlugin.RADIO_STATIONS radioTag;
    // track info
    protected String track = "";
    protected String previous_track = "";
    protected String dj = "";
    protected String previous_dj = "";
    /**
     * Kept as text and starting empty, so the getters return "" until something assigns them.
     */
    protected String choons = "";
    protected String poons = "";

    public String getChoons() {
        return choons;
    }

    public String getPoons() {
        return poons;
    }

    public String getTrack() {
        return track;
    }

    public String getDj() {
        return dj;
    }

    public void setShowAdvertise(boolean val) {
        showServerOnRadioWebsite = val;
    }

    // server info
    protected ServerInfo serverInfo;

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * Base Radio Constructor.
     * 
     * @param radioTag
     *            the radio station
     */
    public BaseRadio(RadioPlugin.RADIO_STATIONS radioTag) {
        this.radioTag = radioTag;
    }

    /**
     * called on disable.
     */
    public void onDisable() {
        cancelTasks();
        plugin.log.info(plugin.FULLTAG + radioTag + " Disabled");
    }

    /**
     * called on enabling.
     */
    public void onEnable() {
        plugin.log.info(plugin.FULLTAG + radioTag + " Enabled");
        setUpSchedules();
    }

    protected abstract void setUpSchedules();

    protected abstract void cancelTasks();

    /**
     * Broadcast a message to all currently listening players.
     * 
     * @param message
     *            message
     */
    public void broadcast(String message) {
        // Only players listening to this station get the message. Entries for offline players are
        // skipped, not removed.
        final HashMap<String, BaseRadio> listeners = plugin.getListeners();
        for (final Map.Entry<String, BaseRadio> entry : listeners.entrySet()) {
            final String key = entry.getKey();
            final Player p = Bukkit.getPlayer(key);
            if (p == null || entry.getValue() != this) {
                continue;
            }
            // The mute map is keyed by the player's hashCode; a missing entry reads as null and
            // counts as not muted.
            Boolean val = plugin.muteList.get(p.hashCode());
            if (val != null && val) {
                continue;
            }

            // Each line is gold, starts with the plugin tag built for that player's name, and is
            // followed by the message in white.
            final String str = ChatColor.GOLD + plugin.TAG(p.getName()) + ChatColor.WHITE + message;
            p.sendMessage(str);
        }
    }

    public abstract void getStatus();

    /**
     * Handle a server request.
     * 
     * @param sender
     *            sender
     * @param request
     *            request type
     * @param data
     *            request data
     * @param passMessage
     *            message on pass
     * @param failMessage
     *            error message on fail
     */
    abstract void serverRequest(CommandSender sender, SERVER_REQUEST request, String data,
            String passMessage, String failMessage);

    // add server to server list
    protected void updateRadioServerRequest() {
        // Every value goes through ServerInfo.encode before joining; port and counts are turned
        // into text with "" + first.
        final String ip = ServerInfo.encode(serverInfo.getServer_ip());
        final String port = ServerInfo.encode("" + serverInfo.getServer_port());
        final String name = ServerInfo.encode(serverInfo.getServer_name());
        final String players = ServerInfo.encode("" + plugin.getServer().getOnlinePlayers().length);
        final String maxplayers = ServerInfo.encode("" + plugin.getServer().getMaxPlayers());

        // The update URLs set by subclasses end in "?", so this string is appended directly; with
        // port 25565 and 3 of 20 players online, it carries the encoded forms of "25565", "3" and
        // "20".
        final String requestString = "ip=" + ip + "&port=" + port + "&name=" + name + "&players=" + players
                + "&maxplayers=" + maxplayers;

        URL call = null;
        URLConnection con = null;
        InputStreamReader inStream = null;
        BufferedReader read = null;

        try {
            call = new URL(serverInfo.getUpdateURL() + requestString);
            con = call.openConnection();
            // Five-second connect and read limits bound how long the calling scheduler thread can
            // block on a slow or dead site.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("User-Agent", serverInfo.getUserAgent());
            inStream = new InputStreamReader(con.getInputStream());
            read = new BufferedReader(inStream);
            // Only the first line of the reply is read; an empty body gives null and is logged as
            // no response.
            final String result = read.readLine();
            if (result == null) {
                plugin.log.info(plugin.FULLTAG + "Connected, but no responce to server update recieved.");
                return;
            }
            // Trimmed and compared case-insensitively, so "OK" or "ok " both count as success; any
            // other text is logged as a possible failure.
            if (result.trim().equalsIgnoreCase("ok")) {
                if (plugin.debug) {
                    plugin.log.info(plugin.FULLTAG + "sent update");
                    plugin.log.info(plugin.FULLTAG + "UpdateRequest=" + requestString);
                }
                return;
            }
            plugin.log.info(plugin.FULLTAG + "Possible Failure! Recieved Responce=" + result);
            plugin.log.info(plugin.FULLTAG + "Radio may have changed thier responce message.");
            if (plugin.debug) {
                plugin.log.info(plugin.FULLTAG + "UpdateRequest=" + requestString);
            }
        } catch (final MalformedURLException e) {
            plugin.log.info(plugin.FULLTAG + " BAD URL!");
        } catch (final IOException e) {
            plugin.log.info(plugin.FULLTAG + "Cannot Add to Server list - The website may be down?");
            plugin.log.info(plugin.FULLTAG
                    + "Disable showServerOnRadioWebsite in config.yml to stop these messages.");
            if (plugin.debug) {
                plugin.log.info(plugin.FULLTAG + "UpdateRequest=" + requestString);
            }
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader it wraps; an error
            // while closing is ignored.
            try { if (read != null) read.close(); } catch (final IOException e) { }
        }
    }
}
