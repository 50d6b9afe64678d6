package com.cydevex.bukkit.dormantradio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class to request the status beans from the radio station.
 * 
 */
public class ServerRequest_GetStatus implements Runnable
{
    // Reference to the Server's information and status.
    private ServerInfo _serverInfo;
    // Reference to our main plugin.
    private RadioPlugin _radioPlugin;
    // Pointer to our BaseRadio object we can set data about the
    // station in.
    private BaseRadio _baseRadio;
    // list of the status bean types to retrieve
    BaseRadio.STATUS_NODES[] _knownNodes;
    
    
    /**
     * Initialize this class so it can update the station information. 
     * Basically just passes the parameters along to the
     * SetParameters function.
     * 
     * @param plugin  Top level instance of our bukkit plugin.
     * @param serverInfo Reference to the ServerInfo object that holds this
     *                   server's data.
     * @param radio Reference to the BaseRadio object that represents the
     *              station.
     * @param knownNodes Array of the status bean types to recieve, in the
     *                   order the status page returns them.
     */
    public ServerRequest_GetStatus(RadioPlugin plugin, ServerInfo serverInfo,
                                   BaseRadio radio,
                                   BaseRadio.STATUS_NODES[] knownNodes)
    {
        SetParameters(plugin, serverInfo, radio, knownNodes);
    }
    
    /**
     * Initialize this class so it can update the station information.
     *  
     * @param plugin  Top level instance of our bukkit plugin.
     * @param serverInfo Reference to the ServerInfo object that holds this
     *                   server's data.
     * @param radio Reference to the BaseRadio object that represents the
     *              station.
     * @param knownNodes Array of the status bean types to recieve, in the
     *                   order the status page returns them.
     */
    public void SetParameters(RadioPlugin plugin, ServerInfo serverInfo,
                              BaseRadio radio,
                              BaseRadio.STATUS_NODES[] knownNodes)
    {
        // Lets one instance be pointed at new targets and run again without building a new one.
        _radioPlugin = plugin;
        _serverInfo = serverInfo;
        _baseRadio = radio;
        _knownNodes = knownNodes;
    }
    
    /**
     * Runnable interface implementation.<br>
     * <br>
     * Connects to the configured status URL, proccesses the returned
     * stream one line per known node and places the information into this
     * server's BaseRadio information bean. Changes of DJ or track are
     * broadcast if the server is set to broadcast.
     */
    public void run()
    {
        // Create a few objects we will need.
        URL radioURL = null; // url where the "now playing" information is
        URLConnection radioURLConnection = null; // connection to the URL.
        InputStreamReader inStream = null;  // Stream from the connection.
        BufferedReader buff = null; // return value processor.
        try
        {
            // Prepare the objects.
            radioURL = new URL(_serverInfo.getStatusURL());
            radioURLConnection = radioURL.openConnection();
            // Without these limits, a hung radio site could block the thread running this task
            // indefinitely. The connect limit is 5 s and the read limit is 3 s.
            radioURLConnection.setConnectTimeout(5000);
            radioURLConnection.setReadTimeout(3000);
            // openConnection does not contact the site; the request is made here.
            inStream = new InputStreamReader(radioURLConnection.getInputStream());
            buff = new BufferedReader(inStream);
    
            // One slot per known node. Line i of the response is always read as _knownNodes[i], so
            // the array order must match the order of the status page.
            String[] read_nodes = new String[_knownNodes.length];
            // Read the responce stream one line at a time and pull out the
            // data we want.
            for (int i=0; i < _knownNodes.length; i++)
            {
                // A null line means the stream ended before every node was read. Fields filled so
                // far keep their new values, and the remaining fields keep whatever the last run
                // left.
                read_nodes[i] = buff.readLine();
                if (read_nodes[i] != null)
                {
                    // Only DJ, Track, Choons and Poons are stored. Any other node still uses up
                    // its line, so later nodes stay aligned.
                    switch (_knownNodes[i])
                    {
                        case DJ:
                            _baseRadio.dj = read_nodes[i].trim();
                            break;
                        case Track:
                            _baseRadio.track = read_nodes[i].trim();
                            break;
                        case Choons:
                            _baseRadio.choons = read_nodes[i].trim();
                            break;
                        case Poons:
                            _baseRadio.poons = read_nodes[i].trim();
                    }
                    // Good update proccessed.
                } else
                {
                    // Bad update, so lets write the node differently.
                    read_nodes[i] = "";
                    // BUT this will also write an error to the server log.
                    _radioPlugin.log.severe(_radioPlugin.FULLTAG +
                                            "Unexpected Status END");
                    // AND since there is a problem, kill the for loop.
                    break;
                }
            }

            // Broadcast only when the value has changed since the last run. previous_dj is updated
            // even when broadcasting is off, so turning broadcast on later will not re-announce
            // the current DJ.
            if (!_baseRadio.dj.equals(_baseRadio.previous_dj))
            {
                if (_serverInfo.isBroadcast())
                    _baseRadio.broadcast(_baseRadio.dj);
                _baseRadio.previous_dj = _baseRadio.dj;
            }
            // Same rule as the DJ: announce once per change, and always remember the new track.
            if (!_baseRadio.track.equals(_baseRadio.previous_track))
            {
                if (_serverInfo.isBroadcast())
                    _baseRadio.broadcast(_baseRadio.track);
                _baseRadio.previous_track = _baseRadio.track;
            }
            
        } catch (MalformedURLException e)
        {
            // Errors are logged, not thrown, so the task ends normally and the stored station data
            // stays as it was.
            _radioPlugin.log.severe(_radioPlugin.FULLTAG +
                                    "Malformed Status Url.");
        } catch (IOException e)
        {
            _radioPlugin.log.severe(_radioPlugin.FULLTAG +
                                    "Status IOException. Is the Radio's website down?");
        } finally
        {
            try { if (buff != null) buff.close(); } catch (IOException e) { }
        }
    }
}
