// Stand-in for Bukkit's BukkitRunnable: a task on the plugin's server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    boolean cancelled;

    /**
     * No check for rescheduling; Bukkit throws if already scheduled.
     */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return ((StandInServer) ((JavaPlugin) plugin).getServer()).schedule(this, delay, period);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
