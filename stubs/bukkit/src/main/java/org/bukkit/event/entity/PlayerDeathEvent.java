// Stand-in for Bukkit's PlayerDeathEvent: the drops left in the list fall to the ground.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) {
        this.player = player;
        this.drops = drops;
    }

    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
}
