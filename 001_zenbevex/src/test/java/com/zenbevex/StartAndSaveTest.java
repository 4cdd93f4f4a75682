/*
 * Covers start-up and persistence: the files copied on first enable, the refusal to run without
 * Vault, loading generators.yml and the restart 40 ticks later, and the timed and final saves. The
 * last test reopens the same folder to read back what was saved.
 */
package com.zenbevex;

import static com.zenbevex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 13: start, generators.yml, auto-save and the save at disable. */
class StartAndSaveTest {
    @TempDir
    Path dir;

    @Test
    void startCopiesFilesAndRegistersCommands() throws Exception {
        Host host = new Host(dir);
        // The copied config.yml and messages.yml match the bundled files byte for byte.
        for (String name : new String[] {"config.yml", "messages.yml"}) {
            assertArrayEquals(Host.class.getResourceAsStream("/" + name).readAllBytes(), host.read(name).getBytes(StandardCharsets.UTF_8));
        }
        has(host.started, "[INFO] [ZenbeVex] Created generators.yml file\n", "[INFO] [ZenbeVex] ZenbeVex enabled\n");
        // A player-only answer to the console shows that genstats is registered.
        has(host.run("genstats"), "[CONSOLE] [ZenbeVex] Only players can use this command.");
    }

    @Test
    void withoutVaultDisablesItself() throws Exception {
        Host host = new Host(dir, false, true);
        has(host.started, "[SEVERE] [ZenbeVex] Vault or an economy plugin was not found, disabling ZenbeVex\n");
        assertFalse(host.started.contains("ZenbeVex enabled"));
        // Commands still reach the server but are turned away once the plug-in has disabled
        // itself.
        has(host.run("gengive 1"), "plugin is disabled");
    }

    @Test
    void savedGeneratorsLoadAndRestartAfter40Ticks() throws Exception {
        // Steve's UUID as the stand-in makes it; the owner of c never joins
        String steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        String gens = "generators:\n  a: {world: world, x: 1, y: 2, z: 3, level: 2, owner: " + steve + "}\n"
                + "  b: {world: nether, x: 4, y: 5, z: 6, level: 1, owner: " + steve + "}\n"
                + "  c: {world: world, x: 7, y: 8, z: 9, level: 1, owner: 00000000-0000-0000-0000-000000000001}\n";
        // Runs once with require-owner-online true and once false, each in its own folder.
        for (String required : new String[] {"true", "false"}) {
            Path root = dir.resolve(required);
            Files.createDirectories(root.resolve("plugins/ZenbeVex"));
            Files.writeString(root.resolve("plugins/ZenbeVex/generators.yml"), gens);
            Host host = Host.with(root, "require-owner-online: true", "require-owner-online: " + required);
            // Entry b's world is not found, so it is skipped with a warning and 2 of 3 load.
            has(host.started, "[WARNING] [ZenbeVex] World nether not found, skipping generator at 4, 5, 6\n", "Loaded 2 generators");
            assertEquals("block at 1 2 3: YELLOW_STAINED_GLASS\n", host.run("block 1 2 3"));
            // 30 + 9 = 39 ticks is one short of the 40-tick restart.
            assertFalse(host.run("tick 30", "join Steve", "tick 9").contains("Started"));
            // With owners required, only Steve's entry a starts, since c's owner is never online.
            has(host.run("tick 1"), required.equals("true") ? "Started 1 of 2 generators" : "Started 2 of 2 generators");
            String out = host.run("tick 100");
            // Entry a is level 2 and runs every 80 ticks, so 100 ticks hold one run. Entry c is
            // level 1 and runs at 100 only when owners aren't required.
            assertEquals(1, count(out, "/paperx givemoney world 1 3 3 five\n"));
            assertEquals(required.equals("false"), out.contains("/paperx givemoney world 7 9 9 one"));
            host.stop();
            has(host.read("generators.yml"), "world: nether\n    x: 4\n"); // kept for when its world is loaded
        }
    }

    @Test
    void autoSaveAndDisableSaveEveryGeneratorWithGemFlag() throws Exception {
        Host host = new Host(dir);
        Path file = host.folder.toPath().resolve("generators.yml");
        host.run("join Steve", "gengive 1 Steve", "gemgengive 1 Steve", "place Steve 0 1 64 1", "place Steve 1 2 64 2", "tick 3");
        Files.delete(file);
        assertFalse(host.run("tick 5996").contains("auto-saved"));
        // 3 + 5996 + 1 = 6000 ticks from enable to the first auto-save. The file deleted
        // beforehand shows the save is rewritten from what is loaded.
        has(host.run("tick 1"), "[INFO] [ZenbeVex] Saved 2 generators\n[INFO] [ZenbeVex] Generators auto-saved\n");
        String saved = host.read("generators.yml");
        assertEquals(1, count(saved, "isGemGenerator: true"));
        assertEquals(1, count(saved, "isGemGenerator: false"));
        Files.delete(file);
        assertTrue(host.stop().endsWith("[INFO] [ZenbeVex] Saved 2 generators\n[INFO] [ZenbeVex] ZenbeVex disabled\n"));
        // The save at disable writes the same text as the auto-save.
        assertEquals(saved, host.read("generators.yml"));
        Host again = new Host(dir);
        has(again.started, "Loaded 2 generators");
        // Reloaded level 1 blocks are white glass for money generators and amethyst for gem
        // generators.
        assertEquals("block at 1 64 1: WHITE_STAINED_GLASS\nblock at 2 64 2: AMETHYST_BLOCK\n", again.run("block 1 64 1", "block 2 64 2"));
    }
}
