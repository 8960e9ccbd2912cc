/*
 * Fires Bukkit events through the plug-in manager of a server made fresh for each test, then
 * checks the returned event and the pigs and players it touched. Pigs and players come from the
 * TestServer helpers inherited from PluginTest.
 */
package com.talvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class ListenerTest extends PluginTest {

    /**
     * Returns the same event it was given, so one expression can dispatch it and then read what
     * the listeners changed, such as cancellation or drops.
     */
    private <E extends Event> E call(E event) {
        host.server.getPluginManager().callEvent(event);
        return event;
    }

    @Test
    public void riderCannotHurtTheirOwnPigButOthersCan() {
        Pig pig = host.saddledPig(0.5, 0.5);
        Player rider = host.player(0.5, 0.5, 0F, null, 0);
        pig.setPassenger(rider);
        Player other = host.player(3.5, 0.5, 0F, null, 0);
        // The arrow is built with the rider as its second argument, and the test expects a hit
        // from it to be cancelled just like the rider's direct hit. The other player, three blocks
        // away, can still hurt the pig.
        Projectile arrow = new Projectile(rider.getLocation(), rider);

        assertTrue(call(new EntityDamageByEntityEvent(rider, pig)).isCancelled());
        assertTrue(call(new EntityDamageByEntityEvent(arrow, pig)).isCancelled());
        assertFalse(call(new EntityDamageByEntityEvent(other, pig)).isCancelled());
    }

    @Test
    public void onlyASaddledPigDropsASaddle() {
        Pig saddled = host.saddledPig(0.5, 0.5);
        Pig plain = host.saddledPig(2.5, 0.5);
        // saddledPig always saddles, so the saddle is taken off to get a plain pig.
        plain.setSaddle(false);

        List<ItemStack> drops = call(new EntityDeathEvent(saddled, new ArrayList<ItemStack>())).getDrops();
        assertEquals(1, drops.size());
        assertEquals(Material.SADDLE, drops.get(0).getType());
        assertEquals(1, drops.get(0).getAmount());
        assertTrue(call(new EntityDeathEvent(plain, new ArrayList<ItemStack>())).getDrops().isEmpty());
    }

    @Test
    public void wheatHealsAWoundedSaddledPigButNotAHealthyOne() {
        Pig pig = host.saddledPig(0.5, 0.5);
        pig.setHealth(5);
        Player player = host.player(1.5, 0.5, 0F, Material.WHEAT, 2);

        // At health 5 with two wheat in hand, one click is expected to be cancelled, to raise
        // health without passing PigManager.MAX_HEALTH, and to leave one wheat.
        assertTrue(call(new PlayerInteractEntityEvent(player, pig)).isCancelled());
        assertTrue(pig.getHealth() > 5 && pig.getHealth() <= PigManager.MAX_HEALTH);
        assertEquals(1, player.getItemInHand().getAmount());

        // At full health the click must go through uncancelled, with health and the last wheat
        // left as they were.
        pig.setHealth(PigManager.MAX_HEALTH);
        assertFalse(call(new PlayerInteractEntityEvent(player, pig)).isCancelled());
        assertEquals(PigManager.MAX_HEALTH, pig.getHealth());
        assertEquals(1, player.getItemInHand().getAmount());
    }
}
