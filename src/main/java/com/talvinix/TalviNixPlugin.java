package com.talvinix;

import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * TalviNix: saddled pigs persist, can be steered by their rider, and drop
 * their saddle.
 */
public class TalviNixPlugin extends JavaPlugin {

    /** Ticks to wait before the startup sweep of remembered pigs. */
    private static final long STARTUP_SWEEP_DELAY = 40L;

    private PigRegistry registry;

    public void onEnable() {
        // The registry is created first because the manager and the protection listener share this
        // one instance.
        registry = new PigRegistry(getServer(), getDataFolder());

        PigManager manager = new PigManager(getServer(), registry);

        PluginManager pm = getServer().getPluginManager();

        // One listener handles both damage and death events.
        PigProtectionListener protection = new PigProtectionListener(registry);
        pm.registerEvent(Event.Type.ENTITY_DAMAGE, protection, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.ENTITY_DEATH, protection, Event.Priority.Normal, this);

        pm.registerEvent(Event.Type.PLAYER_INTERACT_ENTITY, new PigFeedingListener(),
                Event.Priority.Normal, this);

        pm.registerEvent(Event.Type.CHUNK_LOAD, new ChunkLoadListener(),
                Event.Priority.Normal, this);

        // The manager runs every tick.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, manager, 1L, 1L);

        // Recover pigs parked in chunks that were not loaded when we last saved.
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                registry.sweep();
            }
        }, STARTUP_SWEEP_DELAY);

        Logger.getLogger("Minecraft").info(
                "[TalviNix 1.2] Enabled - saddled pigs persist, steer and drop their saddle.");
    }

    public void onDisable() {
        // Save before cancelling the scheduled tasks.
        if (registry != null) {
            // If the server stops before the sweep has run, this save returns at once and the file
            // is left untouched.
            registry.save();
        }
        getServer().getScheduler().cancelTasks(this);
        Logger.getLogger("Minecraft").info("[TalviNix] Disabled.");
    }
}
