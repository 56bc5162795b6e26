/*
 * Sends each eligible player a fake block in place of every configured hidden block whose six
 * neighbours all occlude, and sends the real block back once it becomes exposed. Two paths feed
 * one per-player record of disguised locations: a repeating scan over tile entities in loaded
 * chunks around a rotating set of players, and a ProtocolLib listener that rewrites outgoing
 * single-block updates. Teleport, join and respawn schedule an early rescan, a chunk sent anew and
 * quit forget the player's record there. registerListeners starts everything and cleanup stops it.
 */
package com.caltevik.donutantiesp.managers;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;
import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitTask;

public class AntiESPManager implements Listener {

    // Disguises fully enclosed hidden blocks (e.g. chests) as a plain block for
    // each player, both through periodic chunk scans and by rewriting outgoing
    // BLOCK_CHANGE packets.
    private final DonutAntiESP plugin;
    private final ConfigManager configManager;
    private final ProtocolManager protocolManager;

    /**
     * Locations currently shown to each client as the disguise; processTile sends a packet only
     * when a block's state differs from this record. Packet listeners may run off the main thread,
     * so the record and the occlusion cache are concurrent.
     */
    private final Map<UUID, Set<Location>> disguisedBlocksCache = new ConcurrentHashMap<>();
    /**
     * Memoised neighbour test per block location with an expiry time; written only in optimized
     * mode with a positive cache time.
     */
    private final Map<Location, CacheEntry> occlusionCache = new ConcurrentHashMap<>();

    private BukkitTask scanTask;
    /**
     * Prevents registering the Bukkit and packet listeners twice when registerListeners runs
     * again; the scan task, by contrast, is recreated on every call.
     */
    private boolean listenersRegistered = false;
    private int rotationIndex = 0;

    /**
     * A hidden block counts as enclosed only when all six face neighbours are occluding materials.
     */
    private static final BlockFace[] CHECK_FACES = {
        BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
        BlockFace.SOUTH, BlockFace.WEST, BlockFace.EAST
    };

    private static final class CacheEntry {
        final boolean hidden;
        final long expiresAtMillis;

        CacheEntry(boolean hidden, long expiresAtMillis) {
            this.hidden = hidden;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    public AntiESPManager(DonutAntiESP plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.protocolManager = ProtocolLibrary.getProtocolManager();
    }

    public void registerListeners() {
        stopScanTask();

        if (!configManager.isChestProtectionEnabled()) {
            // live chest scanning is off; send real blocks back to players
            restoreAllDisguisedBlocks();
            plugin.getLogger().info("Chest protection is disabled in config - only deep-dark protection is active.");
            return;
        }

        if (!listenersRegistered) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST, PacketType.Play.Server.BLOCK_CHANGE, PacketType.Play.Server.MAP_CHUNK) {
                @Override
                public void onPacketSending(PacketEvent event) {
                    if (event.getPacketType() == PacketType.Play.Server.MAP_CHUNK) forgetChunk(event);
                    else handleBlockChange(event);
                }
            });
            listenersRegistered = true;
        }

        int interval = configManager.getChestInterval();
        // chestInterval is both delay and period in ticks; with the normal default of 10, scans
        // run every 10 ticks.
        scanTask = Bukkit.getScheduler().runTaskTimer(plugin, this::scanTick, interval, interval);
    }

    private void scanTick() {
        List<Player> players = collectTargets();
        if (players.isEmpty()) return;

        int radius = configManager.getChestChunkRadius();
        for (Player player : players) {
            scanPlayer(player, radius);
            scanEntities(player);
        }

        // drop expired entries so the occlusion cache can't grow forever
        if (configManager.isChestProtectionOptimized()) {
            pruneOcclusionCache();
        }
    }

    // Which players this run's scan covers. Normal mode scans everyone on every
    // run; optimized mode scans a small rotating batch.
    private List<Player> collectTargets() {
        List<Player> eligible = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (canBypass(player)) continue;
            if (!configManager.isWorldEnabled(player.getWorld())) continue;
            eligible.add(player);
        }

        int batch = configManager.getChestPlayersPerRun();
        // Normal mode sets players-per-run to Integer.MAX_VALUE, so there this branch always
        // returns every eligible player.
        if (batch >= eligible.size()) {
            rotationIndex = 0;
            return eligible;
        }

        List<Player> chosen = new ArrayList<>(batch);
        // The eligible list can shrink between runs as players leave or switch worlds, so an index
        // past its end restarts at zero.
        if (rotationIndex >= eligible.size()) {
            rotationIndex = 0;
        }
        // Example: 25 eligible players and a batch of 10 give indices 0-9, then 10-19, then 20-24
        // wrapping to 0-4, leaving rotationIndex at (20 + 10) % 25 = 5.
        for (int i = 0; i < batch; i++) {
            chosen.add(eligible.get((rotationIndex + i) % eligible.size()));
        }
        rotationIndex = (rotationIndex + batch) % eligible.size();
        return chosen;
    }

    /**
     * Runs for each outgoing BLOCK_CHANGE packet; when the real block at the packet's position is
     * an enclosed hidden block, the packet's block data is replaced with the world's disguise, so
     * an updated chest is covered without waiting for the next scan.
     */
    private void handleBlockChange(PacketEvent event) {
        try {
            // if chest protection is off the packet is forwarded untouched
            if (!configManager.isChestProtectionEnabled()) return;

            Player player = event.getPlayer();
            if (canBypass(player)) return;
            if (!configManager.isWorldEnabled(player.getWorld())) return;

            PacketContainer packet = event.getPacket();
            WrappedBlockData newData = packet.getBlockData().read(0);
            if (newData == null || !configManager.isHiddenBlock(newData.getType())) return;

            BlockPosition position = packet.getBlockPositionModifier().read(0);
            World world = player.getWorld();
            Location loc = new Location(world, position.getX(), position.getY(), position.getZ());
            // Updating the record here keeps processTile from resending a disguise this packet
            // already delivered or restoring a block the client already sees as real.
            Set<Location> cached = disguisedBlocksCache.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());
            // World reads belong to the main thread; off it the record decides and the next scan corrects it.
            boolean hide = Bukkit.isPrimaryThread()
                    ? shouldBeHidden(world.getBlockAt(position.getX(), position.getY(), position.getZ()))
                    : cached.contains(loc);
            if (hide) {
                Material disguise = configManager.getDisguiseMaterial(world.getEnvironment());
                packet.getBlockData().write(0, WrappedBlockData.createData(disguise));
                cached.add(loc);
            } else {
                cached.remove(loc);
            }
        } catch (Exception ignored) {
        }
    }

    /** The client gets this chunk's real blocks anew, so its disguised locations leave the record. */
    private void forgetChunk(PacketEvent event) {
        Set<Location> cached = disguisedBlocksCache.get(event.getPlayer().getUniqueId());
        if (cached == null) return;
        int cx = event.getPacket().getIntegers().read(0), cz = event.getPacket().getIntegers().read(1);
        World world = event.getPlayer().getWorld();
        cached.removeIf(loc -> loc.getWorld() == world && loc.getBlockX() >> 4 == cx && loc.getBlockZ() >> 4 == cz);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        rescanLater(event.getPlayer(), 5L, true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        rescanLater(event.getPlayer(), 10L, false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        rescanLater(event.getPlayer(), 10L, true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearCache(event.getPlayer());
    }

    /**
     * Teleport and respawn clear the record first, so the rescan resends a disguise for every
     * enclosed block instead of trusting entries the client may no longer match; join skips this
     * because quit already cleared it.
     */
    private void rescanLater(Player player, long delayTicks, boolean clearCacheFirst) {
        if (clearCacheFirst) {
            clearCache(player);
        }

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Rechecked when the task runs because the player may have left, changed game mode or
            // entered a disabled world during the delay, or chest protection may have been switched off.
            if (!configManager.isChestProtectionEnabled() || !player.isOnline() || canBypass(player) || !configManager.isWorldEnabled(player.getWorld())) {
                return;
            }
            scanPlayer(player, configManager.getChestChunkRadius());
            scanEntities(player);
        }, delayTicks);
    }

    /**
     * Covers (2 × radius + 1)² chunks around the player, e.g. 81 for radius 4, skipping unloaded
     * chunks so getChunkAt never loads terrain; only tile entities are examined, so a hidden
     * material without one is never handled by this path.
     */
    private void scanPlayer(Player player, int chunkRadius) {
        Chunk center = player.getLocation().getChunk();
        World world = player.getWorld();
        Set<Location> cached = disguisedBlocksCache.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());

        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                int cx = center.getX() + dx;
                int cz = center.getZ() + dz;

                if (!world.isChunkLoaded(cx, cz)) continue;

                Chunk chunk = world.getChunkAt(cx, cz);
                for (BlockState state : chunk.getTileEntities()) {
                    if (configManager.isHiddenBlock(state.getType())) {
                        processTile(player, state, cached);
                    }
                }
            }
        }
    }

    private void processTile(Player player, BlockState state, Set<Location> cached) {
        Location loc = state.getLocation();
        boolean shouldHide = shouldBeHidden(state.getBlock());
        boolean currentlyHidden = cached.contains(loc);

        if (shouldHide && !currentlyHidden) {
            Material disguise = configManager.getDisguiseMaterial(player.getWorld().getEnvironment());
            player.sendBlockChange(loc, disguise.createBlockData());
            cached.add(loc);
        } else if (!shouldHide && currentlyHidden) {
            // Restoring sends the block's current real data, not a stored copy.
            player.sendBlockChange(loc, state.getBlock().getBlockData());
            cached.remove(loc);
        }
    }

    // Hides armor stands that are beyond the check radius and out of line of
    // sight; shows them again otherwise.
    private void scanEntities(Player player) {
        // Entities are gathered within 16 blocks on each axis regardless of check-radius, so a
        // stand farther away keeps whatever visibility it last had.
        int range = 16;
        int checkRadius = configManager.getCheckRadius();
        double maxDistanceSquared = (double) checkRadius * checkRadius;

        for (Entity entity : player.getNearbyEntities(range, range, range)) {
            if (entity.getType() != EntityType.ARMOR_STAND) continue;

            // Example: with check-radius 4, a stand 5 blocks away is hidden only when the player
            // has no line of sight to it, while one within 4 blocks is always shown.
            boolean hide = entity.getLocation().distanceSquared(player.getLocation()) > maxDistanceSquared
                    && !player.hasLineOfSight(entity);
            if (hide) {
                if (player.canSee(entity)) {
                    player.hideEntity(plugin, entity);
                }
            } else if (!player.canSee(entity)) {
                player.showEntity(plugin, entity);
            }
        }
    }

    private boolean shouldBeHidden(Block block) {
        if (!configManager.isHiddenBlock(block.getType())) return false;

        // The cache is used only in optimized mode with a positive cache time, e.g. 3000 ms for
        // the default 60 cache ticks; an expired entry is recomputed and overwritten.
        boolean cacheEnabled = configManager.isChestProtectionOptimized() && configManager.getChestCacheMillis() > 0;
        Location key = null;
        long now = 0L;

        if (cacheEnabled) {
            key = block.getLocation();
            now = System.currentTimeMillis();
            CacheEntry entry = occlusionCache.get(key);
            if (entry != null && entry.expiresAtMillis > now) {
                return entry.hidden;
            }
        }

        boolean hidden = true;
        for (BlockFace face : CHECK_FACES) {
            // A single non-occluding neighbour, such as air, exposes the block and ends the loop.
            if (!block.getRelative(face).getType().isOccluding()) {
                hidden = false;
                break;
            }
        }

        if (cacheEnabled) {
            occlusionCache.put(key, new CacheEntry(hidden, now + configManager.getChestCacheMillis()));
        }
        return hidden;
    }

    // removes occlusion cache entries that have expired
    private void pruneOcclusionCache() {
        if (occlusionCache.isEmpty()) return;
        long now = System.currentTimeMillis();
        occlusionCache.entrySet().removeIf(e -> e.getValue().expiresAtMillis <= now);
    }

    /**
     * Creative and spectator players and holders of the bypass permission are never scanned and
     * their packets are never rewritten; a null player counts as not bypassing.
     */
    private boolean canBypass(Player player) {
        if (player == null) return false;
        GameMode mode = player.getGameMode();
        return mode == GameMode.CREATIVE
                || mode == GameMode.SPECTATOR
                || player.hasPermission("donutantiesp.bypass");
    }

    private void clearCache(Player player) {
        // Nothing is sent to the client, and occlusion entries are per location rather than per
        // player, so they stay.
        disguisedBlocksCache.remove(player.getUniqueId());
    }

    /**
     * Real blocks are resent only to online players and only where the chunk is loaded (block
     * coordinate >> 4 gives the chunk coordinate); all other entries are discarded with the rest.
     * Armor stands the entity scan hid are shown again.
     */
    private void restoreAllDisguisedBlocks() {
        for (Map.Entry<UUID, Set<Location>> entry : disguisedBlocksCache.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null) continue;
            for (Location loc : entry.getValue()) {
                World world = loc.getWorld();
                if (world != null && world.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    player.sendBlockChange(loc, loc.getBlock().getBlockData());
                }
            }
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (Entity entity : player.getWorld().getEntities()) {
                if (entity.getType() == EntityType.ARMOR_STAND && !player.canSee(entity)) player.showEntity(plugin, entity);
            }
        }
        disguisedBlocksCache.clear();
        occlusionCache.clear();
    }

    private void stopScanTask() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    public void cleanup() {
        stopScanTask();
        if (listenersRegistered) {
            // ProtocolLib removes every packet listener registered under this plugin, not only the
            // one added here.
            protocolManager.removePacketListeners(plugin);
            listenersRegistered = false;
        }
        disguisedBlocksCache.clear();
        occlusionCache.clear();
    }
}
