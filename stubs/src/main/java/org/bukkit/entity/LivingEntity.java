// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.entity;

import net.minecraft.server.Handles;
import org.bukkit.Location;

/** An entity with health; dead at none. */
public class LivingEntity extends Entity {

    private int health;

    protected LivingEntity(Location at, Handles.EntityHandle handle, int health) {
        super(at, handle);
        this.health = health;
    }

    public int getHealth() { return health; }

    public void setHealth(int health) { this.health = health; }

    public boolean isDead() { return health <= 0; }
}
