// Stand-in for Bukkit's Player: a connected player of the stand-in server. It keeps what its
// client was sent: block changes (every one passes ProtocolLib's stand-in) and hidden entities;
// chat, titles and sounds are printed by the server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Location, Material> clientBlocks = new HashMap<>();
    private final Map<UUID, Set<String>> hiddenBy = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    private InventoryView view;
    private ItemStack cursor;
    private Player killer;

    public Player(Server server, String name, boolean op, Location at) {
        super(EntityType.PLAYER, at, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        this.server = server;
        this.op = op;
    }

    @Override
    public void sendMessage(String message) { server.out("[" + getName() + "] " + message); }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = server.permission(getName(), node);
        return set != null ? set : op;
    }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public PlayerInventory getInventory() { return inventory; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.out("[" + getName() + " title] " + title + " | " + subtitle);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.out("[" + getName() + " sound] " + sound);
    }

    @Override
    public boolean teleport(Location to) {
        // Handlers can only cancel here; in Bukkit they can also change the destination.
        PlayerTeleportEvent event = new PlayerTeleportEvent(this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        resetClient();
        return super.teleport(to);
    }

    /**
     * Stand-in only: a walk to another place, with no teleport event. The client gets each chunk
     * that comes into its view anew, without the block changes it was sent there before.
     */
    public void move(Location to) {
        Location from = getLocation();
        super.teleport(to);
        int r = Server.VIEW_CHUNKS, cx = to.getBlockX() >> 4, cz = to.getBlockZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                if (from.getWorld() == to.getWorld() && Math.abs((from.getBlockX() >> 4) - x) <= r && Math.abs((from.getBlockZ() >> 4) - z) <= r) continue;
                int chunkX = x, chunkZ = z;
                clientBlocks.keySet().removeIf(l -> l.getWorld() == to.getWorld() && l.getBlockX() >> 4 == chunkX && l.getBlockZ() >> 4 == chunkZ);
                server.getProtocolManager().sendChunk(this, x, z);
            }
        }
    }

    /** The client loads its chunks anew (join, teleport, respawn): earlier block changes are gone. */
    public void resetClient() { clientBlocks.clear(); }

    public void sendBlockChange(Location at, BlockData data) {
        Location key = at.getBlock().getLocation();
        Material sent = server.getProtocolManager().sendBlockChange(this, key, data.getMaterial());
        if (sent == null) return;
        if (sent == key.getBlock().getType()) clientBlocks.remove(key);
        else clientBlocks.put(key, sent);
    }

    /** Stand-in only: the block this player's client shows at a position. */
    public Material clientBlock(Location at) {
        Location key = at.getBlock().getLocation();
        return clientBlocks.getOrDefault(key, key.getBlock().getType());
    }

    public boolean canSee(Entity e) { return !hiddenBy.containsKey(e.getUniqueId()); }
    public void hideEntity(JavaPlugin plugin, Entity e) { hiddenBy.computeIfAbsent(e.getUniqueId(), k -> new HashSet<>()).add(plugin.getName()); }
    public void hidePlayer(JavaPlugin plugin, Player p) { hideEntity(plugin, p); }
    public void showPlayer(JavaPlugin plugin, Player p) { showEntity(plugin, p); }

    public void showEntity(JavaPlugin plugin, Entity e) {
        Set<String> by = hiddenBy.get(e.getUniqueId());
        if (by != null && by.remove(plugin.getName()) && by.isEmpty()) hiddenBy.remove(e.getUniqueId());
    }

    /** Stand-in only: the entities this player's client is shown (same world, within 64 blocks across, at any height). */
    public List<Entity> visibleEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getNearbyEntities(64, 384, 64)) if (canSee(e)) out.add(e);
        return out;
    }

    /** True when no occluding block lies between this player's eyes and the entity's middle. */
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != getWorld()) return false;
        Location from = getLocation().add(0, 1.62, 0);
        Location to = other.getLocation().add(0, 1, 0);
        int steps = (int) Math.ceil(Math.sqrt(from.distanceSquared(to)) * 10);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            Location at = new Location(getWorld(), from.getX() + (to.getX() - from.getX()) * t,
                    from.getY() + (to.getY() - from.getY()) * t, from.getZ() + (to.getZ() - from.getZ()) * t);
            if (at.getBlock().getType().isOccluding()) return false;
        }
        return true;
    }

    public InventoryView getOpenInventory() { return view; }

    /**
     * No InventoryOpenEvent is fired, so opening cannot be cancelled, unlike Bukkit.
     */
    public InventoryView openInventory(Inventory top) {
        if (view != null) closeInventory();
        view = new InventoryView(top, inventory);
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, view));
        view = null;
        // Whatever on the cursor does not fit is lost here, whereas the game drops it at the
        // player.
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }
}
