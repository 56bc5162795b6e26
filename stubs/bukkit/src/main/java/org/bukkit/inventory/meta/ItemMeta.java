// Stand-in for Bukkit's ItemMeta: display name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A plain class built with new in this stub, unlike Bukkit, where ItemMeta is an interface whose
 * instances come from the item factory.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public void setDisplayName(String name) { displayName = name; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isEmpty() { return displayName == null && lore == null && data.isEmpty(); }

    /**
     * Unlike Bukkit's serialized meta, this map has no meta-type entry.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (displayName != null) m.put("display-name", displayName);
        if (lore != null) m.put("lore", lore);
        if (!data.isEmpty()) m.put("data", data.serialize());
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ItemMeta deserialize(Map<?, ?> m) {
        ItemMeta meta = new ItemMeta();
        meta.displayName = (String) m.get("display-name");
        meta.setLore((List<String>) m.get("lore"));
        if (m.get("data") instanceof Map<?, ?> data) meta.data = PersistentDataContainer.deserialize(data);
        return meta;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta c = new ItemMeta();
        c.displayName = displayName;
        c.setLore(lore);
        c.data = data.copy();
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, data); }
}
