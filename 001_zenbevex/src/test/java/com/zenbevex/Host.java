package com.zenbevex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.StandInServer;

/**
 * The stand-in server with this part's plug-in loaded from the test class path, in a folder of
 * the test's own; run() feeds it console lines and returns what they printed.
 */
final class Host {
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

    /** Starts with config.yml written: the shipped one, gem-spawn-chance 0, each pair (from, to) replaced. */
    static Host with(Path root, String... pairs) throws Exception {
        Path file = root.resolve("plugins/ZenbeVex/config.yml");
        Files.createDirectories(file.getParent());
        Files.write(file, Host.class.getResourceAsStream("/config.yml").readAllBytes());
        replace(file, "gem-spawn-chance: 1.0", "gem-spawn-chance: 0");
        replace(file, pairs);
        return new Host(root);
    }

    /** Replaces each pair (from, to) in a file of plugins/ZenbeVex. */
    void edit(String name, String... pairs) throws IOException {
        replace(folder.toPath().resolve(name), pairs);
    }

    private static void replace(Path file, String... pairs) throws IOException {
        String text = Files.readString(file);
        for (int i = 0; i < pairs.length; i += 2) {
            if (!text.contains(pairs[i])) throw new IllegalArgumentException(pairs[i]);
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(file, text);
    }

    /** A file of plugins/ZenbeVex. */
    String read(String name) throws IOException {
        return Files.readString(folder.toPath().resolve(name));
    }

    static int count(String text, String part) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    /** Asserts that the output holds each part. */
    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> part + " not in:\n" + out);
        }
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
}
