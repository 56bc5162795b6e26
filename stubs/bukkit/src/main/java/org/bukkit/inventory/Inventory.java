// Stand-in for Bukkit's Inventory: a fixed number of slots and a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.StringJoiner;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }

    /** Stand-in only: the title a view of this inventory shows. */
    public String getTitle() { return title; }

    /** An emptied stack (amount 0 or air) counts as no item. */
    public ItemStack getItem(int slot) {
        ItemStack s = items[slot];
        if (s != null && (s.getAmount() <= 0 || s.getType() == Material.AIR)) items[slot] = s = null;
        return s;
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    public void clear() { Arrays.fill(items, null); }

    public void remove(Material type) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == type) items[i] = null;
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack s = stacks[n].clone();
            for (int i = 0; i < items.length && s.getAmount() > 0; i++) {
                ItemStack cur = getItem(i);
                int move = cur == null ? 0 : cur.isSimilar(s) ? Math.min(s.getAmount(), cur.getMaxStackSize() - cur.getAmount()) : 0;
                if (move > 0) {
                    cur.setAmount(cur.getAmount() + move);
                    s.setAmount(s.getAmount() - move);
                }
            }
            for (int i = 0; i < items.length && s.getAmount() > 0; i++) {
                if (getItem(i) != null) continue;
                items[i] = s.clone();
                items[i].setAmount(Math.min(s.getAmount(), s.getMaxStackSize()));
                s.setAmount(s.getAmount() - items[i].getAmount());
            }
            if (s.getAmount() > 0) left.put(n, s);
        }
        return left;
    }

    /** Stand-in only: the filled slots as "slot=item" for the console. */
    public String describe() {
        StringJoiner j = new StringJoiner(", ");
        for (int i = 0; i < items.length; i++) if (getItem(i) != null) j.add(i + "=" + items[i]);
        return j.length() == 0 ? "empty" : j.toString();
    }
}
