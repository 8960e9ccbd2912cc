// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.entity;

import net.minecraft.server.Handles;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A player, with the stack in their hand. */
public final class Player extends LivingEntity {

    /** A player's full health. */
    private static final int PLAYER_HEALTH = 20;

    private ItemStack itemInHand;

    public Player(Location at) {
        super(at, new Handles.PlayerHandle(), PLAYER_HEALTH);
    }

    @Override
    public Handles.PlayerHandle getHandle() { return (Handles.PlayerHandle) super.getHandle(); }

    /**
     * Null for an empty hand; Bukkit returns air.
     */
    public ItemStack getItemInHand() { return itemInHand; }

    public void setItemInHand(ItemStack item) { itemInHand = item; }
}
