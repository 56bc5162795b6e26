// Stand-in for Minecraft's LevelChunkSection: 16 blocks high; biomes are kept as one biome id.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final String biomes;

    public LevelChunkSection(PalettedContainer<BlockState> states, String biomes) {
        this.states = states;
        this.biomes = biomes;
    }

    public PalettedContainer<BlockState> getStates() { return states; }

    public String getBiomes() { return biomes; }

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }

    /**
     * The lock flag is ignored here, and no block counts are kept.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean lock) {
        return states.getAndSet(x, y, z, state);
    }
}
