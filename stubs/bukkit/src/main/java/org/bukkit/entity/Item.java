// Stand-in for Bukkit's Item: a dropped item stack.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(EntityType.ITEM, location, UUID.randomUUID(), "Item");
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }

    @Override
    public String toString() { return super.toString() + " (" + stack + ")"; }
}
