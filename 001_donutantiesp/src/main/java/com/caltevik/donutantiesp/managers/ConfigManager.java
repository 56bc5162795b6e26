/*
 * Reads the plugin's configuration file into typed fields that the managers query on every tick,
 * packet or event. loadConfig reloads the file from disk and rebuilds every value, so calling it
 * again applies edited settings. Unknown material names fall back to defaults or are dropped, and
 * numeric settings are clamped to fixed ranges. Chest protection reads a different group of keys
 * depending on whether optimized mode is on, and the deep-dark settings fall back to older key
 * names.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final DonutAntiESP plugin;
    /**
     * Rebuilt in place by loadConfig rather than replaced, so the set returned by getHiddenBlocks
     * stays the same object across reloads.
     */
    private final Set<Material> hiddenBlocks;
    private final Set<String> enabledWorlds = new HashSet<>();
    /**
     * True when enabled-worlds is empty, which enables every world.
     */
    private boolean allWorlds;
    private Material disguiseMaterial;
    private Material netherDisguiseMaterial;
    private Material endDisguiseMaterial;

    // Chest protection
    private boolean chestProtectionEnabled;
    private boolean chestProtectionOptimized;
    private int chestInterval;
    private int chestChunkRadius;
    private int chestPlayersPerRun;
    private long chestCacheMillis;

    // Deep dark
    private boolean deepDarkEnabled;
    private int deepDarkYLevel;
    private boolean deepDarkHidePlayers;
    private boolean deepDarkHideEntities;
    private int deepDarkInterval;
    private int deepDarkRange;

    // Performance alert
    private boolean alertEnabled;
    private int alertThreshold;
    private int alertRepeatMinutes;
    private boolean alertSound;

    public ConfigManager(DonutAntiESP plugin) {
        this.plugin = plugin;
        this.hiddenBlocks = new HashSet<>();
        loadConfig();
    }

    public void loadConfig() {
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        hiddenBlocks.clear();
        for (String blockName : config.getStringList("hidden-blocks")) {
            // Names are upper-cased before lookup, so case in the file does not matter; an
            // unrecognised name is skipped without any warning.
            Material mat = Material.getMaterial(blockName.toUpperCase());
            if (mat != null) {
                hiddenBlocks.add(mat);
            }
        }

        enabledWorlds.clear();
        enabledWorlds.addAll(config.getStringList("enabled-worlds"));
        allWorlds = enabledWorlds.isEmpty();

        disguiseMaterial = materialOr(config.getString("disguise-material"), Material.STONE);
        netherDisguiseMaterial = materialOr(config.getString("nether-disguise-material"), Material.NETHERRACK);
        endDisguiseMaterial = materialOr(config.getString("end-disguise-material"), Material.END_STONE);

        chestProtectionEnabled = config.getBoolean("chest-protection.enabled", true);
        chestProtectionOptimized = config.getBoolean("chest-protection.optimized", false);
        // Only the active mode's keys are read; the other group is ignored until optimized is
        // toggled and the file is reloaded.
        if (chestProtectionOptimized) {
            chestInterval = Math.max(1, config.getInt("chest-protection.optimized-settings.interval", 20));
            // Clamped to 1-8 chunks, e.g. 12 becomes 8 and 0 becomes 1.
            chestChunkRadius = clamp(config.getInt("chest-protection.optimized-settings.chunk-radius", 2), 1, 8);
            chestPlayersPerRun = Math.max(1, config.getInt("chest-protection.optimized-settings.players-per-run", 10));
            // Ticks are converted at 50 ms each, e.g. the default 60 gives 3000 ms; 0 turns the
            // occlusion cache off.
            chestCacheMillis = Math.max(0, config.getInt("chest-protection.optimized-settings.cache-ticks", 60)) * 50L;
        } else {
            chestInterval = Math.max(1, config.getInt("chest-protection.normal.interval", 10));
            chestChunkRadius = clamp(config.getInt("chest-protection.normal.chunk-radius", 4), 1, 8);
            // Integer.MAX_VALUE makes every run scan all eligible players, and a cache time of 0
            // disables occlusion caching in normal mode.
            chestPlayersPerRun = Integer.MAX_VALUE;
            chestCacheMillis = 0L;
        }

        // falls back to the older view-distance-limiter keys when the
        // deep-dark ones are missing
        deepDarkEnabled = config.getBoolean("deep-dark.enabled",
                config.getBoolean("view-distance-limiter.enabled", true));
        // Defaults to -1 when neither the new key nor the old one is present.
        deepDarkYLevel = config.getInt("deep-dark.y-level",
                config.getInt("view-distance-limiter.y-level", -1));
        deepDarkHidePlayers = config.getBoolean("deep-dark.hide-players", true);
        deepDarkHideEntities = config.getBoolean("deep-dark.hide-entities", true);
        deepDarkInterval = Math.max(1, config.getInt("deep-dark.interval", 10));
        // Kept within 16-256, e.g. 300 becomes 256 and 5 becomes 16.
        deepDarkRange = clamp(config.getInt("deep-dark.range", 96), 16, 256);

        alertEnabled = config.getBoolean("performance-alert.enabled", true);
        alertThreshold = Math.max(1, config.getInt("performance-alert.player-threshold", 100));
        alertRepeatMinutes = Math.max(1, config.getInt("performance-alert.repeat-minutes", 5));
        alertSound = config.getBoolean("performance-alert.sound", true);
    }

    /**
     * Returns the fallback both when the key is missing and when the name is unknown, e.g. an
     * unrecognised disguise-material yields STONE.
     */
    private Material materialOr(String name, Material fallback) {
        if (name == null) return fallback;
        Material mat = Material.getMaterial(name.toUpperCase());
        return mat != null ? mat : fallback;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public boolean isHiddenBlock(Material material) {
        return hiddenBlocks.contains(material);
    }

    public Set<Material> getHiddenBlocks() {
        return hiddenBlocks;
    }

    public boolean isWorldEnabled(World world) {
        // Worlds are matched by name.
        return allWorlds || enabledWorlds.contains(world.getName());
    }

    /**
     * Not captured by loadConfig: read from the plugin's loaded configuration on every call, with
     * no clamping.
     */
    public int getCheckRadius() {
        // block distance for armor stand hiding, separate from the scan chunk-radius
        return plugin.getConfig().getInt("check-radius", 4);
    }

    // Chest protection
    public boolean isChestProtectionEnabled() { return chestProtectionEnabled; }
    public boolean isChestProtectionOptimized() { return chestProtectionOptimized; }
    public int getChestInterval() { return chestInterval; }
    public int getChestChunkRadius() { return chestChunkRadius; }
    public int getChestPlayersPerRun() { return chestPlayersPerRun; }
    public long getChestCacheMillis() { return chestCacheMillis; }

    // Deep dark
    public boolean isDeepDarkEnabled() { return deepDarkEnabled; }
    public int getDeepDarkYLevel() { return deepDarkYLevel; }
    public boolean isDeepDarkHidePlayers() { return deepDarkHidePlayers; }
    public boolean isDeepDarkHideEntities() { return deepDarkHideEntities; }
    public int getDeepDarkInterval() { return deepDarkInterval; }
    public int getDeepDarkRange() { return deepDarkRange; }

    // Performance alert
    public boolean isAlertEnabled() { return alertEnabled; }
    public int getAlertThreshold() { return alertThreshold; }
    public int getAlertRepeatMinutes() { return alertRepeatMinutes; }
    public boolean isAlertSound() { return alertSound; }

    public Material getDisguiseMaterial(World.Environment environment) {
        // Any environment other than nether or end, including one not named here, gets the
        // overworld disguise.
        switch (environment) {
            case NETHER:
                return netherDisguiseMaterial;
            case THE_END:
                return endDisguiseMaterial;
            case NORMAL:
            default:
                return disguiseMaterial;
        }
    }
}
