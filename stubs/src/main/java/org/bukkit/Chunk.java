// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Entity;

/** A 16x16 column of a world. */
public final class Chunk {

    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** The entities standing in this column. */
    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<Entity>();
        for (Entity e : world.getEntities()) {
            if (World.chunkOf(e).equals(Arrays.asList(x, z))) {
                inside.add(e);
            }
        }
        return inside.toArray(new Entity[0]);
    }
}
