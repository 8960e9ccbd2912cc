// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.WorldListener;

/** Keeps the listeners of each event type and delivers events to them. */
public final class PluginManager {

    private final Map<Event.Type, List<Listener>> listeners =
            new EnumMap<Event.Type, List<Listener>>(Event.Type.class);

    /**
     * Priority and plugin are ignored here: listeners hear events in registration order, unlike
     * Bukkit, which orders them by priority.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<Listener>());
        }
        listeners.get(type).add(listener);
    }

    /** Delivers an event to every listener registered for its type. */
    public void callEvent(Event event) {
        if (!listeners.containsKey(event.getType())) {
            return;
        }
        // A listener's exception escapes this stub; Bukkit logs it and continues.
        for (Listener listener : listeners.get(event.getType())) {
            switch (event.getType()) {
                case ENTITY_DAMAGE:
                    ((EntityListener) listener).onEntityDamage((EntityDamageEvent) event);
                    break;
                case ENTITY_DEATH:
                    ((EntityListener) listener).onEntityDeath((EntityDeathEvent) event);
                    break;
                case PLAYER_INTERACT_ENTITY:
                    ((PlayerListener) listener).onPlayerInteractEntity((PlayerInteractEntityEvent) event);
                    break;
                case CHUNK_LOAD:
                    ((WorldListener) listener).onChunkLoad((ChunkLoadEvent) event);
                    break;
            }
        }
    }
}
