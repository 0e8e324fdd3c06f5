// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
