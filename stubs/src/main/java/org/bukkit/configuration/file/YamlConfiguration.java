// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** A missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<Object, Object> map = new Yaml().load(reader);
            if (map != null) config.root = map;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
