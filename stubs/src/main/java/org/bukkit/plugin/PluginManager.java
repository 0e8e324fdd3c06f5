// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /** Registers the listener's public @EventHandler methods that take one event, kept in priority order. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                handlers.add(Map.entry(listener, m));
        handlers.sort(Comparator.comparing(h -> h.getValue().getAnnotation(EventHandler.class).priority()));
    }

    /** Calls each handler whose parameter type fits; one that fails is reported and the rest go on. */
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> h : handlers) {
            if (!h.getValue().getParameterTypes()[0].isInstance(event)
                    || event.isCancelled() && h.getValue().getAnnotation(EventHandler.class).ignoreCancelled()) continue;
            try {
                h.getValue().invoke(h.getKey(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                server.print("Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.getValue().getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }
}
