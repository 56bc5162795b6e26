// Stand-in for Minecraft's LevelChunk: sections from the level's floor up, block entities of
// containers and a heightmap.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[Level.SECTIONS];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    public LevelChunk(Level level, ChunkPos pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY,
                    Blocks.AIR.defaultBlockState(), PalettedContainer.Strategy.SECTION_STATES), level.biome());
        }
        long[] heights = new long[256];
        Arrays.fill(heights, Level.MIN_Y);
        heightmaps.put(Heightmap.Types.WORLD_SURFACE, new Heightmap(heights));
    }

    public ChunkPos getPos() { return pos; }

    public int getMinBuildHeight() { return Level.MIN_Y; }

    public LevelChunkSection[] getSections() { return sections; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public Collection<Map.Entry<Heightmap.Types, Heightmap>> getHeightmaps() { return heightmaps.entrySet(); }

    public void setHeightmap(Heightmap.Types type, long[] data) { heightmaps.put(type, new Heightmap(data.clone())); }

    public BlockState getBlockState(BlockPos p) {
        // There is no section range check here, where the game gives air outside the chunk's
        // sections.
        return sections[(p.getY() - Level.MIN_Y) >> 4].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /** Sets a block, keeping the block entity and the heightmap in step; returns the old state. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int x = p.getX() & 15;
        int z = p.getZ() & 15;
        // The game returns null and changes nothing when the state is unchanged, but this always
        // returns the old state and still remakes any block entity.
        BlockState old = sections[(p.getY() - Level.MIN_Y) >> 4].setBlockState(x, p.getY() & 15, z, state, false);
        blockEntities.remove(p);
        if (state.hasBlockEntity()) { blockEntities.put(p.immutable(), new BlockEntity(state)); }
        Heightmap map = heightmaps.get(Heightmap.Types.WORLD_SURFACE);
        long top = map.getRawData()[(z << 4) | x];
        if (!state.isAir() && p.getY() >= top) {
            map.update(x, z, p.getY() + 1);
        } else if (state.isAir() && p.getY() == top - 1) {
            int y = p.getY();
            while (y > Level.MIN_Y && getBlockState(new BlockPos(x, y - 1, z)).isAir()) { y--; }
            map.update(x, z, y);
        }
        return old;
    }
}
