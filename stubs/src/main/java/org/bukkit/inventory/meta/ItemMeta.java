// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds display name, model number and keyed data; getCustomModelData when unset throws
 * NullPointerException here, unlike Bukkit's IllegalStateException.
 */
public class ItemMeta {
    private Component displayName;
    private Integer customModelData;
    private final Map<NamespacedKey, Object> data = new HashMap<>();

    public Component displayName() { return displayName; }

    public void displayName(Component displayName) { this.displayName = displayName; }

    public boolean hasCustomModelData() { return customModelData != null; }

    public int getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer customModelData) { this.customModelData = customModelData; }

    public PersistentDataContainer getPersistentDataContainer() { return new PersistentDataContainer(data); }

    @Override public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.customModelData = customModelData;
        copy.data.putAll(data);
        return copy;
    }
}
