// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

/** Hears player events; a subclass overrides the ones it wants. */
public class PlayerListener implements Listener {

    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) { }
}
