// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.world;

import org.bukkit.event.Listener;

/** Hears world events; a subclass overrides the ones it wants. */
public class WorldListener implements Listener {

    public void onChunkLoad(ChunkLoadEvent event) { }
}
