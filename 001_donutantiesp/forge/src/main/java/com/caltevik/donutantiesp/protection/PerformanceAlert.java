package com.caltevik.donutantiesp.protection;

import com.caltevik.donutantiesp.config.ModConfig;
import com.caltevik.donutantiesp.lang.Lang;
import com.caltevik.donutantiesp.util.Perms;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The "performance alert" feature. When the server's player count exceeds a
 * configured threshold while Chest Protection is enabled and not in
 * optimized mode, every online admin gets a chat warning and, if enabled,
 * an anvil-land sound.
 *
 * <ol>
 *   <li>The condition is checked once per check interval.</li>
 *   <li>The alert repeats at most once per N minutes: it fires on a check
 *       that's at least N minutes after the previous fire <em>and</em> the
 *       condition still holds.</li>
 *   <li>When the condition becomes false, the timestamp is reset so a future
 *       spike fires immediately rather than waiting out the remaining
 *       cooldown.</li>
 * </ol>
 */
public final class PerformanceAlert {

    /**
     * Check interval (ticks), one minute.
     */
    private static final int CHECK_INTERVAL_TICKS = 1200;

    private static int tickCounter = 0;
    private static long lastAlertMillis = 0L;

    private PerformanceAlert() {
    }

    /**
     * Reset internal state.
     */
    public static void reset() {
        tickCounter = 0;
        lastAlertMillis = 0L;
    }

    /**
     * Evaluates the alert condition.
     *
     * @return true when the player count is above the threshold while the
     *         unoptimized chest protection is active
     */
    public static boolean isAlertCondition(MinecraftServer server) {
        ModConfig config = ModConfig.get();
        if (!config.performanceAlert.enabled) {
            return false;
        }
        if (!config.chestProtection.enabled) {
            return false; // No chest scans -> no perf risk
        }
        if (config.chestProtection.optimized) {
            // Optimized mode is on; no alert needed.
            return false;
        }
        return server.getPlayerCount() > config.performanceAlert.playerThreshold;
    }

    /**
     * Tick-driven entry: evaluate the condition at the check interval and
     * fire if needed.
     */
    public static void tick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        if (!isAlertCondition(server)) {
            lastAlertMillis = 0L; // Reset cooldown so a new spike alerts immediately.
            return;
        }

        ModConfig config = ModConfig.get();
        long now = System.currentTimeMillis();
        long repeatMs = Math.max(1, config.performanceAlert.repeatMinutes) * 60_000L;
        if (lastAlertMillis != 0L && (now - lastAlertMillis) < repeatMs) {
            return;
        }
        lastAlertMillis = now;
        broadcast(server);
    }

    private static void broadcast(MinecraftServer server) {
        ModConfig config = ModConfig.get();
        String playerCount = String.valueOf(server.getPlayerCount());
        String threshold = String.valueOf(config.performanceAlert.playerThreshold);
        System.out.println("[DonutAntiESP] " + Lang.raw("alert-console", "%players%", playerCount, "%threshold%", threshold));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!isAdmin(player)) {
                continue;
            }
            send(player, playerCount, threshold);
        }
    }

    /**
     * Send the configured alert block to one staff member.
     */
    public static void send(ServerPlayer player, String playerCount, String threshold) {
        for (Component line : Lang.msgList("alert", "%players%", playerCount, "%threshold%", threshold)) {
            player.sendSystemMessage(line);
        }
        if (ModConfig.get().performanceAlert.sound) {
            player.playNotifySound(SoundEvents.ANVIL_LAND, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Simple admin gate.
     */
    public static boolean isAdmin(ServerPlayer player) {
        return Perms.isAdmin(player);
    }

    /**
     * Fires when a player joins so an admin joining while the alert
     * condition holds is notified <em>immediately</em>.
     */
    public static void onPlayerJoin(MinecraftServer server, ServerPlayer admin) {
        if (!isAdmin(admin)) {
            return;
        }
        if (!isAlertCondition(server)) {
            return;
        }
        send(admin, String.valueOf(server.getPlayerCount()), String.valueOf(ModConfig.get().performanceAlert.playerThreshold));
    }
}
