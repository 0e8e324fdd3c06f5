// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A block drops one item of its own material. */
public class Block {
    private final Material type;
    private final World world;

    public Block(Material type, World world) { this.type = type; this.world = world; }

    public Material getType() { return type; }

    public Location getLocation() { return new Location(world, 0, 64, 0); }

    public Collection<ItemStack> getDrops(ItemStack tool, Player player) { return List.of(new ItemStack(type)); }
}
