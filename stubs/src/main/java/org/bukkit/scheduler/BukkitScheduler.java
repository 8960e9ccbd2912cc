// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs plug-ins' tasks on the server's ticks. */
public final class BukkitScheduler {

    /** A task's period when it runs only once. */
    private static final long ONCE = 0L;

    private final List<Task> tasks = new ArrayList<Task>();
    private long tick;

    /** Runs a task once, delay ticks from now. */
    public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, tick + delay, ONCE));
    }

    /** Runs a task delay ticks from now, then every period ticks. */
    public void scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + delay, period));
    }

    /** Drops every task of a plug-in. */
    public void cancelTasks(Plugin plugin) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
            if (it.next().plugin == plugin) {
                it.remove();
            }
        }
    }

    /** Advances one tick and runs the tasks then due. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.due > tick || !tasks.contains(task)) {
                continue;
            }
            if (task.period == ONCE) {
                tasks.remove(task);
            } else {
                task.due += task.period;
            }
            task.runnable.run();
        }
    }

    /** A scheduled task and when it next runs. */
    private static final class Task {
        final Plugin plugin;
        final Runnable runnable;
        long due;
        final long period;

        Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }
}
