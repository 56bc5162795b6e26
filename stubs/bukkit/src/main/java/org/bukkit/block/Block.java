// Stand-in for Bukkit's Block: a position in a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Compared by identity, unlike Bukkit's Block.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public BlockData getBlockData() { return new BlockData(getType()); }
    public BlockState getState() { return world.stateOf(this); }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(BlockFace f) { return getRelative(f.dx, f.dy, f.dz); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }

    public void setMetadata(String key, FixedMetadataValue value) { world.metadata(this).put(key, value); }
    public boolean hasMetadata(String key) { return world.metadata(this).containsKey(key); }
    /**
     * The owner is ignored and every value under the key goes; Bukkit removes only that plugin's.
     */
    public void removeMetadata(String key, JavaPlugin owner) { world.metadata(this).remove(key); }
}
