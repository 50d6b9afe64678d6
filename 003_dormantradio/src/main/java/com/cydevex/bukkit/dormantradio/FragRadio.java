/*
 * Station for frag radio: the constructor sets its URLs, accepts all six request kinds and maps
 * them onto three request types. It schedules only the 20-second status poll and overrides
 * updateRadioServerRequest with an empty body, so it sends no server-list update. serverRequest
 * fills in player and server fields, fixes the content for vote requests and hands the map to
 * ServerRequest on an async task with Base64 encoding. getStatus stops the poll through onDisable
 * once nobody is listening.
 */
package com.cydevex.bukkit.dormantradio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FragRadio extends BaseRadio {
    /**
     * Gives the "type" value for each request: REQUEST and SHOUTOUT send "shout", CHOON and POON
     * send "song", and the DJ votes send "dj".
     */
    Map<SERVER_REQUEST, String> requestMap = new HashMap<>();
    /**
     * Nothing in this class schedules this task, so it stays -1 and the first branch of
     * cancelTasks is skipped.
     */
    int task_sendServerInfo = -1;

    int task_grabSong = -1;

    public FragRadio(RadioPlugin.RADIO_STATIONS radioTag) {
        super(radioTag);
        serverInfo = new ServerInfo(plugin);
        serverInfo.setStatusURL("http://noc.get-sourced.net/frag.php");
        serverInfo.setRequestURL("http://www.fragradio.co.uk/ingame/request.php?");
        serverInfo.setUpdateURL("http://fragradio.co.uk/mc/update?");
        serverInfo.setWebPlayerURL("http://fragradio.co.uk/webplayer/");
        SupportRequests = new ArrayList<SERVER_REQUEST>();
        SupportRequests.add(SERVER_REQUEST.CHOON);
        SupportRequests.add(SERVER_REQUEST.POON);
        SupportRequests.add(SERVER_REQUEST.REQUEST);
        SupportRequests.add(SERVER_REQUEST.SHOUTOUT);
        SupportRequests.add(SERVER_REQUEST.DJ_EPIC);
        SupportRequests.add(SERVER_REQUEST.DJ_FAIL);

        requestMap.put(SERVER_REQUEST.REQUEST, "shout");
        requestMap.put(SERVER_REQUEST.SHOUTOUT, "shout");
        requestMap.put(SERVER_REQUEST.CHOON, "song");
        requestMap.put(SERVER_REQUEST.POON, "song");
        requestMap.put(SERVER_REQUEST.DJ_EPIC, "dj");
        requestMap.put(SERVER_REQUEST.DJ_FAIL, "dj");
    }

    @Override
    protected void setUpSchedules() {
        // First poll after 40 ticks (2 seconds), then every 400 ticks (20 seconds).
        if (task_grabSong == -1) {
            task_grabSong = plugin.getServer().getScheduler()
                    .scheduleAsyncRepeatingTask(plugin, new Runnable() {
                        @Override
                        public void run() {
                            getStatus();
                        }
                    }, 40L, 20L * 20L);
        }

    }

    boolean disableOnIdle = false;

    @Override
    protected void cancelTasks() {
        if (task_sendServerInfo != -1 && disableOnIdle) {
            plugin.getServer().getScheduler().cancelTask(task_sendServerInfo);
            task_sendServerInfo = -1;
        }
        if (task_grabSong != -1) {
            plugin.getServer().getScheduler().cancelTask(task_grabSong);
            task_grabSong = -1;
        }

    }

    @Override
    void serverRequest(CommandSender sender, SERVER_REQUEST request, String data, String passMessage,
            String failMessage) {
        Player player = null;
        if (sender instanceof Player) {
            player = (Player) sender;
        }
        if (player == null) {
            sender.sendMessage("Can only be used by a player.");
            return;
        }

        if (!SupportRequests.contains(request)) {
            sender.sendMessage("sorry, epic.Radio servers do not support this command");
            return;
        }

        HashMap<String, String> urlMap = new HashMap<>();

        urlMap.put("serversip", serverInfo.getServer_ip() + "");
        // Sent as the text form of the player's socket address.
        urlMap.put("playersip", player.getAddress().toString());
        urlMap.put("playersname", player.getName());
        // A fixed placeholder; no Steam ID is looked up.
        urlMap.put("playerssteam", "nosteamid");
        urlMap.put("type", requestMap.get(request));
        // Vote requests ignore the caller's data: a good vote sends "ftw" and a bad one "ftl", so
        // DJ_FAIL goes out as type "dj" with content "ftl". REQUEST and SHOUTOUT keep the text the
        // player gave.
        if (request == SERVER_REQUEST.CHOON || request == SERVER_REQUEST.DJ_EPIC) {
            data = "ftw";
        }
        if (request == SERVER_REQUEST.POON || request == SERVER_REQUEST.DJ_FAIL) {
            data = "ftl";
        }
        urlMap.put("content", data);

        // Base64 is chosen here, while EpicRadio uses URL encoding; ServerRequest applies the
        // method it is given.
        ServerRequest.EncodeMethod encodeMethod = ServerRequest.EncodeMethod.BASE64;

        Runnable requestThread = new ServerRequest(plugin, serverInfo, sender, request, passMessage,
                failMessage, urlMap, encodeMethod);
        plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, requestThread);
    }

    @Override
    public void getStatus() {
        // Same idle rule as EpicRadio: with no listener on this station or nobody online, the poll
        // cancels itself.
        if (!plugin.getListeners().containsValue(this) || Bukkit.getOnlinePlayers().length == 0) {
            onDisable();
            return;
        }

        // Only DJ and Track are asked for, so choons and poons keep whatever they already held.
        STATUS_NODES[] statusNodes = { STATUS_NODES.DJ, STATUS_NODES.Track };

        new ServerRequest_GetStatus(plugin, serverInfo, this, statusNodes).run();

    }

    @Override
    protected void updateRadioServerRequest() {
        // this station gets no server list update
    }
}
