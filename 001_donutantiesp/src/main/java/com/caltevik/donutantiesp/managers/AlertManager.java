/*
 * Periodically warns staff when chest protection runs unoptimized while more players are online
 * than the configured threshold. A repeating timer calls check, which tests isAlertCondition and
 * rate-limits broadcasts through lastAlertMillis. broadcastAlert logs once to the console, then
 * sends each online holder of the admin permission the localized lines and an optional sound. A
 * join listener gives newly joined admins the same message after a short delay.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

public class AlertManager implements Listener {

    private static final String ADMIN_PERMISSION = "donutantiesp.admin";

    private final DonutAntiESP plugin;
    private final ConfigManager config;
    private final LanguageManager lang;

    /**
     * Null while alerts are disabled or after stop; start always cancels any earlier timer, so
     * calling it again never leaves two running.
     */
    private BukkitTask task;
    /**
     * Zero means no alert has been sent in the current over-threshold period.
     */
    private long lastAlertMillis = 0L;

    public AlertManager(DonutAntiESP plugin, ConfigManager config, LanguageManager lang) {
        this.plugin = plugin;
        this.config = config;
        this.lang = lang;
        Bukkit.getPluginManager().registerEvents(this, plugin);
        start();
    }

    public void start() {
        stop();
        if (!config.isAlertEnabled()) {
            return;
        }
        // First run after 600 ticks, then every 1200 ticks: about 30 s and 60 s at 20 ticks per
        // second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::check, 600L, 1200L);
    }

    // Alert only when chest protection is on, not optimized, and the
    // online player count is above the threshold.
    public boolean isAlertCondition() {
        if (!config.isAlertEnabled()) return false;
        if (!config.isChestProtectionEnabled()) return false;
        if (config.isChestProtectionOptimized()) return false;
        return Bukkit.getOnlinePlayers().size() > config.getAlertThreshold();
    }

    private void check() {
        if (!isAlertCondition()) {
            // Resetting here lets the first check after the condition returns alert immediately
            // instead of waiting out an old repeat window.
            lastAlertMillis = 0L;
            return;
        }

        long now = System.currentTimeMillis();
        long repeatMillis = config.getAlertRepeatMinutes() * 60_000L;

        // With repeat-minutes 5 the window is 300,000 ms, so an alert at minute 0 is skipped at
        // minutes 1 to 4 and repeated at minute 5.
        if (lastAlertMillis != 0L && (now - lastAlertMillis) < repeatMillis) {
            return;
        }

        lastAlertMillis = now;
        broadcastAlert();
    }

    private void broadcastAlert() {
        String players = String.valueOf(Bukkit.getOnlinePlayers().size());
        String threshold = String.valueOf(config.getAlertThreshold());

        plugin.getLogger().log(Level.WARNING, lang.msg("alert-console", "%players%", players, "%threshold%", threshold));

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.hasPermission(ADMIN_PERMISSION)) continue;
            sendAlert(player, players, threshold);
        }
    }

    private void sendAlert(Player player, String players, String threshold) {
        for (String line : lang.msgList("alert", "%players%", players, "%threshold%", threshold)) {
            player.sendMessage(line);
        }
        if (config.isAlertSound()) {
            try {
                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 1f, 1f);
            } catch (Exception ignored) {
            }
        }
    }

    // remind admins shortly after join instead of waiting for the next repeat cycle
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission(ADMIN_PERMISSION)) return;

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Both checks run inside the task because the player may leave, or the condition may
            // change, during the 40-tick delay.
            if (!player.isOnline() || !isAlertCondition()) return;
            sendAlert(player,
                    String.valueOf(Bukkit.getOnlinePlayers().size()),
                    String.valueOf(config.getAlertThreshold()));
        }, 40L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
