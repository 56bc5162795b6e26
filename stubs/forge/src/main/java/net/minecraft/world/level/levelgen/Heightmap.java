// Stand-in for Minecraft's Heightmap: per column, one above the highest non-air block; raw data is
// one long per column.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { WORLD_SURFACE }

    private final long[] data;

    public Heightmap(long[] data) { this.data = data; }

    public long[] getRawData() { return data; }

    public void update(int x, int z, int height) { data[(z << 4) | x] = height; }
}
