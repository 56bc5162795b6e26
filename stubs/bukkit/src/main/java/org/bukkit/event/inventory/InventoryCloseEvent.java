// Stand-in for Bukkit's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final Player player;
    private final InventoryView view;

    public InventoryCloseEvent(Player player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    /**
     * Returns Player in this stub, unlike Bukkit's, which returns HumanEntity.
     */
    public Player getPlayer() { return player; }
    public InventoryView getView() { return view; }
}
