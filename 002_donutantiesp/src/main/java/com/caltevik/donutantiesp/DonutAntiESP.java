/*
 * Bootstraps the plugin on a Bukkit server. onEnable requires ProtocolLib, builds the managers,
 * gates everything after construction on a license check, then registers listeners and command
 * executors. Managers receive this plugin object, and other code reaches them through the static
 * instance and the getters, so a getter returns null until onEnable has reached the matching
 * assignment. onDisable cleans up the two managers that need it and tolerates the nulls an early
 * return leaves behind.
 */
package com.caltevik.donutantiesp;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.caltevik.donutantiesp.commands.AntiESPCommand;
import com.caltevik.donutantiesp.commands.ScreeningCommand;
import com.caltevik.donutantiesp.managers.AntiESPManager;
import com.caltevik.donutantiesp.managers.ConfigManager;
import com.caltevik.donutantiesp.managers.DebugLogger;
import com.caltevik.donutantiesp.managers.EconomyManager;
import com.caltevik.donutantiesp.managers.GamblingManager;
import com.caltevik.donutantiesp.managers.LicenseManager;
import com.caltevik.donutantiesp.managers.PlayerTracker;
import com.caltevik.donutantiesp.managers.PouchManager;
import com.caltevik.donutantiesp.managers.ScreeningManager;
import com.caltevik.donutantiesp.managers.VisibilityManager;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class DonutAntiESP extends JavaPlugin {

    /**
     * Set first in onEnable so getInstance already works for every manager constructed later in
     * the same method.
     */
    private static DonutAntiESP instance;
    private ProtocolManager protocolManager;
    private ConfigManager configManager;
    private AntiESPManager antiESPManager;
    private PlayerTracker playerTracker;
    private LicenseManager licenseManager;
    private VisibilityManager visibilityManager;
    private EconomyManager economyManager;
    private ScreeningManager screeningManager;
    private PouchManager pouchManager;

    private DebugLogger debugLogger;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // 1. Inicjalizacja Loggera
        this.debugLogger = new DebugLogger(this);
        debugLogger.log("SYSTEM", "Plugin enabling (Rewritten Core)...");

        // 2. ProtocolLib Check
        if (Bukkit.getPluginManager().getPlugin("ProtocolLib") == null) {
            getLogger().log(Level.SEVERE, "ProtocolLib not found! Disabling DonutAntiESP.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        this.protocolManager = ProtocolLibrary.getProtocolManager();

        // 3. Inicjalizacja Menedżerów
        this.configManager = new ConfigManager(this);
        this.licenseManager = new LicenseManager();
        this.playerTracker = new PlayerTracker(this);
        this.economyManager = new EconomyManager(this);

        // Built after configManager because both these managers take it as a constructor argument.
        this.antiESPManager = new AntiESPManager(this, configManager);
        this.visibilityManager = new VisibilityManager(this, configManager);
        this.screeningManager = new ScreeningManager(this);
        this.pouchManager = new PouchManager(this);

        // 4. Weryfikacja Licencji
        if (!licenseManager.checkLicense()) {
            getLogger().severe("Invalid license! Disabling.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // 5. Rejestracja Listenerów
        antiESPManager.registerListeners();

        // 6. Komendy
        if (getCommand("dontantiesp") != null)
            getCommand("dontantiesp").setExecutor(new AntiESPCommand(this));

        // One executor serves all seven screening commands and reads the ScreeningManager in its
        // constructor, so it must be created after screeningManager is assigned above.
        ScreeningCommand sc = new ScreeningCommand(this);
        registerCmd("sprawdz", sc);
        registerCmd("czysty", sc);
        registerCmd("cheater", sc);
        registerCmd("brakwspolpracy", sc);
        registerCmd("przyznanie", sc);
        registerCmd("spawnset", sc);
        registerCmd("spawns", sc);

        // Gambling
        new GamblingManager(this);

        getLogger().info("DonutAntiESP v3.0 (Rewritten) has been enabled!");
    }

    /**
     * getCommand returns null for a name the plugin does not declare, so such names are skipped
     * instead of throwing NullPointerException.
     */
    private void registerCmd(String name, ScreeningCommand executor) {
        if (getCommand(name) != null)
            getCommand(name).setExecutor(executor);
    }

    @Override
    public void onDisable() {
        // Null checks matter because onEnable may have returned before these managers were
        // assigned.
        if (antiESPManager != null)
            antiESPManager.cleanup();
        if (visibilityManager != null)
            visibilityManager.cleanup();
        getLogger().info("DonutAntiESP has been disabled!");
    }

    // Getters
    public static DonutAntiESP getInstance() {
        // Null until onEnable has run.
        return instance;
    }

    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AntiESPManager getAntiESPManager() {
        return antiESPManager;
    }

    public PouchManager getPouchManager() {
        return pouchManager;
    }

    public ScreeningManager getScreeningManager() {
        return screeningManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public DebugLogger getDebugLogger() {
        return debugLogger;
    }
}
