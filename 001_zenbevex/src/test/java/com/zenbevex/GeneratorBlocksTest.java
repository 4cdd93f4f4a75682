/*
 * Exercises a generator in the world: placing the item, the placement limit, breaking and the
 * item's return, the sneak-click upgrade, block physics, the timed console command, and owners
 * joining and quitting. Host.with starts from the shipped config with gem drops off, so the only
 * /paperx lines are those a test expects. Tick counts follow the level's spawn time: level 1 runs
 * every 100 ticks and level 2 every 80.
 */
package com.zenbevex;

import static com.zenbevex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 7 to 12: placing, breaking, upgrading, physics, production, join and quit. Tests that count
 * ticks first run "tick 40", past the plug-in's restart of generators, which would shift their tasks.
 */
class GeneratorBlocksTest {
    static final String STEVE = "[Steve] [ZenbeVex] ";

    @TempDir
    Path dir;

    @Test
    void placedItemBecomesSavedRunningGenerator() throws Exception {
        Host host = Host.with(dir);
        // The generator is registered one tick after the place event, so after one tick there is
        // no "placed" message yet.
        assertFalse(host.run("tick 40", "join Steve", "gengive 1 Steve", "place Steve 0 -10 64 -3", "tick 1").contains("placed."));
        assertTrue(host.run("tick 1", "block -10 64 -3").endsWith(STEVE + "Generator placed.\nblock at -10 64 -3: WHITE_STAINED_GLASS\n"));
        // The save to generators.yml follows one tick after registration.
        has(host.run("tick 1"), "Saved 1 generators\n");
        String uuid = host.server.getServer().player("Steve").getUniqueId().toString();
        // Each saved entry holds the coordinates, level, owner UUID and gem flag.
        has(host.read("generators.yml"), "x: -10\n    y: 64\n    z: -3\n    level: 1\n    owner: " + uuid + "\n    isGemGenerator: false\n");
        // 100 ticks after placing, at the block above
        assertEquals(1, count(host.run("tick 99"), "CONSOLE issued server command: /paperx givemoney world -10 65 -3 one\n"));
    }

    @Test
    void limitIsBasePlusPermissionPlusExtraSlots() throws Exception {
        Host host = Host.with(dir);
        // Eight items are given and three placements are tried against the base limit of 2.
        String out = host.run("join Steve", "gengive 1 Steve 8", "place Steve 0 0 64 0", "place Steve 0 1 64 0", "place Steve 0 2 64 0", "tick 2",
                "block 2 64 0", "inv Steve");
        assertEquals(2, count(out, "Generator placed."));
        // The refused placement leaves air and keeps its item: 8 - 2 = 6 remain in slot 0.
        has(out, STEVE + "You have reached your generator limit (2/2).\nblock at 2 64 0: AIR\nslot 0: WHITE_STAINED_GLASS x6 \"Money");
        // One extra slot plus slots.2 raises the limit to 2 + 2 + 1 = 5, so three of the four
        // placements succeed.
        out = host.run("genslots Steve 1", "perm Steve zenbevex.slots.2", "place Steve 0 2 64 0", "place Steve 0 3 64 0", "place Steve 0 4 64 0",
                "place Steve 0 5 64 0", "tick 2");
        assertEquals(3, count(out, "Generator placed."));
        assertTrue(out.endsWith(STEVE + "You have reached your generator limit (5/5).\n"));
    }

    @Test
    void placementCancelledByAnotherPluginRegistersNothing() throws Exception {
        Host host = Host.with(dir);
        // Glass is set first so the test can see that a cancelled placement leaves the old block.
        host.server.getServer().getWorld("world").getBlockAt(0, 64, 0).setType(Material.GLASS);
        host.server.getServer().getPluginManager().registerEvents(new Protection(), host.plugin);
        host.run("join Steve", "gengive 1 Steve");
        // A tick later the plug-in refuses on its own, and a placed count of 0 shows that nothing
        // was registered.
        assertEquals("place cancelled\n" + STEVE + "You can't place a generator here.\nblock at 0 64 0: GLASS\n0\n",
                host.run("place Steve 0 0 64 0", "tick 2", "block 0 64 0", "papi Steve %zenbevex_gens_placed%"));
    }

    /** Another plug-in that cancels every placement after this one's handler. */
    public static class Protection implements Listener {
        /**
         * HIGH comes after LOWEST, LOW and NORMAL in Bukkit's handler order.
         */
        @EventHandler(priority = EventPriority.HIGH)
        public void onPlace(BlockPlaceEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void ownerBreakingGetsItemBackAndRemovesGenerator() throws Exception {
        Host host = Host.with(dir);
        host.run("join Steve", "gengive 2 Steve", "place Steve 0 0 64 0", "tick 2");
        String out = host.run("break Steve 0 64 0", "block 0 64 0", "inv Steve", "tick 200");
        // The break event is cancelled, the block still ends as air, and the owner gets the level
        // 2 item back.
        assertTrue(out.startsWith(STEVE + "The generator was returned to your inventory.\n" + STEVE + "Generator removed.\nbreak cancelled\n"
                + "block at 0 64 0: AIR\nslot 0: YELLOW_STAINED_GLASS x1 \"Money Generator (Level 2)\""));
        // 200 ticks would cover two level 2 runs, so no command means the task was stopped.
        assertFalse(out.contains("givemoney"));
        assertFalse(host.read("generators.yml").contains("owner"));
    }

    @Test
    void othersCannotBreakButAdminCanEvenWithFullInventory() throws Exception {
        Host host = Host.with(dir);
        host.run("join Steve", "join Alex", "join Bob", "perm Bob zenbevex.admin", "gengive 1 Steve", "place Steve 0 0 64 0", "tick 2");
        assertEquals("[Alex] [ZenbeVex] Only the owner can break this generator.\nbreak cancelled\nblock at 0 64 0: WHITE_STAINED_GLASS\n",
                host.run("break Alex 0 64 0", "block 0 64 0"));
        host.run(Collections.nCopies(36, "gengive 2 Bob 64").toArray(new String[0])); // fills Bob's 36 slots
        // With all 36 slots full, the admin's item is dropped at the block, and the removal still
        // goes through.
        assertEquals("Dropped WHITE_STAINED_GLASS x1 at 0 64 0\n[Bob] [ZenbeVex] Your inventory is full, the generator was dropped on the ground.\n"
                + "[Bob] [ZenbeVex] Generator removed.\nbreak cancelled\nblock at 0 64 0: AIR\n", host.run("break Bob 0 64 0", "block 0 64 0"));
    }

    @Test
    void sneakClickPaysAndUpgrades() throws Exception {
        Host host = Host.with(dir);
        host.run("tick 40", "join Steve", "gengive 1 Steve", "place Steve 0 0 64 0", "tick 2", "money Steve 150");
        // The upgrade saves at once, before its message, and swaps in level 2's block.
        assertEquals("[INFO] [ZenbeVex] Saved 1 generators\n" + STEVE + "Generator upgraded to level 2!\nblock at 0 64 0: YELLOW_STAINED_GLASS\n",
                host.run("click Steve 0 64 0 sneak", "block 0 64 0"));
        has(host.read("generators.yml"), "level: 2");
        // now every 4 seconds, level 2's denomination
        assertFalse(host.run("tick 79").contains("givemoney"));
        has(host.run("tick 1"), "/paperx givemoney world 0 65 0 five\n");
    }

    @Test
    void upgradeRefusals() throws Exception {
        // Money generators are capped at level 2 here.
        Host host = Host.with(dir, "max-generator-level: 5", "max-generator-level: 2");
        host.run("join Steve", "join Alex", "join Bob", "perm Bob zenbevex.admin", "gengive 1 Steve", "gemgengive 1 Steve",
                "place Steve 0 0 64 0", "place Steve 1 1 64 0", "tick 2", "money Steve 999", "money Bob 1000");
        // A click without sneaking does nothing and prints nothing.
        assertEquals("", host.run("click Steve 0 64 0"));
        assertEquals("[Alex] [ZenbeVex] This is not your generator.\n", host.run("click Alex 0 64 0 sneak"));
        // the gem generator costs gem-upgrade-costs.1
        assertEquals(STEVE + "You need $1000 to upgrade. Your balance: $999.\n", host.run("click Steve 1 64 0 sneak"));
        // Steve's 999 drops to 899 below, so the level 1 money upgrade costs 100.
        assertTrue(host.run("click Steve 0 64 0 sneak").endsWith("upgraded to level 2!\n"));
        // An immediate second sneak-click hits the cooldown before the level check.
        assertEquals(STEVE + "Please wait a moment before upgrading again.\n", host.run("click Steve 0 64 0 sneak"));
        // The cooldown runs in real time, not in ticks.
        Thread.sleep(600);
        assertEquals(STEVE + "This generator is already at the maximum level.\n", host.run("click Steve 0 64 0 sneak"));
        assertTrue(host.run("click Steve 1 64 0 sneak").endsWith("Your balance: $899.\n"));
        // an admin may, up to max-gem-generator-level
        assertTrue(host.run("click Bob 1 64 0 sneak", "block 1 64 0").endsWith("[Bob] [ZenbeVex] Generator upgraded to level 2!\nblock at 1 64 0: PRISMARINE\n"));
    }

    @Test
    void physicsCancelledOnlyAtGenerators() throws Exception {
        Host host = Host.with(dir);
        // Physics is cancelled at the generator block but not at the block above it.
        assertTrue(host.run("join Steve", "gengive 1 Steve", "place Steve 0 0 64 0", "tick 2", "physics 0 64 0", "physics 0 65 0")
                .endsWith("physics at 0 64 0: cancelled\nphysics at 0 65 0: not cancelled\n"));
    }

    @Test
    void generatorsRunTheirCommandEverySpawnTime() throws Exception {
        // money generators always drop gems: gem-denominations.2 is two, gem-generator-denominations.2 five
        Host host = Host.with(dir, "gem-spawn-chance: 0", "gem-spawn-chance: 100", "gem-spawn-times:\n  '1': 5\n  '2': 4", "gem-spawn-times:\n  '1': 5\n  '2': 3");
        // The money generator is level 2 and runs every 80 ticks. The gem generator, with
        // gem-spawn-times.2 set to 3, runs every 60.
        host.run("tick 40", "join Steve", "gengive 2 Steve", "gemgengive 2 Steve", "place Steve 0 -10 64 -3", "place Steve 1 5 70 -8", "tick 2");
        String out = host.run("tick 60");
        assertEquals(1, count(out, "/paperx givegem world 5 71 -8 five\n"));
        // At 60 ticks only the gem generator has run, once, at the block above it.
        assertEquals(1, count(out, "/paperx"));
        out = host.run("tick 20");
        assertEquals(1, count(out, "/paperx givegem world -10 65 -3 two\n"));
        // Twenty ticks later the money generator's first run gives gems, because gem-spawn-chance
        // is 100.
        assertEquals(1, count(out, "/paperx"));
    }

    @Test
    void productionSkipsOfflineOwnerAndStopsWhenBlockIsAir() throws Exception {
        Host host = Host.with(dir);
        host.run("tick 40", "join Steve", "join Bob", "perm Bob zenbevex.admin", "gengive 1 Steve 2", "place Steve 0 0 64 0", "place Steve 0 1 64 0", "tick 2");
        // the admin's upgrade starts a task while Steve is offline
        has(host.run("quit Steve", "money Bob 100", "click Bob 0 64 0 sneak"), "upgraded to level 2!");
        // 300 ticks would cover several runs, so the silence shows that a task started while its
        // owner is offline still produces nothing.
        assertFalse(host.run("tick 300").contains("givemoney"));
        Block block = host.server.getServer().getWorld("world").getBlockAt(1, 64, 0);
        host.run("join Steve");
        // Air at the generator ends its task, and putting the glass back does not restart it.
        block.setType(Material.AIR);
        host.run("tick 120");
        block.setType(Material.WHITE_STAINED_GLASS);
        String out = host.run("tick 200");
        has(out, "/paperx givemoney world 0 65 0 five\n");
        assertFalse(out.contains("givemoney world 1 65 0"));
    }

    @Test
    void ownerTasksStartAfterJoinAndStopAtQuit() throws Exception {
        Host host = Host.with(dir);
        host.run("tick 40", "join Steve", "gengive 1 Steve", "place Steve 0 0 64 0", "tick 2");
        String out = host.run("quit Steve", "tick 300");
        // Quitting stops the owner's tasks and logs how many.
        has(out, "Stopped 1 generators for Steve\n");
        assertFalse(out.contains("givemoney"));
        // Tasks start 20 ticks after the owner joins, not at once.
        assertFalse(host.run("join Steve", "tick 19").contains("Started"));
        out = host.run("tick 1", "tick 100");
        has(out, "Started 1 generators for Steve\n");
        assertEquals(1, count(out, "/paperx givemoney world 0 65 0 one\n"));
    }
}
