// Stand-in for Bukkit's Chunk: a 16x16 column of a stand-in World.
package org.bukkit;

import org.bukkit.block.BlockState;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public BlockState[] getTileEntities() { return world.tileStates(x, z); }
}
