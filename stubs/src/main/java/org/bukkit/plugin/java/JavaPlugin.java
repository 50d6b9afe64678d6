// Stand-in for the game server's plug-in API: the base of a plug-in's main class. The stand-in
// server creates it, calls init with its data folder plugins/<name>/, then onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File dataFolder;
	private URLClassLoader jar;
	private FileConfiguration config;

	public final void init(Server server, File dataFolder, URLClassLoader jar) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.jar = jar;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = jar.findResource("config.yml").openStream()) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void reloadConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			URL url = file.exists() ? file.toURI().toURL() : null;
			config = new FileConfiguration(jar.findResource("config.yml"), url);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public PluginCommand getCommand(String name) {
		// Gives any registered command by name; Bukkit's getCommand gives null for a command that
		// another plug-in declared.
		return server.getPluginCommand(name);
	}
}
