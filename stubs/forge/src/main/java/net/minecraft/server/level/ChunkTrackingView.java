// Stand-in for Minecraft's ChunkTrackingView: the square of chunks around a centre a player tracks.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;

public record ChunkTrackingView(ChunkPos center, int viewDistance) {
    public static final ChunkTrackingView EMPTY = new ChunkTrackingView(new ChunkPos(0, 0), -1);

    /**
     * This view is a full square, where the game's view is a rounded area within the distance.
     */
    public boolean contains(int x, int z) {
        return Math.abs(x - center.x) <= viewDistance && Math.abs(z - center.z) <= viewDistance;
    }

    public void forEach(Consumer<ChunkPos> action) {
        for (int x = center.x - viewDistance; x <= center.x + viewDistance; x++) {
            for (int z = center.z - viewDistance; z <= center.z + viewDistance; z++) {
                action.accept(new ChunkPos(x, z));
            }
        }
    }
}
