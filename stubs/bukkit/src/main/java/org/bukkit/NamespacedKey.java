// Stand-in for Bukkit's NamespacedKey: a plugin's namespace and a key.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public final class NamespacedKey {
    private final String id;

    public NamespacedKey(JavaPlugin plugin, String key) {
        this.id = plugin.getName().toLowerCase(Locale.ROOT) + ":" + key.toLowerCase(Locale.ROOT);
    }

    private NamespacedKey(String id) { this.id = id; }

    /** A key from its "namespace:key" form. */
    public static NamespacedKey fromString(String id) { return new NamespacedKey(id); }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && k.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id; }
}
