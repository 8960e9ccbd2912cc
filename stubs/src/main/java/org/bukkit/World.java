// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.Handles;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.world.ChunkLoadEvent;

/** A world: its blocks, its entities and which of its chunks are loaded. */
public final class World {

    /** Height of every world. */
    private static final int MAX_HEIGHT = 128;

    private final Server server;
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();
    private final Set<List<Integer>> unloaded = new HashSet<List<Integer>>();
    private final List<Entity> entities = new ArrayList<Entity>();
    private final Handles.WorldHandle handle = new Handles.WorldHandle();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    /** The x and z of the chunk an entity stands in. */
    static List<Integer> chunkOf(Entity entity) {
        Location at = entity.getLocation();
        return Arrays.asList((int) Math.floor(at.getX()) >> 4, (int) Math.floor(at.getZ()) >> 4);
    }

    public String getName() { return name; }

    public int getMaxHeight() { return MAX_HEIGHT; }

    public Handles.WorldHandle getHandle() { return handle; }

    public Block getBlockAt(int x, int y, int z) {
        List<Integer> key = Arrays.asList(x, y, z);
        Block block = blocks.get(key);
        if (block == null) {
            block = new Block();
            blocks.put(key, block);
        }
        return block;
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    /** Loads an unloaded chunk and announces it with a ChunkLoadEvent. */
    public void loadChunk(int x, int z) {
        if (unloaded.remove(Arrays.asList(x, z))) {
            server.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z)));
        }
    }

    /** Unloads a chunk: its entities stay, but are no longer among the living ones. */
    public void unloadChunk(int x, int z) {
        unloaded.add(Arrays.asList(x, z));
    }

    /** Puts a new entity in this world and in its tracker. */
    public void addEntity(Entity entity) {
        entities.add(entity);
        handle.tracker.entries.add(new Handles.TrackerEntry(entity.getHandle()));
    }

    public List<Entity> getEntities() { return entities; }

    /** The living entities in loaded chunks. */
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<LivingEntity>();
        for (Entity e : entities) {
            if (e instanceof LivingEntity && !unloaded.contains(chunkOf(e))) {
                living.add((LivingEntity) e);
            }
        }
        return living;
    }
}
