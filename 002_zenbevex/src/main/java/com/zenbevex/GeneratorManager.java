/*
 * Keeps the registry of placed generators, keyed by world name and block coordinates, together
 * with a count per owner, and mirrors it into the plugin config under generators. The constructor
 * loads at once. Each entry whose world exists becomes a Generator, its block is redrawn and its
 * spawn task is started through the plugin. Entries for absent worlds are held raw. Every add or
 * remove rewrites the whole section and saves the file, with the held entries appended after the
 * live ones.
 */
package com.zenbevex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class GeneratorManager {
    private final ZenbeVex plugin;
    /**
     * Keyed by the string from locationToString, so two locations in the same block of the same
     * world share one entry.
     */
    private final Map<String, Generator> generators = new HashMap<>();
    /**
     * Number of generators per owner UUID, raised and lowered next to the map by addGenerator and
     * removeGenerator.
     */
    private final Map<UUID, Integer> playerGensCount = new HashMap<>();
    /** Entries whose world was not loaded; saveGenerators writes them back unchanged. */
    private final List<Map<String, Object>> unloadedEntries = new ArrayList<>();
    
    public GeneratorManager(ZenbeVex plugin) {
        this.plugin = plugin;
        loadGenerators();
    }
    
    public void loadGenerators() {
        FileConfiguration config = plugin.getConfig();
        if (!config.contains("generators")) {
            return;
        }
        
        ConfigurationSection section = config.getConfigurationSection("generators");
        for (String key : section.getKeys(false)) {
            ConfigurationSection genSection = section.getConfigurationSection(key);
            String world = genSection.getString("world");
            int x = genSection.getInt("x");
            int y = genSection.getInt("y");
            int z = genSection.getInt("z");
            int level = genSection.getInt("level");
            // The owner is parsed before the world check, so a malformed owner string makes
            // UUID.fromString throw IllegalArgumentException, which ends the loop for every later
            // entry.
            UUID owner = UUID.fromString(genSection.getString("owner"));
            
            // Make sure the world is loaded
            if (plugin.getServer().getWorld(world) == null) {
                plugin.getLogger().warning("Cannot load generator at " + world + "," + x + "," + y + "," + z + " - world not found!");
                // A skipped entry is kept aside, so saves keep it in the config.
                unloadedEntries.add(genSection.getValues(false));
                continue;
            }
            
            // The stored coordinates are whole numbers, so the block values of this location equal
            // x, y and z.
            Location loc = new Location(plugin.getServer().getWorld(world), x, y, z);
            Generator gen = new Generator(loc, level, owner);
            generators.put(locationToString(loc), gen);
            
            // Увеличиваем счетчик генераторов игрока
            playerGensCount.put(owner, playerGensCount.getOrDefault(owner, 0) + 1);
            
            // Обновляем внешний вид генератора
            updateGeneratorAppearance(loc, level);
            
            // Запускаем процесс спавна для этого генератора
            plugin.startGeneratorTask(gen);
        }
        
        plugin.getLogger().info("Loaded " + generators.size() + " generators from config");
    }
    
    public void saveGenerators() {
        FileConfiguration config = plugin.getConfig();
        // Setting the section to null drops every old index, and entries are then renumbered from
        // 0. Three loaded generators take 0 to 2, and one held unloaded entry takes 3.
        config.set("generators", null); // Clear existing data
        
        int index = 0;
        for (Map.Entry<String, Generator> entry : generators.entrySet()) {
            Generator gen = entry.getValue();
            String path = "generators." + index;
            
            config.set(path + ".world", gen.getLocation().getWorld().getName());
            config.set(path + ".x", gen.getLocation().getBlockX());
            config.set(path + ".y", gen.getLocation().getBlockY());
            config.set(path + ".z", gen.getLocation().getBlockZ());
            config.set(path + ".level", gen.getLevel());
            config.set(path + ".owner", gen.getOwner().toString());
            
            index++;
        }
        for (Map<String, Object> entry : unloadedEntries) {
            config.createSection("generators." + index++, entry);
        }
        
        plugin.saveConfig();
        // The logged number counts only loaded generators, not the held entries.
        plugin.getLogger().info("Saved " + generators.size() + " generators to config");
    }
    
    /**
     * Принудительно сохраняет все генераторы в конфигурационный файл.
     * Можно вызвать, когда нужно гарантировать, что данные сохранены.
     */
    public void forceSave() {
        saveGenerators();
    }
    
    public boolean isGenerator(Location loc) {
        return generators.containsKey(locationToString(loc));
    }
    
    public Generator getGenerator(Location loc) {
        // Returns null when no generator is registered in that block.
        return generators.get(locationToString(loc));
    }
    
    /**
     * The key comes from loc, not from gen.getLocation(). The owner's count rises by one on each
     * call, and the whole section is rewritten and saved.
     */
    public void addGenerator(Location loc, Generator gen) {
        generators.put(locationToString(loc), gen);
        playerGensCount.put(gen.getOwner(), playerGensCount.getOrDefault(gen.getOwner(), 0) + 1);
        
        // Автоматически сохраняем генераторы после добавления нового
        saveGenerators();
    }
    
    public void removeGenerator(Location loc) {
        String key = locationToString(loc);
        if (generators.containsKey(key)) {
            Generator gen = generators.get(key);
            // The owner's count drops by one but never below zero. When the block holds no
            // generator nothing changes and nothing is saved.
            playerGensCount.put(gen.getOwner(), Math.max(0, playerGensCount.getOrDefault(gen.getOwner(), 0) - 1));
            generators.remove(key);
            
            // Автоматически сохраняем генераторы после удаления
            saveGenerators();
        }
    }
    
    public int getPlayerGeneratorCount(UUID playerId) {
        return playerGensCount.getOrDefault(playerId, 0);
    }
    
    private String locationToString(Location loc) {
        // Block coordinates floor fractional positions, so x 10.7 and x 10.2 both give 10. The
        // location needs a world for getWorld().getName().
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }
    
    private void updateGeneratorAppearance(Location loc, int level) {
        Block block = loc.getBlock();
        
        // Получаем тип блока из конфигурации
        String blockTypeStr = plugin.getConfig().getString("generator-decorations.level-" + level + ".block-type", "WHITE_STAINED_GLASS");
        Material blockType;
        
        try {
            blockType = Material.valueOf(blockTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid block type '" + blockTypeStr + "' for generator level " + level + ", using GLASS instead");
            blockType = Material.GLASS;
        }
        
        block.setType(blockType);
    }
    
    public Map<Location, Generator> getPlayerGenerators(UUID playerId) {
        // Builds a new map on each call, keyed by each generator's own location; an owner with no
        // generators gets an empty map.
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
        // Counts only generators in loaded worlds; entries held for absent worlds are not
        // included.
        return generators.size();
    }
}
