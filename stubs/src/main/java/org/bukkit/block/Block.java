// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.block;

import org.bukkit.Material;

/** One block of a world: air until something is set. */
public final class Block {

    private Material type = Material.AIR;

    public Material getType() { return type; }

    public void setType(Material type) { this.type = type; }
}
