// Stand-in for Bukkit's InventoryAction: what a click does.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PLACE_ALL, PLACE_ONE, PLACE_SOME, SWAP_WITH_CURSOR, HOTBAR_SWAP, HOTBAR_MOVE_AND_READD,
    MOVE_TO_OTHER_INVENTORY, NOTHING
}
