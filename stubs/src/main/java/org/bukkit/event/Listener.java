// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event;

/** Anything registered to hear events. */
public interface Listener {
}
