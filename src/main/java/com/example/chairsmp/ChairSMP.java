/*
 * Enables the plugin: it loads per-player data, packs bundled resource-pack files into one zip,
 * serves that zip over an embedded HTTP server unless a URL is configured, and sends the URL and
 * the zip's SHA-1 to each joining player. In onEnable, the zip is built before startPackServer,
 * which does nothing when the zip is missing, and player data loads before the command and
 * listeners are registered. ChairListener reads and changes the shared PlayerData records through
 * getPlayerData, and savePlayerData writes them back on disable.
 */
package com.example.chairsmp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ChairSMP extends JavaPlugin implements Listener {

    /**
     * Holds records loaded from disk plus any created on demand; every entry is written out on
     * save.
     */
    private final Map<UUID, PlayerData> dataMap = new HashMap<>();
    private File dataFile;
    private File resourcePackZip;
    /**
     * An empty packUrl makes onJoin send nothing; an empty packHash remains if hashing fails.
     */
    private String packHash = "";
    private String packUrl  = "";
    private HttpServer httpServer;

    /**
     * Paths inside the plugin jar; missing ones are skipped, and the "pack/" prefix is stripped so
     * pack.mcmeta sits at the zip root.
     */
    private static final String[] PACK_ENTRIES = {
        "pack/pack.mcmeta",
        "pack/assets/minecraft/models/item/clock.json",
        "pack/assets/minecraft/models/item/builder_chair.json",
        "pack/assets/minecraft/models/item/strength_chair.json",
        "pack/assets/minecraft/models/item/healer_chair.json",
        "pack/assets/minecraft/models/item/explorer_chair.json",
        "pack/assets/minecraft/models/item/wealth_chair.json",
        "pack/assets/minecraft/models/item/guardian_chair.json",
        "pack/assets/minecraft/textures/item/chair.png",
        "pack/assets/minecraft/textures/item/strength_chair.png",
        "pack/assets/minecraft/textures/item/builder_chair.png",
        "pack/assets/minecraft/textures/item/healer_chair.png",
        "pack/assets/minecraft/textures/item/explorer_chair.png",
        "pack/assets/minecraft/textures/item/wealth_chair.png",
        "pack/assets/minecraft/textures/item/guardian_chair.png",
    };

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadPlayerData();

        extractResourcePack();
        startPackServer();

        getCommand("chair").setExecutor(new ChairCommand(this));
        ChairListener listener = new ChairListener(this);
        getServer().getPluginManager().registerEvents(listener, this);
        getServer().getPluginManager().registerEvents(this, this);
        listener.startPassiveTasks();

        getLogger().info("ChairSMP 2.1 enabled!");
    }

    @Override
    public void onDisable() {
        savePlayerData();
        if (httpServer != null) httpServer.stop(0);
    }

    // ── resource pack on join ───────────────
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (packUrl.isEmpty()) return;
        Player p = e.getPlayer();
        // Sent 20 ticks (1 s) after join; false means the player is not forced to accept the pack.
        getServer().getScheduler().runTaskLater(this,
                () -> p.setResourcePack(packUrl, packHash, false,
                        Component.text("ChairSMP Chair Models")), 20L);
    }

    // ── extract entire pack as one ZIP ──────
    private void extractResourcePack() {
        getDataFolder().mkdirs();
        resourcePackZip = new File(getDataFolder(), "ChairSMP-resourcepack.zip");

        // The zip is rebuilt and overwritten on every enable.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(resourcePackZip))) {
            for (String entry : PACK_ENTRIES) {
                try (InputStream is = getResource(entry)) {
                    if (is == null) continue;
                    String rel = entry.substring("pack/".length());
                    zos.putNextEntry(new ZipEntry(rel));
                    is.transferTo(zos);
                    zos.closeEntry();
                }
            }
        } catch (IOException e) {
            getLogger().severe("Failed to extract resource pack: " + e.getMessage());
            return;
        }

        // SHA1 of the pack, sent to clients with the pack URL
        try {
            byte[] data = Files.readAllBytes(resourcePackZip.toPath());
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] hash = sha1.digest(data);
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the 20-byte digest gives 40
            // characters.
            for (byte b : hash) sb.append(String.format("%02x", b));
            packHash = sb.toString();
            getLogger().info("Resource pack ready (SHA1: " + packHash.substring(0, 8) + "...)");
        } catch (Exception e) {
            getLogger().warning("SHA1 failed: " + e.getMessage());
        }
    }

    // ── start embedded HTTP server to host the ZIP ──
    private void startPackServer() {
        if (resourcePackZip == null || !resourcePackZip.exists()) return;

        // When a URL is configured, no server starts, and clients still get the hash of the local
        // zip, so the configured URL must serve this same file.
        int port = getConfig().getInt("resource-pack-port", 28163);
        // Use custom URL from config if provided (overrides auto-detection)
        String cfgUrl = getConfig().getString("resource-pack-url", "");
        if (!cfgUrl.isEmpty()) {
            packUrl = cfgUrl;
            getLogger().info("Resource pack URL (from config): " + packUrl);
            return;
        }

        try {
            // The whole zip is read into memory once; every request gets the same bytes with a
            // known length.
            final byte[] data = Files.readAllBytes(resourcePackZip.toPath());
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            httpServer.createContext("/chairsmp-resourcepack.zip", ex -> {
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(data); }
            });
            // A null executor makes the server use its default executor.
            httpServer.setExecutor(null);
            httpServer.start();

            // detect server IP
            String ip = detectServerIp();
            packUrl = "http://" + ip + ":" + port + "/chairsmp-resourcepack.zip";
            getLogger().info("Resource pack server started → " + packUrl);
            getLogger().info("If players can't load the pack, set resource-pack-url in config.yml");
        } catch (Exception e) {
            getLogger().warning("Could not start pack server: " + e.getMessage());
            getLogger().warning("Set resource-pack-url in config.yml manually.");
        }
    }

    private String detectServerIp() {
        // Try server's configured IP first
        String ip = getServer().getIp();
        // An empty or wildcard bind address is not reachable from clients, so interface scanning
        // is used instead.
        if (!ip.isEmpty() && !ip.equals("0.0.0.0")) return ip;
        // Fall back to first non-loopback IPv4
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface ni = ifaces.nextElement();
                // Down, loopback and virtual interfaces are skipped; the first IPv4 address found
                // wins, in the order the system lists interfaces.
                if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) continue;
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress())
                        return addr.getHostAddress();
                }
            }
        } catch (Exception ignored) {}
        // The last resort is the loopback address, which only clients on the same machine can
        // reach.
        return "127.0.0.1";
    }

    // ── player data ─────────────────────────
    public PlayerData getPlayerData(UUID u) {
        // Never returns null: an unknown UUID gets a new default record that is stored and later
        // saved.
        return dataMap.computeIfAbsent(u, k -> new PlayerData());
    }

    public void loadPlayerData() {
        dataFile = new File(getDataFolder(), "playerdata.yml");
        getDataFolder().mkdirs();
        if (!dataFile.exists()) return;
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        // Top-level keys are parsed as UUIDs and others are skipped; chairLevel defaults to 1 and
        // extraHearts to 0.
        for (String k : c.getKeys(false)) {
            try {
                UUID u = UUID.fromString(k);
                dataMap.put(u, new PlayerData(
                    c.getString(k + ".chairType"),
                    c.getInt(k + ".chairLevel", 1),
                    c.getInt(k + ".extraHearts", 0)
                ));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void savePlayerData() {
        if (dataFile == null) return;
        // Loading the existing file first keeps entries for players not in dataMap; a null
        // dataFile means loadPlayerData never ran, and nothing is saved.
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        for (Map.Entry<UUID, PlayerData> e : dataMap.entrySet()) {
            String k = e.getKey().toString();
            PlayerData d = e.getValue();
            c.set(k + ".chairType",   d.chairType);
            c.set(k + ".chairLevel",  d.chairLevel);
            c.set(k + ".extraHearts", d.extraHearts);
        }
        try { c.save(dataFile); } catch (IOException ex) {
            getLogger().severe("Save failed: " + ex.getMessage());
        }
    }
}
