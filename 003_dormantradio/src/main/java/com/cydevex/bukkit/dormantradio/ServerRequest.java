package com.cydevex.bukkit.dormantradio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * One run makes one HTTP GET, then sends the player either the pass or the fail message.
 */
public class ServerRequest implements Runnable {
	
	private EncodeMethod _encodeMethod; 
	
	private HashMap<String, String> _urlValues;
	private ServerInfo _serverInfo;
	private RadioPlugin _radioPlugin;
	private CommandSender _sender;
	private BaseRadio.SERVER_REQUEST _requestType;
	private String _passResponse;
	private String _failResponse;

	/**
	 * Applies only to the values. Keys go into the query string unencoded.
	 */
	public enum EncodeMethod{
			
			URL,
			
			BASE64;

	}

	public ServerRequest(RadioPlugin plugin, ServerInfo serverInfo,
			CommandSender sender, BaseRadio.SERVER_REQUEST request, String passResponse, String failResponse, HashMap<String,String> urlValues, EncodeMethod encodeMethod) {
		SetParameters(plugin, serverInfo, sender, request, passResponse, failResponse, urlValues, encodeMethod);		
	}
	
	/**
	 * SetParameters
	 * Reusable server request object
	 * @param plugin - bukkit plugin to gain access to bukkit and plugin api's
	 * @param serverInfo - posts to external api as configured by this object
	 * @param sender - player / console sending request
	 * @param request - type of request being sent
	 * @param passResponse - message sent to the player when the request succeeds
	 * @param failResponse - message sent to the player when the request fails
	 * @param urlValues - pass dictionary of KV's for http_request_url=kv-valueN...kv-valueN
	 * @param encodeMethod - encoding applied to the url values
	 */
	public void SetParameters(RadioPlugin plugin, ServerInfo serverInfo,
			CommandSender sender, BaseRadio.SERVER_REQUEST request, String passResponse, String failResponse, HashMap<String,String> urlValues, EncodeMethod encodeMethod) {
		// The map is kept by reference, so changes made to it before run() are sent.
		_radioPlugin = plugin; 
		_serverInfo = serverInfo;
		_sender = sender;
		_passResponse = passResponse;
		_failResponse = failResponse;
		
		_urlValues = urlValues;
		_encodeMethod = encodeMethod;	
		
		_requestType = request;
	}

	@Override
	public void run() {
		
		Player player = null;
		if (_sender instanceof Player) {
			player = (Player) _sender;
		}		
		// Only a player sender leads to a network call.
		if (player != null) {
			if (_radioPlugin.debug){ 	
				_radioPlugin.log.info(_radioPlugin.FULLTAG + "reqType=" + _requestType.toString());
			}
			
			String requestString = buildURL();
			
			// An empty query means nothing is sent, and this return skips the failure message.
			if (requestString.equals("")){
				_radioPlugin.log.info(_radioPlugin.FULLTAG + "URL request not sent.");
				return;
            }

				
            URL call = null;
            URLConnection con = null;
            InputStreamReader inStream = null;
            BufferedReader read = null;
                
            try {
          	    // The request URL ends in "?", so the query string is appended directly.
          	    call = new URL(_serverInfo.getRequestURL() + requestString);
           	    con = call.openConnection();
           	  
          	     
           	    // Five-second connect and read limits bound how long this thread waits on the
           	    // radio server.
           	    con.setConnectTimeout(5000);
           	    con.setReadTimeout(5000);
           	    con.setRequestProperty("User-Agent", _serverInfo.getUserAgent());

                inStream = new InputStreamReader(con.getInputStream());
                read = new BufferedReader(inStream);
                    
                // Only the first line of the reply is read. An empty reply fails; anything other
                // than "fail" after trimming counts as success.
                String result = read.readLine();
                    
                if (result != null && !result.trim().equals("fail") ) {
                   if (_radioPlugin.debug){
                	   _radioPlugin.log.info(_radioPlugin.FULLTAG  + "sent request");
                	   _radioPlugin.log.info(_radioPlugin.FULLTAG + "Request=" + requestString);
                   }
                       
                   // Returning here skips the failure message at the end.
                   player.sendMessage(_passResponse);
                   return;
                }
                else {
                	_radioPlugin.log.info(_radioPlugin.FULLTAG + "FAILED! Recieved=" + result);
                	_radioPlugin.log.info(_radioPlugin.FULLTAG + "Request=" + requestString);
                }
             }
            catch (MalformedURLException e)
            {
            	_radioPlugin.log.info(_radioPlugin.FULLTAG + "BAD URL");
            }
            catch (IOException ioe){
            	_radioPlugin.log.info(_radioPlugin.FULLTAG + "IOException.");
            	_radioPlugin.log.info(_radioPlugin.FULLTAG + "Request=" + requestString);
            }
            finally {
            	try { if (read != null) read.close(); } catch (IOException e) {}
            }
	    }
	    // Reached after a "fail" or empty reply, any caught exception, or a sender that is no player.
	    _sender.sendMessage(_failResponse);
	}
	
	/**
	 * Builds "k1=v1&k2=v2" from the map and expects at least one entry. HashMap order is
	 * unspecified, so parameter order can vary, e.g. {song: "a b"} in URL mode becomes "song=a+b".
	 */
	private String buildURL() {
		
		String url = "";
		
		for(Map.Entry<String, String> entry : _urlValues.entrySet()) {
		 
		    String key = entry.getKey();
		    String value = entry.getValue();
		    
		    String encValue = ((_encodeMethod == EncodeMethod.URL) ? ServerInfo.encode(value) : ServerInfo.encode64(value));		    		
		   
		    //build url string as: file.php?key=value&key=value...
		    url += "&" + key + "=" + encValue;
		}
		
		//remove front &
		url = url.substring(1); 
    
		return url.trim();
	}

}
