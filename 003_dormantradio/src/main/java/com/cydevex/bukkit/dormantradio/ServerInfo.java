/*
 * Holds one station's radio web endpoints, the user agent, and this game server's name, IP, port
 * and broadcast flag. ServerRequest appends its query string to getRequestURL, sends getUserAgent
 * as the User-Agent header, and encodes each value with encode or encode64. RadioPlugin's config
 * reload overwrites the IP and broadcast flag after construction.
 */
package com.cydevex.bukkit.dormantradio;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;

public class ServerInfo {
	
	private String statusURL = "http://epicradio.co.uk/mc/status";
			
	/**
	 * The request and update URLs end in "?", so a query such as "a=1&b=2" can be appended as is.
	 */
	private String RequestURL  = "http://epicradio.co.uk/mc/request?";
	private String UpdateURL  = "http://epicradio.co.uk/mc/update?";
	private String webPlayerURL = "http://www.epicradio.co.uk/listen/player/";
			
	private String UserAgent  = "Dormant Radio Plugin/v0.2a";
	
	private String server_name;
	private String server_ip;
	private int server_port;	
	
	private boolean broadcast;
	
	public String getUserAgent() {
		return UserAgent;
	}
	public void setUserAgent(String userAgent) {
		UserAgent = userAgent;
	}
	public String getStatusURL() {
		return statusURL;
	}
	public void setStatusURL(String statusURL) {
		this.statusURL = statusURL;
	}
	public String getRequestURL() {
		return RequestURL;
	}
	public void setRequestURL(String requestURL) {
		RequestURL = requestURL;
	}
	public String getUpdateURL() {
		return UpdateURL;
	}
	public void setUpdateURL(String updateURL) {
		UpdateURL = updateURL;
	}
	public String getWebPlayerURL() {
		return webPlayerURL;
	}
	public void setWebPlayerURL(String webPlayerURL) {
		this.webPlayerURL = webPlayerURL;
	}
	public String getServer_name() {
		return server_name;
	}
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
	public String getServer_ip() {
		return server_ip;
	}
	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}
	public int getServer_port() {
		return server_port;
	}
	public void setServer_port(int server_port) {
		this.server_port = server_port;
	}	
	public boolean isBroadcast() {
		return broadcast;
	}
	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}
	/**
	 * Leaves the name and IP null, the port 0 and broadcast false until the setters run.
	 */
	public ServerInfo(){
		
	}
	
	public ServerInfo(RadioPlugin plugin)
	{
			
    	server_ip = plugin.getServer().getIp();
    	server_port = plugin.getServer().getPort();
    	server_name = plugin.getServer().getServerName(); 	
    	// A blank server name, e.g. "  ", is replaced with "Default".
    	if (server_name.trim().equals("")) {
    		server_name  = "Default";
    	}
    	this.broadcast = plugin.getConfig().getBoolean("broadcast");
	}

	
	/**
	 * Form-encodes with ISO-8859-1, e.g. "a b&c" gives "a+b%26c". The catch only prints the stack
	 * trace, and the empty string is then returned.
	 */
	public static String encode(String input){
		
		String result = "";
		try {
			result = URLEncoder.encode(input, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Bytes come from the platform default charset, e.g. "hi" becomes "aGk=". The basic encoder
	 * puts no line breaks in long output, so the result is safe inside a request URL.
	 */
	public static String encode64(String input){
		
		Base64.Encoder enc = Base64.getEncoder();
	
		return enc.encodeToString(input.getBytes()).trim();
	}
}
