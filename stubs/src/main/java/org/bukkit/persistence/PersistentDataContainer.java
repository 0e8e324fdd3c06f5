// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.persistence;

import java.util.Map;

import org.bukkit.NamespacedKey;

/** The item meta's own values, keyed by NamespacedKey. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values;

    public PersistentDataContainer(Map<NamespacedKey, Object> values) { this.values = values; }

    public <C> void set(NamespacedKey key, PersistentDataType<C> type, C value) { values.put(key, value); }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public <C> C get(NamespacedKey key, PersistentDataType<C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }
}
