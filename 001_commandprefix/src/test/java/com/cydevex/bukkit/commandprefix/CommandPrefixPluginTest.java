/*
 * Runs the CommandPrefix plug-in from target/classes inside a fresh Server for each test, with
 * player1 joined, and judges it only by the printed output. Each test may write a config.yml
 * first, then loads the plug-in and types chat lines as player1. The test compares what the Server
 * printed for each line with what is expected. Output goes through an autoflushing PrintStream
 * into one byte buffer, and type() resets that buffer first, so each call returns just the lines
 * its own chat line caused.
 */
package com.cydevex.bukkit.commandprefix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CommandPrefix plug-in as the stand-in server loads it from its classes folder, driven by
 * console lines.
 */
class CommandPrefixPluginTest {

    /**
     * JUnit gives each test its own empty folder, so plugins/CommandPrefix and its config.yml
     * never carry over from one test to the next.
     */
    @TempDir
    File folder;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void newServer() {
        // Building a Server also makes it the one Bukkit hands out, so the plug-in reaches
        // whichever server was made last.
        server = new Server(folder, new PrintStream(out, true));
    }

    private void start(String config) throws Exception {
        File file = new File(folder, "plugins/CommandPrefix/config.yml");
        // A null config writes no file, so the plug-in starts from its built-in default; any given
        // file must be in place before load, because load enables the plug-in at once.
        if (config != null) {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        server.load(new File("target/classes"));
        server.handle("join player1");
    }

    private String type(String text) {
        out.reset();
        server.handle("player1: " + text);
        return out.toString();
    }

    @Test
    void prefixedChatRunsAsCommandAndStaysOutOfChat() throws Exception {
        start(null);
        // '.' is the default prefix, so the line runs /commandprefix reload, and no "<player1>
        // ..." chat line follows, which shows the chat event was cancelled.
        assertEquals("[player1] CommandPrefix Reloaded.\n[player1] Found Prefixes: [.]\n", type(".commandprefix reload"));
        assertEquals("[player1] Unknown command: /nosuch\n", type(".nosuch"));
        assertEquals("[player1] <player1> hello\n", type("hello"));
    }

    @Test
    void reloadReadsEditedPrefixes() throws Exception {
        start(null);
        Files.writeString(new File(folder, "plugins/CommandPrefix/config.yml").toPath(), "prefixes: ['#']\n");
        assertTrue(type("/commandprefix reload").contains("Found Prefixes: [#]"));
        assertTrue(type("#commandprefix reload").contains("CommandPrefix Reloaded."));
        // After the reload only '#' is a prefix, so '.nosuch' is broadcast as plain chat instead
        // of failing as a command.
        assertEquals("[player1] <player1> .nosuch\n", type(".nosuch"));
        // The handler returns false for a missing or misspelt argument, and dispatchCommand then
        // sends the declared usage line.
        assertEquals("[player1] /commandprefix reload\n", type("/commandprefix"));
        assertEquals("[player1] /commandprefix reload\n", type("/commandprefix relaod"));
    }

    @Test
    void defaultConfigIsWrittenOnceAndEditsSurviveRestart() throws Exception {
        start(null);
        File file = new File(folder, "plugins/CommandPrefix/config.yml");
        assertTrue(Files.readString(file.toPath()).contains("- '.'"));
        // stop disables the plug-in; newServer then builds a second Server on the same folder, as
        // a restart would.
        server.handle("stop");
        newServer();
        start("prefixes: ['-']\n");
        assertTrue(type("-nosuch").contains("Unknown command"));
        assertEquals("prefixes: ['-']\n", Files.readString(file.toPath()));
    }

    @Test
    void firstPrefixInConfigOrderWinsInAnyCase() throws Exception {
        start("prefixes: ['#', '##', 'cmd:']\n");
        // '#' is listed before '##', so only one '#' is stripped from '##commandprefix' and the
        // rest is looked up as the unknown command '#commandprefix'.
        assertEquals("[player1] Unknown command: /#commandprefix\n", type("##commandprefix reload"));
        assertEquals("[player1] Unknown command: /nosuch\n", type("CMD:nosuch"));
    }

    public static class Canceller implements Listener {
        @EventHandler
        public void onChat(PlayerChatEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void cancelledChatIsLeftAlone() throws Exception {
        // Registered before the plug-in loads, so PluginManager, which calls handlers in
        // registration order, runs it first and the plug-in sees the event already cancelled.
        server.getPluginManager().registerEvents(new Canceller(), null);
        start(null);
        assertFalse(type(".commandprefix reload").contains("Reloaded"));
    }
}
