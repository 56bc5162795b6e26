/*
 * Holds the mod's settings as one mutable static instance of nested plain classes, mapped field by
 * field to JSON by Gson. load() starts from a fresh object with defaults, lets the file override
 * whatever keys it contains, rebuilds the lookup sets and only then replaces the static instance.
 * A parse failure keeps the defaults in memory and leaves the file untouched. The accessor methods
 * at the end clamp raw values and pick between normal and optimized chest-protection settings, so
 * callers need not repeat that logic.
 */
package com.caltevik.donutantiesp.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Konfiguracja moda zapisywana jako plik JSON w {@code config/donutantiesp.json}, wczytywana i
 * zapisywana reczna serializacja GSON (bez frameworka konfiguracji): ochrona skrzyn, mechanizm
 * deep-dark i alert wydajnosci. Pola z wartosciami domyslnymi; przy brakujacych
 * kluczach w pliku uzyte zostaja domyslne. Pomocnicze zbiory w {@code hiddenBlockIds} /
 * {@code enabledDimensionIds} to cache rebudowany po kazdym wczytaniu (patrz {@link #rebuildCaches()}).
 */
public class ModConfig {

    /**
     * Gson builds these classes through their no-arg constructors, so the field initializers act
     * as defaults and any key missing from the file keeps the value shown here.
     */
    public static class ChestProtection {
        public boolean enabled = true;
        public boolean optimized = false;
        public double revealDistance = 24.0;

        /**
         * Both Normal and Optimized are stored in the file, but the accessors read only the one
         * selected by optimized.
         */
        public static class Normal {
            public int interval = 10;
            public int chunkRadius = 4;
        }

        public static class Optimized {
            public int interval = 20;
            public int playersPerRun = 10;
            public int chunkRadius = 2;
            public int cacheTicks = 60;
        }

        public Normal normal = new Normal();
        /**
         * The JSON key is optimizedSettings, separate from the boolean optimized that decides
         * whether it is used.
         */
        public Optimized optimizedSettings = new Optimized();
    }

    public static class DeepDark {
        public boolean enabled = true;
        /**
         * The info command adds yLevel and revealMargin to show the reveal threshold, so the
         * defaults -1.0 and 0.0 give -1.
         */
        public double yLevel = -1.0;
        public boolean hidePlayers = true;
        public boolean hideEntities = true;
        public boolean hideBlocks = true;
        public String blockReplacement = "minecraft:deepslate";
        public String netherBlockReplacement = "minecraft:netherrack";
        public String endBlockReplacement = "minecraft:end_stone";
        public double revealMargin = 0.0;
        public boolean revealOnDig = true;
        public int revealSeconds = 15;
        public int resendChunksPerTick = 8;
        public boolean opsBypass = false;
        public int opsBypassLevel = 2;
    }

    public static class PerformanceAlert {
        public boolean enabled = true;
        public int playerThreshold = 100;
        public int repeatMinutes = 5;
        public boolean sound = true;
    }

    public String language = "en";
    public ChestProtection chestProtection = new ChestProtection();
    public DeepDark deepDark = new DeepDark();
    public PerformanceAlert performanceAlert = new PerformanceAlert();
    /**
     * The defaults are wrapped in ArrayList so the lists stay mutable. A list in the file replaces
     * the whole default list rather than merging with it.
     */
    public List<String> hiddenBlocks = new ArrayList<>(Arrays.asList(
            "minecraft:chest", "minecraft:trapped_chest", "minecraft:barrel", "minecraft:hopper",
            "minecraft:ender_chest", "minecraft:spawner",
            "minecraft:shulker_box", "minecraft:white_shulker_box", "minecraft:orange_shulker_box",
            "minecraft:magenta_shulker_box", "minecraft:light_blue_shulker_box", "minecraft:yellow_shulker_box",
            "minecraft:lime_shulker_box", "minecraft:pink_shulker_box", "minecraft:gray_shulker_box",
            "minecraft:light_gray_shulker_box", "minecraft:cyan_shulker_box", "minecraft:purple_shulker_box",
            "minecraft:blue_shulker_box", "minecraft:brown_shulker_box", "minecraft:green_shulker_box",
            "minecraft:red_shulker_box", "minecraft:black_shulker_box"
    ));
    public String disguiseBlock = "minecraft:stone";
    public String netherDisguiseBlock = "minecraft:netherrack";
    public String endDisguiseBlock = "minecraft:end_stone";
    public List<String> enabledDimensions = new ArrayList<>(Arrays.asList(
            "minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"
    ));

    /**
     * Pretty printing writes the file indented, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults with empty caches until load() runs, so before that isHiddenBlock is
     * false for every id and isDimensionEnabled is true for every dimension.
     */
    private static ModConfig instance = new ModConfig();
    /**
     * Gson skips transient fields, so these sets are neither written nor read and must be rebuilt
     * after every parse.
     */
    private transient Set<String> hiddenBlockIds = new HashSet<>();
    private transient Set<String> enabledDimensionIds = new HashSet<>();

    public static ModConfig get() {
        return instance;
    }

    private static Path path() {
        // Resolved on each call from Forge's config directory.
        return FMLPaths.CONFIGDIR.get().resolve("donutantiesp.json");
    }

    public static void load() {
        final Path file = path();
        ModConfig loaded = new ModConfig();
        // Set on a parse failure so the unreadable file is not overwritten with defaults.
        boolean unreadable = false;
        if (Files.exists(file)) {
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8);
                    JsonReader jsonReader = new JsonReader(reader)) {
                // Lenient mode accepts relaxed JSON such as comments, unquoted names or
                // single-quoted strings.
                jsonReader.setLenient(true);
                final ModConfig parsed = GSON.fromJson(jsonReader, ModConfig.class);
                // fromJson returns null for an empty document, in which case the defaults stay.
                if (parsed != null) {
                    loaded = parsed;
                }
            } catch (final Exception ex) {
                System.err.println("[DonutAntiESP] Nie udalo sie wczytac konfiguracji, uzywam domyslnej: " + ex);
                unreadable = true;
            }
        }
        // Runs on every path, including the defaults after a failure, before the new object
        // becomes the shared instance.
        loaded.rebuildCaches();
        instance = loaded;
        if (!unreadable) {
            save(); // utrwala brakujace opcje domyslne; pliku, ktorego nie da sie wczytac, nie nadpisuje
        }
    }

    public static void save() {
        final Path file = path();
        try {
            // Creates the config directory if it is missing. An IOException is only logged, and
            // the in-memory config stays as it is.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                // Serializes the current static instance, which is how the in-place language
                // change made by the lang command reaches the file.
                GSON.toJson(instance, writer);
            }
        } catch (final IOException ex) {
            System.err.println("[DonutAntiESP] Nie udalo sie zapisac konfiguracji: " + ex);
        }
    }

    public void rebuildCaches() {
        // The null checks handle JSON that sets a list key to null. Duplicate ids collapse into a
        // single set entry.
        hiddenBlockIds = new HashSet<>(hiddenBlocks == null ? List.of() : hiddenBlocks);
        enabledDimensionIds = new HashSet<>(enabledDimensions == null ? List.of() : enabledDimensions);
    }

    public boolean isHiddenBlock(final String blockId) {
        // Uses an exact string match, so ids must carry their namespace, as in minecraft:chest.
        return hiddenBlockIds.contains(blockId);
    }

    /** Pusta lista wlaczonych wymiarow oznacza: dzialaj na wszystkich. */
    public boolean isDimensionEnabled(final String dimensionId) {
        return enabledDimensionIds.isEmpty() || enabledDimensionIds.contains(dimensionId);
    }

    public int chestInterval() {
        // Floored at 1, so a zero or negative interval in the file still yields 1.
        return Math.max(1, chestProtection.optimized
                ? chestProtection.optimizedSettings.interval
                : chestProtection.normal.interval);
    }

    public int chestChunkRadius() {
        final int radius = chestProtection.optimized
                ? chestProtection.optimizedSettings.chunkRadius
                : chestProtection.normal.chunkRadius;
        // Clamped to the range 1 to 8, so a configured 0 becomes 1 and 12 becomes 8.
        return Math.max(1, Math.min(8, radius));
    }

    /** Limit graczy przetworzonych w pojedynczym okresowym przebiegu ochrony skrzyn. */
    public int chestPlayersPerRun() {
        // Normal mode has effectively no cap. In optimized mode, values below 1 become 1.
        return chestProtection.optimized
                ? Math.max(1, chestProtection.optimizedSettings.playersPerRun)
                : Integer.MAX_VALUE;
    }

    /** Czas waznosci cache w milisekundach; 0 oznacza brak cache. */
    public long chestCacheMillis() {
        // Converts ticks at 50 ms each, using long arithmetic, so the default 60 ticks gives 3000
        // ms. Negative values clamp to 0.
        return chestProtection.optimized
                ? Math.max(0, chestProtection.optimizedSettings.cacheTicks) * 50L
                : 0L;
    }
}
