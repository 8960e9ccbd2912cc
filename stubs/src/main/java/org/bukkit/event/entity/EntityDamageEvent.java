// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An entity is about to be hurt. */
public class EntityDamageEvent extends Event {

    private final Entity entity;

    public EntityDamageEvent(Entity entity) {
        super(Type.ENTITY_DAMAGE);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
