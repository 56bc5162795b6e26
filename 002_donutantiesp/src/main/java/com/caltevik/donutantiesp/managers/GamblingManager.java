/*
 * Runs two in-game gambling games: a slot machine fed with diamonds, and a turn-based roulette
 * party with optional economy stakes. Block place, break and interact events mark, recycle and
 * spin machine blocks through "SlotMachine" and "Spinning" block metadata, and each spin adds to a
 * per-UUID tally that /sprawdzlosy prints. The roulette commands take one shared party through
 * invite, join, stake and start. Players then take shots with /s and /t until one player remains.
 * All roulette state sits in instance fields, so only one game exists at a time, and shots are
 * ignored until "start" sets it active.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One instance serves as both the event listener and the executor for all five commands it binds
 * in the constructor.
 */
public class GamblingManager implements Listener, CommandExecutor {

    private final DonutAntiESP plugin;

    // --- RULETKA STAN ---
    private final Map<Player, Integer> rouletteLives = new HashMap<>();
    /**
     * Party order is turn order. Index 0 is the leader, the only one who may change the stake once
     * the party exists.
     */
    private final List<Player> rouletteParty = new ArrayList<>();
    /**
     * Maps an invitee to the inviter's name. Only the key's presence is checked, and a newer
     * invite overwrites an older one.
     */
    private final Map<Player, String> rouletteInvites = new HashMap<>();
    /**
     * The amount each player pays. The payout is this value times the party size at start.
     */
    private double rouletteStake = 0;
    private boolean rouletteActive = false;
    
    private int rouletteRound = 1;
    
    /**
     * Position in rouletteParty of the player whose turn it is, kept in range by nextTurn and
     * eliminatePlayer.
     */
    private int rouletteTurnIndex = 0;
    /**
     * Captured at start so the prize still counts the stakes of players eliminated later.
     */
    private int rouletteStartSize = 0;
    /**
     * Each entry is 1 for a live round or 0 for a blank, read in order from rouletteBulletIndex.
     */
    private List<Integer> rouletteChamber = new ArrayList<>();
    /**
     * Next chamber position. When it reaches the chamber size, the next shot triggers a reload.
     */
    private int rouletteBulletIndex = 0;
    /**
     * A player found here when their turn comes is removed from the set and skipped once.
     */
    private final Set<Player> handcuffed = new HashSet<>();

    // --- MASZYNA ---
    private final Set<Location> slotMachines = new HashSet<>();

    // --- STATYSTYKI SPINOW ---
    // Mapa przechowująca UUID gracza i liczbę jego spinów
    private final Map<UUID, Integer> spinStats = new HashMap<>();

    /**
     * Each command must be declared in the plugin's descriptor, since Bukkit's getCommand returns
     * null for undeclared names.
     */
    public GamblingManager(DonutAntiESP plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
        
        plugin.getCommand("dajschodgan").setExecutor(this);
        plugin.getCommand("s").setExecutor(this);
        plugin.getCommand("t").setExecutor(this);
        plugin.getCommand("ruletka").setExecutor(this);
        
        plugin.getCommand("sprawdzlosy").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get true, so Bukkit shows no usage text for them.
        if (!(sender instanceof Player p)) return true;
        plugin.getDebugLogger().log("CMD", p.getName() + " executed " + command.getName());

        // KOMENDA: /sprawdzlosy
        if (command.getName().equalsIgnoreCase("sprawdzlosy")) {
            if (!p.hasPermission("szafka.admin")) {
                p.sendMessage("§cBrak uprawnień.");
                return true;
            }

            p.sendMessage("§6§l========= STATYSTYKI MASZYNY =========");
            
            if (spinStats.isEmpty()) {
                p.sendMessage("§7Brak danych - nikt jeszcze nie spinowal!");
            } else {
                // Numbers the lines in HashMap iteration order, which follows neither spin counts
                // nor names.
                int count = 0;
                // Przechodzimy przez mapę z statystykami
                for (Map.Entry<UUID, Integer> entry : spinStats.entrySet()) {
                    count++;
                    UUID uuid = entry.getKey();
                    int amount = entry.getValue();
                    // A UUID never seen by the server can have a null name, hence the "Unknown"
                    // fallback.
                    OfflinePlayer off = Bukkit.getOfflinePlayer(uuid);
                    p.sendMessage("§e" + count + " §7-> §b" + (off.getName() != null ? off.getName() : "Unknown") + ": " + amount + " spinow");
                }
                p.sendMessage("§6§l======================================");
                p.sendMessage("§7Lacznie graczy: §b" + spinStats.size());
            }
            return true;
        }

        if (command.getName().equalsIgnoreCase("dajschodgan")) {
            // Players without permission get no message.
            if (!p.hasPermission("ruletka.admin")) return true;
            giveGun(p);
            return true;
        }

        if (command.getName().equalsIgnoreCase("s")) {
            // /s and /t ignore their arguments; handleShoot decides whether the shot counts.
            handleShoot(p, "self", null);
            return true;
        }
        if (command.getName().equalsIgnoreCase("t")) {
            handleShoot(p, "target", null);
            return true;
        }
        if (command.getName().equalsIgnoreCase("ruletka")) {
            handleRouletteCommand(p, args);
            return true;
        }
        return true;
    }

    private void giveGun(Player p) {
        // The gun is a plain END_ROD, and leaving or ending a game strips every END_ROD from the
        // inventory, not just this one.
        ItemStack gun = new ItemStack(Material.END_ROD);
        ItemMeta meta = gun.getItemMeta();
        meta.setDisplayName("§c§lPistolet Ruletki");
        meta.setLore(Arrays.asList("§7Bron do Rosyjskiej Ruletki", "§eSkroty: /s (w siebie) | /t (w przeciwnika)"));
        gun.setItemMeta(meta);
        p.getInventory().addItem(gun);
    }

    // ==========================================
    // MASZYNA LOSUJACA
    // ==========================================

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        ItemStack item = e.getItemInHand();
        // The machine is recognised only by this exact display name, whatever the item type.
        if (item.hasItemMeta() && item.getItemMeta().getDisplayName().equals("§6§lMaszyna Losujaca")) {
            e.getPlayer().sendMessage("§aPółka aktywna! Maszyna czeka na diamenty.");
            // Bukkit block metadata lives only in memory, so placed machines lose their marker on
            // a server restart.
            e.getBlock().setMetadata("SlotMachine", new FixedMetadataValue(plugin, true));
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (e.getBlock().hasMetadata("SlotMachine")) {
            // Cancelling the vanilla break and setting AIR stops the normal drop, so only the
            // renamed barrel below is dropped.
            e.setCancelled(true);
            e.getBlock().removeMetadata("SlotMachine", plugin);
            e.getBlock().setType(Material.AIR);
            
            ItemStack machine = new ItemStack(Material.BARREL);
            ItemMeta meta = machine.getItemMeta();
            meta.setDisplayName("§6§lMaszyna Losujaca");
            machine.setItemMeta(meta);
            e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), machine);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (e.getClickedBlock() == null) return;
        
        // Matches any block whose material name contains BUTTON, so every button variety works.
        if (e.getClickedBlock().getType().toString().contains("BUTTON")) {
            Block button = e.getClickedBlock();
            Block machineBlock = null;

            // Scans a 5x5x5 cube around the button. The break only leaves the innermost loop, so
            // the scan goes on and the last match in x, y, z order is kept.
            for (int x = -2; x <= 2; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -2; z <= 2; z++) {
                        Block b = button.getRelative(x, y, z);
                        if (b.hasMetadata("SlotMachine")) {
                            machineBlock = b;
                            break;
                        }
                    }
                }
            }

            // Interact fires once per hand, so requiring the main hand stops one press from
            // spinning twice.
            if (machineBlock != null && e.getHand() == EquipmentSlot.HAND) {
                Player p = e.getPlayer();
                
                // "Spinning" stays set from spinMachine until the cleanup task in finishSpin,
                // which blocks overlapping spins.
                if (machineBlock.hasMetadata("Spinning")) {
                    p.sendMessage("§cMaszyna pracuje!");
                    return;
                }

                ItemStack hand = p.getInventory().getItemInMainHand();
                if (hand.getType() != Material.DIAMOND) {
                    p.sendMessage("§cMusisz trzymać Diament!");
                    return;
                }

                // The diamond is taken before spinMachine runs. An amount of 0 empties the slot.
                hand.setAmount(hand.getAmount() - 1);
                p.sendMessage("§b§l-1 Diament");

                spinMachine(p, machineBlock);
            }
        }
    }

    private void spinMachine(Player p, Block block) {
        plugin.getDebugLogger().log("GAMBLING", "Player " + p.getName() + " spinning at " + block.getLocation());
        // Only container blocks get past here; for anything else no "Spinning" mark is set.
        if (!(block.getState() instanceof Container container)) return;
        
        Inventory inv = container.getInventory();
        
        // Marked before the animation starts so button presses during the 15 frames are refused.
        block.setMetadata("Spinning", new FixedMetadataValue(plugin, true));
        
        // --- ZAPISYWANIE STATYSTYK ---
        // Zwiększamy licznik w mapie dla tego gracza (usage counter)
        spinStats.put(p.getUniqueId(), spinStats.getOrDefault(p.getUniqueId(), 0) + 1);

        // Used only for the animation frames; the prize is chosen separately in finishSpin.
        Material[] pool = {Material.GOLD_INGOT, Material.IRON_INGOT, Material.COAL, Material.STICK, Material.STONE, Material.APPLE};

        // Runs every 2 ticks starting at once. Runs at ticks 0 to 28 draw 15 frames, and the run
        // at tick 30 stops the timer and settles the result.
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                if (ticks < 15) {
                    inv.setItem(0, new ItemStack(pool[new Random().nextInt(pool.length)]));
                    inv.setItem(1, new ItemStack(pool[new Random().nextInt(pool.length)]));
                    inv.setItem(2, new ItemStack(pool[new Random().nextInt(pool.length)]));
                    p.playSound(block.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
                    ticks++;
                } else {
                    cancel();
                    finishSpin(p, block, inv);
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Chained odds: jackpot 1/30. Otherwise 1/15 for the diamond block, about 6.4% overall.
     * Otherwise 1/7 for two diamonds, about 12.9% overall. The remaining about 77.3% is a miss.
     */
    private void finishSpin(Player p, Block block, Inventory inv) {
        Random r = new Random();
        
        int roll = r.nextInt(30) + 1;
        plugin.getDebugLogger().log("GAMBLING", "Spin result for " + p.getName() + ": " + roll);
        if (roll == 1) {
            setItemAll(inv, Material.DIAMOND);
            p.sendTitle("§5§lJACKPOT", "§dBlok Netheritu!", 10, 70, 20);
            // Rewards drop one block above the machine, not into the container.
            block.getWorld().dropItemNaturally(block.getLocation().add(0, 1, 0), new ItemStack(Material.NETHERITE_BLOCK));
            
            // Effect-only lightning, so it causes no damage or fire.
            block.getWorld().strikeLightningEffect(block.getLocation());
            Bukkit.broadcastMessage("§5§l[MASZYNA] §d" + p.getName() + " trafił JACKPOT!");
        } 
        else {
            int roll2 = r.nextInt(15) + 1;
            if (roll2 == 1) {
                setItemAll(inv, Material.EMERALD);
                p.sendTitle("§b§lJACKPOT EPICKI", "§3Blok Diamentu!", 10, 70, 20);
                block.getWorld().dropItemNaturally(block.getLocation().add(0, 1, 0), new ItemStack(Material.DIAMOND_BLOCK));
            } else {
                int roll3 = r.nextInt(7) + 1;
                if (roll3 == 1) {
                    setItemAll(inv, Material.GOLD_INGOT);
                    p.sendTitle("§6§lWYGRANA", "§e2 Diamenty", 10, 70, 20);
                    block.getWorld().dropItemNaturally(block.getLocation().add(0, 1, 0), new ItemStack(Material.DIAMOND, 2));
                } else {
                    // On a miss, the last animation frame stays in slots 0 to 2 until the cleanup
                    // below.
                    p.sendTitle(" ", "§7Pudło!", 10, 40, 20);
                }
            }
        }

        // After 60 ticks (3 seconds), this empties the whole container and lifts "Spinning", which
        // makes the machine usable again.
        new BukkitRunnable() {
            @Override
            public void run() {
                inv.clear();
                block.removeMetadata("Spinning", plugin);
            }
        }.runTaskLater(plugin, 60L);
    }

    private void setItemAll(Inventory inv, Material m) {
        // Slots 0 to 2 are the same three the animation fills.
        inv.setItem(0, new ItemStack(m));
        inv.setItem(1, new ItemStack(m));
        inv.setItem(2, new ItemStack(m));
    }

    // ==========================================
    // RULETKA
    // ==========================================

    private void handleRouletteCommand(Player p, String[] args) {
        // A bare /ruletka is silently ignored.
        if (args.length == 0) return;
        String sub = args[0].toLowerCase();
        // May be null. The stake checks and payments below are then skipped entirely.
        Economy eco = plugin.getEconomyManager().getEconomy();

        switch (sub) {
            case "party":
                if (args.length < 2) { p.sendMessage("§cUżycie: /ruletka party <nick>"); return; }
                Player target = Bukkit.getPlayer(args[1]);
                // An offline or unknown nick is ignored without a message.
                if (target == null) return;
                if (rouletteActive) { p.sendMessage("§cGra trwa."); return; }
                // The first inviter into an empty party becomes its leader. Later invites only
                // record who invited whom.
                if (rouletteParty.isEmpty()) {
                    rouletteParty.add(p);
                    p.sendMessage("§aUtworzyłeś party.");
                }
                rouletteInvites.put(target, p.getName());
                target.sendMessage("§e" + p.getName() + " §7zaprasza do ruletki! Wpisz §a/ruletka dolacz");
                p.sendMessage("§aWysłano zaproszenie.");
                break;

            case "dolacz":
                if (!rouletteInvites.containsKey(p)) { p.sendMessage("§cBrak zaproszenia."); return; }
                if (rouletteActive) { p.sendMessage("§cGra trwa."); return; }
                // The party is capped at 4 players.
                if (rouletteParty.size() >= 4) { p.sendMessage("§cPełne party."); return; }
                
                // The balance is only checked here; money is taken at "start".
                if (rouletteStake > 0 && eco != null) {
                    if (eco.getBalance(p) < rouletteStake) { p.sendMessage("§cBrak kasy na stawkę " + rouletteStake); return; }
                }

                rouletteParty.add(p);
                rouletteInvites.remove(p);
                for (Player m : rouletteParty) m.sendMessage("§e" + p.getName() + " §7dołączył.");
                break;

            case "stawka":
                if (rouletteActive) return;
                // While the party is empty, anyone may set the stake.
                if (!rouletteParty.isEmpty() && !rouletteParty.get(0).equals(p)) { p.sendMessage("§cTylko lider."); return; }
                try {
                    // A missing args[1] or non-numeric text lands in the catch and prints the
                    // usage line.
                    rouletteStake = Double.parseDouble(args[1]);
                    for (Player m : rouletteParty) m.sendMessage("§7Stawka ustawiona na: §6" + rouletteStake);
                } catch (Exception e) {
                    p.sendMessage("§cUżycie: /ruletka stawka <kwota>");
                }
                break;

            case "start":
                if (rouletteParty.size() < 2) { p.sendMessage("§cMinimum 2 graczy."); return; }
                if (rouletteActive) return;

                // All balances are checked before anyone is charged, so one short player stops the
                // start with nobody paying.
                if (rouletteStake > 0 && eco != null) {
                    for (Player p2 : rouletteParty) {
                        if (eco.getBalance(p2) < rouletteStake) {
                            p.sendMessage("§c" + p2.getName() + " nie ma kasy. Start anulowany.");
                            return;
                        }
                    }
                    for (Player p2 : rouletteParty) {
                        eco.withdrawPlayer(p2, rouletteStake);
                        p2.sendMessage("§c-" + rouletteStake + "$");
                    }
                }
                startRouletteGame();
                break;

            case "stop":
                if (p.hasPermission("ruletka.admin")) endRouletteGame("§cAdmin przerwał grę.");
                break;
        }
    }

    private void startRouletteGame() {
        // Every player starts with 3 lives and a gun, and the leader at index 0 moves first.
        rouletteActive = true;
        rouletteRound = 1;
        rouletteLives.clear();
        handcuffed.clear();
        
        for (Player p : rouletteParty) {
            rouletteLives.put(p, 3);
            giveGun(p);
            p.sendMessage("§cSTART GRY!");
        }

        rouletteTurnIndex = 0;
        rouletteStartSize = rouletteParty.size();
        reloadGun();
        notifyTurn();
    }

    private void reloadGun() {
        Random r = new Random();
        // Gives 4 or 5 rounds, each independently live or blank with even odds, so a load can be
        // all blanks or all live.
        int bullets = r.nextInt(2) + 4; 
        rouletteChamber.clear();
        for (int i = 0; i < bullets; i++) rouletteChamber.add(r.nextInt(2));
        rouletteBulletIndex = 0;
        
        for (Player p : rouletteParty) p.sendMessage("§6[RULETKA] Przeładowano! " + bullets + " naboi.");
    }

    private void notifyTurn() {
        // Returns at once after a win, since winGame empties the party before nextTurn calls here.
        if (rouletteParty.isEmpty()) return;
        Player current = rouletteParty.get(rouletteTurnIndex);
        
        // A skipped player calls nextTurn, which calls back here, so skips chain until an uncuffed
        // player is found.
        if (handcuffed.contains(current)) {
            handcuffed.remove(current);
            Bukkit.broadcastMessage("§7Gracz " + current.getName() + " pomija turę (kajdanki).");
            nextTurn();
            return;
        }

        Bukkit.broadcastMessage("§eTura: " + current.getName());
        current.sendMessage("§aTWÓJ RUCH! /s (siebie) lub /t (przeciwnik)");
    }

    private void nextTurn() {
        rouletteTurnIndex++;
        // Wraps to 0 after the last player. With [A,B,C] at index 2, the turn goes to A.
        if (rouletteTurnIndex >= rouletteParty.size()) {
            rouletteTurnIndex = 0;
        }
        notifyTurn();
    }

    private void handleShoot(Player p, String targetType, String targetName) {
        if (!rouletteActive) return;
        
        // Only the player at rouletteTurnIndex may shoot. Others are told it is not their turn.
        if (!rouletteParty.get(rouletteTurnIndex).equals(p)) {
            p.sendMessage("§cTo nie twoja tura!");
            return;
        }

        // Reloads lazily. With 5 rounds, the sixth shot finds the index at 5 and reloads first.
        if (rouletteBulletIndex >= rouletteChamber.size()) reloadGun();

        int bullet = rouletteChamber.get(rouletteBulletIndex);
        rouletteBulletIndex++;

        // A blank fired at oneself keeps the turn, because no nextTurn call is made on that path.
        if (targetType.equals("self")) {
            if (bullet == 1) {
                loseLife(p);
                p.getWorld().playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                Bukkit.broadcastMessage("§c" + p.getName() + " strzelił w SIEBIE -> TRAFIONY!");
                
                // eliminatePlayer leaves the turn index on the same slot, so the player who moved
                // into it goes next. After a win, rouletteActive is false and nobody is notified.
                if (rouletteLives.getOrDefault(p, 0) <= 0) {
                    eliminatePlayer(p);
                    // the next player has moved up to this turn
                    if (rouletteActive) notifyTurn();
                } else {
                    nextTurn();
                }
            } else {
                p.getWorld().playSound(p.getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1f, 1f);
                Bukkit.broadcastMessage("§a" + p.getName() + " strzelił w SIEBIE -> PUSTY! Gra dalej.");
                p.sendMessage("§eTwoja tura ponownie!");
            }
        } else {
            // The target is the next player in party order, wrapping from last to first. With two
            // players it is always the opponent.
            Player target = getNextPlayer(p);
            if (bullet == 1) {
                loseLife(target);
                p.getWorld().playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                Bukkit.broadcastMessage("§c" + p.getName() + " strzelił w " + target.getName() + " -> TRAFIONY!");
                
                if (rouletteLives.getOrDefault(target, 0) <= 0) {
                    eliminatePlayer(target);
                }
            } else {
                p.getWorld().playSound(p.getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1f, 1f);
                Bukkit.broadcastMessage("§7" + p.getName() + " strzelił w " + target.getName() + " -> PUSTY.");
            }
            // Runs after any outcome of a shot at the next player, including eliminations.
            nextTurn();
        }
    }

    private Player getNextPlayer(Player current) {
        // Each turn passes through handleShoot's check, so the shooter is always present and
        // indexOf is never -1 here.
        int idx = rouletteParty.indexOf(current);
        int next = idx + 1;
        if (next >= rouletteParty.size()) next = 0;
        return rouletteParty.get(next);
    }

    private void loseLife(Player p) {
        // Falls back to 3 lives if the player has no entry, then stores the decremented value.
        int lives = rouletteLives.getOrDefault(p, 3) - 1;
        rouletteLives.put(p, lives);
    }

    private void eliminatePlayer(Player p) {
        Bukkit.broadcastMessage("§cGracz " + p.getName() + " ODPADA!");
        // a player before the current turn moves everyone after them down one place
        if (rouletteParty.indexOf(p) < rouletteTurnIndex) rouletteTurnIndex--;
        rouletteParty.remove(p);
        rouletteLives.remove(p);
        // Removes every END_ROD stack from the eliminated player.
        p.getInventory().remove(Material.END_ROD);
        
        // Covers removing the last player while they held the turn. In [A,B,C] at index 2, C dies,
        // the size becomes 2, and the turn goes to A.
        if (rouletteTurnIndex >= rouletteParty.size()) rouletteTurnIndex = 0;

        if (rouletteParty.size() == 1) {
            winGame(rouletteParty.get(0));
        }
    }

    private void winGame(Player winner) {
        rouletteActive = false;
        // Example: a stake of 100 with 3 starting players pays 300, deposited only when an economy
        // exists and the stake is positive.
        double prize = rouletteStake * rouletteStartSize;
        Economy eco = plugin.getEconomyManager().getEconomy();
        
        if (eco != null && rouletteStake > 0) {
            eco.depositPlayer(winner, prize);
            winner.sendMessage("§aWygrałeś " + prize + "$!");
        }

        Bukkit.broadcastMessage("§6§lWYGRAŁ GRACZ: " + winner.getName());
        // Clearing the party makes later notifyTurn calls return at once and lets a new party
        // form.
        rouletteParty.clear();
        winner.getInventory().remove(Material.END_ROD);
    }

    private void endRouletteGame(String reason) {
        rouletteActive = false;
        Bukkit.broadcastMessage(reason);
        for (Player p : rouletteParty) p.getInventory().remove(Material.END_ROD);
        rouletteParty.clear();
    }
}
