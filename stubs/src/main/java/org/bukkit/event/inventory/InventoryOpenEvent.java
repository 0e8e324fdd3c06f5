// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent {
    public InventoryOpenEvent(HumanEntity player, Inventory inventory) { super(player, inventory); }
}
