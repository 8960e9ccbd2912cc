// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.plugin;

/** A plug-in the server enables and disables. */
public interface Plugin {

    void onEnable();

    void onDisable();
}
