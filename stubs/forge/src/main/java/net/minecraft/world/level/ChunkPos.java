// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    @Override
    public int hashCode() { return x * 31 + z; }

    /**
     * The game prints it as [x, z] instead.
     */
    @Override
    public String toString() { return x + "," + z; }
}
