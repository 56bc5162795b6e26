package com.caltevik.donutantiesp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** The mod on the stand-in server, started as the README says, fed action lines. */
final class Server implements AutoCloseable {
    final Path config;
    /** What the server printed while starting. */
    final String started;
    private final Process process;
    private final Writer in;
    private final BufferedReader out;

    /** Starts in dir; configJson (may be null) is written as config/donutantiesp.json first. */
    Server(Path dir, String configJson) throws IOException {
        config = dir.resolve("config/donutantiesp.json");
        if (configJson != null) {
            Files.createDirectories(config.getParent());
            Files.writeString(config, configJson);
        }
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.forge.boot.Launcher",
                Path.of("target/classes").toAbsolutePath().toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        started = run();
    }

    /** Runs the lines and returns what the server printed meanwhile. */
    String run(String... lines) throws IOException {
        for (String line : lines) {
            in.write(line + "\n");
        }
        in.write("echo ~done~\n");
        in.flush();
        StringBuilder sb = new StringBuilder();
        for (String line = out.readLine(); !"~done~".equals(line); line = out.readLine()) {
            if (line == null) {
                throw new IOException("server ended:\n" + sb);
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /** Edits the config file as by hand: sets the value at a dotted path, e.g. "deepDark.yLevel". */
    void set(String path, Object value) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        JsonObject node = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.getAsJsonObject(keys[i]);
        }
        node.add(keys[keys.length - 1], new Gson().toJsonTree(value));
        Files.writeString(config, new GsonBuilder().setPrettyPrinting().create().toJson(root));
    }

    @Override
    public void close() throws Exception {
        in.close();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
