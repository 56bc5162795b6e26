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
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Core engine for packet-based block disguising.
 * Hidden blocks enclosed on all sides by occluding blocks are disguised.
 * Armor stands are hidden unless within the check radius or in line of sight.
 * A chunk sent anew to a player drops its disguised locations from the cache.
 */
public class AntiESPManager implements Listener {

    private final DonutAntiESP plugin;
    private final ConfigManager configManager;
    private final ProtocolManager protocolManager;
    // packet listeners may run off the main thread
    private final Map<UUID, Set<Location>> disguisedBlocksCache = new ConcurrentHashMap<>();

    private static final BlockFace[] CHECK_FACES = {
            BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.WEST, BlockFace.EAST
    };

    public AntiESPManager(DonutAntiESP plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.protocolManager = ProtocolLibrary.getProtocolManager();
    }

    public void registerListeners() {
        Bukkit.getPluginManager().registerEvents(this, plugin);

        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST, PacketType.Play.Server.BLOCK_CHANGE, PacketType.Play.Server.MAP_CHUNK) {
            @Override
            public void onPacketSending(PacketEvent event) {
                if (event.getPacketType() == PacketType.Play.Server.MAP_CHUNK) forgetChunk(event);
                else handleBlockChange(event);
            }
        });

        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (canBypass(p)) continue;
                    scanPlayer(p, 8);
                    scanEntities(p);
                }
            }
        }.runTaskTimer(plugin, 10, 10);
    }

    private void handleBlockChange(PacketEvent event) {
        try {
            Player player = event.getPlayer();
            if (canBypass(player)) return;

            PacketContainer packet = event.getPacket();
            WrappedBlockData data = packet.getBlockData().read(0);

            if (configManager.isHiddenBlock(data.getType())) {
                BlockPosition pos = packet.getBlockPositionModifier().read(0);
                World world = player.getWorld();
                Location blockLoc = new Location(world, pos.getX(), pos.getY(), pos.getZ());

                Set<Location> disguised = disguisedBlocksCache.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());
                // Only disguise if the server-side block is enclosed by occluding blocks.
                // World reads belong to the main thread; off it the cache decides and the next scan corrects it
                boolean wantHide = Bukkit.isPrimaryThread()
                        ? shouldBeHidden(world.getBlockAt(pos.getX(), pos.getY(), pos.getZ()))
                        : disguised.contains(blockLoc);

                if (wantHide) {
                    Material disguise = configManager.getDisguiseMaterial(world.getEnvironment());
                    packet.getBlockData().write(0, WrappedBlockData.createData(disguise));
                    disguised.add(blockLoc);
                } else {
                    disguised.remove(blockLoc);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void forgetChunk(PacketEvent event) {
        Set<Location> disguised = disguisedBlocksCache.get(event.getPlayer().getUniqueId());
        if (disguised == null) return;
        int cx = event.getPacket().getIntegers().read(0), cz = event.getPacket().getIntegers().read(1);
        World world = event.getPlayer().getWorld();
        disguised.removeIf(loc -> loc.getWorld() == world && loc.getBlockX() >> 4 == cx && loc.getBlockZ() >> 4 == cz);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        Player p = event.getPlayer();
        clearCache(p);
        new BukkitRunnable() {
            @Override
            public void run() {
                if (p.isOnline()) {
                    scanPlayer(p, 8);
                    scanEntities(p);
                }
            }
        }.runTaskLater(plugin, 5L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        new BukkitRunnable() {
            @Override
            public void run() {
                if (p.isOnline()) {
                    scanPlayer(p, 8);
                    scanEntities(p);
                }
            }
        }.runTaskLater(plugin, 10L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearCache(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        Player p = event.getPlayer();
        clearCache(p);
        new BukkitRunnable() {
            @Override
            public void run() {
                if (p.isOnline()) {
                    scanPlayer(p, 8);
                    scanEntities(p);
                }
            }
        }.runTaskLater(plugin, 10L);
    }

    private void scanPlayer(Player p, int viewDist) {
        if (canBypass(p)) return;
        Chunk center = p.getLocation().getChunk();
        int radius = plugin.getConfig().getInt("check-radius", 4);
        double radiusSq = radius * radius;
        World world = p.getWorld();
        Set<Location> disguised = disguisedBlocksCache.computeIfAbsent(p.getUniqueId(), k -> ConcurrentHashMap.newKeySet());

        int scanRange = 4;
        for (int dx = -scanRange; dx <= scanRange; dx++) {
            for (int dz = -scanRange; dz <= scanRange; dz++) {
                int cx = center.getX() + dx;
                int cz = center.getZ() + dz;

                if (world.isChunkLoaded(cx, cz)) {
                    Chunk c = world.getChunkAt(cx, cz);
                    for (BlockState tile : c.getTileEntities()) {
                        if (configManager.isHiddenBlock(tile.getType())) {
                            processTile(p, tile, radiusSq, disguised);
                        }
                    }
                }
            }
        }
    }

    private void processTile(Player p, BlockState tile, double radiusSq, Set<Location> disguised) {
        Location loc = tile.getLocation();
        boolean wantHide = shouldBeHidden(tile.getBlock());

        boolean currentlyHidden = disguised.contains(loc);
        if (wantHide && !currentlyHidden) {
            Material disguise = configManager.getDisguiseMaterial(p.getWorld().getEnvironment());
            p.sendBlockChange(loc, disguise.createBlockData());
            disguised.add(loc);
        } else if (!wantHide && currentlyHidden) {
            p.sendBlockChange(loc, tile.getBlock().getBlockData());
            disguised.remove(loc);
        }
    }

    private void scanEntities(Player p) {
        int range = 16;
        int checkRadius = plugin.getConfig().getInt("check-radius", 4);
        double checkRadiusSq = checkRadius * checkRadius;

        for (Entity ent : p.getNearbyEntities(range, range, range)) {
            if (ent.getType() == EntityType.ARMOR_STAND) {
                boolean shouldHide = true;

                // 1. Check Radius: If within the check radius, show it
                double distSq = ent.getLocation().distanceSquared(p.getLocation());
                if (distSq <= checkRadiusSq) {
                    shouldHide = false;
                }
                // 2. Check Line of Sight: If not in radius but in line of sight, show it
                else if (p.hasLineOfSight(ent)) {
                    shouldHide = false;
                }

                if (shouldHide) {
                    if (p.canSee(ent)) {
                        p.hideEntity(plugin, ent);
                    }
                } else {
                    if (!p.canSee(ent)) {
                        p.showEntity(plugin, ent);
                    }
                }
            }
        }
    }

    private boolean shouldBeHidden(Block block) {
        if (!configManager.isHiddenBlock(block.getType())) return false;

        for (BlockFace face : CHECK_FACES) {
            if (!block.getRelative(face).getType().isOccluding()) {
                return false;
            }
        }
        return true;
    }

    private boolean canBypass(Player p) {
        if (p == null) return false;
        boolean perm = p.hasPermission("donutantiesp.bypass");
        boolean mode = (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR);
        return perm || mode;
    }

    private void clearCache(Player p) {
        disguisedBlocksCache.remove(p.getUniqueId());
    }

    public void cleanup() {
        protocolManager.removePacketListeners(plugin);
        disguisedBlocksCache.clear();
    }
}
