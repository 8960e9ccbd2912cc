/*
 * Mounts players on saddled pigs, queues riding packets on the rider's connection, then ticks and
 * checks the pig's yaw, velocity, bs and tracker entry. When no packet is queued, the pig is
 * expected to take its heading from the rider's facing.
 */
package com.talvinix;

import static org.junit.Assert.assertEquals;

import net.minecraft.server.Handles;
import org.bukkit.Material;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.junit.Test;

public class RidingTest extends PluginTest {

    private Player mount(Pig pig, float facing) {
        Player rider = host.player(0.5, 0.5, facing, null, 0);
        pig.setPassenger(rider);
        return rider;
    }

    /**
     * Builds a riding packet with strafe 0, forward 1 and a look, and appends it to the incoming
     * list of the rider's connection.
     */
    private static void look(Player rider, float yaw, float pitch) {
        rider.getHandle().netServerHandler.networkManager.incoming.add(
                new Handles.Packet(0.0, 1.0, yaw, pitch, true));
    }

    @Test
    public void pigGoesWhereTheRiderLooksAndStopsWhenTheyLookDown() {
        Pig pig = host.saddledPig(0.5, 0.5);
        Player rider = mount(pig, 0F);
        look(rider, 0F, 0F);
        host.ticks(10);
        assertEquals(0F, pig.getHandle().yaw, 1e-3F);
        // Facing yaw 0, the pig should move +z at 0.33 a tick. The tracker's c should drop from
        // its default 3 to 1, and bs should rise from 0.5 to 1.0.
        assertEquals(0.33, pig.getVelocity().getZ(), 1e-9);
        assertEquals(1, host.entryOf(pig).c);
        assertEquals(1.0F, pig.getHandle().bs, 0F);

        look(rider, 90F, 0F);
        host.ticks(10);
        assertEquals(90F, pig.getHandle().yaw, 1e-3F);
        // Yaw 90 maps to -x, just as yaw 0 maps to +z.
        assertEquals(-0.33, pig.getVelocity().getX(), 1e-9);
        assertEquals(0.0, pig.getVelocity().getZ(), 1e-9);

        // Pitch 45 is a downward look, and within three ticks it should bring x velocity to
        // exactly 0.
        look(rider, 90F, 45F);
        host.ticks(3);
        assertEquals(0.0, pig.getVelocity().getX(), 0.0);
    }

    @Test
    public void turnLeadsTheRiderAcrossTheWrapAndIsCappedBothWays() {
        Pig wrapped = host.saddledPig(0.5, 0.5);
        look(mount(wrapped, 170F), -170F, 0F);
        Pig right = host.saddledPig(0.5, 0.5);
        look(mount(right, 0F), 90F, 0F);
        Pig left = host.saddledPig(0.5, 0.5);
        look(mount(left, 0F), -90F, 0F);
        host.ticks(1);
        // 20 degrees right across +-180: a lead of 20 / 6 ticks * 3.5.
        assertEquals(-170F + 20F / 6 * 3.5F, wrapped.getHandle().yaw, 1e-3F);
        // 90 degrees would lead by 52.5: capped at 35.
        assertEquals(90F + 35F, right.getHandle().yaw, 1e-3F);
        // This mirrors the right turn: -90 is also a 90-degree turn, so the lead is capped at -35.
        assertEquals(-90F - 35F, left.getHandle().yaw, 1e-3F);
    }

    @Test
    public void withoutALookPacketThePigFollowsTheRidersFacing() {
        Pig pig = host.saddledPig(0.5, 0.5);
        mount(pig, 90F);
        host.ticks(5);
        assertEquals(90F, pig.getHandle().yaw, 1e-3F);
        assertEquals(-0.33, pig.getVelocity().getX(), 1e-9);
    }

    @Test
    public void stepStaysLowWhenTheRiderHasNoHeadroomAhead() {
        Pig pig = host.saddledPig(0.5, 0.5);
        look(mount(pig, 0F), 0F, 0F);
        // Stone at FEET + 2 in the block ahead (z = 1) is expected to keep bs at its default 0.5
        // instead of 1.0.
        host.world.getBlockAt(0, TestServer.FEET + 2, 1).setType(Material.STONE);
        host.ticks(1);
        assertEquals(0.5F, pig.getHandle().bs, 0F);
    }
}
