// Stand-in for Bukkit's BukkitTask: a scheduled run, once or every period ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin owner;
    final Runnable body;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable body, long due, long period) {
        this.owner = owner;
        this.body = body;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
