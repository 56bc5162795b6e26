// Stand-in for ProtocolLib's entry point: the running stand-in server's packet manager.
package com.comphenix.protocol;

import org.bukkit.Bukkit;

public final class ProtocolLibrary {
    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() { return Bukkit.getServer().getProtocolManager(); }
}
