package com.talvinix;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageByProjectileEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps riders from hurting their own mounts, and drops a saddle when a
 * saddled pig dies.
 */
final class PigProtectionListener extends EntityListener {

    private final PigRegistry registry;

    PigProtectionListener(PigRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onEntityDamage(EntityDamageEvent event) {
        // Only damage caused by an entity can come from the rider.
        if (!(event instanceof EntityDamageByEntityEvent)) return;
        if (!(event.getEntity() instanceof Pig)) return;

        Pig pig = (Pig) event.getEntity();
        Entity rider = pig.getPassenger();

        // Needs both a passenger and a saddle; the passenger need not be a player.
        if (rider == null || !pig.hasSaddle()) return;

        if (isFrom(rider, (EntityDamageByEntityEvent) event)) {
            // Without this, pressing attack while riding one would chip away
            // at your own mount.
            event.setCancelled(true);
        }
    }

    /** Whether this damage came from the rider themselves, directly or not. */
    private boolean isFrom(Entity rider, EntityDamageByEntityEvent event) {
        // A direct hit from the rider.
        if (rider.equals(event.getDamager())) return true;

        // A bow shot while riding registers the projectile as the damager,
        // not the rider. Treat it as outgoing too.
        if (event.getDamager() instanceof Projectile
                && rider.equals(((Projectile) event.getDamager()).getShooter())) {
            return true;
        }

        // This event type carries the projectile separately from the damager.
        if (event instanceof EntityDamageByProjectileEvent) {
            Projectile projectile = ((EntityDamageByProjectileEvent) event).getProjectile();
            return projectile != null && rider.equals(projectile.getShooter());
        }

        return false;
    }

    @Override
    public void onEntityDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Pig)) return;
        if (!((Pig) event.getEntity()).hasSaddle()) return;

        // Added on top of the normal drops, and only for a pig that still has its saddle.
        event.getDrops().add(new ItemStack(Material.SADDLE, 1));

        // The pig is gone; stop tracking it.
        registry.forget(event.getEntity().getEntityId());
    }
}
