/*
 * Forge entry point for mod id "donutantiesp": the constructor loads ModConfig, reloads the
 * language texts and then registers the event handlers, and it logs through the shared LOGGER.
 */
package com.caltevik.donutantiesp;

import com.caltevik.donutantiesp.config.ModConfig;
import com.caltevik.donutantiesp.lang.Lang;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasa glowna moda: wczytuje konfiguracje i jezyk, rejestruje zdarzenia.
 */
@Mod("donutantiesp")
public final class DonutAntiESP {
    public static final Logger LOGGER = LoggerFactory.getLogger("DonutAntiESP");

    public DonutAntiESP() {
        ModConfig.load();
        Lang.reload();
        ForgeEvents.register();
    }
}
