/*
 * Checks start-up and saving through Host's start output and config.yml: the shipped config copied
 * on a first start, saved generators loaded with entries for unknown worlds kept in the file, a
 * start without an economy that disables the plug-in, and saves every 6000 ticks and at disable.
 */
package com.zenbevex;

import static com.zenbevex.Host.has;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 8: start, loading saved generators, start without Vault, saving. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startCopiesConfigAndRegisters() throws Exception {
        Host host = new Host(dir);
        has(host.started, "[ZenbeVex] PlaceholderAPI found, placeholders registered!\n[CONSOLE] ZenbeVex has been enabled!");
        // With no config.yml in the folder, the start copies the shipped one byte for byte.
        assertArrayEquals(Host.class.getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(new File(host.folder, "config.yml").toPath()));
        // base-generator-limit 2 read from the copy
        has(host.run("join Steve", "gengive 1 Steve", "place Steve 0 1 64 1", "tick"), "[Steve] Generator placed! (1/2)");
    }

    @Test
    void loadsGeneratorsSkippingMissingWorlds() throws Exception {
        // Only the world named world exists, so the nether entry is skipped at load.
        Host.config(dir, "# Placed", Host.gens("nether 2 64 2 1", "world 1 64 1 5"));
        Host host = new Host(dir);
        has(host.started, "[WARNING] [ZenbeVex] Cannot load generator at nether,2,64,2 - world not found!\n[INFO] [ZenbeVex] Loaded 1 generators from config");
        // The loaded level 5 generator shows as DIAMOND_BLOCK straight after start.
        assertEquals("block at 1 64 1: DIAMOND_BLOCK\n", host.run("block 1 64 1"));
        has(host.run("tick 20"), " world 1 65 1 ten"); // money or gem
        host.run("join Steve");
        assertEquals("1\n", host.run("papi Steve %zenbevex_gens_placed%")); // counted for its owner
        host.stop();
        has(host.saved(), "world: nether\n    x: 2\n"); // kept for when its world is loaded
    }

    @Test
    void withoutVaultDisablesItselfCleanly() throws Exception {
        // vault false starts the server without an economy service.
        Host host = new Host(dir, false, true);
        has(host.started, "[SEVERE] [ZenbeVex] Vault or an Economy plugin not found! Disabling ZenbeVex!\n[CONSOLE] ZenbeVex has been disabled!");
        assertFalse(host.started.contains("has been enabled") || host.started.contains("Error occurred"), host.started);
        has(host.run("gengive 1 Steve"), "plugin ZenbeVex - plugin is disabled.");
        // Stopping the disabled plug-in prints nothing more.
        assertEquals("", host.stop());
    }

    @Test
    void savesEvery6000TicksAndAtDisable() throws Exception {
        Host.config(dir, "# Placed", Host.gens("world 1 64 1 1", "world 2 64 2 2"));
        Host host = new Host(dir);
        File file = new File(host.folder, "config.yml");
        // Deleting the file lets the test see when the auto-save writes it again; nothing is saved
        // during the first 5999 ticks.
        assertTrue(file.delete());
        assertFalse(host.run("tick 5999").contains("Auto-saved") || file.exists());
        has(host.run("tick"), "[INFO] [ZenbeVex] Saved 2 generators to config\n[INFO] [ZenbeVex] Auto-saved generators data");
        has(host.saved(), "    x: 1\n", "    x: 2\n");
        assertFalse(host.run("tick 5999").contains("Auto-saved"));
        has(host.run("tick"), "Auto-saved"); // and again 6000 ticks later
        assertTrue(file.delete());
        // The disable saves too, and writes the deleted file again.
        has(host.stop(), "Saved 2 generators to config\n[CONSOLE] ZenbeVex has been disabled!");
        has(host.saved(), "    x: 1\n", "    x: 2\n");
    }
}
