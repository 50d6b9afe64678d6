/*
 * Station for epic radio: the constructor sets its status, request, update and web-player URLs and
 * accepts choon, poon, request and shoutout. setUpSchedules starts two async repeating tasks, a
 * server-list update every 120 seconds and a status poll every 20 seconds, each first running
 * after 2 seconds. When the poll finds no listeners, getStatus calls onDisable, which stops the
 * poll but leaves the server-list task running. serverRequest builds the query parameters and
 * hands them to ServerRequest on a separate async task, with URL encoding.
 */
package com.cydevex.bukkit.dormantradio;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EpicRadio extends BaseRadio {
    /**
     * -1 means no task is scheduled; cancelTasks resets it to -1 so a later setUpSchedules can
     * start it again.
     */
    int task_sendServerInfo = -1;
    int task_grabSong = -1;

    public EpicRadio(RadioPlugin.RADIO_STATIONS radioTag) {
        super(radioTag);
        serverInfo = new ServerInfo(plugin);
        serverInfo.setStatusURL("http://epicradio.co.uk/mc/status");
        serverInfo.setRequestURL("http://epicradio.co.uk/mc/request?");
        serverInfo.setUpdateURL("http://epicradio.co.uk/mc/update?");
        serverInfo.setWebPlayerURL("http://www.epicradio.co.uk/listen/player/");

        SupportRequests = new ArrayList<SERVER_REQUEST>();
        SupportRequests.add(SERVER_REQUEST.CHOON);
        SupportRequests.add(SERVER_REQUEST.POON);
        SupportRequests.add(SERVER_REQUEST.REQUEST);
        SupportRequests.add(SERVER_REQUEST.SHOUTOUT);
    }

    /**
     * With the default false, cancelTasks keeps the server-list task, so updates go on while
     * nobody listens.
     */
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
    protected void setUpSchedules() {
        // Delay 40 ticks and period 20 × 120 = 2400 ticks; at 20 ticks per second that is a first
        // run after 2 seconds, then every 120 seconds.
        if (task_sendServerInfo == -1 && showServerOnRadioWebsite) {
            task_sendServerInfo = plugin.getServer().getScheduler()
                    .scheduleAsyncRepeatingTask(plugin, new Runnable() {
                        @Override
                        public void run() {
                            updateRadioServerRequest();
                        }
                    }, 40L, 20L * 120L);
        }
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

    @Override
    void serverRequest(CommandSender sender, SERVER_REQUEST request, String data, String passMessage,
            String failMessage) {
        Player player = null;
        if (sender instanceof Player) {
            player = (Player) sender;
        }
        // Console and other non-player senders are refused, because the request needs a player
        // name.
        if (player == null) {
            sender.sendMessage("Can only be used by a player.");
            return;
        }

        if (!SupportRequests.contains(request)) {
            sender.sendMessage("sorry, epic.Radio servers do not support this command");
            return;
        }

        HashMap<String, String> urlMap = new HashMap<>();

        urlMap.put("ip", serverInfo.getServer_ip() + "");
        urlMap.put("port", serverInfo.getServer_port() + "");
        // The type is the enum name in lower case, for example SHOUTOUT becomes "shoutout".
        urlMap.put("type", request.toString().toLowerCase());
        urlMap.put("username", player.getName());
        // Only song requests and shoutouts carry text; choon and poon send the type alone.
        if (request == SERVER_REQUEST.REQUEST || request == SERVER_REQUEST.SHOUTOUT) {
            urlMap.put("data", data);
        }

        ServerRequest.EncodeMethod encodeMethod = ServerRequest.EncodeMethod.URL;

        Runnable requestThread = new ServerRequest(plugin, serverInfo, sender, request, passMessage,
                failMessage, urlMap, encodeMethod);
        // The request runs off the calling thread, so a slow station does not hold up the server.
        plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, requestThread);
    }

    @Override
    public void getStatus() {
        // The poll turns itself off when no listener entry maps to this station or nobody is
        // online; onDisable cancels the poll task, so polling stays off until onEnable runs again.
        if (!plugin.getListeners().containsValue(this) || Bukkit.getOnlinePlayers().length == 0) {
            onDisable();
            return;
        }

        STATUS_NODES[] statusNodes = { STATUS_NODES.DJ, STATUS_NODES.Track, STATUS_NODES.Choons,
                STATUS_NODES.Poons };

        // run() is called directly, so the fetch happens on the scheduler thread that called
        // getStatus, not on a new task.
        new ServerRequest_GetStatus(plugin, serverInfo, this, statusNodes).run();
    }

}
