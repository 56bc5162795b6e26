/*
 * Keeps per-owner loot pouches of 1350 slots (30 pages of 45) in memory and mirrors them to
 * pouches.yml. When a player kills another while carrying a tagged pouch item, the victim's drops
 * are merged into the killer's pouch instead of falling to the ground. Right-clicking a pouch
 * opens a 54-slot page view, and two maps record the viewer's owner and page so the click and
 * close handlers know which slice is shown. Closing the view copies its 45 item slots back into
 * the array and rewrites the file, and items can only be taken out through the view, never placed
 * in.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class PouchManager implements Listener {

    private final DonutAntiESP plugin;
    /**
     * Marks pouch items in their persistent data; every handler checks for a byte under this key,
     * not the display name or lore.
     */
    private final NamespacedKey isPouchKey;
    
    // Dane sakiewek w pamięci (UUID właściciela -> zawartość sakiewki), zapisywane w pouches.yml
    private final Map<UUID, ItemStack[]> pouchData = new HashMap<>(); 
    private final File pouchFile;
    
    // Kto co otwiera, aby wiedzieć gdzie zapisać zawartość
    private final Map<UUID, UUID> openPouches = new HashMap<>(); // Otwierający -> ID Sakiewki (Właściciela)
    /**
     * Both maps are keyed by the viewer's UUID, filled together in openPouchGUI and cleared
     * together in onClose.
     */
    private final Map<UUID, Integer> openPages = new HashMap<>(); // Otwierający -> Numer strony

    public PouchManager(DonutAntiESP plugin) {
        this.plugin = plugin;
        this.isPouchKey = new NamespacedKey(plugin, "is_pouch");
        this.pouchFile = new File(plugin.getDataFolder(), "pouches.yml");
        loadPouches();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // --- Zapis sakiewek (klucz "UUID.slot"), aby przetrwaly restart ---
    private void loadPouches() {
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(pouchFile);
        // getKeys(true) returns the owner section keys as well as the "owner.slot" leaf keys; an
        // owner key splits into one part and is skipped by the length check. A UUID has hyphens
        // but no dots, so a leaf such as "<uuid>.17" splits into exactly two parts.
        for (String key : saved.getKeys(true)) {
            String[] ownerAndSlot = key.split("\\.");
            if (ownerAndSlot.length != 2) continue;
            // Each owner's array is created at full size the first time one of their slots is
            // read, and the saved slot number is used directly as the array index.
            ItemStack[] contents = pouchData.computeIfAbsent(UUID.fromString(ownerAndSlot[0]), k -> new ItemStack[30 * 45]);
            contents[Integer.parseInt(ownerAndSlot[1])] = saved.getItemStack(key);
        }
    }

    private void savePouches() {
        YamlConfiguration out = new YamlConfiguration();
        pouchData.forEach((owner, contents) -> {
            for (int i = 0; i < contents.length; i++) {
                // Only filled slots are written, so an empty pouch leaves no entry; loadPouches
                // and computeIfAbsent rebuild the full-size array either way. Each call rewrites
                // the whole file from memory.
                if (contents[i] != null) out.set(owner + "." + i, contents[i]);
            }
        });
        try {
            out.save(pouchFile);
        } catch (IOException e) {
            // A failed save is only logged; the in-memory pouches stay as they are and are written
            // again on the next save.
            plugin.getLogger().warning("Nie udalo sie zapisac sakiewek: " + e);
        }
    }

    // --- Tworzenie itemu sakiewki ---
    public ItemStack createPouch() {
        ItemStack item = new ItemStack(Material.BUNDLE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6Sakiewka Dropu");
        List<String> lore = new ArrayList<>();
        lore.add("§7Przechowuje przedmioty z zabitych graczy.");
        lore.add("§7Pojemnosc: §f30 stron");
        lore.add("§eKliknij PRAWYM, aby otworzyc swoja sakiewke");
        meta.setLore(lore);
        // The name and lore are text only; this key is what makes the item count as a pouch.
        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(isPouchKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    // --- Eventy ---
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Jeśli nie ma killera, ignoruj
        if (killer == null) return;

        // Sprawdź czy killer ma sakiewkę w ekwipunku
        // Uproszczenie: sprawdzamy każdy przedmiot w inv
        boolean hasPouch = false;
        // The first tagged item found is enough. Pouch items hold no owner, so any carried pouch
        // sends loot to the killer's own storage.
        for (ItemStack item : killer.getInventory().getContents()) {
            if (item != null && item.hasItemMeta()) {
                PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
                if (data.has(isPouchKey, PersistentDataType.BYTE)) {
                    hasPouch = true;
                    break;
                }
            }
        }

        if (hasPouch) {
            // Automatycznie dodaj do ID killera
            UUID ownerId = killer.getUniqueId();
            ItemStack[] contents = pouchData.computeIfAbsent(ownerId, k -> new ItemStack[30 * 45]); 
            
            // Przenieś dropy
            List<ItemStack> drops = event.getDrops();
            boolean addedAnything = false;
            
            // Próbuj wepchnąć przedmioty
            // Iteracja po kopii + usuwanie z oryginału
            for (ItemStack drop : new ArrayList<>(drops)) {
               // Iterating a copy lets matched drops be removed from the event list so they no
               // longer fall; drops that do not fit stay in the list and drop normally.
               if (addItemToPouch(contents, drop)) {
                   drops.remove(drop);
                   addedAnything = true;
               }
            }

            if (addedAnything) {
                // The file is written only when at least one drop was taken.
                savePouches();
                killer.sendMessage("§aZabrano lupy gracza §e" + victim.getName() + " §ado Sakiewki Dropu!");
            }
        }
    }

    /**
     * Fills existing similar stacks first, then puts what is left into the first empty slot,
     * returning true once the whole item is stored. Partial merges lower the passed stack's amount
     * in place. Example with a max stack of 64: a slot holding 60 and a drop of 10 leaves the slot
     * at 64 and the drop at 6, which the second loop clones into the first null slot. False means
     * no empty slot was left for the remainder.
     */
    private boolean addItemToPouch(ItemStack[] contents, ItemStack item) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) continue;
            // Stack
            if (contents[i].isSimilar(item)) {
                int space = contents[i].getMaxStackSize() - contents[i].getAmount();
                if (space > 0) {
                    if (space >= item.getAmount()) {
                        contents[i].setAmount(contents[i].getAmount() + item.getAmount());
                        return true;
                    } else {
                        contents[i].setAmount(contents[i].getMaxStackSize());
                        item.setAmount(item.getAmount() - space);
                    }
                }
            }
        }
        // Miejsce
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null || contents[i].getType() == Material.AIR) {
                // A clone is stored, so later changes to the drop object do not alter the pouch
                // contents.
                contents[i] = item.clone();
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            ItemStack item = event.getItem();
            if (item != null && item.hasItemMeta()) {
                PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
                if (data.has(isPouchKey, PersistentDataType.BYTE)) {
                    // Cancelling keeps the held item's normal right-click use from running; the
                    // player always opens their own pouch at the first page.
                    event.setCancelled(true); 
                    // Otwórz swoją sakiewkę
                    openPouchGUI(event.getPlayer(), event.getPlayer().getUniqueId(), 0);
                }
            }
        }
    }

    // --- GUI ---
    private void openPouchGUI(Player player, UUID pouchOwnerId, int page) {
        // Tracking is recorded before the view opens, so clicks in this view and its close event
        // can find the owner and page.
        openPouches.put(player.getUniqueId(), pouchOwnerId);
        openPages.put(player.getUniqueId(), page);

        // The title prefix is what the click and close handlers match on; the number shown is page
        // + 1.
        Inventory inv = Bukkit.createInventory(null, 54, "§6Sakiewka Dropu - " + (page + 1));
        
        ItemStack[] contents = pouchData.computeIfAbsent(pouchOwnerId, k -> new ItemStack[30 * 45]);
        
        // Example: page 2 starts at index 90 and shows array slots 90 to 134 in view slots 0 to
        // 44.
        int startIndex = page * 45; // 45 slotów na przedmioty, 9 na nawigację
        for (int i = 0; i < 45; i++) {
            if (startIndex + i < contents.length) {
                inv.setItem(i, contents[startIndex + i]);
            }
        }

        // Navigacja
        ItemStack bg = createBtn(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Slots 45 to 53 form the navigation row; arrows replace the grey panes at 45 and 53 only
        // when a previous or next page exists.
        for (int i = 45; i < 54; i++) inv.setItem(i, bg);
        
        if (page > 0) inv.setItem(45, createBtn(Material.ARROW, "§aPoprzednia Strona"));
        if (page < 29) inv.setItem(53, createBtn(Material.ARROW, "§aNastępna Strona")); // 30 stron (0-29)

        player.openInventory(inv);
    }

    private ItemStack createBtn(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    // --- Kliknięcie i Zamykanie ---

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        if (!openPouches.containsKey(player.getUniqueId())) return;

        UUID pouchOwnerId = openPouches.get(player.getUniqueId());
        int page = openPages.getOrDefault(player.getUniqueId(), 0);
        
        // The title check limits handling to pouch views; a tracked player clicking in some other
        // view is left alone.
        if (event.getView().getTitle().startsWith("§6Sakiewka Dropu")) {
             Inventory clickedInv = event.getClickedInventory();
             if (clickedInv == event.getView().getTopInventory()) {
                 // Kliknięcie w top inventory (Nasze utworzone)
                 if (event.getRawSlot() >= 45 && event.getRawSlot() < 54) {
                     // Every navigation-row click is cancelled, so the panes and arrows cannot be
                     // taken.
                     event.setCancelled(true);
                     // Zmiana strony w następnym ticku (zamknięcie zapisuje bieżącą stronę)
                     if (event.getRawSlot() == 45 && page > 0) {
                         // The switch waits a tick so the view is not replaced while the click
                         // event is still being handled; closing first makes onClose store this
                         // page and clear tracking before openPouchGUI records the new page.
                         Bukkit.getScheduler().runTask(plugin, () -> {
                             player.closeInventory();
                             openPouchGUI(player, pouchOwnerId, page - 1);
                         });
                     } else if (event.getRawSlot() == 53 && page < 29) {
                         Bukkit.getScheduler().runTask(plugin, () -> {
                             player.closeInventory();
                             openPouchGUI(player, pouchOwnerId, page + 1);
                         });
                     }
                 } else {
                     // Do sakiewki nie można wkładać przedmiotów, tylko je wyjmować
                     switch (event.getAction().name()) {
                         case "PLACE_ALL":
                         case "PLACE_ONE":
                         case "PLACE_SOME":
                         case "SWAP_WITH_CURSOR":
                         case "HOTBAR_SWAP":
                         case "HOTBAR_MOVE_AND_READD":
                             // These actions put cursor or hotbar items into a pouch slot, so they
                             // are cancelled; pickups and the other actions pass, which is how
                             // items are taken out.
                             event.setCancelled(true);
                             break;
                         default:
                             break;
                     }
                 }
             } else {
                  // Kliknięcie w bottom inventory (Ekwipunek gracza)
                  // Blokujemy Shift-Click z ekwipunku do sakiewki
                  if (clickedInv != null && event.getAction().name().equals("MOVE_TO_OTHER_INVENTORY")) {
                      // A shift-click from the player's own inventory would move the item into the
                      // pouch view, so it is blocked.
                      event.setCancelled(true);
                  }
             }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        if (!openPouches.containsKey(player.getUniqueId())) return;
        if (!event.getView().getTitle().startsWith("§6Sakiewka Dropu")) return;

        UUID pouchOwnerId = openPouches.get(player.getUniqueId());
        int page = openPages.getOrDefault(player.getUniqueId(), 0);
        
        // The current page is copied back before saving, so items taken out are also gone from the
        // stored array and the file.
        savePage(player, event.getView().getTopInventory(), pouchOwnerId, page);
        savePouches();

        // Tracking is removed last, so later clicks by this player in other inventories are
        // ignored by onInventoryClick.
        openPouches.remove(player.getUniqueId());
        openPages.remove(player.getUniqueId());
    }

    private void savePage(Player player, Inventory inv, UUID pouchOwnerId, int page) {
        ItemStack[] contents = pouchData.computeIfAbsent(pouchOwnerId, k -> new ItemStack[30 * 45]);
        
        int startIndex = page * 45;
        for (int i = 0; i < 45; i++) {
            if (startIndex + i < contents.length) {
                // Empty view slots come back as null and overwrite the stored entry, which is how
                // taken-out items leave the pouch.
                contents[startIndex + i] = inv.getItem(i);
            }
        }
    }
}
