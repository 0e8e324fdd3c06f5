// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Counts in server ticks: a delay of 0 or 1 runs on the next tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Host part: runs the tasks that are due on the next tick. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.next > tick) continue;
            if (t.period > 0) t.next += t.period;
            else t.cancel();
            t.task.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
