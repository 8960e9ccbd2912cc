package com.talvinix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * The single driver for every saddled pig in the world.
 *
 * <ul>
 *   <li><b>Riding</b> - a ridden pig is driven along the rider's look
 *       direction, faster the flatter they look.</li>
 *   <li><b>Following</b> - an unridden pig walks to a nearby player holding
 *       wheat that it can see.</li>
 *   <li><b>Wandering</b> - with no wheat nearby it strolls about within a
 *       small radius of its anchor.</li>
 *   <li><b>Floating</b> - water lifts it, and a pig blocked in water is
 *       pushed up to climb out onto the bank.</li>
 * </ul>
 *
 * <p>Walking is applied as horizontal velocity, easing in and out, so the
 * server's own gravity still acts on the pig.</p>
 */
final class PigManager implements Runnable {

    /** Horizontal speed at full throttle, in blocks per tick. */
    private static final double DRIVE_SPEED = 0.33;

    /** Multiplier applied to speed while the pig is in water. */
    private static final double WATER_SPEED_FACTOR = 0.7;

    /** Upward velocity of an unridden pig whose head is still under water. */
    private static final double SWIM_RISE = 0.12;

    /** Gentle upward velocity of an unridden pig once its head is above water. */
    private static final double SWIM_SURFACE_HOLD = 0.015;

    /** Vertical velocity of a ridden pig in water: it sinks slowly. */
    private static final double MOUNTED_SINK = -0.035;

    /** Upward velocity given to a pig in water that is blocked horizontally, to climb out onto the bank. */
    private static final double WATER_CLIMB_RISE = 0.3;

    /** How many ticks of the current turn rate the pig leads the rider's yaw by. */
    private static final float TURN_LEAD_TICKS = 3.5F;

    /** Largest lead, in degrees, in either direction. */
    private static final float MAX_TURN_LEAD = 35.0F;

    /** Rider pitch at or below which the throttle is full. */
    private static final float THROTTLE_FULL_PITCH = 25.0F;

    /** Rider pitch at or above which the throttle is zero. */
    private static final float THROTTLE_ZERO_PITCH = 45.0F;

    /** Horizontal speed of a wandering pig. */
    private static final double WANDER_SPEED = 0.055;

    /** Largest speed increase per tick. */
    private static final double ACCELERATION = 0.08;

    /** Largest speed decrease per tick. */
    private static final double BRAKING = 0.12;

    /** Degrees the head droops at one health point. */
    private static final float MAX_HEAD_DROOP = 45.0F;

    /** A riderless pig will not wander further than this from its anchor. */
    private static final double TETHER_RADIUS = 5.0;

    /** Distance within which a pig notices a player holding wheat. */
    private static final double FOLLOW_RANGE = 10.0;

    /** A following pig stops when it is this close to the player. */
    private static final double FOLLOW_STOP_DISTANCE = 2.0;

    /** How fast a pig walks toward the wheat. */
    private static final double FOLLOW_SPEED = 0.20;

    /** Distance from the wander target at which a pig has arrived. */
    private static final double ARRIVAL_DISTANCE = 0.5;

    /** Minimum ticks between wander trips, so the pig stands still between them. */
    private static final int WANDER_PAUSE_MIN = 40;

    /** Random extra ticks added on top of {@link #WANDER_PAUSE_MIN}. */
    private static final int WANDER_PAUSE_SPREAD = 100;

    /** How far ahead to probe for cliffs and hazards. */
    private static final double LOOKAHEAD = 1.0;

    /** How far ahead of a ridden pig to probe for the rider's headroom. */
    private static final double STEP_PROBE = 0.7;

    /** Tracking interval while a player rides the pig. */
    private static final int RIDDEN_TRACKING_INTERVAL = 1;

    /** Tracking interval for an unridden pig. */
    private static final int ANIMAL_TRACKING_INTERVAL = 3;

    private final Server server;
    private final PigRegistry registry;
    /**
     * Per-pig state keyed by entity id; entries for pigs not handled in a tick are dropped at the
     * end of that tick.
     */
    private final Map<Integer, PigState> states = new HashMap<Integer, PigState>();
    private final Random random = new Random();

    /** Whether the server internals could be resolved, checked once and then cached. */
    private Boolean internalsAvailable;

    /** Whether rider input can be read, checked once and then cached. */
    private Boolean inputAvailable;

    PigManager(Server server, PigRegistry registry) {
        this.server = server;
        this.registry = registry;
    }

    @Override
    public void run() {
        // Collects the ids of pigs actually driven this tick; anything not added here loses its
        // state afterwards.
        Set<Integer> seen = new HashSet<Integer>();

        for (World world : server.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (entity instanceof Pig && !entity.isDead()) {
                    tickPig((Pig) entity, seen);
                }
            }
        }

        // Drop state for pigs not handled this tick (unsaddled, dead or unloaded).
        states.keySet().retainAll(seen);
        // Given the same set as the states map, so both forget the same pigs in the same tick.
        Nms.retainTracked(seen);
    }

    /** Runs once per living pig in the world, every tick. */
    private void tickPig(Pig pig, Set<Integer> seen) {
        Integer id = pig.getEntityId();

        if (!pig.hasSaddle()) {
            // A non-null removal means the pig had been managed, so only those pigs are handed
            // back.
            if (states.remove(id) != null) {
                // It had been driven: hand its movement back to the server.
                Nms.setManaged(pig, false);
            }
            registry.forget(id);
            return;
        }

        // Remembered before the internals check, so saddled pigs are still registered when they
        // cannot be driven.
        registry.remember(pig);

        // Leave the pig alone on a server whose internals are not understood.
        if (!hasInternals(pig)) {
            return;
        }

        // Added only after the internals check; if internals are missing, seen stays empty and no
        // state is ever kept.
        seen.add(id);

        PigState state = states.get(id);
        if (state == null) {
            state = new PigState(pig.getLocation());
            states.put(id, state);
        }

        Nms.setManaged(pig, true);
        Nms.setPitch(pig, droopFor(pig));

        Entity passenger = pig.getPassenger();
        boolean ridden = passenger instanceof Player;

        // The tracking interval is only changed when the ridden status flips, not every tick.
        if (ridden != state.ridden) {
            Nms.setTrackingInterval(pig, ridden ? RIDDEN_TRACKING_INTERVAL : ANIMAL_TRACKING_INTERVAL);
            if (ridden) {
                // The rider's yaw is absolute, so turn history starts over
                // from where they are looking as they mount.
                state.resetTurns(passenger.getLocation().getYaw());
            }
            state.ridden = ridden;
        }

        if (ridden) {
            Player rider = (Player) passenger;
            // The tether moves with a ridden pig.
            state.anchor = pig.getLocation();
            state.wanderTarget = null;
            // Without input a ridden pig gets no horizontal drive, but buoyancy below still
            // applies.
            if (hasInput(rider)) {
                drive(pig, rider, state);
            }
        } else {
            // Following wheat takes priority over wandering.
            Player leader = findWheatHolder(pig);
            if (leader != null) {
                follow(pig, leader, state);
            }
            else {
                wander(pig, state);
            }
        }

        // Runs after the horizontal motion so it reads that new X and Z and replaces only the
        // vertical part.
        applyBuoyancy(pig, ridden);

        Nms.clearVelocityFlag(pig);
        Nms.forceLookBroadcast(pig);
    }

    /** Whether rider input can be read, logged once if it cannot. */
    private boolean hasInput(Player sample) {
        // Null means not yet checked; the first rider seen decides for every later rider.
        if (inputAvailable == null) {
            inputAvailable = RiderInput.resolve(sample);
            if (!inputAvailable) {
                Logger.getLogger("Minecraft").warning(
                        "[TalviNix] Cannot read rider input on this server - " +
                        "saddled pigs can be sat on but not steered. Everything " +
                        "else still works.");
            }
        }
        return inputAvailable;
    }

    /** Whether the server can be driven at all, logged once if it cannot. */
    private boolean hasInternals(Pig sample) {
        // Null means not yet checked; the first pig seen decides for all pigs for the life of this
        // manager.
        if (internalsAvailable == null) {
            internalsAvailable = Nms.resolve(sample);
            if (!internalsAvailable) {
                Logger.getLogger("Minecraft").warning(
                        "[TalviNix] Server internals differ from what this plugin " +
                        "expects - saddled pigs will not be rideable or protected " +
                        "from despawning. Everything else still works.");
            }
        }
        return internalsAvailable;
    }

    /** Moves a ridden pig along the rider's look direction. */
    private void drive(Pig pig, Player rider, PigState state) {
        RiderInput.Reading reading = RiderInput.read(rider);
        // A null reading or one without look data falls back to the player's own facing.
        if (reading != null && reading.hasLook) {
            state.riderYaw = reading.yaw;
            state.riderPitch = reading.pitch;
        } else {
            // Fall back to the player's own facing when no look reading is available.
            Location eyes = rider.getLocation();
            state.riderYaw = eyes.getYaw();
            state.riderPitch = eyes.getPitch();
        }

        state.throttle = throttleFor(state.riderPitch);
        float yaw = leadingYaw(state);
        Nms.setYaw(pig, yaw);

        // Yaw to direction: yaw 0 gives (0, 1), along +Z; yaw 90 gives (-1, 0), along -X.
        double radians = Math.toRadians(yaw);
        double dirX = -Math.sin(radians);
        double dirZ = Math.cos(radians);

        // Only allow the taller step-up where the rider has room above the landing.
        Nms.setStepHeight(pig,
                riderFitsAfterStepUp(pig, dirX, dirZ)
                        ? Nms.managedStepHeight()
                        : Nms.vanillaStepHeight());
        // At full throttle and full health this is 0.33 * 1.0 = 0.33 blocks per tick.
        double speed = state.throttle * DRIVE_SPEED * healthFactor(pig);
        applyMotion(pig, state, dirX, dirZ, speed);
    }

    /**
     * Whether the three blocks above a one-block step ahead of the pig are
     * passable, so a rider would fit after stepping up.
     */
    private boolean riderFitsAfterStepUp(Pig pig, double dirX, double dirZ) {
        Location loc = pig.getLocation();
        World world = loc.getWorld();
        // Probes the column 0.7 blocks ahead; the landing is the block one above the pig's feet.
        int x = floor(loc.getX() + dirX * STEP_PROBE);
        int z = floor(loc.getZ() + dirZ * STEP_PROBE);
        int landing = floor(loc.getY()) + 1;

        // Checks three blocks from the landing up; blocks at or above the world's max height are
        // skipped and count as free.
        for (int y = landing; y <= landing + 2 && y < world.getMaxHeight(); y++) {
            if (!isPassable(world.getBlockAt(x, y, z).getType())) return false;
        }
        return true;
    }

    /** Whether a block does not obstruct a pig or its rider. */
    private boolean isPassable(Material m) {
        // Only about obstruction: lava, water and fire count as passable here even though they are
        // hazards elsewhere.
        switch (m) {
            case AIR:
            case WATER:
            case STATIONARY_WATER:
            case LAVA:
            case STATIONARY_LAVA:
            case SAPLING:
            case LONG_GRASS:
            case DEAD_BUSH:
            case YELLOW_FLOWER:
            case RED_ROSE:
            case BROWN_MUSHROOM:
            case RED_MUSHROOM:
            case TORCH:
            case REDSTONE_TORCH_OFF:
            case REDSTONE_TORCH_ON:
            case FIRE:
            case REDSTONE_WIRE:
            case CROPS:
            case SUGAR_CANE_BLOCK:
            case SIGN_POST:
            case WALL_SIGN:
            case LADDER:
            case RAILS:
            case POWERED_RAIL:
            case DETECTOR_RAIL:
            case LEVER:
            case STONE_PLATE:
            case WOOD_PLATE:
            case STONE_BUTTON:
            case SNOW:
            case DIODE_BLOCK_OFF:
            case DIODE_BLOCK_ON:
            case PORTAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the vertical velocity of a pig standing in water: a blocked pig is
     * lifted to climb out, a ridden pig sinks slowly, and an unridden pig
     * rises until its head is above water.
     */
    private void applyBuoyancy(Pig pig, boolean ridden) {
        Location loc = pig.getLocation();
        World world = loc.getWorld();
        // Only acts when the block at the feet is water; otherwise vertical velocity is left to
        // the server.
        if (isWater(world.getBlockAt(
                floor(loc.getX()), floor(loc.getY()), floor(loc.getZ())).getType())) {
            double rise;
            // Checked first, so even a ridden pig rises to climb out when blocked.
            if (Nms.isBlockedHorizontally(pig)) {
                rise = WATER_CLIMB_RISE;
            } else if (ridden) {
                rise = MOUNTED_SINK;
            } else {
                // The head is taken to be the block directly above the feet.
                int above = floor(loc.getY()) + 1;
                boolean headUnderWater = isWater(world.getBlockAt(
                        floor(loc.getX()),
                        above,
                        floor(loc.getZ())).getType());
                rise = headUnderWater ? SWIM_RISE : SWIM_SURFACE_HOLD;
            }

            Vector velocity = pig.getVelocity();
            pig.setVelocity(new Vector(velocity.getX(), rise, velocity.getZ()));
        }
    }

    /** Whether a material is water, flowing or still. */
    private boolean isWater(Material m) {
        return m == Material.WATER || m == Material.STATIONARY_WATER;
    }

    /** Whether the block at the pig's feet is water. */
    private boolean isInWater(Pig pig) {
        Location loc = pig.getLocation();
        return isWater(loc.getWorld().getBlockAt(floor(loc.getX()), floor(loc.getY()), floor(loc.getZ())).getType());
    }

    /**
     * The way this pig should be pointing, given where the rider now is
     * looking: the rider's yaw plus a lead in the direction they are turning,
     * proportional to their recent turn rate and capped at
     * {@link #MAX_TURN_LEAD}.
     */
    private float leadingYaw(PigState state) {
        // The yaw reading is absolute, so the turn is the difference between two.
        float turned = wrapDegrees(state.riderYaw - state.previousYaw);
        // Stored after computing the turn, so the next tick measures from this reading.
        state.previousYaw = state.riderYaw;

        state.recordTurn(turned);

        // For example, a turn rate of 4 degrees per tick gives a 14 degree lead; 12 degrees per
        // tick gives 42, capped to 35.
        float target = state.turnRate() * TURN_LEAD_TICKS;

        if (target > MAX_TURN_LEAD) {
            target = MAX_TURN_LEAD;
        } else if (target < -MAX_TURN_LEAD) {
            target = -MAX_TURN_LEAD;
        }

        // The sum is not wrapped, so it can fall outside -180..180.
        return state.riderYaw + target;
    }

    /** Shortest signed difference, in [-180, 180). */
    private float wrapDegrees(float degrees) {
        // `%` in Java keeps the sign of the dividend, so fold it back.
        float wrapped = degrees % 360.0f;
        // Examples: 270 gives -90, -190 gives 170, 540 gives -180.
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        } else if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }

    /**
     * Maps the rider's pitch onto a 0..1 throttle.
     *
     * <p>Pitch runs from -90 (up) to +90 (down). Anything down to 25 is full
     * throttle; from 45 down the pig stops. Between the two the throttle
     * ramps down linearly.</p>
     */
    private double throttleFor(float pitch) {
        // Any upward pitch is full throttle. For example, pitch 35 is halfway between 25 and 45,
        // giving 0.5.
        if (pitch <= THROTTLE_FULL_PITCH) {
            return 1.0;
        }
        if (pitch < THROTTLE_ZERO_PITCH) {
            return 1.0 - (pitch - THROTTLE_FULL_PITCH) / (THROTTLE_ZERO_PITCH - THROTTLE_FULL_PITCH);
        }
        return 0.0;
    }

    /** Health at which a pig moves at full speed and holds its head level. */
    static final int MAX_HEALTH = 10;

    /** Speed multiplier at one health point. */
    private static final double MIN_HEALTH_SPEED = 0.72;

    /**
     * Speed multiplier for the pig's current health, rising linearly from just
     * above {@link #MIN_HEALTH_SPEED} at one point to 1 at {@link #MAX_HEALTH}.
     */
    private double healthFactor(Pig pig) {
        // Health is clamped to 1..10. At 1 this gives 0.72 + 0.028 = 0.748; at 5, 0.86; at 10,
        // exactly 1.0.
        int health = Math.max(1, Math.min(MAX_HEALTH, pig.getHealth()));
        return MIN_HEALTH_SPEED + 0.28 * health / MAX_HEALTH;
    }

    /**
     * Degrees of head droop for a pig's current health: none at full health,
     * {@link #MAX_HEAD_DROOP} at one point, linear in between.
     */
    private float droopFor(Pig pig) {
        int health = Math.max(1, Math.min(MAX_HEALTH, pig.getHealth()));
        // Cast before dividing to avoid integer division. Health 4 gives 6/9, which is 30 degrees
        // of droop.
        float deficit = (MAX_HEALTH - health) / (float) (MAX_HEALTH - 1);
        return deficit * MAX_HEAD_DROOP;
    }

    /**
     * The nearest living player in the pig's world holding wheat, within
     * {@link #FOLLOW_RANGE} horizontally and in line of sight, or null.
     */
    private Player findWheatHolder(Pig pig) {
        Location position = pig.getLocation();
        Player best = null;
        // Starts at the squared range, so only players strictly inside it qualify; on a tie the
        // earlier player is kept.
        double bestDistance = FOLLOW_RANGE * FOLLOW_RANGE;

        for (Player player : server.getOnlinePlayers()) {
            // Checked first because the distance compares coordinates only and ignores the world.
            if (player.isDead() || !player.getWorld().equals(position.getWorld())) continue;

            ItemStack held = player.getItemInHand();
            if (held == null || held.getType() != Material.WHEAT) continue;

            double distance = distanceSquared(position, player.getLocation());
            // Line of sight is only traced for players closer than the best so far.
            if (distance < bestDistance && canSee(pig, player)) {
                best = player;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Whether the line from the pig to the player crosses only see-through blocks. */
    private boolean canSee(Pig pig, Player player) {
        // Traces from half a block above the pig's feet to one block above the player's.
        Location from = pig.getLocation().add(0.0, 0.5, 0.0);
        Location to = player.getLocation().add(0.0, 1.0, 0.0);

        World world = from.getWorld();

        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double dz = to.getZ() - from.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Anything under one block apart counts as visible without sampling.
        if (distance < 1.0) return true;

        // Sample the segment every half block.
        int steps = (int) (distance * 2.0);
        // Endpoints are skipped. At distance 5 there are 10 steps, sampled at 0.5, 1.0 … 4.5
        // blocks along.
        for (int i = 1; i < steps; i++) {
            double along = (double) i / steps;

            Material material = world.getBlockAt(
                    floor(from.getX() + dx * along),
                    floor(from.getY() + dy * along),
                    floor(from.getZ() + dz * along)).getType();

            if (!isTransparent(material)) return false;
        }
        return true;
    }

    /** Blocks that do not block a pig's view of a player. */
    private boolean isTransparent(Material m) {
        // Mirrors isPassable, but lava blocks the view, and glass, fences, doors and leaves do
        // not.
        switch (m) {
            case AIR:
            case WATER:
            case STATIONARY_WATER:
            case SAPLING:
            case LONG_GRASS:
            case DEAD_BUSH:
            case YELLOW_FLOWER:
            case RED_ROSE:
            case BROWN_MUSHROOM:
            case RED_MUSHROOM:
            case TORCH:
            case REDSTONE_TORCH_OFF:
            case REDSTONE_TORCH_ON:
            case FIRE:
            case REDSTONE_WIRE:
            case CROPS:
            case SUGAR_CANE_BLOCK:
            case SIGN_POST:
            case WALL_SIGN:
            case LADDER:
            case RAILS:
            case POWERED_RAIL:
            case DETECTOR_RAIL:
            case LEVER:
            case STONE_PLATE:
            case WOOD_PLATE:
            case STONE_BUTTON:
            case SNOW:
            case DIODE_BLOCK_OFF:
            case DIODE_BLOCK_ON:
            case PORTAL:
            case GLASS:
            case FENCE:
            case WOODEN_DOOR:
            case TRAP_DOOR:
            case LEAVES:
                return true;
            default:
                return false;
        }
    }

    /** Turns a riderless pig toward {@code leader} and walks it there. */
    private void follow(Pig pig, Player leader, PigState state) {
        Location position = pig.getLocation();
        // The tether moves with a following pig.
        state.anchor = position;
        // Cleared so that, once the leader is gone, the pig picks a fresh trip around its new
        // anchor.
        state.wanderTarget = null;

        double dx = leader.getLocation().getX() - position.getX();
        double dz = leader.getLocation().getZ() - position.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Guards the division below against a zero distance.
        if (distance < 0.0001) {
            applyMotion(pig, state, 0, 0, 0);
            return;
        }

        double headingX = dx / distance;
        double headingZ = dz / distance;
        // Inverse of the yaw-to-direction mapping in drive: (0, 1) gives 0 and (-1, 0) gives 90.
        Nms.setYaw(pig, (float) Math.toDegrees(Math.atan2(-headingX, headingZ)));

        // The yaw is set even when the pig stops short, so it keeps facing the player.
        if (distance >= FOLLOW_STOP_DISTANCE && isSafeAhead(position, headingX, headingZ)) {
            applyMotion(pig, state, headingX, headingZ, FOLLOW_SPEED * healthFactor(pig));
            return;
        }
        applyMotion(pig, state, 0, 0, 0);
    }

    /**
     * Strolls about within {@link #TETHER_RADIUS} of the pig's anchor. The
     * anchor moves with the pig while it is ridden or following, so a
     * dismounted pig stays near where it was left.
     */
    private void wander(Pig pig, PigState state) {
        Location position = pig.getLocation();

        // Anchors where the pig stands on its first wander, or after it changes world.
        if (state.anchor == null || !state.anchor.getWorld().equals(position.getWorld())) {
            state.anchor = position;
        }

        // Strayed beyond the tether: head straight back to the anchor.
        if (distanceSquared(position, state.anchor) > TETHER_RADIUS * TETHER_RADIUS) {
            // Zeroing the pause sends it back at once. This repeats every tick while the pig is
            // outside the tether, measured horizontally.
            state.wanderTarget = state.anchor;
            state.wanderCooldown = 0;
        }

        if (state.wanderTarget == null) {
            if (state.wanderCooldown > 0) {
                state.wanderCooldown--;
                applyMotion(pig, state, 0, 0, 0);
                return;
            }
            state.wanderTarget = pickWanderTarget(state.anchor);
        }

        double dx = state.wanderTarget.getX() - position.getX();
        double dz = state.wanderTarget.getZ() - position.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Short-circuits when close, so the division only happens at distances of at least 0.5.
        if (distance < ARRIVAL_DISTANCE || !isSafeAhead(position, dx / distance, dz / distance)) {
            restWander(pig, state);
            return;
        }

        double headingX = dx / distance;
        double headingZ = dz / distance;
        double speed = WANDER_SPEED * healthFactor(pig);
        Nms.setYaw(pig, (float) Math.toDegrees(Math.atan2(-headingX, headingZ)));
        applyMotion(pig, state, headingX, headingZ, speed);
    }

    /** Ends the current trip and starts a random pause before the next one. */
    private void restWander(Pig pig, PigState state) {
        state.wanderTarget = null;
        // Pauses last 40 to 139 ticks.
        state.wanderCooldown = WANDER_PAUSE_MIN + random.nextInt(WANDER_PAUSE_SPREAD);
        applyMotion(pig, state, 0, 0, 0);
    }

    /** A point picked at random within the tether of the anchor. */
    private Location pickWanderTarget(Location anchor) {
        double angle = random.nextDouble() * 2.0 * Math.PI;
        // The radius is uniform rather than area-weighted, so targets fall more often near the
        // anchor.
        double radius = random.nextDouble() * TETHER_RADIUS;

        // Cloned so the anchor is not moved; the target keeps the anchor's height.
        return anchor.clone().add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
    }

    /**
     * Whether it is safe to step toward {@code (dirX, dirZ)}.
     *
     * <p>One block ahead, the block at foot level and the one below it must
     * not be hazards, and there must be something other than air within two
     * blocks below foot level.</p>
     */
    private boolean isSafeAhead(Location position, double dirX, double dirZ) {
        World world = position.getWorld();

        int x = floor(position.getX() + dirX * LOOKAHEAD);
        int y = floor(position.getY());
        int z = floor(position.getZ() + dirZ * LOOKAHEAD);

        // Checks the block at foot level one block ahead, then the block below it.
        if (isHazard(world.getBlockAt(x, y, z).getType())) return false;
        if (isHazard(world.getBlockAt(x, y - 1, z).getType())) return false;

        // Allows a drop of at most two blocks; any non-air block counts as ground, passable or
        // not.
        return world.getBlockAt(x, y - 1, z).getType() != Material.AIR
                || world.getBlockAt(x, y - 2, z).getType() != Material.AIR;
    }

    /** Lava, water, fire and cactus all make walking into a block a bad idea. */
    private boolean isHazard(Material m) {
        return m == Material.LAVA
                || m == Material.STATIONARY_LAVA
                || m == Material.WATER
                || m == Material.STATIONARY_WATER
                || m == Material.FIRE
                || m == Material.CACTUS;
    }

    /**
     * Applies a horizontal velocity towards {@code (dirX, dirZ)} at the given
     * speed, easing in and out rather than snapping either way.
     *
     * <p>Only X and Z are changed; the current vertical velocity is kept.</p>
     */
    private void applyMotion(Pig pig, PigState state, double dirX, double dirZ, double speed) {
        // The water slowdown only applies while moving, not to the stop target.
        if (speed > 0.0 && isInWater(pig)) {
            speed *= WATER_SPEED_FACTOR;
        }

        // The heading only changes while moving, so braking continues along the last heading.
        if (speed > 0.0) {
            state.headingX = dirX;
            state.headingZ = dirZ;
        } else if (state.speed == 0.0) {
            // Already stopped: leave the velocity alone.
            return;
        }

        // From rest to 0.33 takes 5 ticks (0.08, 0.16, 0.24, 0.32, 0.33); stopping from 0.33 takes
        // 3 (0.21, 0.09, 0).
        double rate = speed < state.speed ? BRAKING : ACCELERATION;
        state.speed = approach(state.speed, speed, rate);

        double vertical = pig.getVelocity().getY();
        pig.setVelocity(new Vector(state.headingX * state.speed, vertical, state.headingZ * state.speed));
    }

    /** Moves {@code current} towards {@code target} by at most {@code rate}. */
    private double approach(double current, double target, double rate) {
        if (current < target) {
            return Math.min(target, current + rate);
        }
        return Math.max(target, current - rate);
    }

    /** Squared horizontal distance, ignoring height. */
    private double distanceSquared(Location a, Location b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /** Rounds down to the nearest int. */
    private int floor(double value) {
        // A cast truncates toward zero, so negatives step down one: -0.5 casts to 0 and returns
        // -1.
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
