// Stand-in for Bukkit's Container: a block state with the block's live inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {
    private final Inventory inventory;

    public Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    public Inventory getInventory() { return inventory; }
}
