package com.talvinix;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.inventory.ItemStack;

/**
 * Lets a player heal a wounded saddled pig by feeding it wheat from their
 * hand.
 */
final class PigFeedingListener extends PlayerListener {

    /** Health one wheat gives back. */
    private static final int WHEAT_HEALING = 2;

    /**
     * Feeds one wheat to a wounded saddled pig the player right-clicked, and
     * cancels the click so it does not also mount the pig.
     */
    @Override
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Entity clicked = event.getRightClicked();
        if (!(clicked instanceof Pig) || !((Pig) clicked).hasSaddle()) return;

        Pig pig = (Pig) clicked;
        if (pig.getHealth() >= PigManager.MAX_HEALTH) return;

        Player player = event.getPlayer();
        ItemStack held = player.getItemInHand();
        if (held == null || held.getType() != Material.WHEAT) return;

        pig.setHealth(Math.min(PigManager.MAX_HEALTH, pig.getHealth() + WHEAT_HEALING));
        if (held.getAmount() > 1) {
            held.setAmount(held.getAmount() - 1);
        } else {
            player.setItemInHand(null);
        }
        event.setCancelled(true);
    }
}
