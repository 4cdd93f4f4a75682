/*
 * Checks the values the plug-in's PlaceholderAPI expansion returns, mostly through the papi
 * console line and once by calling getPlaceholder directly.
 */
package com.zenbevex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: the PlaceholderAPI placeholders. */
class PlaceholderTest {
    @TempDir
    Path dir;

    @Test
    void placeholdersShowCountsAndLimits() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "gengive 1 Steve", "place Steve 0 1 64 1", "tick", "perm Steve zenbevex.slots.4", "genslots Steve 2");
        // Base 2 plus zenbevex.slots.4 plus 2 extra slots gives a limit of 8; with 1 placed, 7
        // remain and 1 is 12.5% of 8. An unknown placeholder is left as written.
        assertEquals("1 8 7 1/8 12.5% 2 4 2 %zenbevex_gens_x%\n", host.run("papi Steve %zenbevex_gens_placed% %zenbevex_gens_limit% "
                + "%zenbevex_gens_remaining% %zenbevex_gens_progress% %zenbevex_gens_percent% %zenbevex_gens_base_limit% "
                + "%zenbevex_gens_perm_bonus% %zenbevex_gens_extra_slots% %zenbevex_gens_x%"));
        // The direct call for gens_placed returns 1/8, not the 1 that the papi line printed.
        assertEquals("1/8", host.plugin.getPlaceholder(host.server.getServer().getPlayer("Steve"), "gens_placed"));
    }

    @Test
    void permissionSlotsAndClampedLimits() throws Exception {
        Host.config(dir, "base-generator-limit: 2", "base-generator-limit: 0", "  all: 16", "  all: 7");
        Host host = new Host(dir);
        host.run("join Steve", "perm Steve zenbevex.slots.6", "perm Steve zenbevex.slots.2");
        // Of several slot permissions, the largest counts: 6 over 2. slots.all takes the
        // permission-slots.all value, set to 7 here.
        assertEquals("6\n", host.run("papi Steve %zenbevex_gens_perm_bonus%"));
        host.run("perm Steve zenbevex.slots.all");
        assertEquals("7\n", host.run("papi Steve %zenbevex_gens_perm_bonus%")); // permission-slots.all
        // Alex places 2, then loses his slots: his limit is 0
        host.run("join Alex", "genslots Alex 2", "gengive 1 Alex 2", "place Alex 0 1 64 1", "place Alex 0 2 64 2", "tick", "genslots Alex 0");
        assertEquals("2 0 0 0.0%\n", host.run("papi Alex %zenbevex_gens_placed% %zenbevex_gens_limit% %zenbevex_gens_remaining% %zenbevex_gens_percent%"));
    }
}
