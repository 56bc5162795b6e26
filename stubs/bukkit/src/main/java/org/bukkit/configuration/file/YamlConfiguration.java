// Stand-in for Bukkit's YamlConfiguration: read with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(r);
        } catch (IOException e) {
            // A read failure throws here, unlike Bukkit, which logs it and returns an empty
            // configuration.
            throw new IllegalStateException("Cannot load " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        Object data = new Yaml().load(reader);
        if (data instanceof Map<?, ?> map) c.root = (Map<String, Object>) keysToStrings(map);
        return c;
    }

    private static Object keysToStrings(Object v) {
        if (!(v instanceof Map<?, ?> map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        map.forEach((k, val) -> m.put(String.valueOf(k), keysToStrings(val)));
        return m;
    }
}
