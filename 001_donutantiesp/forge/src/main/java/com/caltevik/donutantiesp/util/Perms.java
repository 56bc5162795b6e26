package com.caltevik.donutantiesp.util;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tiny permission helper. Wraps Minecraft's vanilla permission levels.
 */
public final class Perms {

    public static final int ADMIN_LEVEL = 2;

    private Perms() { }

    /** True if {@code player} has at least {@code level}. */
    public static boolean has(ServerPlayer player, int level) {
        return level <= 0 || player.hasPermissions(level);
    }

    /** True if {@code player} is an admin (op level 2+). */
    public static boolean isAdmin(ServerPlayer player) {
        return has(player, ADMIN_LEVEL);
    }

    /** True if the source has at least the admin permission level (2+). */
    public static boolean isAdmin(CommandSourceStack source) {
        return source.hasPermission(ADMIN_LEVEL);
    }
}
