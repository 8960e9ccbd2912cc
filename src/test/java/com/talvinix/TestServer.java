package com.talvinix;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Handles;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/** A stand-in server with a stone floor, loading the plug-in from its plugin.yml. */
final class TestServer {

    /** Half the floor's width; the floor is the layer below {@link #FEET}. */
    static final int FLOOR = 16;
    /** Where entities stand. */
    static final int FEET = 64;

    final File folder;
    final Server server;
    final World world;
    private Plugin plugin;

    TestServer(File folder) {
        this.folder = folder;
        // The server is rooted at the folder, so the plug-in's files land under plugins/TalviNix
        // inside it.
        server = new Server(folder);
        world = server.createWorld("world");
        // The floor runs from -16 to 16 inclusive on each axis, 33 x 33 blocks at y 63; pigs
        // placed at 40.5 stand off it.
        for (int x = -FLOOR; x <= FLOOR; x++) {
            for (int z = -FLOOR; z <= FLOOR; z++) {
                world.getBlockAt(x, FEET - 1, z).setType(Material.STONE);
            }
        }
    }

    /** Loads and enables the built plug-in as the server does. */
    TestServer enable() throws Exception {
        // Loads the compiled classes from target/classes, relative to the working directory, so
        // the main code must be built before the tests run.
        plugin = server.loadPlugin(new File("target/classes"));
        return this;
    }

    void disable() {
        server.disablePlugin(plugin);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    Pig saddledPig(double x, double z) {
        // Spawned standing at FEET, saddled and at full health.
        Pig pig = new Pig(new Location(world, x, FEET, z));
        pig.setSaddle(true);
        return pig;
    }

    Player player(double x, double z, float yaw, Material held, int amount) {
        Player player = new Player(new Location(world, x, FEET, z, yaw, 0F));
        // A null material leaves the hand empty, and amount is then ignored.
        player.setItemInHand(held == null ? null : new ItemStack(held, amount));
        return player;
    }

    /** The tracker entry the world keeps for an entity. */
    Handles.TrackerEntry entryOf(Entity entity) {
        for (Handles.TrackerEntry entry : world.getHandle().tracker.entries) {
            if (entry.tracker == entity.getHandle()) {
                return entry;
            }
        }
        // Fails the test when the world keeps no tracker entry for the entity.
        throw new AssertionError("untracked");
    }

    /** The lines of known-pigs.txt, none if it is missing. */
    List<String> knownPigs() throws Exception {
        File file = new File(folder, "plugins/TalviNix/known-pigs.txt");
        // A missing file reads as no lines, so tests can compare the result with an empty list.
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }
}
