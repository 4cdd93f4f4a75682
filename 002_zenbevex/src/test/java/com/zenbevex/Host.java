package com.zenbevex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import standin.StandInServer;

/**
 * The stand-in server with this part's plug-in loaded from the test class path, in a folder of
 * the test's own; run() feeds it console lines and returns what they printed.
 */
final class Host {
    static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final StandInServer server;
    final ZenbeVex plugin;
    final File folder;
    final String started;

    Host(Path root, boolean vault, boolean placeholderApi) throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), vault, placeholderApi);
        plugin = (ZenbeVex) server.load(Host.class.getClassLoader());
        folder = new File(root.toFile(), "plugins/ZenbeVex");
        server.enableAll();
        started = take();
    }

    Host(Path root) throws Exception {
        this(root, true, true);
    }

    String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        return take();
    }

    String stop() {
        server.disableAll();
        return take();
    }

    private String take() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    String saved() throws IOException {
        return Files.readString(new File(folder, "config.yml").toPath());
    }

    /** Writes the shipped config.yml into root with each (old, new) pair of edits made. */
    static void config(Path root, String... edits) throws IOException {
        String text = new String(Host.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < edits.length; i += 2) {
            if (!text.contains(edits[i])) throw new IllegalArgumentException(edits[i]);
            text = text.replace(edits[i], edits[i + 1]);
        }
        Files.createDirectories(root.resolve("plugins/ZenbeVex"));
        Files.writeString(root.resolve("plugins/ZenbeVex/config.yml"), text);
    }

    /** Steve's generators, each "world x y z level", as config.yml lines to replace "# Placed". */
    static String gens(String... entries) {
        String yaml = "generators:";
        for (int i = 0; i < entries.length; i++) {
            Object[] w = entries[i].split(" ");
            yaml += String.format("\n  g%d: {world: %s, x: %s, y: %s, z: %s, level: %s, owner: %s}", i, w[0], w[1], w[2], w[3], w[4], STEVE);
        }
        return yaml + "\n#";
    }

    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " not in:\n" + out);
        }
    }
}
