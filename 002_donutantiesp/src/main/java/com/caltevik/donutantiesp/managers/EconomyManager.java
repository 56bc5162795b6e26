/*
 * Resolves Vault's Economy provider once, in the constructor, into a final field; a provider
 * registered later is never seen, and callers always get that same instance or null.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Ekonomia Vault z serwisow serwera; null gdy brak Vault lub dostawcy ekonomii.
 */
public class EconomyManager {

    private final Economy economy;

    public EconomyManager(DonutAntiESP plugin) {
        RegisteredServiceProvider<Economy> rsp = plugin.getServer().getPluginManager().getPlugin("Vault") == null
                ? null : plugin.getServer().getServicesManager().getRegistration(Economy.class);
        this.economy = rsp != null ? rsp.getProvider() : null;
    }

    public Economy getEconomy() {
        return economy;
    }
}
