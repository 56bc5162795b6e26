// Stand-in for Bukkit's PlayerInventory: 36 slots, slot 0 held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(36, "Inventory"); }

    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(0);
        return s != null ? s : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
}
