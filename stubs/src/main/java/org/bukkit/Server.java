// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: its worlds, plug-ins and ticks. */
public final class Server {

    /** The folder, under the server's own, that holds each plug-in's data folder. */
    private static final String PLUGINS_FOLDER = "plugins";

    private final File folder;
    private final List<World> worlds = new ArrayList<World>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** A server that keeps its files under folder. */
    public Server(File folder) {
        this.folder = folder;
    }

    public World createWorld(String name) {
        World world = new World(this, name);
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() { return worlds; }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    /** The players in every world. */
    public Player[] getOnlinePlayers() {
        List<Player> players = new ArrayList<Player>();
        for (World world : worlds) {
            for (Entity e : world.getEntities()) {
                if (e instanceof Player) {
                    players.add((Player) e);
                }
            }
        }
        return players.toArray(new Player[0]);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    /**
     * Loads and enables a plug-in from its jar or class folder: plugin.yml names its main
     * class and its name, and its data folder is plugins/&lt;name&gt;/.
     */
    public Plugin loadPlugin(File file) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Properties description = new Properties();
        InputStream in = loader.getResourceAsStream("plugin.yml");
        try {
            description.load(in);
        } finally {
            in.close();
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).newInstance();
        plugin.initialize(this, new File(new File(folder, PLUGINS_FOLDER), description.getProperty("name")));
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
    }

    /** One tick: the due tasks run, then every entity moves by its velocity. */
    public void tick() {
        scheduler.tick();
        for (World world : worlds) {
            for (Entity e : world.getEntities()) {
                e.move();
            }
        }
    }
}
