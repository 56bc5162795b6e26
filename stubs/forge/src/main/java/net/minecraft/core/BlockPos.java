// Stand-in for Minecraft's BlockPos (and its mutable form).
package net.minecraft.core;

public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos immutable() { return this; }

    @Override
    public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    /**
     * Gives "x y z", such as "1 64 -3", where Minecraft's BlockPos prints BlockPos{x=1, y=64,
     * z=-3}.
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos setWithOffset(BlockPos pos, Direction dir) {
            x = pos.getX() + dir.getStepX();
            y = pos.getY() + dir.getStepY();
            z = pos.getZ() + dir.getStepZ();
            return this;
        }

        @Override
        public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
