package com.caltevik.donutantiesp.api;

import com.caltevik.donutantiesp.DonutAntiESP;

import org.bukkit.Material;

/**
 * Minimal public API for other plugins to integrate with DonutAntiESP.
 */
@SuppressWarnings("unused")
public class DonutAntiESPAPI {

    private final DonutAntiESP plugin;

    public DonutAntiESPAPI(DonutAntiESP plugin) {
        this.plugin = plugin;
    }

    /** Returns true when the given material is treated as a hidden block by the configuration. */
    public boolean isHiddenOrDisguised(Material material) {
        return plugin.getConfigManager().isHiddenBlock(material);
    }

    /** Forces a configuration reload without rebuilding listeners. */
    public void reloadConfig() {
        plugin.getConfigManager().loadConfig();
    }
}
