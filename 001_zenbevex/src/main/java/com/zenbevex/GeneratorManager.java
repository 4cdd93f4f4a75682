/*
 * Keeps every placed generator in memory, keyed by a "world,x,y,z" string, along with a per-owner
 * count, and persists them to generators.yml in the plugin data folder. The constructor creates
 * that file if it is missing and then loads it, rebuilding each generator and resetting its block
 * to match its level. Entries whose world is not loaded are kept aside as raw values. addGenerator
 * and removeGenerator change the map and counts on the calling thread, then schedule an
 * asynchronous rewrite of the whole generators section. Block types come from the plugin config,
 * with built-in defaults per level.
 */
package com.zenbevex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class GeneratorManager {
    private final ZenbeVex plugin;
    private final Map<String, Generator> generators;
    /**
     * Number of generators per owner. It goes up on load and add and down on remove, never below
     * zero. Entries from unloaded worlds are not counted.
     */
    private final Map<UUID, Integer> playerGensCount;
    // Entries whose world was not loaded; saveGenerators writes them back unchanged.
    private final List<Map<String, Object>> unloadedEntries = new ArrayList<>();
    private File generatorsFile;
    /**
     * One config object is reused by every save. Only the "generators" section is replaced, so any
     * other top-level keys in the file survive saves.
     */
    private FileConfiguration generatorsConfig;

    public GeneratorManager(ZenbeVex plugin) {
        this.plugin = plugin;
        // Asynchronous saves read the map while the main thread changes it.
        this.generators = new ConcurrentHashMap<>();
        this.playerGensCount = new HashMap<>();
        // This must run before loadGenerators, which reads generatorsConfig.
        setupGeneratorsFile();
        loadGenerators();
    }

    private void setupGeneratorsFile() {
        generatorsFile = new File(plugin.getDataFolder(), "generators.yml");
        if (!generatorsFile.exists()) {
            try {
                generatorsFile.createNewFile();
                plugin.getLogger().info("Created generators.yml file");
            } catch (IOException e) {
                // A failure is only logged; the code still loads whatever configuration the file
                // yields, which may be empty.
                plugin.getLogger().severe("Could not create generators.yml file: " + e.getMessage());
            }
        }
        generatorsConfig = YamlConfiguration.loadConfiguration(generatorsFile);
    }

    public void loadGenerators() {
        // With no section, nothing is loaded and every owner count reads as 0.
        if (!generatorsConfig.contains("generators")) {
            plugin.getLogger().info("No generators found in generators.yml - starting fresh");
            return;
        }

        ConfigurationSection section = generatorsConfig.getConfigurationSection("generators");
        int loadedCount = 0;
        int failedCount = 0;

        // Each direct child is one generator. The key names are ignored, matching the index keys
        // that saveGenerators writes.
        for (String key : section.getKeys(false)) {
            ConfigurationSection genSection = section.getConfigurationSection(key);
            String world = genSection.getString("world");
            int x = genSection.getInt("x");
            int y = genSection.getInt("y");
            int z = genSection.getInt("z");
            // A missing number reads as 0.
            int level = genSection.getInt("level");
            // A missing or malformed owner makes UUID.fromString throw. Nothing here catches it,
            // so the load stops at that entry.
            UUID owner = UUID.fromString(genSection.getString("owner"));
            boolean isGemGenerator = genSection.getBoolean("isGemGenerator", false);

            // Check if the world exists
            if (plugin.getServer().getWorld(world) == null) {
                plugin.getLogger().warning(plugin.getMessagesManager().getConsoleMessage("console-invalid-world", 
                    MessagesManager.builder()
                        .add("world", world)
                        .add("x", x)
                        .add("y", y)
                        .add("z", z)
                        .build()));
                // The entry's direct values are copied as they are. It is left out of the map and
                // the owner counts, and its block is not touched.
                unloadedEntries.add(genSection.getValues(false));
                failedCount++;
                continue;
            }

            // The coordinates are whole numbers, so the location is the block's corner. Its key
            // equals locationToString of any point inside that block.
            Location loc = new Location(plugin.getServer().getWorld(world), x, y, z);
            Generator gen = new Generator(loc, level, owner, isGemGenerator);
            generators.put(locationToString(loc), gen);
            playerGensCount.put(owner, playerGensCount.getOrDefault(owner, 0) + 1);

            // Update the visual appearance
            updateGeneratorAppearance(loc, level, gen.isGemGenerator());
            loadedCount++;
        }
        
        plugin.getLogger().info(plugin.getMessagesManager().getConsoleMessage("console-generators-loaded", 
            MessagesManager.placeholder("count", String.valueOf(loadedCount))));
            
        if (failedCount > 0) {
            plugin.getLogger().warning("Failed to load " + failedCount + " generators (invalid worlds)");
        }
    }

    // One save at a time: they run on asynchronous threads and share generatorsConfig.
    public synchronized void saveGenerators() {
        try {
            // Clear the existing generators section
            if (generatorsConfig.contains("generators")) {
                // Removing the old section first drops entries deleted since the last save;
                // otherwise stale index keys could remain.
                generatorsConfig.set("generators", null);
            }

            // Create a fresh section
            ConfigurationSection generatorsSection = generatorsConfig.createSection("generators");

            // Save all generators
            int index = 0;
            // ConcurrentHashMap iteration is weakly consistent. Changes made on the main thread
            // during a save do not throw, but they may or may not appear in this write.
            for (Map.Entry<String, Generator> entry : generators.entrySet()) {
                Generator gen = entry.getValue();
                // Keys are plain indices in map iteration order, so one generator's index can
                // differ between saves. Load ignores the key names.
                ConfigurationSection genSection = generatorsSection.createSection(String.valueOf(index));
                genSection.set("world", gen.getLocation().getWorld().getName());
                genSection.set("x", gen.getLocation().getBlockX());
                genSection.set("y", gen.getLocation().getBlockY());
                genSection.set("z", gen.getLocation().getBlockZ());
                genSection.set("level", gen.getLevel());
                genSection.set("owner", gen.getOwner().toString());
                genSection.set("isGemGenerator", gen.isGemGenerator());
                index++;
            }
            // Unloaded-world entries follow the loaded ones, continuing the index. For example, 3
            // loaded and 2 unloaded entries give keys 0 to 4.
            for (Map<String, Object> entry : unloadedEntries) {
                generatorsSection.createSection(String.valueOf(index++), entry);
            }

            // Save the file
            generatorsConfig.save(generatorsFile);
            plugin.getLogger().info(plugin.getMessagesManager().getConsoleMessage("console-generators-saved", 
                MessagesManager.placeholder("count", String.valueOf(generators.size()))));
        } catch (Exception e) {
            // Any failure is only logged. The in-memory map is unchanged, so a later save can
            // still write it.
            plugin.getLogger().severe("Failed to save generators: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void forceSave() {
        // Runs the save on the caller's thread. The synchronized save makes it wait for any
        // asynchronous save in progress.
        saveGenerators();
    }

    public boolean isGenerator(Location loc) {
        // The lookup uses world name and block coordinates, so any location within the same block
        // matches.
        return generators.containsKey(locationToString(loc));
    }

    public Generator getGenerator(Location loc) {
        // Returns null when no generator occupies that block.
        return generators.get(locationToString(loc));
    }

    public void addGenerator(Location loc, Generator gen) {
        // The map and count change at once. The appearance is not set here, unlike in
        // loadGenerators.
        generators.put(locationToString(loc), gen);
        playerGensCount.put(gen.getOwner(), playerGensCount.getOrDefault(gen.getOwner(), 0) + 1);
        // Save the generators file asynchronously
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveGenerators);
    }

    public void removeGenerator(Location loc) {
        String key = locationToString(loc);
        if (generators.containsKey(key)) {
            Generator gen = generators.get(key);
            // The decrement is floored at 0, so an owner with no recorded count stays at 0.
            playerGensCount.put(gen.getOwner(), Math.max(0, playerGensCount.getOrDefault(gen.getOwner(), 0) - 1));
            generators.remove(key);
            // Save the generators file asynchronously
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveGenerators);
        }
    }

    public int getPlayerGeneratorCount(UUID playerId) {
        return playerGensCount.getOrDefault(playerId, 0);
    }

    /**
     * Block coordinates are floored. For example, world "world" at (10.7, 64.2, -3.5) gives
     * "world,10,64,-4".
     */
    private String locationToString(Location loc) {
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    private void updateGeneratorAppearance(Location loc, int level, boolean isGemGenerator) {
        Block block = loc.getBlock();
        Material blockType;

        // Gem generators ignore the config. Levels outside 1 to 5 fall back to amethyst.
        if (isGemGenerator) {
            // Gem generators use a fixed block type per level
            switch (level) {
                case 1:
                    blockType = Material.AMETHYST_BLOCK;
                    break;
                case 2:
                    blockType = Material.PRISMARINE;
                    break;
                case 3:
                    blockType = Material.SEA_LANTERN;
                    break;
                case 4:
                    blockType = Material.END_STONE_BRICKS;
                    break;
                case 5:
                    blockType = Material.PURPUR_BLOCK;
                    break;
                default:
                    blockType = Material.AMETHYST_BLOCK;
                    break;
            }
        } else {
            // Get block type from config for regular generators
            String blockTypeStr = plugin.getConfig().getString(
                "generator-decorations.level-" + level + ".block-type");
            
            if (blockTypeStr != null) {
                try {
                    // Upper-casing lets names like "diamond_block" match the enum constant.
                    // Unknown names throw IllegalArgumentException, which is caught below.
                    blockType = Material.valueOf(blockTypeStr.toUpperCase());
                } catch (IllegalArgumentException e) {
                    // If the block type in config is invalid, use a default based on level
                    plugin.getLogger().warning(plugin.getMessagesManager().getConsoleMessage("console-invalid-block-type", 
                        MessagesManager.builder()
                            .add("type", blockTypeStr)
                            .add("level", level)
                            .build()));
                    blockType = getDefaultBlockType(level);
                }
            } else {
                // If no block type is specified in config, use default based on level
                blockType = getDefaultBlockType(level);
            }
        }

        // Set the block to the corresponding type
        block.setType(blockType);
    }

    private Material getDefaultBlockType(int level) {
        // Use more durable blocks for higher levels
        switch (level) {
            case 16:  // Iron
                return Material.IRON_BLOCK;
            case 17:  // Coal
                return Material.COAL_BLOCK;
            case 18:  // Diamond
                return Material.DIAMOND_BLOCK;
            case 19:  // Emerald
                return Material.EMERALD_BLOCK;
            case 20:  // Netherite
                return Material.NETHERITE_BLOCK;
            default:  // Stained glass for early levels
                Material[] basicBlocks = {
                    Material.WHITE_STAINED_GLASS,
                    Material.YELLOW_STAINED_GLASS,
                    Material.ORANGE_STAINED_GLASS,
                    Material.RED_STAINED_GLASS,
                    Material.MAGENTA_STAINED_GLASS,
                    Material.PURPLE_STAINED_GLASS,
                    Material.BLUE_STAINED_GLASS,
                    Material.CYAN_STAINED_GLASS,
                    Material.LIME_STAINED_GLASS,
                    Material.GREEN_STAINED_GLASS,
                    Material.BROWN_STAINED_GLASS,
                    Material.BLACK_STAINED_GLASS,
                    Material.LIGHT_BLUE_STAINED_GLASS,
                    Material.LIGHT_GRAY_STAINED_GLASS,
                    Material.GRAY_STAINED_GLASS
                };
                // Levels 1 to 15 pick index level-1. For example, level 4 gives index 3,
                // RED_STAINED_GLASS, and level 15 gives GRAY_STAINED_GLASS.
                if (level <= 15) {
                    return basicBlocks[(level - 1) % basicBlocks.length];
                }
                // Levels above 20 reach this line and get white glass.
                return Material.WHITE_STAINED_GLASS;
        }
    }

    public Map<Location, Generator> getPlayerGenerators(UUID playerId) {
        // Each call scans every generator. The returned map is new and keyed by each generator's
        // own Location.
        Map<Location, Generator> playerGens = new HashMap<>();
        for (Map.Entry<String, Generator> entry : generators.entrySet()) {
            Generator gen = entry.getValue();
            if (gen.getOwner().equals(playerId)) {
                playerGens.put(gen.getLocation(), gen);
            }
        }
        return playerGens;
    }

    public int getTotalGeneratorCount() {
        return generators.size();
    }

    /**
     * Returns all generators managed by this manager
     * @return A collection of all generators
     */
    public Collection<Generator> getAllGenerators() {
        // The copy lets callers iterate without seeing later additions or removals.
        return new ArrayList<>(generators.values());
    }
}
