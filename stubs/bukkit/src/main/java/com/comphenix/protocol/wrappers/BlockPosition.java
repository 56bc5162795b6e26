// Stand-in for ProtocolLib's BlockPosition.
package com.comphenix.protocol.wrappers;

/**
 * Compared by identity, unlike ProtocolLib's BlockPosition.
 */
public class BlockPosition {
    private final int x;
    private final int y;
    private final int z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
