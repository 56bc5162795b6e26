/*
 * Writes debug lines for the plugin: the constructor fixes debug.log in the data folder, and each
 * log call creates the folder if needed, opens the file for append, writes one line and closes it.
 * A failed write only warns on the plugin logger.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Appends timestamped "[CATEGORY] message" lines to debug.log in the plugin's data folder.
 * Shared by both plugin lines, so it only calls what JavaPlugin gives.
 */
public class DebugLogger {

    /**
     * Second-precision local time for the line prefix.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final DonutAntiESP plugin;
    private final File file;

    public DebugLogger(DonutAntiESP plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "debug.log");
    }

    /**
     * Synchronized on the logger, so lines from concurrent callers do not interleave.
     */
    public synchronized void log(String category, String message) {
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            out.write("[" + LocalDateTime.now().format(TIME) + "] [" + category + "] " + message + System.lineSeparator());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not write debug.log: " + e.getMessage());
        }
    }
}
