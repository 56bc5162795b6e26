package com.caltevik.donutantiesp.protection;

import com.caltevik.donutantiesp.config.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Anti-ESP for blocks that expose hidden storage (chests, barrels, shulker
 * boxes, etc., per the {@code hiddenBlocks} list).
 *
 * <ol>
 *   <li>For every protected block entity in loaded chunks around a player,
 *       decide whether to disguise it from that player.</li>
 *   <li>Conditions to hide: beyond the reveal distance, or within it but
 *       <em>fully</em> occluded (every neighbouring face is solid).</li>
 *   <li>A hidden block is shown to the player as a disguise filler
 *       (default: stone) instead of its real state.</li>
 *   <li>Revealed positions are tracked per player; the disguise is sent again
 *       once a revealed block should be hidden, and tracking is dropped on
 *       disconnect.</li>
 * </ol>
 *
 * <p>Scanning only reads chunks that are already loaded, and each run is
 * capped to a number of players rotated round-robin.</p>
 */
public final class ChestProtection {

    /** Per-player set of positions that have been sent with their real state. */
    private static final Map<UUID, Set<BlockPos>> revealed = new HashMap<>();

    /** Keyed by dimension and position: the same coordinates in two dimensions are two blocks. */
    private static final Map<Map.Entry<ResourceKey<Level>, BlockPos>, CacheEntry> occlusionCache = new HashMap<>();

    private static int tickCounter = 0;
    /** Round-robin offset so the per-run player cap rotates fairly. */
    private static int rotationIndex = 0;

    private record CacheEntry(boolean occluded,
                              long expiresAtMillis) {
    }

    private ChestProtection() {
    }

    public static void onPlayerDisconnect(ServerPlayer player) {
        revealed.remove(player.getUUID());
    }

    /** Drop all tracked state. */
    public static void reset() {
        revealed.clear();
        occlusionCache.clear();
        rotationIndex = 0;
    }

    /**
     * Forget the per-player reveal bookkeeping for one chunk.
     *
     * @param x chunk X coordinate
     * @param z chunk Z coordinate
     */
    public static void forgetChunk(ServerPlayer player, int x, int z) {
        Set<BlockPos> revealedToPlayer = revealed.get(player.getUUID());
        if (revealedToPlayer == null || revealedToPlayer.isEmpty()) {
            return;
        }
        revealedToPlayer.removeIf(pos -> pos.getX() >> 4 == x && pos.getZ() >> 4 == z);
    }

    public static boolean isProtected(BlockState state, ModConfig config) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && config.isHiddenBlock(id.toString());
    }

    /**
     * Decide whether the block at {@code pos} should be disguised from this
     * player.
     */
    public static boolean shouldDisguise(ServerPlayer player, ServerLevel level, BlockPos pos, ModConfig config) {
        if (!config.chestProtection.enabled) {
            return false;
        }
        if (!config.isDimensionEnabled(level.dimension().location().toString())) {
            return false;
        }
        // Beyond the reveal distance the block is always hidden; within it, only when fully occluded.
        double reveal = Math.max(0.0, config.chestProtection.revealDistance);
        double distSq = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        if (distSq > reveal * reveal) {
            return true;
        }
        return isOccluded(level, pos, config);
    }

    /**
     * Fully occluded if every side face presents a solid neighbour, so no edge
     * or corner of the block can be isolated for detection. Results are cached
     * for the configured time.
     */
    private static boolean isOccluded(ServerLevel level, BlockPos pos, ModConfig config) {
        long ttl = config.chestCacheMillis();
        Map.Entry<ResourceKey<Level>, BlockPos> key = null;
        long now = 0L;
        if (ttl > 0) {
            key = Map.entry(level.dimension(), pos.immutable());
            now = System.currentTimeMillis();
            CacheEntry cached = occlusionCache.get(key);
            if (cached != null && cached.expiresAtMillis() > now) {
                return cached.occluded();
            }
        }
        boolean occluded = true;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (Direction dir : Direction.values()) {
            cursor.setWithOffset(pos, dir);
            if (!level.getBlockState(cursor).canOcclude()) {
                occluded = false;
                break;
            }
        }
        if (ttl > 0) {
            occlusionCache.put(key, new CacheEntry(occluded, now + ttl));
        }
        return occluded;
    }

    /**
     * Resolve the disguise filler for the supplied dimension, falling back to
     * the global disguise block and then to stone.
     */
    public static BlockState disguiseFor(ServerLevel level, ModConfig config) {
        ResourceKey<Level> dim = level.dimension();
        String id;
        if (Level.NETHER.equals(dim)) {
            id = config.netherDisguiseBlock;
        } else if (Level.END.equals(dim)) {
            id = config.endDisguiseBlock;
        } else {
            id = config.disguiseBlock;
        }
        return resolve(id, config.disguiseBlock);
    }

    private static BlockState resolve(String id, String fallback) {
        ResourceLocation loc = ResourceLocation.tryParse(id == null ? "" : id);
        Optional<Block> block = Optional.empty();
        if (loc != null) {
            block = BuiltInRegistries.BLOCK.getOptional(loc);
        }
        if (block.isPresent()) {
            return block.get().defaultBlockState();
        }
        ResourceLocation fbLoc = ResourceLocation.tryParse(fallback == null ? "" : fallback);
        if (fbLoc != null) {
            Optional<Block> fbBlock = BuiltInRegistries.BLOCK.getOptional(fbLoc);
            if (fbBlock.isPresent()) {
                return fbBlock.get().defaultBlockState();
            }
        }
        return Blocks.STONE.defaultBlockState();
    }

    // ---------------------------------------------------------------------
    // Scan loop
    // ---------------------------------------------------------------------

    /**
     * Main scanner entry, run every configured interval. Each run scans a
     * capped number of players, rotating through all eligible players.
     */
    public static void tick(MinecraftServer server) {
        ModConfig config = ModConfig.get();
        if (!config.chestProtection.enabled) {
            return;
        }
        tickCounter++;
        if (tickCounter < config.chestInterval()) {
            return;
        }
        tickCounter = 0;

        int radius = config.chestChunkRadius();
        for (ServerPlayer player : collectTargets(server, config)) {
            scanPlayer(player, radius, config);
        }
        if (config.chestProtection.optimized) {
            pruneCache();
        }
    }

    private static List<ServerPlayer> collectTargets(MinecraftServer server, ModConfig config) {
        List<ServerPlayer> all = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!config.isDimensionEnabled(p.level().dimension().location().toString())) {
                continue;
            }
            all.add(p);
        }
        int limit = config.chestPlayersPerRun();
        if (limit >= all.size()) {
            rotationIndex = 0;
            return all;
        }
        List<ServerPlayer> result = new ArrayList<>(limit);
        if (rotationIndex >= all.size()) {
            rotationIndex = 0;
        }
        for (int i = 0; i < limit; i++) {
            result.add(all.get((rotationIndex + i) % all.size()));
        }
        rotationIndex = (rotationIndex + limit) % all.size();
        return result;
    }

    private static void scanPlayer(ServerPlayer player, int radius, ModConfig config) {
        ServerLevel level = player.serverLevel();
        BlockPos origin = player.blockPosition();
        int originCx = origin.getX() >> 4, originCz = origin.getZ() >> 4;

        Set<BlockPos> revealedToPlayer = revealed.computeIfAbsent(player.getUUID(), u -> new HashSet<>());

        BlockState disguise = disguiseFor(level, config);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = originCx + dx, cz = originCz + dz;
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockPos blockEntityPos : chunk.getBlockEntities().keySet()) {
                    BlockState state = level.getBlockState(blockEntityPos);
                    if (!isProtected(state, config)) {
                        continue;
                    }
                    apply(player, level, blockEntityPos, state, disguise, revealedToPlayer, config);
                }
            }
        }
    }

    private static void apply(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState real, BlockState disguise, Set<BlockPos> revealedToPlayer, ModConfig config) {
        boolean hide = shouldDisguise(player, level, pos, config);
        BlockPos immutable = pos.immutable();
        boolean isRevealed = revealedToPlayer.contains(immutable);
        if (!hide && !isRevealed) {
            // Not yet revealed but should be: send the real block.
            player.connection.send(new ClientboundBlockUpdatePacket(immutable, real));
            revealedToPlayer.add(immutable);
        } else if (hide && isRevealed) {
            // Currently revealed + should now be hidden: replace with disguise.
            player.connection.send(new ClientboundBlockUpdatePacket(immutable, disguise));
            revealedToPlayer.remove(immutable);
        }
    }

    private static void pruneCache() {
        if (occlusionCache.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        occlusionCache.entrySet().removeIf(e -> e.getValue().expiresAtMillis() <= now);
    }

    /**
     * Clears all tracking and resends every chunk each player is tracking.
     */
    public static void restoreAll(MinecraftServer server) {
        revealed.clear();
        occlusionCache.clear();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            player.getChunkTrackingView().forEach(cp -> resend(player, level, cp));
        }
    }

    private static void resend(ServerPlayer player, ServerLevel level, ChunkPos cp) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(cp.x, cp.z);
        if (chunk == null) {
            return;
        }
        // Full chunk + light packet, without sky/block light masks.
        player.connection.send(new ClientboundLevelChunkWithLightPacket(chunk, level.getLightEngine(), null, null));
    }
}
