// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

/** Hears entity events; a subclass overrides the ones it wants. */
public class EntityListener implements Listener {

    public void onEntityDamage(EntityDamageEvent event) { }

    public void onEntityDeath(EntityDeathEvent event) { }
}
