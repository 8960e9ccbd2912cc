// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

/** An entity is about to be hurt by a projectile. */
public class EntityDamageByProjectileEvent extends EntityDamageByEntityEvent {

    private final Projectile projectile;

    public EntityDamageByProjectileEvent(Entity damager, Entity damagee, Projectile projectile) {
        super(damager, damagee);
        this.projectile = projectile;
    }

    public Projectile getProjectile() { return projectile; }
}
