/*
 * Drives the DormantRadio plug-in from target/classes inside a Server, with a RadioStations object
 * answering its HTTP calls because the JVM's proxy properties point at it. Three buffers record
 * the results: out holds what the Server printed, radio what the stations received, and log the
 * messages sent to the logger named Minecraft. Tests type console lines through run(), advance the
 * scheduler with tick(), where 20 ticks make a second on the Server's main loop, and set what a
 * station reports, such as its DJ or track, through stations.handle.
 */
package com.cydevex.bukkit.dormantradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stations.RadioStations;

/**
 * DormantRadio as the stand-in server loads it from its classes folder, driven by console lines
 * and ticks, with the stand-in radio stations reached through the JVM's proxy settings.
 */
class RadioPluginTest {

	@TempDir
	File folder;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Lines the stations print about what they received; tests count these lines or search them.
	 */
	private final ByteArrayOutputStream radio = new ByteArrayOutputStream();
	private final StringBuilder log = new StringBuilder();
	/**
	 * Keeps only each record's message, one per line, so tests can search the plug-in's warnings
	 * as plain text.
	 */
	private final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			log.append(record.getMessage()).append('\n');
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	private RadioStations stations;
	private Server server;

	@BeforeEach
	void startStations() throws IOException {
		stations = new RadioStations(0, new PrintStream(radio, true));
		// Both properties are JVM-wide and set before the plug-in loads, so the plain http
		// requests it makes through java.net go to the stations.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + stations.getPort());
		Logger.getLogger("Minecraft").addHandler(logHandler);
	}

	@AfterEach
	void stopStations() {
		stations.stop();
		// The handler sits on a shared logger, so it has to come off after each test, or it would
		// keep appending to a log that belongs to a finished test.
		Logger.getLogger("Minecraft").removeHandler(logHandler);
	}

	private void start(String config) throws Exception {
		if (config != null) {
			writeConfig(config);
		}
		// A new Server is made only after the config is written, since load enables the plug-in at
		// once.
		server = new Server(folder, new PrintStream(out, true));
		server.load(new File("target/classes"));
	}

	private void writeConfig(String config) throws IOException {
		File file = new File(folder, "plugins/DormantRadio/config.yml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), config);
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString();
	}

	private String tick(int ticks) {
		out.reset();
		server.getScheduler().tick(ticks);
		return out.toString();
	}

	@Test
	void startWritesConfigAndReportsToEpicServerList() throws Exception {
		start(null);
		assertTrue(new File(folder, "plugins/DormantRadio/config.yml").exists());
		tick(40);
		assertEquals("epic server list: Stand-in Server at 0.0.0.0:25565, 0 of 20 players\n", radio.toString());
	}

	@Test
	void serverListCarriesConfiguredIpEveryTwoMinutes() throws Exception {
		start("server_ip: 203.0.113.7\n");
		run("join p1");
		tick(40);
		assertEquals("epic server list: Stand-in Server at 203.0.113.7:25565, 1 of 20 players\n", radio.toString());
		// Reports repeat every 2400 ticks, which is two minutes at 20 ticks a second. After 40 +
		// 2399 ticks there is still one line, and the next tick adds the second.
		tick(2399);
		assertEquals(1, radio.toString().lines().count());
		tick(1);
		assertEquals(2, radio.toString().lines().count());
		// The shoutout reaches the stations one tick later and carries the configured IP without
		// the port.
		run("p1: /radio frag", "p1: /shoutout hi");
		tick(1);
		assertTrue(radio.toString().endsWith(" of 203.0.113.7: hi\n"));
	}

	@Test
	void joinPutsPlayerOnDefaultStationAndRejoinKeepsChoice() throws Exception {
		start("default-station: frag\n");
		// The DJ is set before p1 joins, so the first poll already has a name to send.
		stations.handle("frag dj DJ Dave");
		run("join p1");
		assertEquals("[p1] [DR|fragRadio] DJ Dave\n", tick(40));
		assertEquals("[p1] [DR|fragRadio] Click: http://fragradio.co.uk/webplayer/\n", run("p1: /radio"));
		// The choice of epic made before quitting outlives the rejoin, in place of the configured
		// default frag.
		run("p1: /radio epic", "quit p1", "join p1");
		assertEquals("[p1] [DR|epicRadio] Click: http://www.epicradio.co.uk/listen/player/\n", run("p1: /radio"));
	}

	@Test
	void mutedPlayerMissesNowPlaying() throws Exception {
		start(null);
		run("join p1", "join p2");
		assertEquals("[p1] [DR|epicRadio] Radio MUTED\n", run("p1: /radio off"));
		stations.handle("epic track One");
		assertEquals("[p2] [DR|epicRadio] One\n", tick(40));
		assertEquals("[p1] [DR|epicRadio] Radio UNMUTED\n", run("p1: /radio on"));
		stations.handle("epic track Two");
		// The wait is long enough for a later poll to pick up the new track and send it to both
		// listeners now that p1 is unmuted.
		String news = tick(400);
		assertTrue(news.contains("[p1] [DR|epicRadio] Two\n") && news.contains("[p2] [DR|epicRadio] Two\n"));
	}

	@Test
	void reloadNeedsPermissionAndAppliesEdits() throws Exception {
		start(null);
		run("join p1");
		// p1 is no op, and Player.hasPermission grants permissions only to ops, so the reload is
		// refused with this line.
		assertEquals("[p1] You need the 'dormantradio.reload' permission.\n", run("p1: /radio reload"));
		writeConfig("default-station: frag\n");
		// After 'op p1', hasPermission is true for p1, so the reload runs and rereads the edited
		// file.
		assertTrue(run("op p1", "p1: /radio reload").endsWith("[p1] [DormantRadio] Reloaded Config\n"));
		run("join p2");
		// p2 joins after the reload, so p2 lands on the newly configured default station.
		assertTrue(run("p2: /radio").contains("fragradio"));
	}

	@Test
	void helpShowsFourLinesAndUnknownWordTheUsage() throws Exception {
		start(null);
		run("join p1");
		String help = run("p1: /radio help");
		assertEquals(4, help.lines().count());
		assertTrue(help.contains("[p1] [DormantRadio] Commands: /request <song> /shoutout <message>"));
		// An unknown word makes the handler return false, and dispatchCommand sends the declared
		// usage instead.
		assertEquals("[p1] /radio [epic|frag|mute|unmute|on|off|info|help|reload]\n", run("p1: /radio bogus"));
	}

	@Test
	void switchingStationStartsItsPolling() throws Exception {
		start(null);
		run("join p1");
		stations.handle("frag track Sandstorm");
		assertEquals("[p1] [DR|fragRadio] Changed to FragRadio\n", run("p1: /radio frag"));
		assertEquals("[p1] [DR|fragRadio] Sandstorm\n", tick(40));
		assertEquals("[p1] [DR|fragRadio] Click: http://fragradio.co.uk/webplayer/\n", run("p1: /radio"));
	}

	@Test
	void nowPlayingReachesOnlyListenersOnceAndSongShowsVotesInOrder() throws Exception {
		start(null);
		run("join p1", "join p2", "p2: /radio frag");
		// Before any poll there is nothing to report, and both commands print nothing.
		assertEquals("", run("p1: /song", "p1: /dj"));
		stations.handle("epic dj DJ Carol");
		stations.handle("epic track One More Time");
		// Only p1 is on epic, so only p1 gets its DJ and track; p2 on frag gets nothing.
		assertEquals("[p1] [DR|epicRadio] DJ Carol\n[p1] [DR|epicRadio] One More Time\n", tick(40));
		run("p1: /choon", "p1: /choon", "p1: /poon");
		tick(1);
		// The track has not changed, so 400 more ticks announce nothing: each track reaches its
		// listeners once.
		assertEquals("", tick(400));
		assertEquals("[p1] [DR|epicRadio] One More Time\n[p1] [DR|epicRadio] Choons: 2 | Poons: 1\n", run("p1: /song"));
		assertEquals("[p1] [DR|epicRadio] DJ Carol\n", run("p1: /dj"));
	}

	@Test
	void requestAndShoutoutReachStationsEncoded() throws Exception {
		start(null);
		run("join p1", "join p2", "p2: /radio frag");
		// A request prints nothing at once; its confirmation comes on the next tick, after the
		// station has been called.
		assertEquals("", run("p1: /request Rock & Roll + Blues"));
		assertEquals("[p1] [DR|epicRadio] Request: Rock & Roll + Blues\n", tick(1));
		// 5 + 5 × 19 gives a 100-character shout.
		String shout = "hello" + " from the frag side".repeat(5);
		assertEquals("", run("p2: /shoutout " + shout));
		assertEquals("[p2] [DR|fragRadio] Shoutout: " + shout + "\n", tick(1));
		// The '&' and '+' reach the station unchanged, which only encoding allows: sent raw, '&'
		// would split the form parameters and '+' would be read as a space.
		assertTrue(radio.toString().contains("epic request from p1 of 0.0.0.0:25565: Rock & Roll + Blues\n"));
		// p2 was the second player to join, so it has port 50002, since the Server numbers joins
		// upward from 50001.
		assertTrue(radio.toString().contains("frag shout from p2 (localhost/127.0.0.1:50002, steam nosteamid) of 0.0.0.0: " + shout + "\n"));
		assertEquals("[p1] /request <song>\n", run("p1: /request"));
		assertEquals("[p1] /shoutout <message>\n", run("p1: /shoutout"));
	}

	@Test
	void stationDownGivesErrorLines() throws Exception {
		start(null);
		run("join p1");
		// With the stations stopped, the request fails and its error line shows on the next tick;
		// the next server-list report then logs a hint to turn the reports off.
		stations.stop();
		run("p1: /request Anything");
		assertEquals("[p1] [DR|epicRadio] Error - Radio Server would not acknowledge the 'song' request\n", tick(1));
		tick(40);
		assertTrue(log.toString().contains("Disable showServerOnRadioWebsite in config.yml"));
		// This server answers 200 with no body, so the connection succeeds, yet the shoutout still
		// counts as not acknowledged.
		HttpServer silent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		silent.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		silent.start();
		System.setProperty("http.proxyPort", "" + silent.getAddress().getPort());
		run("p1: /shoutout Anyone");
		assertEquals("[p1] [DR|epicRadio] Error - Radio Server would not acknowledge the 'shoutout' request\n", tick(1));
		silent.stop(0);
	}

	@Test
	void votesReachStationsAndRefusalsAnswer() throws Exception {
		start(null);
		run("join p1", "join p2", "p2: /radio frag");
		run("p1: /choon");
		// A vote cast before the stations have any track gives the error line.
		assertEquals("[p1] [DR|epicRadio] Error - Radio Server would not acknowledge the 'choon' request\n", tick(1));
		stations.handle("epic track One");
		stations.handle("frag dj DJ Dave");
		tick(40);
		run("p1: /choon");
		assertEquals("[p1] [DR|epicRadio] You think One is a banging Choon!\n", tick(1));
		// The refusal on epic comes at once, with no tick and so with no station call.
		assertEquals("[p1] sorry, epic.Radio servers do not support this command\n", run("p1: /djftw"));
		run("p2: /djftl");
		assertEquals("[p2] [DR|fragRadio] You think DJ Dave is a Fail DJ :'(\n", tick(1));
		assertEquals("[p1] /choon - the track on air is a banging choon\n", run("p1: /choon now"));
		assertTrue(radio.toString().contains("epic choon from p1 of 0.0.0.0:25565 for 'One': now 1 ftw, 0 ftl\n"));
		assertTrue(radio.toString().contains(" for 'DJ Dave': now 0 ftw, 1 ftl\n"));
	}

	@Test
	void bangPrefixRunsCommandsOutOfChat() throws Exception {
		start(null);
		run("join p1");
		// '!' works as a command prefix in chat: '!radio on' answers as '/radio on' would, and
		// '!nosuch' prints neither an error nor the chat line.
		assertEquals("[p1] [DR|epicRadio] Radio UNMUTED\n", run("p1: !radio on"));
		assertEquals("[p1] /song - the track on air with its choons and poons\n", run("p1: !song now"));
		assertEquals("", run("p1: !nosuch"));
	}

	@Test
	void consoleIsRefused() throws Exception {
		start(null);
		// The console's 'song' line is dispatched as a console command and refused because the
		// sender is not a player.
		assertTrue(run("song").startsWith("Only players may use the radio plugin\n"));
	}

	@Test
	void stopEndsBothStationsPolling() throws Exception {
		start(null);
		// Cleared so that only messages logged during stop are searched.
		log.setLength(0);
		run("stop");
		assertTrue(log.toString().contains("epicRadio Disabled") && log.toString().contains("fragRadio Disabled"));
	}
}
