/*
 * Bridges Forge server events to the protection modules: one instance goes on the global event
 * bus, and each handler forwards to static methods of ChestProtection, BlockHiding and
 * PerformanceAlert. Every finished server tick drives the three modules' periodic work in a fixed
 * order. Logout notifies chest protection and block hiding, while login notifies the performance
 * alert. Server stopping resets all three. Command registration and a startup summary of the
 * loaded config are hooked here too.
 */
package com.caltevik.donutantiesp;

import com.caltevik.donutantiesp.command.DonutCommand;
import com.caltevik.donutantiesp.config.ModConfig;
import com.caltevik.donutantiesp.lang.Lang;
import com.caltevik.donutantiesp.protection.BlockHiding;
import com.caltevik.donutantiesp.protection.ChestProtection;
import com.caltevik.donutantiesp.protection.PerformanceAlert;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Spina zdarzenia Forge do osobnych managerow modulow. Okresowe zadania (chest protection /
 * block hiding / performance alert) sa wywolywane w {@code ServerTickEvent.Post}.
 */
public final class ForgeEvents {
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ForgeEvents());
    }

    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event) {
        DonutCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(final TickEvent.ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Returns early so the static tick methods never receive a null server.
        if (server == null) {
            return;
        }
        ChestProtection.tick(server);
        BlockHiding.tick(server);
        PerformanceAlert.tick(server);
    }

    @SubscribeEvent
    public void onPlayerJoin(final PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are passed on, and the pattern variable supplies the typed
        // player the module calls need.
        if (event.getEntity() instanceof ServerPlayer player) {
            final MinecraftServer server = player.level().getServer();
            if (server != null) {
                PerformanceAlert.onPlayerJoin(server, player);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ChestProtection.onPlayerDisconnect(player);
            BlockHiding.onPlayerDisconnect(player);
        }
    }

    @SubscribeEvent
    public void onServerStarted(final ServerStartedEvent event) {
        final ModConfig config = ModConfig.get();
        // Deep-dark prints its Y threshold cast to int, so -1.0 shows as Y<=-1. Block hiding
        // reports its replacement block only when both deepDark.enabled and hideBlocks are true.
        DonutAntiESP.LOGGER.info(
                "DonutAntiESP enabled (chest protection: {}, deep-dark: {}, block hiding: {}, language: {})",
                config.chestProtection.enabled ? (config.chestProtection.optimized ? "optimized" : "normal") : "off",
                config.deepDark.enabled ? "Y<=" + (int) config.deepDark.yLevel : "off",
                (config.deepDark.enabled && config.deepDark.hideBlocks) ? config.deepDark.blockReplacement : "off",
                Lang.getCurrent());
    }

    @SubscribeEvent
    public void onServerStopping(final ServerStoppingEvent event) {
        // Runs in the same order as the tick handler, so each module is reset before any later
        // server start in the same process.
        ChestProtection.reset();
        BlockHiding.reset();
        PerformanceAlert.reset();
    }
}
