// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.entity;

import net.minecraft.server.Handles;
import org.bukkit.Location;

/** An arrow or the like, and who shot it. */
public final class Projectile extends Entity {

    private final LivingEntity shooter;

    public Projectile(Location at, LivingEntity shooter) {
        super(at, new Handles.EntityHandle());
        this.shooter = shooter;
    }

    public LivingEntity getShooter() { return shooter; }
}
