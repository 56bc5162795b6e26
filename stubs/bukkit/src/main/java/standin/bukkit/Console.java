// The stand-in Bukkit server's console: starts the server with the plugins named on the command
// line (ProtocolLib and Vault for the stand-ins, else a plugin jar) and carries out one action a
// line from stdin; the README lists them.
package standin.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    private final Server server;

    public Console(Server server) { this.server = server; }

    public Server server() { return server; }

    public static void main(String[] args) throws Exception {
        Console console = start(new File("."), List.of(args));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) console.run(line);
        console.server.stop();
    }

    /** A server in root with the plugins named, then the plugins whose plugin.yml the loaders hold. */
    public static Console start(File root, List<String> plugins, ClassLoader... loaders) throws Exception {
        Server server = new Server(root);
        ClassLoader own = Console.class.getClassLoader();
        ClassLoader seen = own;
        for (String p : plugins) {
            if (p.equals("ProtocolLib")) {
                server.add(new JavaPlugin(), new PluginDescriptionFile(Map.of("name", p, "version", "stand-in")), own);
            } else if (p.equals("Vault")) {
                server.add(new MemoryEconomy(), new PluginDescriptionFile(Map.of("name", p, "version", "stand-in",
                        "commands", Map.of("money", Map.of(), "balance", Map.of()))), own);
            } else {
                // A jar sees the classes of the jars named before it, but reads its own resources first.
                URLClassLoader jar = new URLClassLoader(new URL[] {new File(p).toURI().toURL()}, seen) {
                    @Override
                    public URL getResource(String name) {
                        URL inJar = findResource(name);
                        return inJar != null ? inJar : super.getResource(name);
                    }
                };
                server.load(jar);
                seen = jar;
            }
        }
        for (ClassLoader l : loaders) server.load(l);
        server.enablePlugins();
        return new Console(server);
    }

    /** Carries out the actions and returns what they printed. */
    public List<String> run(String... lines) {
        int from = server.getOutput().size();
        for (String line : lines) {
            try {
                act(line.stripLeading());
            } catch (Exception e) {
                server.out("[error] " + line + ": " + e);
            }
        }
        return new ArrayList<>(server.getOutput().subList(from, server.getOutput().size()));
    }

    private void act(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "", "#" -> { }
            case "console" -> server.dispatchCommand(server.getConsoleSender(), after(line, 1));
            case "join" -> server.join(a[1], a.length > 2 && a[2].equals("op"));
            case "quit" -> server.quit(player(a[1]));
            case "cmd" -> {
                PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(player(a[1]), "/" + after(line, 2).replaceFirst("^/", ""));
                if (!call(e).isCancelled()) server.dispatchCommand(e.getPlayer(), e.getMessage().substring(1));
            }
            case "tab" -> {
                CommandSender s = a[1].equals("console") ? server.getConsoleSender() : player(a[1]);
                server.out("[tab] " + String.join(", ", server.tabComplete(s, after(line, 2))));
            }
            case "perm" -> server.setPermission(a[1], a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
            case "gamemode" -> player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
            case "move" -> player(a[1]).move(location(a, 2, a.length > 5 ? world(a[5]) : player(a[1]).getWorld()));
            case "tp" -> player(a[1]).teleport(location(a, 2, a.length > 5 ? world(a[5]) : player(a[1]).getWorld()));
            case "setblock" -> block(a, 2, world(a[1])).setType(Material.valueOf(a[5]));
            case "fill" -> {
                World w = world(a[1]);
                int[] c = new int[6];
                for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(a[2 + i]);
                for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
                    for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                        for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) w.setType(x, y, z, Material.valueOf(a[8]));
            }
            case "spawn" -> {
                World w = world(a[1]);
                Location at = location(a, 3, w);
                Entity e = a[2].equals("ITEM") ? new Item(at, new ItemStack(Material.valueOf(a[6]))) : w.spawnEntity(at, EntityType.valueOf(a[2]));
                if (e instanceof Item) w.addEntity(e);
                server.out("[server] spawned " + e);
            }
            case "give" -> {
                ItemStack s = new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                if (a.length > 4) {
                    ItemMeta meta = s.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', after(line, 4)));
                    s.setItemMeta(meta);
                }
                give(player(a[1]), s);
            }
            case "pouch" -> {
                JavaPlugin plugin = server.getPluginManager().getPlugin("DonutAntiESP");
                Object pouches = plugin.getClass().getMethod("getPouchManager").invoke(plugin);
                give(player(a[1]), (ItemStack) pouches.getClass().getMethod("createPouch").invoke(pouches));
            }
            case "place" -> place(player(a[1]), block(a, 2, player(a[1]).getWorld()));
            case "break" -> breakBlock(player(a[1]), block(a, 2, player(a[1]).getWorld()));
            case "click" -> interact(player(a[1]), block(a, 2, player(a[1]).getWorld()));
            case "use" -> interact(player(a[1]), null);
            case "death" -> death(player(a[1]), a.length > 2 ? player(a[2]) : null);
            case "respawn" -> {
                Player p = player(a[1]);
                p.resetClient();
                p.move(server.getWorld("world").getSpawnLocation());
                call(new PlayerRespawnEvent(p));
            }
            case "slot" -> click(player(a[1]), Integer.parseInt(a[2]), InventoryAction.valueOf(a[3]));
            case "close" -> player(a[1]).closeInventory();
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) server.getScheduler().tick();
            }
            case "sees" -> {
                Block b = block(a, 2, player(a[1]).getWorld());
                server.out("[" + a[1] + " sees] " + b.getX() + " " + b.getY() + " " + b.getZ() + " " + player(a[1]).clientBlock(b.getLocation()));
            }
            case "entities" -> {
                List<Entity> seen = player(a[1]).visibleEntities();
                server.out("[" + a[1] + " sees] " + (seen.isEmpty() ? "no entities" : seen.toString()));
            }
            case "inv" -> server.out("[" + a[1] + " inventory] " + player(a[1]).getInventory().describe());
            case "view" -> {
                InventoryView v = player(a[1]).getOpenInventory();
                server.out("[" + a[1] + " view] " + (v == null ? "none" : v.getTitle() + ": " + v.getTopInventory().describe()));
            }
            default -> server.out("[error] unknown action: " + a[0]);
        }
    }

    private static String after(String line, int tokens) {
        String[] parts = line.split("\\s+", tokens + 1);
        return parts.length > tokens ? parts[tokens] : "";
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static Location location(String[] a, int i, World w) {
        return new Location(w, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private static Block block(String[] a, int i, World w) {
        return w.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static void give(Player p, ItemStack s) {
        ItemStack held = p.getInventory().getItem(0);
        p.getInventory().setItemInMainHand(s);
        if (held != null) p.getInventory().addItem(held);
    }

    private void place(Player p, Block b) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (!hand.getType().isBlock() || hand.getType() == Material.AIR) throw new IllegalArgumentException("no block in hand");
        b.setType(hand.getType());
        // A refused placement leaves air whatever stood there before, while the game server puts
        // back the block that was replaced.
        if (call(new BlockPlaceEvent(b, p, hand)).isCancelled()) b.setType(Material.AIR);
        else if (p.getGameMode() != GameMode.CREATIVE) hand.setAmount(hand.getAmount() - 1);
    }

    private void breakBlock(Player p, Block b) {
        if (call(new BlockBreakEvent(b, p)).isCancelled()) return;
        Material m = b.getType();
        b.setType(Material.AIR);
        // One item of the block's own material drops; in the game the drops come from the block's
        // loot table, so stone, for one, yields cobblestone.
        if (m != Material.AIR && p.getGameMode() != GameMode.CREATIVE) b.getWorld().dropItemNaturally(b.getLocation(), new ItemStack(m));
    }

    private void interact(Player p, Block clicked) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, clicked == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                p.getInventory().getItem(0), clicked, EquipmentSlot.HAND);
        if (!call(e).isCancelled() && clicked != null && clicked.getState() instanceof Container c) p.openInventory(c.getInventory());
    }

    private void death(Player victim, Player killer) {
        victim.setKiller(killer);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : victim.getInventory().getContents()) if (s != null) drops.add(s);
        victim.getInventory().clear();
        server.out("[server] " + victim.getName() + " died" + (killer != null ? ", killed by " + killer.getName() : ""));
        call(new PlayerDeathEvent(victim, drops));
        for (ItemStack s : drops) victim.getWorld().dropItemNaturally(victim.getLocation(), s);
    }

    /** Pick-up, place and swap exchange the slot and the cursor; a shift-click moves to the other side. */
    private void click(Player p, int raw, InventoryAction action) {
        InventoryView v = p.getOpenInventory();
        if (v == null) throw new IllegalStateException("no open view");
        InventoryClickEvent e = call(new InventoryClickEvent(p, v, raw, action));
        if (e.isCancelled()) {
            server.out("[" + p.getName() + " view] click refused");
            return;
        }
        Inventory inv = e.getClickedInventory();
        Inventory other = inv == v.getTopInventory() ? v.getBottomInventory() : v.getTopInventory();
        int slot = inv == v.getTopInventory() ? raw : raw - v.getTopInventory().getSize();
        ItemStack item = inv.getItem(slot);
        switch (action) {
            // Stacks of the same item are never merged here, so placing onto a partly filled stack
            // of that item trades the two instead of topping it up as the game does.
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                inv.setItem(slot, p.getItemOnCursor());
                p.setItemOnCursor(item);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                inv.setItem(slot, null);
                if (item != null) other.addItem(item).values().forEach(left -> inv.setItem(slot, left));
            }
            default -> { }
        }
    }
}
