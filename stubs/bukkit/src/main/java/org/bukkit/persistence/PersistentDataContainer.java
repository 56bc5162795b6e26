// Stand-in for Bukkit's PersistentDataContainer: typed values under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /**
     * The type argument is ignored and a null value is stored as given; Bukkit's container rejects
     * a null value and stores the value converted to the type's primitive form.
     */
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) { values.put(key, value); }

    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.type().isInstance(values.get(key));
    }

    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    /** Key to value; BYTE is the stand-in's only type, so a value read back is a byte. */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        values.forEach((k, v) -> m.put(k.toString(), v));
        return m;
    }

    public static PersistentDataContainer deserialize(Map<?, ?> m) {
        PersistentDataContainer c = new PersistentDataContainer();
        m.forEach((k, v) -> c.values.put(NamespacedKey.fromString(String.valueOf(k)), ((Number) v).byteValue()));
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
