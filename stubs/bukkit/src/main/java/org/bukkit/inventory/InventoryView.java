// Stand-in for Bukkit's InventoryView: an open inventory above the player's own.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public String getTitle() { return top.getTitle(); }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
}
