package com.cydevex.bukkit.dormantradio;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point and its own event listener. It keeps each player's station keyed by player
 * name.
 */
public class RadioPlugin extends JavaPlugin implements Listener{	

	public boolean debug =  true;
    public final String FULLTAG = "[DormantRadio] ";
    private final String halfTAG = "[DR|";
    public final Logger log = Logger.getLogger("Minecraft");    
    
    //Plugin reference for some parts of the bukkit API
    public static RadioPlugin plugin;
    
    private BaseRadio defaultRadioStation;
    
    /**
     * A HashMap of listeners' names and a reference
     * to the current radio station they are listening to 
     */
    private HashMap<String,BaseRadio> currentRadio = new HashMap<String,BaseRadio>();
    
    /**
     * TAG 
     * Reusable component for radio status messages
     * @param pName - players name
     * @return String - tag containing the radio tag of the player's current station
     */
    public String TAG(String pName)
    {
    	// Calls getRadioStation, so building a tag can assign the player a station as a side
    	// effect.
    	return halfTAG + getRadioStation(pName).radioTag + "] ";
    }

    
    /**
     * Returns the live map itself, so callers' changes affect station lookups.
     */
    public HashMap<String, BaseRadio> getListeners()
    {
    	return currentRadio;
    }
    
    /**
     * An unknown name is stored with epicRadio and that is returned. Once onEnable has run, the
     * result is never null.
     */
    public BaseRadio getRadioStation(String pName)
    {
    	BaseRadio r = currentRadio.get(pName);
    	
    	if(r == null){
    		currentRadio.put(pName, epicRadio);
    		r = currentRadio.get(pName);
    	}
    	
    	return r;
    }

    //Mute list
    protected Map<Integer,Boolean> muteList = new HashMap<Integer,Boolean>();

    
    //Radio Stations
    private EpicRadio epicRadio;
    private FragRadio fragRadio;
    
    public static enum RADIO_STATIONS {
    	epicRadio, fragRadio;
    }

    //Bukkit (and CraftBukkit/sub implementations) handles these events for us
    public void onEnable() {
    	// Set first so other code reaching RadioPlugin.plugin during startup finds this instance.
    	plugin = this;
    	getServer().getPluginManager().registerEvents(this, this);
    	
    	//Create radio stations
    	epicRadio = new EpicRadio(RADIO_STATIONS.epicRadio);
    	// Both stations must exist before loadConfig, because config_reload configures epicRadio
    	// and picks the default from them.
    	fragRadio = new FragRadio(RADIO_STATIONS.fragRadio);
    	
    	//Load/Create a config file
    	loadConfig();
    	
    	//Command handler
    	CommandExecutor cmdHandler = new RadioCommandExecutor(this);
    	
    	//Register commands with command handler
    	getCommand("radio").setExecutor(cmdHandler);
    	getCommand("choon").setExecutor(cmdHandler);
    	getCommand("poon").setExecutor(cmdHandler);
    	getCommand("song").setExecutor(cmdHandler);
    	getCommand("dj").setExecutor(cmdHandler);			
    	getCommand("request").setExecutor(cmdHandler);
    	getCommand("shoutout").setExecutor(cmdHandler);
    	getCommand("djftw").setExecutor(cmdHandler);
    	getCommand("djftl").setExecutor(cmdHandler);
    	
    	//Add Command prefix listener
    	new CommandPrefix("!");
    }
    
    /**
     * onDisable Event Handler
     */
    public void onDisable() {
    	// Both stations are shut down, since either may have been enabled by a player switching
    	// station.
    	epicRadio.onDisable();
    	fragRadio.onDisable();
	}
    
    //simple plugin stop - disable - then start - enable cmd
    public void restart() { 	
    	// Only epicRadio is cycled here; fragRadio is left as it is.
    	epicRadio.onDisable();
    	epicRadio.onEnable();
    }
    
    //move to a player radio station
    public void changeStation(Player player, RADIO_STATIONS station)
    {
    	// The chosen station is enabled on every switch. The station the player left is not
    	// disabled.
    	switch (station)
    	{
    	case epicRadio:
    		
    		currentRadio.put(player.getName(), epicRadio);
    		epicRadio.onEnable();
    		break;
    		
    	case fragRadio:
    		
    		currentRadio.put(player.getName(), fragRadio);
    		fragRadio.onEnable();
    		break;
    		
    	default:
    		// do nothing
    		break;
    	}
    }
    
    /**
     * Entries are keyed by Player.hashCode(). Non-player senders are ignored.
     */
    public void mute(CommandSender sender)
    {
    	Player player = null;

    	if (sender instanceof Player) {
    		player = (Player) sender;
    	}
		if (player == null) {
			//console?
			return;
		}
		muteList.put(player.hashCode(), true);
    }
    
    public void unmute(CommandSender sender)
    {
    	Player player = null;
    	if (sender instanceof Player) {
    		player = (Player) sender;
    	}
		if (player == null) {
			//console?
			return;
		}
		muteList.put(player.hashCode(), false);
    }
    
    
    public void loadConfig() {
    	//load the config.yml file 
    	File config = new File(this.getDataFolder(), "config.yml");

        // The bundled default is written only when the file is missing, so a user's edited config
        // survives.
        if (!config.exists()) {
        	//Write default config yml          
        	saveDefaultConfig();
        }
        
        config_reload();
    }
    
    public void config_reload()
    {
    	// Re-reads config.yml from disk before any value below is taken from getConfig().
    	reloadConfig();
        
    	//after the config has reloaded, apply the value changes;
        debug = this.getConfig().getBoolean("debug");
        
        epicRadio.setShowAdvertise(this.getConfig().getBoolean("showServerOnRadioWebsite"));
        epicRadio.getServerInfo().setBroadcast(this.getConfig().getBoolean("broadcast"));
        
        String ip = this.getConfig().getString("server_ip");
        if (
        		(ip == null) 
        		|| (ip.equals("0.0.0.0"))
        		|| (ip.equals(""))
        		|| (ip.equals(" "))
        	   )
        {        	
        	//not set or defaulted - get server ip
        	ip = getServer().getIp();
        	
        	if (ip.equals("")){        		
        		ip = "0.0.0.0";
        		
        		//log server ip didn't set correctly and needs setting
        		log.info(FULLTAG + "Could not determine your IP. Please set manually in the plugins config.yml, or update your server.properties!");
        	}
        }
        epicRadio.getServerInfo().setServer_ip(ip);  
        fragRadio.getServerInfo().setServer_ip(ip);
        
        // Only "frag", in any case, selects fragRadio. Any other value falls back to epicRadio.
        if (this.getConfig().getString("default-station").equalsIgnoreCase("frag"))
    	{
        	defaultRadioStation = this.fragRadio;
    	}
        else
        {
        	defaultRadioStation = this.epicRadio;
        }
        
        // Runs after all settings are applied so epicRadio restarts with the new values.
        restart();
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
    	// The joining player is already counted, so a count of 1 means the first player online.
    	int onlineCount = Bukkit.getServer().getOnlinePlayers().length;
    	
    	//If they could be the first player to join the server, starts the default station
    	if (onlineCount == 1)
    	{
    		defaultRadioStation.onEnable();
    	}
    	
    	// A returning player keeps the earlier station, because nothing removes names on quit.
    	if (!currentRadio.containsKey(event.getPlayer().getName()))
    	{
    		currentRadio.put(event.getPlayer().getName(), defaultRadioStation);  	
    	}
    	
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event) {   
    }
    
}
