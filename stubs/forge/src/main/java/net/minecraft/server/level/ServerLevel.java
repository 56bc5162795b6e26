// Stand-in for Minecraft's ServerLevel: chunks made on demand (the ground block below y 60, air
// above), block changes sent to the players tracking them, and the entity tracker. It is also its own
// chunk source; light is not modelled.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    public static final int GROUND = 60;

    private final Block ground;
    private final String biome;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> changes = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Block ground, String biome) {
        super(server, dimension);
        this.ground = ground;
        this.biome = biome;
    }

    @Override
    public String biome() { return biome; }

    public boolean hasChunk(int x, int z) { return chunks.containsKey(new ChunkPos(x, z)); }

    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(new ChunkPos(x, z), this::generate); }

    private LevelChunk generate(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        BlockState state = ground.defaultBlockState();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            int bottom = MIN_Y + i * 16;
            if (bottom + 16 <= GROUND) {
                sections[i] = new LevelChunkSection(new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY, state,
                        PalettedContainer.Strategy.SECTION_STATES), biome);
            } else {
                for (int y = bottom; y < GROUND; y++) {
                    for (int n = 0; n < 256; n++) {
                        sections[i].setBlockState(n & 15, y & 15, n >> 4, state, false);
                    }
                }
            }
        }
        long[] heights = new long[256];
        Arrays.fill(heights, GROUND);
        chunk.setHeightmap(Heightmap.Types.WORLD_SURFACE, heights);
        return chunk;
    }

    public ServerLevel getChunkSource() { return this; }

    public LevelChunk getChunkNow(int x, int z) { return chunks.get(new ChunkPos(x, z)); }

    /**
     * The level itself stands in for the light engine here, where the game passes a
     * LevelLightEngine.
     */
    public Object getLightEngine() { return this; }

    public BlockState getBlockState(BlockPos pos) {
        // Above or below the build height this gives plain air, where the game gives void air.
        if (pos.getY() < MIN_Y || pos.getY() >= MIN_Y + SECTIONS * 16) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    /**
     * There are no flags, no neighbour updates and no build-height check here, unlike the game's
     * setBlock, which returns false outside the build height. Changes reach clients only when
     * broadcastChanges is called, where the game sends them on its tick.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        changes.put(pos.immutable(), state);
    }

    /** Sends the changed blocks to the players tracking them: one change alone, more per section. */
    public void broadcastChanges() {
        Map<BlockPos, Map<BlockPos, BlockState>> bySection = new LinkedHashMap<>();
        changes.forEach((pos, state) -> bySection.computeIfAbsent(
                new BlockPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4), k -> new LinkedHashMap<>()).put(pos, state));
        changes.clear();
        bySection.forEach((section, blocks) -> {
            for (ServerPlayer player : players()) {
                if (!player.getChunkTrackingView().contains(section.getX(), section.getZ())) { continue; }
                if (blocks.size() == 1) {
                    Map.Entry<BlockPos, BlockState> only = blocks.entrySet().iterator().next();
                    player.connection.send(new ClientboundBlockUpdatePacket(only.getKey(), only.getValue()));
                } else {
                    player.connection.send(new ClientboundSectionBlocksUpdatePacket(blocks));
                }
            }
        });
    }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public List<ServerPlayer> players() {
        return getServer().getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /** Entities and players of this level, the players last. */
    public List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        return all;
    }

    /** The entity tracker: an entity goes to each player tracking its chunk that broadcastToPlayer allows. */
    public void tickEntities() {
        // Tracking here checks only the chunk view and broadcastToPlayer, where the game's tracker
        // also limits by each entity type's tracking range.
        for (Entity entity : allEntities()) {
            for (ServerPlayer viewer : players()) {
                if (viewer != entity) {
                    track(entity, viewer, viewer.getChunkTrackingView().contains(entity.chunkPosition().x,
                            entity.chunkPosition().z) && entity.broadcastToPlayer(viewer));
                }
            }
        }
    }

    public static void track(Entity entity, ServerPlayer viewer, boolean visible) {
        if (visible && entity.seenBy.add(viewer)) {
            viewer.connection.send(new ClientboundAddEntityPacket(entity));
        } else if (!visible && entity.seenBy.remove(viewer)) {
            viewer.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
        }
    }
}
