/*
 * Checks that a configured prefix matches chat in any letter case, with 'cmd:' as the only prefix.
 * The plug-in is loaded from the location of CommandPrefixPlugin's class, and each type() call
 * returns only what its own chat line printed.
 */
package com.cydevex.bukkit.commandprefix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CommandPrefix plug-in loaded from 001's build by the stand-in server; this module's classes
 * come first on the class path, so the plug-in runs 002's listener, as in 002's jar.
 */
class CaseInsensitivePrefixTest {

    @TempDir
    File folder;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        File config = new File(folder, "plugins/CommandPrefix/config.yml");
        config.getParentFile().mkdirs();
        // Written before the Server exists, because load enables the plug-in, which reads its
        // config straight away.
        Files.writeString(config.toPath(), "prefixes: ['cmd:']\n");
        server = new Server(folder, new PrintStream(out, true));
        // The code source of CommandPrefixPlugin is 001's build output, not this module's own
        // target/classes.
        server.load(new File(CommandPrefixPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        server.handle("join player1");
    }

    private String type(String text) {
        out.reset();
        server.handle("player1: " + text);
        return out.toString();
    }

    @Test
    void prefixMatchesInAnyCase() {
        // 'CMD:' matches the configured 'cmd:' although the letters differ in case.
        assertEquals("[player1] CommandPrefix Reloaded.\n[player1] Found Prefixes: [cmd:]\n", type("CMD:commandprefix reload"));
        assertEquals("[player1] Unknown command: /nosuch\n", type("Cmd:nosuch"));
        assertEquals("[player1] <player1> hello\n", type("hello"));
    }
}
