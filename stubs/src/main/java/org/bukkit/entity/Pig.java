// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.entity;

import net.minecraft.server.Handles;
import org.bukkit.Location;

/** A pig, saddled or not. */
public final class Pig extends LivingEntity {

    /** A pig's full health. */
    private static final int PIG_HEALTH = 10;

    private boolean saddled;

    public Pig(Location at) {
        super(at, new Handles.EntityHandle(), PIG_HEALTH);
    }

    public boolean hasSaddle() { return saddled; }

    public void setSaddle(boolean saddled) { this.saddled = saddled; }
}
