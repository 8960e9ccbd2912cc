/*
 * Lets the enabled plug-in steer unridden saddled pigs on the stone floor for some ticks, then
 * checks their position, facing and velocity. The tests vary a wheat holder in sight or behind a
 * wall, low health, distance from the start point, and water.
 */
package com.talvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Pig;
import org.bukkit.util.Vector;
import org.junit.Test;

public class WalkingTest extends PluginTest {

    /**
     * Counts horizontal speed only, so vertical motion from water is ignored.
     */
    private static double speed(Pig pig) {
        Vector v = pig.getVelocity();
        return Math.hypot(v.getX(), v.getZ());
    }

    @Test
    public void pigFollowsAWheatHolderInSightAndStopsTwoBlocksShort() {
        Pig pig = host.saddledPig(0.5, 0.5);
        host.player(8.5, 0.5, 0F, Material.WHEAT, 1);
        host.ticks(100);
        // The player stands at x 8.5, so stopping two blocks short means x 6.5, within 0.2.
        assertEquals(6.5, pig.getLocation().getX(), 0.2);
        assertEquals(0.5, pig.getLocation().getZ(), 1e-9);
        assertEquals(0.0, speed(pig), 0.0);
    }

    @Test
    public void aWallBetweenPigAndWheatHolderStopsTheFollow() {
        Pig pig = host.saddledPig(0.5, 0.5);
        host.player(8.5, 0.5, 0F, Material.WHEAT, 1);
        // Three stacked stones at x 4 cut the line between the pig at x 0.5 and the player at 8.5.
        for (int y = TestServer.FEET; y <= TestServer.FEET + 2; y++) {
            host.world.getBlockAt(4, y, 0).setType(Material.STONE);
        }
        host.ticks(1);
        // Following starts at 0.08 a tick; a wandering pig never goes faster than 0.055.
        assertTrue(speed(pig) < 0.06);
    }

    @Test
    public void woundedPigDroopsItsHeadAndWalksSlower() {
        Pig pig = host.saddledPig(0.5, 0.5);
        pig.setHealth(1);
        host.player(8.5, 0.5, 0F, Material.WHEAT, 1);
        host.ticks(5);
        assertEquals(45F, pig.getHandle().pitch, 1e-3F);
        // At health 1 the pig walks toward the player at 0.2 × 0.748 = 0.1496 along +x, with its
        // head pitched to 45.
        assertEquals(0.2 * (0.72 + 0.028), pig.getVelocity().getX(), 1e-9);
    }

    @Test
    public void pigWandersWithinItsTetherAndHeadsBackWhenMovedBeyondIt() {
        Pig pig = host.saddledPig(0.5, 0.5);
        Location anchor = pig.getLocation();
        double farthest = 0;
        for (int tick = 0; tick < 600; tick++) {
            host.ticks(1);
            double away = pig.getLocation().distance(anchor);
            // Over 600 ticks the pig stays within 5 of its start and yet moves more than 0.5 from
            // it.
            assertTrue(away <= 5.0);
            farthest = Math.max(farthest, away);
        }
        assertTrue(farthest > 0.5);

        // Eight blocks out, past the 5 tether, the pig should head straight back along -x.
        pig.teleport(new Location(host.world, 8.5, TestServer.FEET, 0.5));
        host.ticks(1);
        assertTrue(pig.getVelocity().getX() < 0);
        assertEquals(0.0, pig.getVelocity().getZ(), 1e-9);
    }

    @Test
    public void waterLiftsAnUnriddenPigSinksARiddenOneAndPushesABlockedOneOut() {
        host.world.getBlockAt(0, TestServer.FEET, 0).setType(Material.STATIONARY_WATER);
        host.world.getBlockAt(0, TestServer.FEET + 1, 0).setType(Material.STATIONARY_WATER);
        Pig pig = host.saddledPig(0.5, 0.5);
        host.ticks(1);
        assertEquals(0.12, pig.getVelocity().getY(), 1e-9);

        pig.setPassenger(host.player(0.5, 0.5, 0F, null, 0));
        host.ticks(1);
        assertEquals(-0.035, pig.getVelocity().getY(), 1e-9);

        // A forced positionChanged stands for a blocked move, which should push the pig up at 0.3.
        pig.getHandle().positionChanged = true;
        host.ticks(1);
        assertEquals(0.3, pig.getVelocity().getY(), 1e-9);
    }
}
