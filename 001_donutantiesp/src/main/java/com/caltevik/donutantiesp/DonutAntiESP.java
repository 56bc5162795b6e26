/*
 * Plugin entry point that builds each manager in a fixed order on enable, exposes them through
 * getters and a static instance, and tears them down on disable. onEnable saves the default config
 * and starts the debug logger first. If ProtocolLib is absent, it disables itself and returns,
 * leaving every other manager field null. Otherwise it creates the config, language and tracker
 * managers before the managers that take the config manager, then binds one object as both
 * executor and tab completer of the command. reloadEverything and onDisable reuse those same
 * instances, and onDisable null-checks them because it can run after that early return.
 */
package com.caltevik.donutantiesp;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.caltevik.donutantiesp.commands.AntiESPCommand;
import com.caltevik.donutantiesp.managers.AlertManager;
import com.caltevik.donutantiesp.managers.AntiESPManager;
import com.caltevik.donutantiesp.managers.ConfigManager;
import com.caltevik.donutantiesp.managers.DebugLogger;
import com.caltevik.donutantiesp.managers.DeepDarkManager;
import com.caltevik.donutantiesp.managers.LanguageManager;
import com.caltevik.donutantiesp.managers.PlayerTracker;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * DonutAntiESP — main plugin class.
 * Owns manager instances, handles lifecycle (enable/disable/reload), and registers the command.
 */
public class DonutAntiESP extends JavaPlugin {

    /**
     * Set at the very start of onEnable, so it stays null until the plugin is enabled, even if the
     * ProtocolLib check later disables it.
     */
    private static DonutAntiESP instance;

    private ProtocolManager protocolManager;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private AntiESPManager antiESPManager;
    private DeepDarkManager deepDarkManager;
    private AlertManager alertManager;
    private PlayerTracker playerTracker;
    private DebugLogger debugLogger;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // debugLogger first so the startup itself can be logged
        this.debugLogger = new DebugLogger(this);
        debugLogger.log("SYSTEM", "Plugin enabling...");

        // Checked before any ProtocolLib call. On the early return every manager below stays null,
        // so the getters return null too.
        if (Bukkit.getPluginManager().getPlugin("ProtocolLib") == null) {
            getLogger().log(Level.SEVERE, "ProtocolLib not found! Disabling DonutAntiESP.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        this.protocolManager = ProtocolLibrary.getProtocolManager();
        this.configManager   = new ConfigManager(this);
        this.languageManager = new LanguageManager(this);
        this.playerTracker   = new PlayerTracker(this);

        // Built after configManager because it takes it as a constructor argument;
        // registerListeners is called here and again by reloadEverything.
        this.antiESPManager = new AntiESPManager(this, configManager);
        antiESPManager.registerListeners();

        this.deepDarkManager = new DeepDarkManager(this, configManager);
        this.alertManager    = new AlertManager(this, configManager, languageManager);

        // getCommand returns null when the plugin descriptor does not declare this name, in which
        // case the command is simply left without a handler.
        PluginCommand cmd = getCommand("dontantiesp");
        if (cmd != null) {
            AntiESPCommand executor = new AntiESPCommand(this);
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }

        // The chest mode is read only when protection is on. Enabled and optimized prints
        // "optimized", enabled but not optimized prints "normal", and disabled prints "off"
        // whatever the optimized flag says.
        getLogger().info("DonutAntiESP v" + getVersionString()
                + " enabled (chest protection: "
                + (configManager.isChestProtectionEnabled()
                        ? (configManager.isChestProtectionOptimized() ? "optimized" : "normal") : "off")
                + ", deep-dark: "
                + (configManager.isDeepDarkEnabled()
                        ? ("Y<=" + configManager.getDeepDarkYLevel()) : "off")
                + ", language: " + languageManager.getCurrent() + ")");
    }

    /** Re-reads config and language, re-registers listeners, and restarts the deep-dark and alert tasks. */
    public void reloadEverything() {
        configManager.loadConfig();
        // The language code comes from the raw config, with "en" used when the key is missing.
        languageManager.load(getConfig().getString("language", "en"));
        antiESPManager.registerListeners();
        // The deep-dark task is stopped before start is called, so the reload does not stack a
        // second run on the first.
        if (deepDarkManager != null) {
            deepDarkManager.stop(true);
            deepDarkManager.start();
        }
        if (alertManager != null) {
            alertManager.start();
        }
        debugLogger.log("SYSTEM", "Reloaded via command.");
    }

    @Override
    public void onDisable() {
        // Bukkit still calls onDisable after disablePlugin on the missing-ProtocolLib path, where
        // these fields are null.
        if (antiESPManager != null) {
            antiESPManager.cleanup();
        }
        if (deepDarkManager != null) {
            deepDarkManager.cleanup();
        }
        if (alertManager != null) {
            alertManager.stop();
        }
        getLogger().info("DonutAntiESP has been disabled!");
    }

    public String getVersionString() {
        return getDescription().getVersion();
    }

    // --- Getters ---

    public static DonutAntiESP getInstance() {
        return instance;
    }
    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }
    public ConfigManager getConfigManager() {
        return configManager;
    }
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    public AntiESPManager getAntiESPManager() {
        return antiESPManager;
    }
    public DeepDarkManager getDeepDarkManager() {
        return deepDarkManager;
    }
    public AlertManager getAlertManager() {
        return alertManager;
    }
    public PlayerTracker getPlayerTracker() {
        return playerTracker;
    }
    public DebugLogger getDebugLogger() {
        return debugLogger;
    }
}
