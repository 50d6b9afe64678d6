package com.cydevex.bukkit.dormantradio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets and sends information about our server to the radio station.
 *
 */
public class ServerRequest_SendServerInfo implements Runnable
{
    // Reference to the Server's information and status.
    private ServerInfo _serverInfo;
    // Reference to out main plugin.
    private RadioPlugin _radioPlugin;
    // Variables to prepare the arguments to fill our update request.
    private int _playerCount;
    private int _maxPlayers;
    
    /**
     * Initialize this class so it can send out updates. 
     * Basically just passes the parameters along to the SetParameters 
     * function.
     * 
     * @param plugin  Top level instance of our bukkit plugin.
     * @param serverInfo Reference to the ServerInfo object that holds this 
     * server's data.
     */
    
    public ServerRequest_SendServerInfo(RadioPlugin plugin, ServerInfo serverInfo)
    {
        SetParameters(plugin, serverInfo);
    }
    
    /**
     * Initialize this class so it can send updates.
     *  
     * @param plugin  Top level instance of our bukkit plugin.
     * @param serverInfo Reference to the ServerInfo object that holds this server's data.
     */
    public void SetParameters(RadioPlugin plugin, ServerInfo serverInfo)
    {
        _radioPlugin = plugin;
        _serverInfo = serverInfo;
        
        // Get the number of players online. Yes this can change before the
        // request is actually sent, but this is the info we were asked for.
        _playerCount = _radioPlugin.getServer().getOnlinePlayers().length;
        // Taken here, not in run(), so it reports the limit as it was when the update was
        // requested.
        _maxPlayers = _radioPlugin.getServer().getMaxPlayers();
    }
    
    /**
     * Runnable interface implementation.
     * 
     * This is the code that generates the URL call to the 
     * radio station to send it the server's update.
     */
    public void run()
    {
        // Encode these strings, which makes them URL safe.
        String ip = ServerInfo.encode(_serverInfo.getServer_ip());
        // Only the values are encoded. The & and = separators added below must stay literal so the
        // station can split the fields.
        String port = ServerInfo.encode(Integer.toString(_serverInfo.getServer_port()));
        String name = ServerInfo.encode(_serverInfo.getServer_name());
        String players = ServerInfo.encode(Integer.toString(_playerCount));
        String maxplayers = ServerInfo.encode(Integer.toString(_maxPlayers));
        
        // Build the query string appended to the update URL.
        String requestString = "ip=" + ip + "&" +
                "port=" + port + "&" +
                "name=" + name + "&" +
                "players=" + players + "&" +
                "maxplayers=" + maxplayers;

        // Variables to build the connection.
        URL call = null;
        URLConnection con = null;
        InputStreamReader inStream = null;
        BufferedReader read = null;
    	
        try
        {
            // The query is appended directly to the update URL. The configured URL must therefore
            // already end with the query separator, or "ip=" will run into the path.
            call = new URL(_serverInfo.getUpdateURL() + requestString);
            con = call.openConnection();
            // Each limit is 5 s, so an unresponsive station cannot hold the calling thread for
            // long.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // Give some indication to the radio station of who is calling
            // using the user agent of the url call.
            con.setRequestProperty("User-Agent", _serverInfo.getUserAgent());
            inStream = new InputStreamReader(con.getInputStream());
            read = new BufferedReader(inStream);
            // Only the first line of the response is checked; anything after it is ignored.
            String result = read.readLine();

            // An empty body is not treated as a failure. It is only logged, and nothing else is
            // done.
            if (result == null)
            {
            	_radioPlugin.log.info(_radioPlugin.FULLTAG +
            						  "Connected, but no responce to server update recieved.");
                return; 
            }
                        
            // Trimmed and case-insensitive, so " OK " or "Ok" counts as success.
            if (result.trim().equalsIgnoreCase("ok"))
            {
                // send update
                if (_radioPlugin.debug)
                {
                    _radioPlugin.log.info(_radioPlugin.FULLTAG +
                    					  "sent update");
                    _radioPlugin.log.info(_radioPlugin.FULLTAG +
                    		              "UpdateRequest=" + requestString);
                }
            } else
            {
                // The station answered something other than "ok".
            	_radioPlugin.log.info(_radioPlugin.FULLTAG +
            						  "Request Failed? Recieved Responce=" + result);
                if (_radioPlugin.debug)
                {
                    _radioPlugin.log.info(_radioPlugin.FULLTAG +
                    					  "UpdateRequest=" + requestString);
                }
            }

        } catch (MalformedURLException e)
        {
        	// Failures are logged at info level and never thrown, so a bad update does not stop
        	// the task.
        	_radioPlugin.log.info(_radioPlugin.FULLTAG +
        			              "BAD URL!");
        } catch (IOException e)
        {
        	_radioPlugin.log.info(_radioPlugin.FULLTAG +
        			              "IOException. Is the website down?");
            // The full request string is logged only in debug mode, to keep the normal log short.
            if (_radioPlugin.debug)
            {
            	_radioPlugin.log.info(_radioPlugin.FULLTAG +
            					      "UpdateRequest=" + requestString);
            }
        } finally
        {
            try { if (read != null) read.close(); } catch (IOException e) { }
        }
    }
}
