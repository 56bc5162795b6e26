// Stand-in for Bukkit's FileConfiguration: nested maps addressed by dotted paths, with defaults
// consulted by get(path) but not by the getters that take their own default, as in Bukkit. Locations
// and items are saved as maps marked "==" with their class, as Bukkit does.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    private Object find(String path) {
        Object cur = root;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map<?, ?> map)) return null;
            cur = map.get(part);
        }
        return cur;
    }

    /**
     * A nested section comes back here as a plain Map, and an empty path finds nothing, unlike
     * Bukkit, which gives a ConfigurationSection and, for an empty path, the section itself.
     */
    public Object get(String path) {
        Object v = find(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public Object get(String path, Object def) {
        Object v = find(path);
        return v == null ? def : v;
    }

    public boolean contains(String path) { return get(path) != null; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> cur = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) cur.put(parts[i], next = new LinkedHashMap<String, Object>());
            cur = (Map<String, Object>) next;
        }
        if (value == null) cur.remove(parts[parts.length - 1]);
        else cur.put(parts[parts.length - 1], value);
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v == null ? null : v.toString();
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Entries that are maps or lists are added as their toString here, unlike Bukkit, which
        // keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    /** A location is kept as the map Bukkit writes for it (world, x, y, z). */
    public Location getLocation(String path) {
        Object v = get(path);
        if (v instanceof Location l) return l;
        if (!(v instanceof Map<?, ?> m)) return null;
        return new Location(Bukkit.getServer().getWorld(String.valueOf(m.get("world"))), ((Number) m.get("x")).doubleValue(),
                ((Number) m.get("y")).doubleValue(), ((Number) m.get("z")).doubleValue());
    }

    /** An item is kept as the map ItemStack.serialize gives, marked "==". */
    @SuppressWarnings("unchecked")
    public ItemStack getItemStack(String path) {
        Object v = get(path);
        if (v instanceof ItemStack s) return s;
        return v instanceof Map<?, ?> m && ItemStack.class.getName().equals(m.get("==")) ? ItemStack.deserialize((Map<String, Object>) m) : null;
    }

    /** The paths of the keys, of every level when deep; a value saved as a map marked "==" is one key. */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        keys(root, "", deep, out);
        return out;
    }

    private static void keys(Map<?, ?> section, String prefix, boolean deep, Set<String> out) {
        section.forEach((k, v) -> {
            out.add(prefix + k);
            if (deep && v instanceof Map<?, ?> m && !m.containsKey("==")) keys(m, prefix + k + ".", true, out);
        });
    }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(o).dump(plain(root)), StandardCharsets.UTF_8);
    }

    private static Object plain(Object v) {
        if (v instanceof Location l) {
            Map<String, Object> m = new LinkedHashMap<>();
            // Only the world and coordinates are written, unlike Bukkit's Location map, which also
            // keeps yaw and pitch, so those are lost on a save and load.
            m.put("==", "org.bukkit.Location");
            m.put("world", l.getWorld().getName());
            m.put("x", l.getX());
            m.put("y", l.getY());
            m.put("z", l.getZ());
            return m;
        }
        if (v instanceof ItemStack s) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("==", ItemStack.class.getName());
            m.putAll(s.serialize());
            return plain(m);
        }
        if (v instanceof Map<?, ?> map) {
            Map<String, Object> m = new LinkedHashMap<>();
            map.forEach((k, val) -> m.put(String.valueOf(k), plain(val)));
            return m;
        }
        return v;
    }
}
