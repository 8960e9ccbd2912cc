package com.talvinix;

import org.bukkit.Location;

/**
 * Mutable per-pig state: where the pig is anchored, how fast it is moving, the
 * heading it is travelling, its wander goal, and its rider-control bookkeeping.
 *
 * Headings are kept as raw horizontal components (X and Z).
 */
final class PigState {

    /** Number of recent ticks kept in the turning history. */
    private static final int TURN_WINDOW_TICKS = 6;

    /** The pig's current walking speed. */
    double speed;

    /** Horizontal heading the pig is currently moving in. */
    double headingX;
    /** See headingX. */
    double headingZ;

    /** A free-roam pig's current destination, or null when it needs a fresh one. */
    Location wanderTarget;

    /** Ticks left until a free-roam pig picks a fresh idle goal. */
    int wanderCooldown;

    /** Rider throttle level. */
    double throttle;

    /** The rider's last reported yaw. */
    float riderYaw;
    /** See riderYaw. */
    float riderPitch;

    /** Rolling record of how far the facing turned on each recent tick. */
    private final float[] recentTurns = new float[TURN_WINDOW_TICKS];
    /**
     * Index of the slot the next recordTurn() overwrites; always from 0 to TURN_WINDOW_TICKS - 1.
     */
    private int nextTurn;

    /**
     * Pig facing from last tick, to measure how far the rider just turned. Seeded
     * in resetTurns().
     */
    float previousYaw;

    /** Where the pig is anchored. */
    Location anchor;

    /** Whether a rider was present last tick, to detect mount and dismount. */
    boolean ridden;

    PigState(Location anchor) {
        this.anchor = anchor;
    }

    /** Records this tick's signed turn, the oldest sample dropping off the back. */
    void recordTurn(float yawChange) {
        recentTurns[nextTurn] = yawChange;
        // Wraps to the start after the last slot, so the oldest sample is overwritten next.
        nextTurn = (nextTurn + 1) % recentTurns.length;
    }

    /** The rider's recent turning: the average turn per tick over the window. */
    float turnRate() {
        float total = 0f;
        for (int i = 0; i < recentTurns.length; i++) {
            total += recentTurns[i];
        }
        // Always divides by the full window, so zeroed slots count: a single turn of 12 right
        // after a reset gives a rate of 2.
        return total / recentTurns.length;
    }

    /** Clears the turning history and seeds the previous yaw. */
    void resetTurns(float yaw) {
        // Seeding previousYaw with the current yaw makes the first measured turn start from this
        // facing rather than a stale one.
        previousYaw = yaw;
        nextTurn = 0;
        for (int i = 0; i < recentTurns.length; i++) {
            recentTurns[i] = 0f;
        }
    }
}
