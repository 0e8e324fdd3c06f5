/*
 * Checks what enabling the plug-in does. It must write config.yml and the resource-pack zip into
 * its data folder, serve the zip over HTTP on port 28163 of the configured server-ip, and offer
 * it, with its SHA-1 hash, to each player 20 ticks after joining. A resource-pack-url in the
 * config is offered instead and no pack server starts. When the port is already taken nothing is
 * offered, and stopping the server closes the port.
 */
package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class ChairSMPTest extends ServerTest {

    /**
     * The host comes from the server-ip that ServerTest writes, and the port is the default that
     * config.yml shows.
     */
    static final String PACK_URL = "http://127.0.0.1:28163/chairsmp-resourcepack.zip";

    @Test
    void enablesWithConfigAndPackAndAnswersHelp() throws Exception {
        assertTrue(started.endsWith("[ChairSMP] ChairSMP 2.1 enabled!\n"));
        assertTrue(Files.readString(data("config.yml")).contains("resource-pack-port: 28163"));
        assertTrue(Files.exists(data("ChairSMP-resourcepack.zip")));
        assertTrue(run("join Alex", "Alex /chair").startsWith("[Alex] --- ChairSMP 2.1 ---\n"));
    }

    @Test
    void hostsThePackAndOffersItsHashOnJoin() throws Exception {
        byte[] served;
        try (var in = new URL(PACK_URL).openStream()) { served = in.readAllBytes(); }
        // The served bytes must be exactly the zip written to the data folder, because the hash
        // offered to players is computed from them.
        assertArrayEquals(Files.readAllBytes(data("ChairSMP-resourcepack.zip")), served);
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(served))) {
            ZipEntry first = zip.getNextEntry();
            assertEquals("pack.mcmeta", first.getName());
            // The count starts from the first entry, so all 15 entries, pack.mcmeta included, are
            // counted.
            for (ZipEntry e = first; e != null; e = zip.getNextEntry()) entries++;
        }
        assertEquals(15, entries);

        run("join Alex");
        // Nothing is printed for 19 ticks; the offer appears on the 20th.
        assertEquals("", ticks(19));
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(served));
        assertEquals("[Alex] resource pack: " + PACK_URL + " hash " + hash
                + " required false prompt ChairSMP Chair Models\n", ticks(1));
    }

    @Test
    void offersTheConfiguredUrlWithoutHosting() throws Exception {
        server.stop();
        // Replacing config.yml with only a URL means no resource-pack-port key is present, and the
        // test expects nothing to listen on 28163.
        Files.writeString(data("config.yml"), "resource-pack-url: http://127.0.0.1/pack.zip\n");
        start();
        run("join Alex");
        assertTrue(ticks(20).startsWith("[Alex] resource pack: http://127.0.0.1/pack.zip hash "));
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 28163).close());
    }

    @Test
    void offersNothingWhenThePortIsTaken() throws Exception {
        server.stop();
        // Holding the port on the loopback address makes the plug-in's bind fail; enabling logs
        // the failure, and no offer follows in 40 ticks.
        try (ServerSocket taken = new ServerSocket(28163, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(start().contains("[ChairSMP] Could not start pack server"));
            run("join Alex");
            assertEquals("", ticks(40));
        }
    }

    @Test
    void stoppingClosesThePackServer() {
        server.stop();
        // The connection is refused once onDisable has run.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 28163).close());
    }
}
