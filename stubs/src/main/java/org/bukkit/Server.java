// Stand-in for the game server that hosts the plug-ins, and for its plug-in API: not the real
// server. It loads plug-in jars, and takes players' joins, chat and commands from its console:
//   java -jar stubs-server.jar PLUGIN.jar...   then the lines
//   join NAME | quit NAME | op NAME | NAME: TEXT (a command if TEXT starts with "/") | stop
// Any other line is a command from the console. Each message a player is sent is printed as
// "[NAME] message", with the colour codes left out.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();
	private int lastPort = 50000;
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** A server working in folder, printing to out; it is the one that Bukkit hands out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Server server = new Server(new File("."), System.out);
		for (String jar : args) {
			server.load(new File(jar));
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		// Lines and ticks take turns on this one thread, as on a server's main thread.
		for (long nextTick = System.nanoTime();;) {
			String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
			if (line != null && !server.handle(line)) {
				return;
			}
			if (System.nanoTime() >= nextTick) {
				server.scheduler.tick(1);
				nextTick = System.nanoTime() + 50_000_000L;
			}
		}
	}

	/** Loads a plug-in jar (or classes folder) by its plugin.yml, registers its commands, enables it. */
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml = FileConfiguration.load(loader.findResource("plugin.yml"));
		String name = (String) yml.get("name");
		JavaPlugin plugin = loader.loadClass((String) yml.get("main")).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + name), loader);
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
		if (declared != null) {
			declared.forEach((label, keys) -> {
				Map<String, Object> k = keys == null ? Map.of() : keys;
				commands.put(label.toLowerCase(), new PluginCommand(label, (String) k.get("usage"),
						(String) k.get("permission"), (String) k.get("permission-message")));
			});
		}
		plugins.add(plugin);
		plugin.onEnable();
		print("Enabled " + name);
	}

	/** Takes one console line; false after stop. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		if (words[0].isEmpty()) {
			return true;
		}
		switch (words[0]) {
		case "stop":
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
				scheduler.cancelTasks(plugin);
			}
			print("Stopped");
			return false;
		case "join":
			if (getPlayer(rest) == null) {
				Player player = new Player(this, rest, ++lastPort);
				players.put(rest.toLowerCase(), player);
				print(rest + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			return true;
		case "quit":
			Player leaving = players.remove(rest.toLowerCase());
			if (leaving != null) {
				print(rest + " left the game");
				pluginManager.callEvent(new PlayerQuitEvent(leaving));
			}
			return true;
		case "op":
			ops.add(rest.toLowerCase());
			print("Made " + rest + " a server operator");
			return true;
		default:
			if (words[0].endsWith(":")) {
				Player player = getPlayer(words[0].substring(0, words[0].length() - 1));
				if (player == null) {
					print("No player " + words[0] + " online");
				} else if (rest.startsWith("/")) {
					dispatchCommand(player, rest.substring(1));
				} else {
					PlayerChatEvent event = new PlayerChatEvent(player, rest);
					pluginManager.callEvent(event);
					if (!event.isCancelled()) {
						for (Player p : getOnlinePlayers()) {
							p.sendMessage("<" + player.getName() + "> " + rest);
						}
					}
				}
				return true;
			}
			dispatchCommand(console, line);
			return true;
		}
	}

	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	public boolean isOp(String name) {
		return ops.contains(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: /" + words[0]);
			return false;
		}
		try {
			// The declared permission is never checked here, unlike Bukkit, which refuses a sender
			// that lacks it with the permission message before the executor runs; on a false
			// return the usage is sent as written, while Bukkit first replaces <command> with the
			// label.
			if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return true;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/**
	 * Only an exact name matches here, in any case, unlike Bukkit's getPlayer, which also takes
	 * the start of a name and returns the closest match.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public String getIp() {
		return "";
	}

	public int getPort() {
		// Always 25565 here; Bukkit gives the port the server is configured to listen on.
		return 25565;
	}

	public String getServerName() {
		return "Stand-in Server";
	}

	public int getMaxPlayers() {
		return 20;
	}
}
