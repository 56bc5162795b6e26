// Stand-in for Bukkit's World: blocks kept per chunk (air where nothing was set), tile states and
// container inventories, block metadata and entities. A chunk is loaded while a player of this
// world is within Server.VIEW_CHUNKS of it; every block change is sent to this world's players.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private record Pos(int x, int y, int z) {
    }

    private final Server server;
    private final String name;
    private final Environment environment;
    private final Map<Long, Map<Pos, Material>> chunks = new HashMap<>();
    private final Map<Pos, Inventory> inventories = new HashMap<>();
    private final Map<Pos, Map<String, FixedMetadataValue>> metadata = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    /**
     * Derived from the name, so it never changes; Bukkit reads a stored random id.
     */
    public UUID getUID() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public void addEntity(Entity e) { entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    /**
     * A new object with no equals each call; Bukkit's getChunkAt also loads the chunk.
     */
    public Chunk getChunkAt(int cx, int cz) { return new Chunk(this, cx, cz); }

    public boolean isChunkLoaded(int cx, int cz) {
        for (Player p : server.getOnlinePlayers()) {
            Location l = p.getLocation();
            if (l.getWorld() == this && Math.abs((l.getBlockX() >> 4) - cx) <= Server.VIEW_CHUNKS
                    && Math.abs((l.getBlockZ() >> 4) - cz) <= Server.VIEW_CHUNKS) return true;
        }
        return false;
    }

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xffffffffL); }

    public Material getType(int x, int y, int z) {
        Map<Pos, Material> chunk = chunks.get(chunkKey(x >> 4, z >> 4));
        Material m = chunk == null ? null : chunk.get(new Pos(x, y, z));
        return m == null ? Material.AIR : m;
    }

    public void setType(int x, int y, int z, Material type) {
        Pos pos = new Pos(x, y, z);
        Map<Pos, Material> chunk = chunks.computeIfAbsent(chunkKey(x >> 4, z >> 4), k -> new HashMap<>());
        Material old = type == Material.AIR ? chunk.remove(pos) : chunk.put(pos, type);
        if (old != type) {
            inventories.remove(pos);
            if (type.isContainer()) inventories.put(pos, new Inventory(27, type.name()));
        }
        Location loc = new Location(this, x, y, z);
        // Every player in this world gets the change however far away; Bukkit sends it only to
        // players that have the chunk loaded.
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) p.sendBlockChange(loc, type.createBlockData());
        }
    }

    public BlockState[] tileStates(int cx, int cz) {
        List<BlockState> out = new ArrayList<>();
        chunks.getOrDefault(chunkKey(cx, cz), Map.of()).forEach((p, m) -> {
            if (m.hasTileState()) out.add(getBlockAt(p.x, p.y, p.z).getState());
        });
        return out.toArray(new BlockState[0]);
    }

    public BlockState stateOf(Block b) {
        Inventory inv = inventories.get(new Pos(b.getX(), b.getY(), b.getZ()));
        return inv != null ? new Container(b, inv) : new BlockState(b);
    }

    public Map<String, FixedMetadataValue> metadata(Block b) {
        return metadata.computeIfAbsent(new Pos(b.getX(), b.getY(), b.getZ()), k -> new HashMap<>());
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Entity e = new Entity(type, loc, UUID.randomUUID(), type.name());
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location loc, ItemStack stack) {
        // A fixed half-block offset, where Bukkit adds a random one.
        Location at = loc.clone().add(0.5, 0.5, 0.5);
        Item item = new Item(at, stack.clone());
        entities.add(item);
        server.out("[" + name + "] dropped " + item.getItemStack() + " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
        return item;
    }

    public void strikeLightningEffect(Location loc) {
        server.out("[" + name + "] lightning at " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        for (Player p : server.getOnlinePlayers()) {
            // Heard within 16 blocks whatever the volume; in Bukkit the range grows with volume
            // above 1.
            if (p.getWorld() == this && p.getLocation().distanceSquared(loc) <= 256) p.playSound(loc, sound, volume, pitch);
        }
    }
}
