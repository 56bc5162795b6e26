// Stand-in for Bukkit's ItemStack: a material, an amount and item meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }
    /**
     * Gives fresh meta even for air, unlike Bukkit, which gives null for air.
     */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta m) {
        meta = m == null ? null : m.clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && getItemMeta().equals(o.getItemMeta());
    }

    /** Type, amount and the meta where there is one, for a YAML file. */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        m.put("amount", amount);
        if (hasItemMeta()) m.put("meta", meta.serialize());
        return m;
    }

    public static ItemStack deserialize(Map<String, Object> m) {
        // A map without an amount throws here, unlike Bukkit, which takes 1.
        ItemStack s = new ItemStack(Material.valueOf((String) m.get("type")), ((Number) m.get("amount")).intValue());
        if (m.get("meta") instanceof Map<?, ?> meta) s.meta = ItemMeta.deserialize(meta);
        return s;
    }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        return c;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (hasItemMeta() && !meta.getDisplayName().isEmpty()
                ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "");
    }
}
