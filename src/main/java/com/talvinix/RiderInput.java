package com.talvinix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Reads a mounted player's movement input, so a ridden pig can be steered by
 * the player.
 *
 * Through reflection it finds every List field on the player's network manager,
 * copies each one (under a lock), and reads the newest riding packet's x/z,
 * which carry the rider's strafe and forward input.
 */
final class RiderInput {

    /*
     * Riding packets carry exactly this value in y and stance; their x and z
     * hold the rider's strafe and forward input instead of a position.
     */
    private static final double RIDING_SENTINEL = -999.0D;

    static final class Reading {
        final double strafe;
        final double forward;
        final float yaw;
        final float pitch;

        final boolean hasLook;

        Reading(double strafe, double forward, float yaw, float pitch, boolean hasLook) {
            this.strafe = strafe;
            this.forward = forward;
            this.yaw = yaw;
            this.pitch = pitch;
            this.hasLook = hasLook;
        }
    }

    private RiderInput() { }
    private static boolean resolved;
    private static Method getHandle;
    private static Field netServerHandlerField;
    private static Field networkManagerField;
    private static final List<Field> queueFields = new ArrayList<Field>();

    /** Per packet class field handles; null when the class lacks the needed fields. */
    private static final Map<Class<?>, PacketFields> packetCache =
            new HashMap<Class<?>, PacketFields>();

    private static final class PacketFields {
        final Field x;
        final Field y;
        final Field z;
        final Field stance;
        final Field yaw;
        final Field pitch;
        final Field hasLook;

        private PacketFields(Field x, Field y, Field z, Field stance, Field yaw, Field pitch, Field hasLook) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.stance = stance;
            this.yaw = yaw;
            this.pitch = pitch;
            this.hasLook = hasLook;
        }

        /** Returns the handles only if every field exists with the expected type. */
        static PacketFields of(Class<?> packetClass) {
            Field x = typedField(packetClass, "x", Double.TYPE);
            Field y = typedField(packetClass, "y", Double.TYPE);
            Field z = typedField(packetClass, "z", Double.TYPE);
            Field stance = typedField(packetClass, "stance", Double.TYPE);
            Field yaw = typedField(packetClass, "yaw", Float.TYPE);
            Field pitch = typedField(packetClass, "pitch", Float.TYPE);
            Field hasLook = typedField(packetClass, "hasLook", Boolean.TYPE);
            if (x == null || y == null || z == null || stance == null || yaw == null || pitch == null
                    || hasLook == null) {
                return null;
            }
            return new PacketFields(x, y, z, stance, yaw, pitch, hasLook);
        }
    }

    /**
     * One-time probe using a player. Returns whether the runtime looks compatible.
     */
    static boolean resolve(Player probe) {
        // The probe runs once; any later call returns the cached result, even for another player,
        // and a failed probe is never retried.
        if (resolved) return isReady();
        resolved = true;
        try {
            getHandle = probe.getClass().getMethod("getHandle");
            getHandle.setAccessible(true);
            Object entityPlayer = getHandle.invoke(probe);

            netServerHandlerField = findField(entityPlayer.getClass(), "netServerHandler");
            Object netServerHandler = netServerHandlerField.get(entityPlayer);

            networkManagerField = findField(netServerHandler.getClass(), "networkManager");
            Object networkManager = networkManagerField.get(netServerHandler);

            // This collects every List field on the class and its superclasses, not only packet
            // queues; toReading() filters by packet shape.
            collectQueueFields(networkManager.getClass());
        } catch (Throwable ignored) {
            // Incompatible runtime: stays not ready.
        }
        return isReady();
    }

    static boolean isReady() {
        // netServerHandlerField is not checked because it is always set before
        // networkManagerField.
        return getHandle != null && networkManagerField != null && !queueFields.isEmpty();
    }

    private static Object[] copyOf(List<?> queue) {
        try {
            // The copy is taken under the list's own monitor, so code that locks the same list
            // cannot change it mid-copy; any other failure gives an empty snapshot.
            synchronized (queue) {
                return queue.toArray();
            }
        } catch (Throwable t) {
            // Collection that cannot be copied: treat as empty.
            return new Object[0];
        }
    }

    private static double round(double v) {
        return Math.round(v * 1000.0) / 1000.0;
    }

    /** Newest riding packet found in the queues; null if none or not ready. */
    static Reading read(Player rider) {
        if (!isReady()) return null;
        try {
            Object entityPlayer = getHandle.invoke(rider);
            Object netServerHandler = netServerHandlerField.get(entityPlayer);
            if (netServerHandler == null) return null;
            Object networkManager = networkManagerField.get(netServerHandler);
            if (networkManager == null) return null;

            // Scan every List field on the network manager; a later field's reading wins.
            Reading newest = null;
            // A reading from a later field replaces an earlier one whichever packet arrived last,
            // so the order of queueFields matters.
            for (int i = 0; i < queueFields.size(); i++) {
                Object q = queueFields.get(i).get(networkManager);
                Reading r = scanQueue(q);
                if (r != null) {
                    newest = r;
                }
            }
            return newest;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Reading scanQueue(Object fieldValue) {
        if (!(fieldValue instanceof List)) return null;
        List<?> q = (List<?>) fieldValue;
        Object[] snap = copyOf(q);
        for (int i = snap.length - 1; i >= 0; i--) { // newest first so the first parseable riding packet is the latest
            Reading r = toReading(snap[i]);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static Reading toReading(Object packet) {
        if (packet == null) return null;
        PacketFields f = fieldsFor(packet.getClass());
        if (f == null) return null;
        try {
            // Both y and stance must equal the sentinel exactly; a packet with only one of them
            // set counts as a real position.
            if (f.y.getDouble(packet) != RIDING_SENTINEL || f.stance.getDouble(packet) != RIDING_SENTINEL) {
                return null; // genuine position packet: not a riding update
            }
            // x becomes strafe and z becomes forward, matching the order of the Reading
            // constructor.
            return new Reading(
                    f.x.getDouble(packet), f.z.getDouble(packet),
                    f.yaw.getFloat(packet), f.pitch.getFloat(packet),
                    f.hasLook.getBoolean(packet));
        } catch (Throwable t) {
            return null;
        }
    }

    private static PacketFields fieldsFor(Class<?> packetClass) {
        synchronized (packetCache) {
            // containsKey is needed because null is cached for classes without the fields; get()
            // alone could not tell that from "not looked up yet".
            if (packetCache.containsKey(packetClass)) {
                return packetCache.get(packetClass);
            }
            PacketFields fields = PacketFields.of(packetClass);
            packetCache.put(packetClass, fields);
            return fields;
        }
    }

    private static void collectQueueFields(Class<?> startClass) {
        Class<?> c = startClass;
        // getDeclaredFields returns only a class's own fields, so the superclasses are walked as
        // well.
        while (c != null && c != Object.class) {
            for (Field f : c.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    queueFields.add(f);
                }
            }
            c = c.getSuperclass();
        }
    }

    /**
     * Throws when the name is missing, and resolve() catches that and stays not ready.
     */
    private static Field findField(Class<?> startClass, String name) throws NoSuchFieldException {
        Class<?> c = startClass;
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Finds a field by exact name and type walking the hierarchy; null if absent or wrong type. */
    private static Field typedField(Class<?> startClass, String name, Class<?> type) {
        Class<?> c = startClass;
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                // The search stops at the first declaration with this name, even if a superclass
                // declares it with the right type.
                if (f.getType() != type) return null; // right name, wrong type: give up
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
