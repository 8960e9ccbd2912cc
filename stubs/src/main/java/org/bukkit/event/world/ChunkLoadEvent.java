// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

/** A chunk was loaded. */
public class ChunkLoadEvent extends Event {

    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk) {
        super(Type.CHUNK_LOAD);
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
}
