package com.caltevik.donutantiesp.protection;

import com.caltevik.donutantiesp.config.ModConfig;
import com.caltevik.donutantiesp.util.Perms;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Deep Dark engine: decides whether a given entity should be hidden from a
 * given viewer, based on the configured Y threshold & category toggles.
 */
public final class DeepDark {

    private DeepDark() {
    }

    /**
     * Should {@code target} be hidden from {@code viewer}?
     *
     * @param viewer player that would see the entity
     * @param target entity being considered
     * @return true if the target should be hidden from the viewer
     */
    public static boolean shouldHide(ServerPlayer viewer, Entity target) {
        ModConfig config = ModConfig.get();
        ModConfig.DeepDark dd = config.deepDark;
        if (!dd.enabled) {
            return false;
        }
        if (viewer == target) {
            return false;
        }
        boolean isPlayer = target instanceof Player;
        if (isPlayer && !dd.hidePlayers) {
            return false;
        }
        if (!isPlayer && !dd.hideEntities) {
            return false;
        }

        // Hide when target is at or below the Y threshold AND viewer is above it.
        if (viewer.getY() <= dd.yLevel) {
            return false;
        }
        if (target.getY() > dd.yLevel) {
            return false;
        }

        // Ops / admins bypass per config.
        if (dd.opsBypass && Perms.has(viewer, dd.opsBypassLevel)) {
            return false;
        }

        // Per-dimension switch.
        return config.isDimensionEnabled(viewer.level().dimension().location().toString());
    }
}
