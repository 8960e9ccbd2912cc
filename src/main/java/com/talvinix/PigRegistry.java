package com.talvinix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Pig;

/**
 * Remembers where saddled pigs were last seen, so that a pig parked in a chunk
 * that is unloaded at shutdown can be found and managed again after a restart.
 *
 * Each entry records the pig's last known location AND the number of consecutive
 * startup sweeps in which no saddled pig was found near that location. A record
 * is kept until it has missed MAX_MISSES sweeps, then dropped.
 */
final class PigRegistry {

    private static final String FILE_NAME = "known-pigs.txt";

    /**
     * The same radius decides both when two saved spots count as one pig and how close a saddled
     * pig must stand to a stored spot to claim it on the sweep.
     */
    private static final double MATCH_RADIUS = 4.0;

    /** How many consecutive sweeps a record may miss before it is dropped. */
    private static final int MAX_MISSES = 3;

    private final Logger log;
    private final File file;

    /** Live pig id -> its most recent known location. */
    private final Map<Integer, Location> lastSeen = new HashMap<Integer, Location>();

    /** Unmatched records from the last sweep, still under the miss limit, carried into each save. */
    private final List<Remembered> carried = new ArrayList<Remembered>();

    /** Whether the startup sweep has run. Saving before then would drop every record. */
    private boolean swept;

    PigRegistry(Server server, File dataFolder) {
        this.server = server;
        this.log = Logger.getLogger("Minecraft");
        this.file = new File(dataFolder, FILE_NAME);
        dataFolder.mkdirs();
    }

    /** Remembers a live pig at its current location. */
    void remember(Pig pig) {
        lastSeen.put(pig.getEntityId(), pig.getLocation());
    }

    /** Forgets a pig by its entity id. */
    void forget(Integer pigId) {
        if (!lastSeen.isEmpty()) {
            lastSeen.remove(pigId);
        }
    }

    /**
     * Writes the registry: every saddled pig currently alive and every remembered
     * live pig at zero misses, plus the carried records with their miss counts.
     * Does nothing until the startup sweep has run, since writing first would
     * erase records for unloaded pigs.
     */
    void save() {
        if (!swept) {
            return;
        }
        List<Remembered> out = new ArrayList<Remembered>();
        for (World world : server.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                // Dead pigs are skipped even while still listed, so a pig killed this tick is not
                // written back at zero misses.
                if (entity instanceof Pig && ((Pig) entity).hasSaddle() && !entity.isDead()) {
                    addUnique(out, entity.getLocation(), 0);
                }
            }
        }
        // Remembered pigs are written at zero misses even if their chunk is now unloaded, which is
        // what lets them be found again after a restart.
        for (Location at : lastSeen.values()) {
            addUnique(out, at, 0);
        }
        // Carried records come last, so a live or remembered pig within MATCH_RADIUS replaces the
        // older record and resets its count to zero.
        for (Remembered r : carried) {
            addUnique(out, r.at, r.misses);
        }
        write(out);
    }

    /**
     * The first entry at a spot wins, so the order of calls in save() decides which miss count
     * survives.
     */
    private void addUnique(List<Remembered> into, Location at, int misses) {
        for (Remembered r : into) {
            if (isSameSpot(r.at, at)) {
                return;
            }
        }
        into.add(new Remembered(at, misses));
    }

    /**
     * World names are compared first because a distance between locations in different worlds has
     * no meaning.
     */
    private boolean isSameSpot(Location a, Location b) {
        return a.getWorld().getName().equals(b.getWorld().getName())
                && a.distance(b) <= MATCH_RADIUS;
    }

    private void write(List<Remembered> entries) {
        PrintWriter out = null;
        try {
            // The whole file is rewritten on each save; nothing from the previous file is kept
            // unless it came through carried.
            out = new PrintWriter(new FileWriter(file));
            for (Remembered r : entries) {
                out.println(format(r));
            }
        } catch (Exception e) {
            log.warning("[TalviNix] Could not write " + FILE_NAME + ": " + e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /** Line format: world;x;y;z;missCount */
    private String format(Remembered r) {
        Location at = r.at;
        return at.getWorld().getName() + ";" + at.getX() + ";" + at.getY()
                + ";" + at.getZ() + ";" + r.misses;
    }

    /**
     * Checks every saved record once. If a saddled pig is near its stored location
     * it is managed again and remembered; otherwise the record's miss count goes up,
     * and only records still under MAX_MISSES are carried into the next save.
     */
    void sweep() {
        for (Remembered r : read()) {
            if (protectSaddledPigNear(r.at)) {
                continue;
            }
            // A record read back with 2 misses reaches 3 here and is dropped, so a pig absent for
            // three startups in a row is forgotten.
            r.misses++;
            if (r.misses >= MAX_MISSES) {
                continue;      // gone; do not carry it forward again
            }
            carried.add(r);    // keep remembering it in case it reappears
        }
        // Set even when the file was missing or unreadable, so the next save writes only what is
        // known by then.
        swept = true;
    }

    /**
     * Loads the chunks around {@code at}; if a saddled pig stands within
     * MATCH_RADIUS, flags it managed, remembers it and returns true.
     */
    private boolean protectSaddledPigNear(Location at) {
        World world = at.getWorld();
        // Block to chunk coordinate: x = -0.5 floors to -1, and -1 >> 4 is chunk -1; plain
        // truncation would give 0 and the wrong chunk.
        int cx = floor(at.getX()) >> 4;
        int cz = floor(at.getZ()) >> 4;

        // A 3x3 block of chunks is loaded because a pig within MATCH_RADIUS of a spot near a chunk
        // edge can stand in the neighbouring chunk.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                world.loadChunk(cx + dx, cz + dz);
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Chunk chunk = world.getChunkAt(cx + dx, cz + dz);
                for (Entity e : chunk.getEntities()) {
                    // The first saddled pig found in range claims the record; remember() puts it
                    // in lastSeen so the next save writes it at zero misses.
                    if (e instanceof Pig && ((Pig) e).hasSaddle()
                            && e.getLocation().distance(at) <= MATCH_RADIUS) {
                        Nms.setManaged(e, true);
                        remember((Pig) e);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private List<Remembered> read() {
        List<Remembered> out = new ArrayList<Remembered>();
        if (!file.exists()) {
            return out;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                Remembered r = parse(line);
                if (r != null) {
                    out.add(r);
                }
            }
        } catch (Exception e) {
            log.warning("[TalviNix] Could not read " + FILE_NAME + ": " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
                // best effort
            }
        }
        return out;
    }

    /**
     * Parses "world;x;y;z" or "world;x;y;z;miss". The four-field form counts as
     * zero misses.
     */
    private Remembered parse(String line) {
        // split drops trailing empty fields, so "w;1;2;3;" parses as the four-field form.
        String[] parts = line.split(";");
        if (parts.length != 4 && parts.length != 5) {
            return null;
        }
        // Records for a world that is not loaded are dropped here, so they are never carried into
        // the next save.
        World world = server.getWorld(parts[0]);
        if (world == null) {
            return null;
        }
        try {
            Location loc = new Location(world,
                    Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]),
                    Double.parseDouble(parts[3]));
            int misses = (parts.length == 5) ? Integer.parseInt(parts[4]) : 0;
            return new Remembered(loc, misses);
        } catch (NumberFormatException e) {
            return null;       // skip a damaged line rather than throw
        }
    }

    private final Server server;

    /**
     * (int) truncates toward zero; for negatives this steps down one, e.g. -2.3 gives -2, then -3.
     */
    private static int floor(double d) {
        int i = (int) d;
        return (d < i) ? (i - 1) : i;
    }

    /** A saddled pig's last known location plus consecutive missed-sweep count. */
    private static final class Remembered {
        final Location at;
        int misses;
        Remembered(Location at, int misses) { this.at = at; this.misses = misses; }
    }
}
