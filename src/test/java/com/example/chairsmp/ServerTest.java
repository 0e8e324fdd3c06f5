package com.example.chairsmp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from its plugin.yml into the stand-in server, in a folder with server-ip=127.0.0.1. */
abstract class ServerTest {

    @TempDir Path dir;
    Server server;
    String started;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int read;

    @BeforeEach
    void startServer() throws Exception {
        Files.writeString(dir.resolve("server.properties"), "server-ip=127.0.0.1\n");
        started = start();
    }

    /** Starts the server and returns what enabling printed. */
    String start() throws Exception {
        // A restart reuses the same folder and the same buffer, so the read position carries over
        // and data files survive.
        server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader());
        return output();
    }

    @AfterEach
    void stop() { server.stop(); }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        return output();
    }

    String ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
        return output();
    }

    private String output() {
        String all = out.toString(StandardCharsets.UTF_8);
        // The buffer keeps everything printed; the read index advances so that each call returns
        // only the new tail.
        String next = all.substring(read);
        read = all.length();
        return next;
    }

    Path data(String file) { return dir.resolve("plugins/ChairSMP/" + file); }

    Player player(String name) { return server.getPlayer(name); }

    /**
     * An empty slot reads as null, which upgradeTakesTenSoulsAcrossStacksInOrder relies on.
     */
    ItemStack slot(String name, int slot) { return player(name).getInventory().getContents()[slot]; }
}
