package com.zenbevex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Texts come from messages.yml in the data folder. They use & colour codes and {name}
 * placeholders, e.g. "&aGave {amount} generator(s)" with amount=2. A key missing from the file
 * shows the key itself, so the gap is visible in game.
 */
public class MessagesManager {
    private final ZenbeVex plugin;
    private final FileConfiguration messages;

    public MessagesManager(ZenbeVex plugin) {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            saveDefaultMessages(file);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    // Copies the messages.yml bundled in the jar to the data folder. Failures are only logged,
    // and every key then falls back to its own name.
    private void saveDefaultMessages(File file) {
        try (InputStream in = plugin.getResource("messages.yml")) {
            if (in == null) {
                plugin.getLogger().warning("messages.yml is missing from the plugin jar");
                return;
            }
            plugin.getDataFolder().mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save messages.yml: " + e.getMessage());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Map<String, String> placeholder(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * Coloured text for item names, lore and chat. Colours are translated before the placeholders
     * are filled in, so a '&' inside a value (a player name, say) stays as typed.
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String text = ChatColor.translateAlternateColorCodes('&', messages.getString(key, key));
        return replacePlaceholders(text, placeholders);
    }

    // Console lines are left untranslated; messages.yml keeps them free of colour codes.
    public String getConsoleMessage(String key) {
        return getConsoleMessage(key, null);
    }

    public String getConsoleMessage(String key, Map<String, String> placeholders) {
        return replacePlaceholders(messages.getString(key, key), placeholders);
    }

    public void sendMessage(CommandSender sender, String key) {
        sendMessage(sender, key, null);
    }

    public void sendMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(getPrefix() + getMessage(key, placeholders));
    }

    public void sendMessageNoPrefix(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(getMessage(key, placeholders));
    }

    /**
     * Sends each line of a list entry without the prefix. A plain string, or a missing key, is
     * sent as a single line.
     */
    public void sendMessages(Player player, String key) {
        List<String> lines = messages.getStringList(key);
        if (lines.isEmpty()) {
            player.sendMessage(getMessage(key, null));
            return;
        }
        for (String line : lines) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
        }
    }

    // The prefix defaults to nothing rather than to its key.
    private String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&', messages.getString("prefix", ""));
    }

    private static String replacePlaceholders(String text, Map<String, String> placeholders) {
        if (placeholders == null) {
            return text;
        }
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return text;
    }

    /**
     * Collects placeholders for one message, e.g. builder().add("amount", 2).add("player", "Steve")
     * .build().
     */
    public static class Builder {
        private final Map<String, String> placeholders = new LinkedHashMap<>();

        public Builder add(String key, int value) {
            return add(key, String.valueOf(value));
        }

        public Builder add(String key, String value) {
            placeholders.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return placeholders;
        }
    }
}
