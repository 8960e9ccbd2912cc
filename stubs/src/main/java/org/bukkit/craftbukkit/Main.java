// Stand-in for the CraftBukkit server's start, for TalviNix; not the real server.
package org.bukkit.craftbukkit;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/** Starts a server in this folder with the plug-in jar given, a pig and a wheat holder. */
public final class Main {

    /** Half the width of the stone floor. */
    private static final int GROUND = 16;
    /** The floor's height; entities stand on the block above. */
    private static final int GROUND_Y = 63;
    /** How long the server runs. */
    private static final int TICKS = 200;
    /** Ticks between printed positions. */
    private static final int REPORT_EVERY = 20;

    private Main() { }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        World world = server.createWorld("world");
        for (int x = -GROUND; x <= GROUND; x++) {
            for (int z = -GROUND; z <= GROUND; z++) {
                world.getBlockAt(x, GROUND_Y, z).setType(Material.STONE);
            }
        }
        Pig pig = new Pig(new Location(world, 0.5, GROUND_Y + 1, 0.5));
        pig.setSaddle(true);
        Player player = new Player(new Location(world, 8.5, GROUND_Y + 1, 0.5));
        player.setItemInHand(new ItemStack(Material.WHEAT, 1));
        print("player holding wheat", player.getLocation());

        Plugin plugin = server.loadPlugin(new File(args[0]));
        for (int tick = 1; tick <= TICKS; tick++) {
            server.tick();
            if (tick % REPORT_EVERY == 0) {
                print("tick " + tick + ": pig", pig.getLocation());
            }
        }
        server.disablePlugin(plugin);
    }

    /** Prints where something is. */
    private static void print(String what, Location at) {
        System.out.printf("%s at x=%.2f y=%.2f z=%.2f%n", what, at.getX(), at.getY(), at.getZ());
    }
}
