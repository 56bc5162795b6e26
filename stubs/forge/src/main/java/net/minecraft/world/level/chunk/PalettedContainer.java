// Stand-in for Minecraft's PalettedContainer: 16x16x16 values kept as registry ids, one value
// until a position is set.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.IdMapper;

public class PalettedContainer<T> {
    public enum Strategy { SECTION_STATES }

    private final IdMapper<T> registry;
    private final T single;
    private int[] ids;

    /**
     * The strategy is ignored here, where the game picks its palette and bit sizes from it.
     */
    public PalettedContainer(IdMapper<T> registry, T value, Strategy strategy) { this(registry, value, (int[]) null); }

    private PalettedContainer(IdMapper<T> registry, T single, int[] ids) {
        this.registry = registry;
        this.single = single;
        this.ids = ids;
    }

    public T get(int x, int y, int z) { return ids == null ? single : registry.byId(ids[(y << 8) | (z << 4) | x]); }

    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (ids == null) {
            if (value == single) {
                return old;
            }
            ids = new int[4096];
            Arrays.fill(ids, registry.getId(single));
        }
        ids[(y << 8) | (z << 4) | x] = registry.getId(value);
        return old;
    }

    public PalettedContainer<T> copy() {
        return new PalettedContainer<>(registry, single, ids == null ? null : ids.clone());
    }
}
