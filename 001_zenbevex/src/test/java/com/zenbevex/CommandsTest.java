/*
 * Drives the generator commands and the PlaceholderAPI values through console lines fed to a Host,
 * and asserts on the text each batch prints. Every test builds a fresh server in its own temporary
 * folder, so no player, permission or saved file carries over. Lines starting with "as <name>" run
 * as that player, and all other lines run from the console.
 */
package com.zenbevex;

import static com.zenbevex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 6 and 14: the commands and the placeholders. */
class CommandsTest {
    static final String CONSOLE = "[CONSOLE] [ZenbeVex] ", STEVE = "[Steve] [ZenbeVex] ";
    /**
     * The refusal text has no sender bracket, so each test can put the refused player's name in
     * front.
     */
    static final String NO_PERMISSION = "[ZenbeVex] You don't have permission to do that.\n";

    @TempDir
    Path dir;

    @Test
    void gengiveGivesGeneratorItemToSelfOrOther() throws Exception {
        Host host = new Host(dir);
        // Steve's "gengive 2" names no player, so he gets one level 2 item himself. Its lore shows
        // $5 every 4.0s, which is the $1.25/s rate (5 / 4). "gengive 1 Alex 3" gives Alex three
        // level 1 items, and both players are told.
        has(host.run("join Steve", "join Alex", "perm Steve zenbevex.gengive", "as Steve gengive 2", "as Steve gengive 1 Alex 3", "inv Steve", "inv Alex"),
                STEVE + "You received 1 level 2 generator(s).\n",
                STEVE + "Gave 3 level 1 generator(s) to Alex.\n[Alex] [ZenbeVex] You received 3 level 1 generator(s) from Steve.\n",
                "slot 0: YELLOW_STAINED_GLASS x1 \"Money Generator (Level 2)\" [Place it to start producing money., Level: 2, "
                + "Produces: $5, Every: 4.0s, Rate: $1.25/s, Gem chance: 1.0%, Sneak + right-click to upgrade., Upgrade cost: $250]\n",
                "slot 0: WHITE_STAINED_GLASS x3 ");
    }

    @Test
    void gemgengiveGivesGemGeneratorItems() throws Exception {
        Host host = new Host(dir);
        has(host.run("join Steve", "perm Steve zenbevex.gemgengive", "gemgengive 2 Steve", "as Steve gemgengive 5", "inv Steve"),
                CONSOLE + "Gave 1 level 2 gem generator(s) to Steve.\n" + STEVE + "You received 1 level 2 gem generator(s) from CONSOLE.\n",
                STEVE + "You received 1 level 5 gem generator(s).\n",
                "slot 0: PRISMARINE x1 \"Gem Generator (Level 2)\" [Place it to start producing gems., Level: 2, "
                + "Produces: five gem, Every: 4.0s, Sneak + right-click to upgrade., Upgrade cost: $2500]\n",
                "Every: 1.0s, Sneak + right-click to upgrade., Maximum level reached.]\n");
        // the item's data makes it a level 2 gem generator once placed
        String out = host.run("tick 40", "place Steve 0 0 64 0", "tick 82", "block 0 64 0");
        // Level 2 gem generators run every 80 ticks (4.0s), so 82 ticks after placing hold exactly
        // one drop, at y 65, the block above.
        assertEquals(1, count(out, "/paperx givegem world 0 65 0 five\n"));
        assertTrue(out.endsWith("block at 0 64 0: PRISMARINE\n"));
    }

    @Test
    void giveRefusesBadArgumentsAndClampsAmount() throws Exception {
        Host host = new Host(dir);
        String out = host.run("join Steve", "join Alex", "perm Steve zenbevex.gengive", "gengive", "gemgengive", "gengive x", "gengive 0",
                "gengive 6", "gemgengive 6", "gengive 1 Bob", "gengive 1", "as Alex gengive 1", "as Steve gemgengive 1",
                "gengive 1 Steve 65", "gengive 1 Steve x", "gengive 2 Steve 64", "inv Steve");
        // Slot 0 holds only two level 1 items from the amounts 65 and x, so neither amount is
        // refused and neither gives 64. The valid 64 fills slot 1.
        has(out, CONSOLE + "Usage: /gengive <level> [player] [amount]\n", CONSOLE + "Usage: /gemgengive <level> [player] [amount]\n",
                CONSOLE + "That is not a valid number.\n", CONSOLE + "Gem generator level must be between 1 and 5.\n",
                CONSOLE + "Player Bob not found.\n", CONSOLE + "Only players can use this command.\n",
                "[Alex] " + NO_PERMISSION, "[Steve] " + NO_PERMISSION,
                "slot 0: WHITE_STAINED_GLASS x2 ", "slot 1: YELLOW_STAINED_GLASS x64 ");
        // "gengive 0" and "gengive 6" both fall outside 1 to 5.
        assertEquals(2, count(out, CONSOLE + "Level must be between 1 and 5.\n"));
    }

    @Test
    void genslotsAddsSlotsAndTellsNewLimit() throws Exception {
        Host host = new Host(dir);
        // zenbevex.slots.2 adds 2 to the base limit of 2, so 3 extra slots make 2 + 2 + 3 = 7, and
        // 2 more make 9.
        has(host.run("join Steve", "perm Steve zenbevex.slots.2", "genslots Steve 3", "genslots Steve 2"),
                CONSOLE + "Added 3 generator slot(s) to Steve.\n" + STEVE + "You got 3 extra generator slot(s). Your limit is now 7.\n",
                STEVE + "You got 2 extra generator slot(s). Your limit is now 9.\n");
        String uuid = host.server.getServer().player("Steve").getUniqueId().toString();
        // Extra slots are stored under the player's UUID as a running total: 3 + 2 = 5.
        has(host.read("config.yml"), "players:\n  " + uuid + ":\n    extra-slots: 5\n");
    }

    @Test
    void genslotsRefusals() throws Exception {
        Host host = Host.with(dir, "max-extra-slots: 64", "max-extra-slots: 5");
        String out = host.run("join Steve", "as Steve genslots Steve 1", "genslots Steve", "genslots Bob 1", "genslots Steve x",
                "genslots Steve 0", "genslots Steve 6", "genslots Steve 5");
        has(out, "[Steve] " + NO_PERMISSION, CONSOLE + "Usage: /genslots <player> <amount>\n", CONSOLE + "Player Bob not found.\n",
                CONSOLE + "That is not a valid number.\n");
        assertEquals(2, count(out, CONSOLE + "Amount must be between 1 and 5.\n"));
        // "genslots Steve 5" is accepted, so the bound is inclusive. With no slots permission the
        // limit is 2 + 5 = 7.
        assertTrue(out.endsWith("Your limit is now 7.\n"));
    }

    @Test
    void genstatsShowsPlayerAndServerCounts() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "join Alex", "perm Steve zenbevex.stats", "perm Steve zenbevex.slots.4", "genslots Steve 3",
                "gengive 1 Steve", "gengive 1 Alex", "place Steve 0 0 64 0", "place Alex 0 1 64 0", "tick 2");
        String out = host.run("as Steve genstats", "as Alex genstats", "genstats");
        // Steve's limit is base 2, plus 4 from slots.4, plus 3 extra, which is 9. One placed
        // leaves 8, and the server count includes Alex's generator.
        has(out, "[Steve] ---------- Generator Stats ----------\n[Steve] Your generators: 1/9\n[Steve] Slots left: 8\n"
                + "[Steve] Generators on the server: 2\n[Steve] Base limit: 2\n[Steve] Permission bonus: 4\n[Steve] Extra slots: 3\n"
                + "[Steve] -------------------------------------\n", "[Alex] " + NO_PERMISSION);
        assertTrue(out.endsWith(CONSOLE + "Only players can use this command.\n"));
    }

    @Test
    void genreloadRereadsFilesAndRestartsTasks() throws Exception {
        Host host = Host.with(dir);
        host.run("tick 40", "join Steve", "gengive 1 Steve", "place Steve 0 0 64 0", "tick 2");
        // Level 1's spawn time drops from 5 seconds to 1. The changed success text shows that
        // messages.yml was read again.
        host.edit("config.yml", "'1': 5", "'1': 1");
        host.edit("messages.yml", "Configuration and messages reloaded.", "Reloaded!");
        has(host.run("as Steve genreload"), "[Steve] " + NO_PERMISSION);
        assertTrue(host.run("genreload").endsWith(CONSOLE + "Reloaded!\n"));
        // As at start-up, the reload restarts generators only after 40 ticks, and nothing is
        // produced in that gap.
        String out = host.run("tick 40");
        has(out, "Started 1 of 1 generators\n");
        assertFalse(out.contains("givemoney"));
        // every second now; the old 5-second task would add one more
        assertEquals(4, count(host.run("tick 80"), "/paperx givemoney world 0 65 0 one\n"));
    }

    @Test
    void placeholdersShowCountsAndLimits() throws Exception {
        // the permission bonus is the highest tier held, not the sum: slots.all, set to 10 here
        Host host = Host.with(dir, "all: 16", "all: 10");
        // With slots.2 and slots.all both held, the bonus is 10, so the limit is 2 + 10 + 8 = 20.
        // One placed gives 19 remaining and 1/20 = 5.0%.
        String out = host.run("join Steve", "perm Steve zenbevex.slots.2", "perm Steve zenbevex.slots.all", "genslots Steve 8", "gengive 1 Steve",
                "place Steve 0 0 64 0", "tick 2", "papi Steve %zenbevex_gens_placed% %zenbevex_gens_limit% %zenbevex_gens_remaining% %zenbevex_gens_progress% "
                + "%zenbevex_gens_percent% %zenbevex_gens_base_limit% %zenbevex_gens_perm_bonus% %zenbevex_gens_extra_slots%");
        assertTrue(out.endsWith("\n1 20 19 1/20 5.0% 2 10 8\n"));
        // The plug-in's own getPlaceholder is expected to answer gens_placed with placed/limit,
        // here 1/20.
        assertEquals("1/20", host.plugin.getPlaceholder(host.server.getServer().player("Steve"), "gens_placed"));
    }
}
