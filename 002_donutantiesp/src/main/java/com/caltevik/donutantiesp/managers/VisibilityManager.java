/*
 * Every 10 ticks, hides players and dropped items at or below a configured Y level from viewers
 * standing above it, and shows them again otherwise. Each pass compares every online viewer with
 * every other online player, and with item entities within 64 blocks of that viewer. The limiting
 * flag allows one more pass after the limiter is switched off, so everything hidden is shown
 * again.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class VisibilityManager {

    private final DonutAntiESP plugin;
    private final ConfigManager configManager;
    private BukkitRunnable task;
    // true while the limiter was on at the last run, so switching it off shows everything once
    private boolean limiting = false;

    public VisibilityManager(DonutAntiESP plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        startTask();
    }

    private void startTask() {
        this.task = new BukkitRunnable() {
            @Override
            public void run() {
                // Right after the limiter is turned off, limiting is still true, so this pass runs
                // with limiting set to false and viewerAbove false for all, which shows everyone;
                // the following pass returns here.
                if (!configManager.isLimiterEnabled() && !limiting) return;
                limiting = configManager.isLimiterEnabled();

                int yLevel = configManager.getLimiterYLevel();
                
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    // Example with yLevel 0: a viewer at Y 64 does not see targets at Y 0 or Y
                    // -20, while a viewer at exactly Y 0 is not above the level and sees both.
                    boolean viewerAbove = limiting && viewer.getLocation().getY() > yLevel;
                    
                    // Logic for Players
                    for (Player target : Bukkit.getOnlinePlayers()) {
                        if (viewer.equals(target)) continue;
                        
                        boolean targetBelow = target.getLocation().getY() <= yLevel;

                        if (viewerAbove && targetBelow) {
                            // The canSee checks avoid repeating hide and show calls on each pass
                            // for players already in the wanted state.
                            if (viewer.canSee(target)) {
                                viewer.hidePlayer(plugin, target);
                            }
                        } else {
                            if (!viewer.canSee(target)) {
                                viewer.showPlayer(plugin, target);
                            }
                        }
                    }
                    
                    // Logic for Items
                    // Only items near the viewer are checked
                    for (Entity entity : viewer.getNearbyEntities(64, 64, 64)) {
                        if (entity instanceof Item) {
                            boolean itemBelow = entity.getLocation().getY() <= yLevel;
                            
                            if (viewerAbove && itemBelow) {
                                // Items are hidden or shown on every pass without checking their
                                // current state; items beyond the 64-block box keep whatever state
                                // they last had.
                                viewer.hideEntity(plugin, entity);
                            } else {
                                viewer.showEntity(plugin, entity);
                            }
                        }
                    }
                }
            }
        };
        // Run every 10 ticks (0.5 seconds)
        this.task.runTaskTimer(plugin, 10L, 10L);
    }
    
    public void cleanup() {
        // Cancelling stops further passes of the repeating task.
        if (task != null) {
            task.cancel();
        }
    }
}
