// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.entity;

import net.minecraft.server.Handles;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Anything that stands in a world and moves by its velocity. */
public class Entity {

    private static int lastId;

    private final int id = ++lastId;
    private final World world;
    private final Handles.EntityHandle handle;
    private double x;
    private double y;
    private double z;
    private Vector velocity = new Vector(0, 0, 0);
    private Entity passenger;

    /** Puts a new entity at a location, in that location's world. */
    protected Entity(Location at, Handles.EntityHandle handle) {
        this.world = at.getWorld();
        this.handle = handle;
        teleport(at);
        world.addEntity(this);
    }

    public Handles.EntityHandle getHandle() { return handle; }

    public int getEntityId() { return id; }

    public World getWorld() { return world; }

    /** A fresh location each call, facing as the handle faces. */
    public Location getLocation() {
        return new Location(world, x, y, z, handle.yaw, handle.pitch);
    }

    /** Moves the entity to a location in its world, facing as it faces. */
    public void teleport(Location to) {
        x = to.getX();
        y = to.getY();
        z = to.getZ();
        handle.yaw = to.getYaw();
        handle.pitch = to.getPitch();
    }

    public Vector getVelocity() { return velocity; }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
        handle.velocityChanged = true;
    }

    public Entity getPassenger() { return passenger; }

    public void setPassenger(Entity passenger) { this.passenger = passenger; }

    /** One tick of movement by the current velocity. */
    public void move() {
        x += velocity.getX();
        y += velocity.getY();
        z += velocity.getZ();
    }
}
