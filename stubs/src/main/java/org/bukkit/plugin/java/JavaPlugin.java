// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** A plug-in's main class, given its server and data folder as it is loaded. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private File dataFolder;

    /** Called by the server once, before onEnable. */
    public final void initialize(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }
}
