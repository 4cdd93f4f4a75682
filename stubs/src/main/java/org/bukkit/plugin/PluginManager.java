// Stand-in for the Bukkit API's PluginManager: loads plug-ins from their plugin.yml, enables and
// disables them, and passes events to their handlers in EventPriority order.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
        }
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Takes public methods only, inherited ones included. Bukkit also takes a listener's own
        // non-public handlers, logs a bad signature instead of skipping it, and refuses a disabled
        // plug-in.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (RuntimeException e) {
            server.print("[SEVERE] Error occurred while disabling " + plugin.getName() + ": " + e);
        }
        server.getScheduler().cancelTasks(plugin);
        // Bukkit also unregisters the plug-in's services here; this stub's ServicesManager keeps
        // them.
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    // The host's side.

    /** Loads the plug-in whose plugin.yml and classes the loader holds; its data folder is plugins/<name>/. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            if (stream == null) throw new IllegalArgumentException("no plugin.yml");
            description = new PluginDescriptionFile(stream);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        addPlugin(plugin, description);
        for (String command : description.getCommands().keySet()) {
            server.getCommands().put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, plugin));
        }
        return plugin;
    }

    public void addPlugin(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(server, description, new File(server.getRoot(), "plugins/" + description.getName()));
        plugins.put(description.getName(), plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.print("[INFO] [" + plugin.getName() + "] Enabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException e) {
            server.print("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
            disablePlugin(plugin);
        }
    }

    /** Hands the event to each enabled plug-in's handlers; a handler's exception is logged. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.plugin.isEnabled() || !handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
