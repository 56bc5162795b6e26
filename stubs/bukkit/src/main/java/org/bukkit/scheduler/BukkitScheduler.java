// Stand-in for Bukkit's scheduler, driven by the stand-in server's ticks: a delay below one tick
// runs on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, tick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        BukkitTask t = new BukkitTask(plugin, task, tick + Math.max(1, delay), 0);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public void cancelTasks(JavaPlugin plugin) { tasks.forEach(t -> t.cancelled |= t.owner == plugin); }

    /** Advances one tick and runs what is due, in the order it was scheduled. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.due > tick) continue;
            try {
                t.body.run();
            } catch (RuntimeException e) {
                t.owner.getLogger().warning("Task threw " + e);
                e.printStackTrace();
            }
            if (t.period > 0) t.due = tick + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
