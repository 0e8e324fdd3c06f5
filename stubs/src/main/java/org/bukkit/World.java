// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** No blocks or entities: a dropped item is printed. */
public class World {
    private final Server server;

    public World(Server server) { this.server = server; }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("dropped " + item.getAmount() + " " + item.getType());
    }
}
