// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** An entity died and is about to drop its items. */
public class EntityDeathEvent extends Event {

    private final Entity entity;
    private final List<ItemStack> drops;

    public EntityDeathEvent(Entity entity, List<ItemStack> drops) {
        super(Type.ENTITY_DEATH);
        this.entity = entity;
        this.drops = drops;
    }

    public Entity getEntity() { return entity; }

    public List<ItemStack> getDrops() { return drops; }
}
