package com.talvinix;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.WorldListener;

final class ChunkLoadListener extends WorldListener {

    @Override
    public void onChunkLoad(ChunkLoadEvent event) {
        // Saddled pigs become managed, but only once the reflective fields have resolved.
        for (Entity e : event.getChunk().getEntities()) {
            if (!(e instanceof Pig) || !((Pig) e).hasSaddle()) continue;
            // Only the first call to resolve does lookups, using this pig's classes; later calls
            // report readiness.
            if (Nms.resolve(e)) Nms.setManaged(e, true);
        }
    }
}
