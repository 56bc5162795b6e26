// Stand-in for Bukkit's InventoryClickEvent: raw slots below the top inventory's size are in it,
// the rest are the player's own slots in order.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryCloseEvent implements Cancellable {
    private final int rawSlot;
    private final InventoryAction action;

    public InventoryClickEvent(Player player, InventoryView view, int rawSlot, InventoryAction action) {
        super(player, view);
        this.rawSlot = rawSlot;
        this.action = action;
    }

    public Player getWhoClicked() { return getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public InventoryAction getAction() { return action; }

    public Inventory getClickedInventory() {
        Inventory top = getView().getTopInventory();
        return rawSlot < top.getSize() ? top : getView().getBottomInventory();
    }
}
