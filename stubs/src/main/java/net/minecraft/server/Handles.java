// Stand-in for the CraftBukkit server's internals: only the fields that TalviNix's Nms and
// RiderInput look up by name, under those names; not the real server.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The server-side objects behind Bukkit's entities and worlds. */
public final class Handles {

    private Handles() { }

    /** What an entity's getHandle() returns. */
    public static class EntityHandle {
        /** AI off: the server leaves the entity's movement to a plug-in. */
        public boolean Y;
        /** Step height. */
        public float bs = 0.5F;
        public float yaw;
        public float pitch;
        /** Set when the velocity is set, so it is sent to clients. */
        public boolean velocityChanged;
        /** Set by a horizontal collision. */
        public boolean positionChanged;
    }

    /** A player's handle, with its connection. */
    public static final class PlayerHandle extends EntityHandle {
        public final NetServerHandler netServerHandler = new NetServerHandler();
    }

    /** A player's connection. */
    public static final class NetServerHandler {
        public final NetworkManager networkManager = new NetworkManager();
    }

    /** A connection's packets. */
    public static final class NetworkManager {
        /** Packets received from the client. */
        public final List<Packet> incoming = Collections.synchronizedList(new ArrayList<Packet>());
    }

    /** A movement packet from a client. */
    public static final class Packet {
        /** The y and stance of a riding packet, whose x and z carry strafe and forward input. */
        private static final double RIDING = -999.0D;

        public double x;
        public double y = RIDING;
        public double z;
        public double stance = RIDING;
        public float yaw;
        public float pitch;
        public boolean hasLook;

        /** A riding packet: strafe and forward input, and the rider's look if it has one. */
        public Packet(double strafe, double forward, float yaw, float pitch, boolean hasLook) {
            this.x = strafe;
            this.z = forward;
            this.yaw = yaw;
            this.pitch = pitch;
            this.hasLook = hasLook;
        }
    }

    /** What a world's getHandle() returns. */
    public static final class WorldHandle {
        public final Tracker tracker = new Tracker();
    }

    /** Sends entities' movement to clients, one entry an entity. */
    public static final class Tracker {
        public final Set<TrackerEntry> entries = new HashSet<TrackerEntry>();
    }

    /** One tracked entity. */
    public static final class TrackerEntry {
        /** Ticks between updates of a freshly tracked entity. */
        private static final int UPDATE_INTERVAL = 3;

        /** The tracked entity's handle. */
        public final EntityHandle tracker;
        /** Ticks between updates. */
        public int c = UPDATE_INTERVAL;
        /** Last yaw sent, in 1/256 turns. */
        public int g;

        public TrackerEntry(EntityHandle tracker) {
            this.tracker = tracker;
        }
    }
}
