// Stand-in for Bukkit's BlockState: a block's type taken when the state was read.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Material getType() { return type; }
    public Block getBlock() { return block; }
    public Location getLocation() { return block.getLocation(); }
}
