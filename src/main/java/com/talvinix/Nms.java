package com.talvinix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Entity;

/**
 * All reflective poking at CraftBukkit's net.minecraft internals lives here, in one place.
 * Fields are looked up by name and checked against their expected declared type.
 *
 * <p>Everything degrades gracefully: any resolution miss makes the features sitting on top of
 * it a no-op rather than an error.
 */
final class Nms {

    private Nms() {}

    private static boolean resolved;
    private static Method getHandle;      // CraftEntity#getHandle()
    private static Field noAi;            // handle: boolean "Y"
    private static Field stepHeight;      // handle: float "bs"
    private static Field yaw;             // Entity:       float yaw
    private static Field trackerField;    // world handle: tracker
    private static Field trackerEntries;  // tracker: Set of tracked entries
    private static Field trackedEntity;   // tracked entry: entity under tracking
    private static Field trackerInterval; // tracked entry: int "c"
    private static boolean trackerSyncResolved;  // resolution finished, success or failure
    private static int trackerSyncAttempts;      // resolution tries so far
    private static final int MAX_TRACKER_SYNC_ATTEMPTS = 200; // then give up
    private static Field pitch;           // Entity:        float pitch
    private static Field lastSentYaw;     // tracked entry: int "g"
    private static final int ROTATION_DESYNC = 100; // offset that forces the tracker to re-send look packets
    private static boolean velocityFlagResolved;
    private static Field velocityChanged; // Entity: boolean
    private static boolean collisionFlagResolved;
    private static Field positionChanged; // Entity: boolean

    /**
     * Runs its lookups once, against the first sample's runtime classes. Later calls only report
     * isReady, even after a failed first try.
     */
    static boolean resolve(Entity sample) {
        if (resolved) return isReady();
        // Set before the try so that a lookup which throws is never retried.
        resolved = true;
        try {
            getHandle = sample.getClass().getMethod("getHandle");
            getHandle.setAccessible(true);
            Class<?> handleType = getHandle.invoke(sample).getClass();
            noAi = findField(handleType, "Y", boolean.class);
            stepHeight = findField(handleType, "bs", float.class);
            yaw = findField(handleType, "yaw", float.class);
            pitch = findField(handleType, "pitch", float.class);
        } catch (Throwable ignored) { /* leaves everything null -> safe no-ops */ }
        return isReady();
    }

    /**
     * yaw and pitch are not required here; their setters check them separately.
     */
    static boolean isReady() { return getHandle != null && noAi != null && stepHeight != null; }

    static void setManaged(Entity entity, boolean managed) {
        Object h = handleOf(entity);
        if (h == null) return;
        try {
            noAi.setBoolean(h, managed);
            // true sets the "Y" flag and a step height of 1.0; false clears the flag and restores
            // 0.5.
            stepHeight.setFloat(h, managed ? MANAGED_STEP_HEIGHT : VANILLA_STEP_HEIGHT);
        } catch (Throwable ignored) { /* no-op */ }
    }

    static void setYaw(Entity entity, float degrees) {
        if (yaw == null) return;
        Object h = handleOf(entity);
        if (h == null) return;
        try { yaw.setFloat(h, degrees); } catch (Throwable ignored) { /* no-op */ }
    }

    static void setPitch(Entity entity, float degrees) {
        if (pitch == null) return;
        Object h = handleOf(entity);
        if (h == null) return;
        try { pitch.setFloat(h, degrees); } catch (Throwable ignored) { /* no-op */ }
    }

    /** Sets the tracker entry's update interval field. */
    static void setTrackingInterval(Entity entity, int ticks) {
        Object e = trackerEntryFor(entity);
        if (e == null) return;
        // ticks is written as given, with no range check.
        try { trackerInterval.setInt(e, ticks); } catch (Throwable ignored) { /* no-op */ }
    }

    /** Clears the entity's velocityChanged flag. */
    static void clearVelocityFlag(Entity entity) {
        Object h = handleOf(entity);
        if (h == null || !resolveVelocityFlag(h)) return;
        try { velocityChanged.setBoolean(h, false); } catch (Throwable ignored) { /* no-op */ }
    }

    private static boolean resolveVelocityFlag(Object handle) {
        // Looked up once, on first use. A miss keeps clearVelocityFlag a no-op for the rest of the
        // run.
        if (velocityFlagResolved) return velocityChanged != null;
        velocityFlagResolved = true;
        try { velocityChanged = findField(handle.getClass(), "velocityChanged", boolean.class); }
        catch (Throwable ignored) { velocityChanged = null; }
        return velocityChanged != null;
    }

    /** Reads the entity's positionChanged flag. */
    static boolean isBlockedHorizontally(Entity entity) {
        Object h = handleOf(entity);
        if (h == null || !resolveCollisionFlag(h)) return false;
        // Any failure to read reports not blocked.
        try { return positionChanged.getBoolean(h); } catch (Throwable ignored) { return false; }
    }

    private static boolean resolveCollisionFlag(Object handle) {
        if (collisionFlagResolved) return positionChanged != null;
        collisionFlagResolved = true;
        try { positionChanged = findField(handle.getClass(), "positionChanged", boolean.class); }
        catch (Throwable ignored) { positionChanged = null; }
        return positionChanged != null;
    }

    /**
     * Forces a look packet: shifts the tracker's last-sent yaw far enough from the current
     * yaw that it gets broadcast. No-op on failed resolution.
     */
    static void forceLookBroadcast(Entity entity) {
        Object e = trackerEntryFor(entity);
        Object h = handleOf(entity);
        // Also needs yaw from resolve. A null yaw throws inside the try and ends as a no-op.
        if (e == null || h == null || !resolveTrackerSync(e)) return;
        try {
            // Converts degrees to the 0-256 angle scale. For example, 90.0F gives 64, so the
            // stored last-sent value becomes 164.
            int current = (int) (yaw.getFloat(h) * 256.0F / 360.0F);
            lastSentYaw.setInt(e, current + ROTATION_DESYNC);
        } catch (Throwable ignored) { /* no-op */ }
    }

    /**
     * Unlike the other resolvers, a miss is retried on later calls up to
     * MAX_TRACKER_SYNC_ATTEMPTS. A hit stops further lookups at once.
     */
    private static boolean resolveTrackerSync(Object e) {
        if (trackerSyncResolved) return lastSentYaw != null;
        try { lastSentYaw = findField(e.getClass(), "g", int.class); }
        catch (Throwable ignored) { lastSentYaw = null; }
        if (lastSentYaw != null || ++trackerSyncAttempts >= MAX_TRACKER_SYNC_ATTEMPTS) {
            trackerSyncResolved = true;
        }
        return lastSentYaw != null;
    }

    // ---- tracker-entry cache ------------------------------------------------
    // Tracker entries are cached by entity id. A cached entry is re-verified against the
    // entity handle on every hit, so a replaced entry is looked up again.

    private static final Map<Integer, Object> trackerEntryCache = new HashMap<>();

    private static Object trackerEntryFor(Entity entity) {
        Object h = handleOf(entity);
        if (h == null) return null;
        // The id is only the cache key. A reused id is caught by the handle identity check below.
        Integer id = entity.getEntityId();
        Object cached = trackerEntryCache.get(id);
        if (cached != null) {
            // If the check fails or throws, the stale entry is dropped and the set is scanned
            // again.
            try { if (trackedEntity.get(cached) == h) return cached; } catch (Throwable ignored) {}
            trackerEntryCache.remove(id);
        }
        try {
            // World#getHandle is declared on the implementation (CraftWorld), not the
            // interface -- resolve the method against the runtime class, once.
            if (worldGetHandle == null) worldGetHandle = entity.getWorld().getClass().getMethod("getHandle");
            Object world = worldGetHandle.invoke(entity.getWorld());
            // These field lookups happen once, against whichever world, tracker and entry classes
            // are seen first.
            if (trackerField == null) trackerField = findAnyField(world.getClass(), "tracker");
            Object tracker = trackerField.get(world);
            if (trackerEntries == null) trackerEntries = findFieldOfType(tracker.getClass(), Set.class);
            Set<?> entries = (Set<?>) trackerEntries.get(tracker);
            // Lock the tracker while iterating its entry set.
            synchronized (tracker) {
                for (Object e : entries) {
                    // Resolved from the first entry's class, then reused for every later entry.
                    if (trackedEntity == null) trackedEntity = findAnyField(e.getClass(), "tracker");
                    if (trackedEntity.get(e) != h) continue;
                    if (trackerInterval == null) {
                        trackerInterval = findField(e.getClass(), "c", int.class);
                    }
                    // Without the interval field nothing is cached or returned, so
                    // setTrackingInterval and forceLookBroadcast both stay no-ops.
                    if (trackerInterval == null) return null;
                    trackerEntryCache.put(id, e);
                    return e;
                }
            }
        } catch (Throwable ignored) { /* degrades to a no-op, like every other resolver */ }
        return null;
    }

    /** Drops cache entries for entity ids not in {@code live}. */
    static void retainTracked(Set<Integer> live) {
        // The empty check skips the retainAll pass.
        if (!trackerEntryCache.isEmpty()) trackerEntryCache.keySet().retainAll(live);
    }

    private static Method worldGetHandle;

    private static Object handleOf(Entity entity) {
        // Before resolve succeeds, getHandle is null. The resulting exception is caught and gives
        // null, so every caller does nothing.
        try { return getHandle.invoke(entity); } catch (Throwable t) { return null; }
    }

    /**
     * Walks the hierarchy for a field by name. A field whose declared type isn't the expected
     * one yields {@code null} instead of setting garbage.
     */
    private static Field findField(Class<?> start, String name, Class<?> type) {
        Class<?> c = start;
        // Object itself is never searched.
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                // The search stops at the first class that declares the name. A type mismatch
                // there does not fall through to superclasses.
                if (f.getType() == type) { f.setAccessible(true); return f; }
                return null; // name exists but with a different type -> don't guess
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    private static final float VANILLA_STEP_HEIGHT = 0.5F;
    private static final float MANAGED_STEP_HEIGHT = 1.0F;

    static void setStepHeight(Entity entity, float value) {
        Object h = handleOf(entity);
        if (h == null || stepHeight == null) return;
        try { stepHeight.setFloat(h, value); } catch (Throwable ignored) { /* no-op */ }
    }

    static float managedStepHeight() { return MANAGED_STEP_HEIGHT; }

    static float vanillaStepHeight() { return VANILLA_STEP_HEIGHT; }

    /** Like {@link #findField} but name-only (for fields we can't pin by type). */
    private static Field findAnyField(Class<?> start, String name) throws NoSuchFieldException {
        Class<?> c = start;
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** First declared field (on start or any superclass) whose type is assignable to {@code wanted}. */
    private static Field findFieldOfType(Class<?> start, Class<?> wanted) throws NoSuchFieldException {
        Class<?> c = start;
        while (c != null && c != Object.class) {
            for (Field f : c.getDeclaredFields()) {
                // Assignable rather than exact, so a field declared as a Set implementation also
                // matches.
                if (wanted.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f;
                }
            }
            c = c.getSuperclass();
        }
        throw new NoSuchFieldException(wanted.getName());
    }
}
