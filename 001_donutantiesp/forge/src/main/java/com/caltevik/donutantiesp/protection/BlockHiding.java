/*
 * Changes outgoing chunk and block-update packets per player, so that blocks at or below a
 * configured Y layer arrive as a filler block and protected containers arrive disguised through
 * ChestProtection. rewrite and shouldDrop are the per-packet entry points. Each server tick, tick
 * expires dig reveals and records each player's hiding state. When that state flips, it queues the
 * player's tracked chunks for resending nearest-first, and drain sends them under a per-tick
 * budget. All state is static and shared. The first exception in rewrite sets broken, which turns
 * every path off until reset.
 */
package com.caltevik.donutantiesp.protection;

import com.caltevik.donutantiesp.config.ModConfig;
import com.caltevik.donutantiesp.util.Perms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Anty-ESP dla kopaczy. pod progiem Y odbiorca dostaje podmienione pakiety.
 */
public final class BlockHiding {

    /**
     * Holds the last hiding state tick saw for each player. It is used only to notice a change
     * that needs a resend.
     */
    private static final Map<UUID, Boolean> hiding = new HashMap<>();
    /**
     * Holds the chunks still to be resent for each player, nearest first, consumed by drain.
     */
    private static final Map<UUID, ArrayDeque<ChunkPos>> resendQueue = new HashMap<>();
    /** gracz -> czas (ms) do kiedy bloki pod progiem maja byc dla niego widoczne. */
    private static final Map<UUID, Long> digReveal = new ConcurrentHashMap<>();
    /**
     * Once set by fail, broken disables rewriting, dropping and interaction handling. Only reset
     * clears it, because refreshAll leaves it alone.
     */
    private static boolean broken = false;

    private BlockHiding() {
    }

    public static void reset() {
        hiding.clear();
        resendQueue.clear();
        digReveal.clear();
        broken = false;
    }

    /**
     * Removes all three per-player entries, so a reconnecting player starts with no recorded state
     * and no pending resends.
     */
    public static void onPlayerDisconnect(ServerPlayer player) {
        hiding.remove(player.getUUID());
        resendQueue.remove(player.getUUID());
        digReveal.remove(player.getUUID());
    }

    // pomocnicze (wymiar / ustawienia)

    /** najwyzsza ukrywana warstwa; bloki na niej i ponizej sa ukrywane. */
    public static int limit() {
        // The configured level is floored. For example, a yLevel of 0.5 gives 0 and a yLevel of
        // -0.5 gives -1.
        return (int) Math.floor(ModConfig.get().deepDark.yLevel);
    }

    public static boolean isActive() {
        ModConfig.DeepDark dd = ModConfig.get().deepDark;
        return !broken && dd.enabled && dd.hideBlocks;
    }

    public static boolean isHidingFor(ServerPlayer player) {
        if (!isActive()) {
            return false;
        }

        ModConfig config = ModConfig.get();
        ModConfig.DeepDark dd = config.deepDark;

        // This check uses the raw yLevel plus revealMargin, not limit(). With yLevel 0 and margin
        // 8, a player at Y 8 sees real blocks and one at Y 8.1 is hidden from.
        if (player.getY() <= dd.yLevel + dd.revealMargin) {
            return false;
        }
        // gracz kopiacy pod progiem chwilowo widzi prawdziwe bloki
        Long reveal = digReveal.get(player.getUUID());
        // The reveal holds only while its expiry lies in the future. tick also removes expired
        // entries.
        if (reveal != null && reveal > System.currentTimeMillis()) {
            return false;
        }

        // Players who pass the Perms check at the configured level see real blocks when opsBypass
        // is on.
        if (dd.opsBypass && Perms.has(player, dd.opsBypassLevel)) {
            return false;
        }

        // The dimension is matched by its id string, such as "minecraft:overworld", against the
        // configured set.
        return config.isDimensionEnabled(
                player.level().dimension().location().toString());
    }

    /** Wolane po interakcji gracza z blokiem; blok pod progiem w zasiegu odslania bloki na jakis czas. */
    public static void onBlockInteraction(ServerPlayer player, BlockPos pos) {
        if (broken || pos == null) {
            return;
        }

        ModConfig.DeepDark dd = ModConfig.get().deepDark;
        if (!dd.enabled || !dd.hideBlocks || !dd.revealOnDig) {
            return;
        }
        // Interactions above the hidden layer never start a reveal.
        if (pos.getY() > limit()) {
            return;
        }

        // maksymalnie 8 blokow od gracza
        double dx = player.getX() - (pos.getX() + 0.5);
        // The distance is measured to the block centre, and its square is compared with 64 to
        // avoid a square root. A player 6 blocks across and 6 blocks up is at 72 and is ignored.
        double dy = player.getY() - (pos.getY() + 0.5);
        double dz = player.getZ() - (pos.getZ() + 0.5);
        if (dx * dx + dy * dy + dz * dz > 64.0) {
            return;
        }

        // The reveal lasts at least one second, so a revealSeconds of 0 or less gives 1000 ms.
        // tick then sees the hiding flag change and queues a resend of real chunks.
        long seconds = Math.max(1, dd.revealSeconds);
        digReveal.put(player.getUUID(), System.currentTimeMillis() + seconds * 1000L);
    }

    // podmiany pakietow

    /** Widok docelowy dla odbiorcy; to samo co oryginal gdy nic do zmiany. */
    public static Packet<?> rewrite(ServerPlayer player, Packet<?> packet) {
        if (broken) {
            return packet;
        }
        try {
            if (packet instanceof ClientboundLevelChunkWithLightPacket chunkPacket) {
                return rewriteChunk(player, chunkPacket);
            }
            if (packet instanceof ClientboundBlockUpdatePacket blockPacket) {
                return rewriteBlockUpdate(player, blockPacket);
            }
            return packet;
        } catch (Throwable t) {
            fail(t);
            return packet;
        }
    }

    private static Packet<?> rewriteChunk(ServerPlayer player, ClientboundLevelChunkWithLightPacket packet) {
        boolean fillBelow = isHidingFor(player);
        // Container disguise works on its own, so a chunk may need rewriting even when this player
        // sees real blocks below the limit.
        boolean disguise = ModConfig.get().chestProtection.enabled;
        if (!fillBelow && !disguise) {
            return packet;
        }

        ServerLevel level = player.serverLevel();

        // getChunkNow returns only a chunk that is already loaded. Without one, the packet is
        // passed on unchanged.
        LevelChunk real = level.getChunkSource().getChunkNow(packet.getX(), packet.getZ());
        if (real == null) {
            return packet;
        }

        LevelChunk fake = mask(player, level, real, fillBelow, disguise);
        if (fake == null) {
            return packet;
        }
        // A fresh packet is built from the fake chunk together with the level's real light data.
        return new ClientboundLevelChunkWithLightPacket(fake, level.getLightEngine(), null, null);
    }

    private static Packet<?> rewriteBlockUpdate(ServerPlayer player, ClientboundBlockUpdatePacket packet) {
        ModConfig config = ModConfig.get();
        if (!config.chestProtection.enabled) {
            return packet;
        }
        // A single block update is rewritten only when the new state is a protected container that
        // ChestProtection says this viewer should not see.
        if (!ChestProtection.isProtected(packet.getBlockState(), config)) {
            return packet;
        }

        ServerLevel level = player.serverLevel();
        BlockPos pos = packet.getPos();
        if (!ChestProtection.shouldDisguise(player, level, pos, config)) {
            return packet;
        }
        return new ClientboundBlockUpdatePacket(pos, ChestProtection.disguiseFor(level, config));
    }

    /**
     * Czy pominac aktualizacje blokow lezacych w calosci na progu lub ponizej.
     */
    public static boolean shouldDrop(ServerPlayer player, Packet<?> packet) {
        if (broken) {
            return false;
        }

        boolean single = packet instanceof ClientboundBlockUpdatePacket;
        boolean section = packet instanceof ClientboundSectionBlocksUpdatePacket;
        if (!single && !section) {
            return false;
        }
        if (!isHidingFor(player)) {
            return false;
        }

        int limit = limit();
        if (single) {
            // A single update at or below the limit is dropped outright. The client keeps showing
            // filler there until a resend.
            return ((ClientboundBlockUpdatePacket) packet).getPos().getY() <= limit;
        }

        // A one-element array lets the lambda record a result, because it cannot assign a local
        // variable.
        final boolean[] reachesAbove = {false};
        ((ClientboundSectionBlocksUpdatePacket) packet).runUpdates((pos, state) -> {
            if (pos.getY() > limit) {
                reachesAbove[0] = true;
            }
        });
        // pomijamy tylko gdy wszystkie zmiany sa pod progiem
        return !reachesAbove[0];
    }

    // kopie struktury chunka

    private static LevelChunk mask(ServerPlayer viewer, ServerLevel level, LevelChunk real,
                                   boolean fillBelow, boolean disguiseContainers) {
        // Builds a throwaway chunk for one viewer. It returns null when nothing differs, so the
        // caller sends the original. The real chunk's sections are never written to.
        ModConfig config = ModConfig.get();
        int yLimit = limit();
        int minY = real.getMinBuildHeight();

        // Filling is skipped when the limit lies below the build floor. For example, with minY -64
        // and yLimit -70 nothing is hidden.
        boolean active = fillBelow && yLimit >= minY;

        // Kontenery wymagaja podmiany tez nad progiem, lista ich pozycji musi
        // byc znana przed sprawdzeniem czy chunk musi zostac zamieniony.
        List<BlockPos> disguised = new ArrayList<>();
        if (disguiseContainers) {
            for (BlockPos pos : real.getBlockEntities().keySet()) {
                // A container inside the filled range is already buried in filler, so it is not
                // disguised as well.
                if (active && pos.getY() <= yLimit) {
                    continue;
                }
                if (!ChestProtection.isProtected(real.getBlockState(pos), config)) {
                    continue;
                }
                if (!ChestProtection.shouldDisguise(viewer, level, pos, config)) {
                    continue;
                }
                disguised.add(pos.immutable());
            }
        }

        if (!active && disguised.isEmpty()) {
            return null;
        }

        BlockState fill = active ? fillState(level) : null;
        // The fake chunk starts empty, and its section array is then filled either by reference or
        // with copies.
        LevelChunk fake = new LevelChunk(level, real.getPos());

        LevelChunkSection[] sources = real.getSections();
        LevelChunkSection[] targets = fake.getSections();
        // Taking the smaller length guards against a difference in section count between the two
        // chunks.
        int sectionCount = Math.min(sources.length, targets.length);

        for (int i = 0; i < sectionCount; i++) {
            // Section i starts 16·i blocks above minY. With minY -64, section 4 covers Y 0 to 15.
            int sectionMinY = minY + (i << 4);
            int sectionMaxY = sectionMinY + 15;

            // These sections are shared by reference with the real chunk, which is why the
            // disguise step clones them before writing.
            if (!active || sectionMinY > yLimit) {
                targets[i] = sources[i];
                continue;
            }
            // A section wholly at or below the limit becomes a single-value container of the
            // filler, keeping the real biomes.
            if (sectionMaxY <= yLimit) {
                targets[i] = new LevelChunkSection(
                        new PalettedContainer<BlockState>(
                                Block.BLOCK_STATE_REGISTRY,
                                fill,
                                PalettedContainer.Strategy.SECTION_STATES
                        ),
                        sources[i].getBiomes()
                );
                continue;
            }

            // A section that straddles the limit gets a copied state container. Local layers 0 to
            // maxLocalY are then filled: with yLimit 5 and sectionMinY 0, layers 0 to 5 are filled
            // and 6 to 15 stay real.
            LevelChunkSection copy = new LevelChunkSection(
                    sources[i].getStates().copy(),
                    sources[i].getBiomes()
            );
            int maxLocalY = yLimit - sectionMinY;
            for (int y = 0; y <= maxLocalY; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        copy.setBlockState(x, y, z, fill, false);
                    }
                }
            }
            targets[i] = copy;
        }

        Set<BlockPos> staleEntities = disguised.isEmpty()
                ? Set.of() : new HashSet<>(disguised);
        if (!disguised.isEmpty()) {
            BlockState disguise = ChestProtection.disguiseFor(level, config);
            for (BlockPos pos : disguised) {
                // This gives the section index relative to the floor. A position at Y 20 with minY
                // -64 gives 84 >> 4 = 5.
                int sectionIndex = (pos.getY() - minY) >> 4;
                if (sectionIndex < 0 || sectionIndex >= sectionCount) {
                    continue;
                }
                // gdy sekcja wciagnieta z sources (brak 'fill') trzeba ja
                // sklonowac zanim ustawi sie blok, bo zrodlo zostaje nietkniete
                if (targets[sectionIndex] == sources[sectionIndex]) {
                    targets[sectionIndex] = new LevelChunkSection(
                            sources[sectionIndex].getStates().copy(),
                            sources[sectionIndex].getBiomes());
                }
                // Masking with 15 gives the local coordinate, and it also works for negative
                // values: -1 & 15 is 15.
                targets[sectionIndex].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, disguise, false);
            }
        }

        // Heightmaps are copied raw from the real chunk, not recomputed from the filled sections.
        for (Map.Entry<Heightmap.Types, Heightmap> entry : real.getHeightmaps()) {
            fake.setHeightmap(entry.getKey(), entry.getValue().getRawData());
        }

        // Block entities inside the filled range, and those that were disguised, are left out, so
        // the client receives no data for them.
        Map<BlockPos, BlockEntity> targetEntities = fake.getBlockEntities();
        for (Map.Entry<BlockPos, BlockEntity> entry : real.getBlockEntities().entrySet()) {
            if (active && entry.getKey().getY() <= yLimit) {
                continue;
            }
            if (staleEntities.contains(entry.getKey())) {
                continue;
            }
            targetEntities.put(entry.getKey(), entry.getValue());
        }
        return fake;
    }

    /**
     * Chooses the filler block ID by dimension. A null ID, one that does not parse, or an
     * unregistered block falls back to deepslate.
     */
    private static BlockState fillState(ServerLevel level) {
        ModConfig.DeepDark dd = ModConfig.get().deepDark;
        ResourceKey<Level> dim = level.dimension();
        String id;

        if (Level.NETHER.equals(dim)) {
            id = dd.netherBlockReplacement;
        } else if (Level.END.equals(dim)) {
            id = dd.endBlockReplacement;
        } else {
            id = dd.blockReplacement;
        }

        ResourceLocation rl = ResourceLocation.tryParse(id == null ? "" : id);
        if (rl != null) {
            Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(rl);
            if (block.isPresent()) {
                return block.get().defaultBlockState();
            }
        }
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    private static void fail(Throwable t) {
        // The flag is never cleared here. Every later call to rewrite, shouldDrop and
        // onBlockInteraction returns early until reset.
        broken = true;
        System.err.println("[DonutAntiESP] Ukrywanie blokow zostalo wylaczone po bledzie: " + t);
        t.printStackTrace();
    }

    // sledzenie stanu i ponowne wysylanie chunkow

    public static void tick(MinecraftServer server) {
        if (!isActive()) {
            // While the feature is off, all state is dropped. After it is turned back on, each
            // player's first sighting has no previous value, so no resend is queued.
            if (!hiding.isEmpty() || !resendQueue.isEmpty() || !digReveal.isEmpty()) {
                hiding.clear();
                resendQueue.clear();
                digReveal.clear();
            }
            return;
        }

        if (!digReveal.isEmpty()) {
            long now = System.currentTimeMillis();
            // Expired reveals are pruned here, so the next isHidingFor call in this same tick sees
            // hiding resume.
            digReveal.values().removeIf(expiry -> expiry <= now);
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean now = isHidingFor(player);
            // put returns the previous value. A player seen for the first time is only recorded,
            // not resent.
            Boolean before = hiding.put(player.getUUID(), now);
            if (before != null && before != now) {
                queueResend(player);
            }
        }

        // The budget is at least one chunk per player per tick, even when the configured value is
        // zero or negative.
        drain(server, Math.max(1, ModConfig.get().deepDark.resendChunksPerTick));
    }

    /**
     * This replaces any queue already pending for the player, so a flip partway through a resend
     * starts over from the nearest chunks.
     */
    private static void queueResend(ServerPlayer player) {
        List<ChunkPos> chunks = new ArrayList<>();
        player.getChunkTrackingView().forEach(chunks::add);

        ChunkPos center = player.chunkPosition();
        // The sort uses Manhattan distance in chunks. From centre (0,0), chunk (1,1) at distance 2
        // comes before (3,0) at distance 3.
        chunks.sort(Comparator.comparingInt(p ->
                Math.abs(p.x - center.x) + Math.abs(p.z - center.z)));

        resendQueue.put(player.getUUID(), new ArrayDeque<>(chunks));
    }

    /**
     * The budget applies to each player, not to the whole server, so the total sent per tick grows
     * with the number of queued players.
     */
    private static void drain(MinecraftServer server, int budget) {
        if (resendQueue.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, ArrayDeque<ChunkPos>>> it = resendQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ArrayDeque<ChunkPos>> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ArrayDeque<ChunkPos> queue = entry.getValue();

            // Removing through the iterator avoids a concurrent modification error while the
            // queues are being walked.
            if (player == null || queue.isEmpty()) {
                it.remove();
                continue;
            }

            ServerLevel level = player.serverLevel();
            int sent = 0;
            while (sent < budget && !queue.isEmpty()) {
                ChunkPos pos = queue.poll();
                LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
                // A chunk that is not loaded is discarded without counting against the budget.
                if (chunk == null) {
                    continue;
                }
                // ChestProtection is told to forget this chunk for the player before the fresh
                // chunk packet goes out.
                ChestProtection.forgetChunk(player, pos.x, pos.z);
                player.connection.send(new ClientboundLevelChunkWithLightPacket(
                        chunk, level.getLightEngine(), null, null));
                sent++;
            }

            if (queue.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Records every online player's current hiding state so tick sees no flip, then queues a full
     * resend for each player. broken is left as it is.
     */
    public static void refreshAll(MinecraftServer server) {
        hiding.clear();
        resendQueue.clear();
        digReveal.clear();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            hiding.put(player.getUUID(), isHidingFor(player));
            queueResend(player);
        }
    }
}
