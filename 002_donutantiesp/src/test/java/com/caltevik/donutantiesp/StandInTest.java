package com.caltevik.donutantiesp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.bukkit.Console;

/** Starts the 3.0 plugin on the stand-in server in a folder of its own. */
abstract class StandInTest {
    @TempDir
    Path dir;

    /** Starts with the bundled config.yml, each pair of arguments replaced in it. */
    Console start(List<String> plugins, String... replace) throws Exception {
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        if (!Files.exists(config)) {
            String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
            Files.createDirectories(config.getParent());
            Files.writeString(config, text);
        }
        return Console.start(dir.toFile(), plugins, getClass().getClassLoader());
    }

    Console start(String... replace) throws Exception { return start(List.of("ProtocolLib", "Vault"), replace); }

}
