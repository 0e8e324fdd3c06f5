// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML tree read and written with dotted paths. */
public class FileConfiguration {
    protected Map<Object, Object> root = new LinkedHashMap<>();

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(part);
        }
        return value;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    /**
     * The deep flag is ignored and only the top-level keys come back, unlike Bukkit, where true
     * also lists every nested path.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : root.keySet()) keys.add(String.valueOf(key));
        return keys;
    }

    /** A null value removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<Object, Object> map = root;
        for (int i = 0; i < parts.length - 1; i++)
            map = (Map<Object, Object>) map.compute(parts[i],
                    (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
        if (value == null) map.remove(parts[parts.length - 1]);
        else map.put(parts[parts.length - 1], value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Missing parent folders are not created in this stub, so writing fails, unlike Bukkit,
        // which creates them before writing.
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
