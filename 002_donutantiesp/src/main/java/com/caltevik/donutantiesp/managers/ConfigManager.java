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
    private final Set<Material> hiddenBlocks;
    private Material disguiseMaterial;
    private Material netherDisguiseMaterial;
    private Material endDisguiseMaterial;

    private boolean limiterEnabled;
    private int limiterYLevel;
    private int reducedViewDistance;

    public ConfigManager(DonutAntiESP plugin) {
        this.plugin = plugin;
        this.hiddenBlocks = new HashSet<>();
        loadConfig();
    }

    public void loadConfig() {
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        hiddenBlocks.clear();
        List<String> hiddenBlockNames = config.getStringList("hidden-blocks");

        boolean modified = false;
        if (!hiddenBlockNames.contains("CHEST")) { hiddenBlockNames.add("CHEST"); modified = true; }
        if (!hiddenBlockNames.contains("TRAPPED_CHEST")) { hiddenBlockNames.add("TRAPPED_CHEST"); modified = true; }
        if (!hiddenBlockNames.contains("BARREL")) { hiddenBlockNames.add("BARREL"); modified = true; }
        if (!hiddenBlockNames.contains("ENDER_CHEST")) { hiddenBlockNames.add("ENDER_CHEST"); modified = true; }

        if (modified) {
            config.set("hidden-blocks", hiddenBlockNames);
            plugin.saveConfig();
            plugin.getDebugLogger().log("CONFIG", "Automatically added missing containers to hidden-blocks.");
        }

        for (String name : hiddenBlockNames) {
            Material mat = Material.getMaterial(name);
            if (mat != null) hiddenBlocks.add(mat);
        }

        disguiseMaterial = Material.getMaterial(config.getString("disguise-material", "STONE"));
        netherDisguiseMaterial = Material.getMaterial(config.getString("nether-disguise-material", "NETHERRACK"));
        endDisguiseMaterial = Material.getMaterial(config.getString("end-disguise-material", "END_STONE"));

        if (disguiseMaterial == null) disguiseMaterial = Material.STONE;
        if (netherDisguiseMaterial == null) netherDisguiseMaterial = Material.NETHERRACK;
        if (endDisguiseMaterial == null) endDisguiseMaterial = Material.END_STONE;

        limiterEnabled = config.getBoolean("view-distance-limiter.enabled", false);
        limiterYLevel = config.getInt("view-distance-limiter.y-level", -1);
        reducedViewDistance = config.getInt("view-distance-limiter.reduced-distance", 2);
    }

    public boolean isHiddenBlock(Material material) {
        return hiddenBlocks.contains(material);
    }

    public Set<Material> getHiddenBlocks() {
        return hiddenBlocks;
    }

    public int getUpdateInterval() {
        return plugin.getConfig().getInt("update-interval", 20);
    }

    public boolean isLimiterEnabled() { return limiterEnabled; }
    public int getLimiterYLevel() { return limiterYLevel; }
    public int getReducedViewDistance() { return reducedViewDistance; }

    public Material getDisguiseMaterial(World.Environment environment) {
        switch (environment) {
            case NETHER: return netherDisguiseMaterial;
            case THE_END: return endDisguiseMaterial;
            default: return disguiseMaterial;
        }
    }
}
