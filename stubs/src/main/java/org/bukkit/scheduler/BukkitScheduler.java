// Stand-in for the game server's plug-in API: tasks, once or repeating, counted in ticks of 50
// ms. The stand-in server runs them on its own thread as the ticks pass; tests may call tick
// themselves.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		Plugin plugin;
		Runnable runnable;
		long nextTick;
		long period;
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId;
	private long currentTick;

	public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable runnable, long delayTicks, long periodTicks) {
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.nextTick = currentTick + delayTicks;
		task.period = periodTicks;
		tasks.put(++lastId, task);
		return lastId;
	}

	/** Runs the task once, at the next tick. */
	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable runnable) {
		return scheduleAsyncRepeatingTask(plugin, runnable, 0, -1);
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.values().removeIf(task -> task.plugin == plugin);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
				Task task = entry.getValue();
				// A task that an earlier one cancelled in this tick does not run.
				if (tasks.get(entry.getKey()) == task && task.nextTick <= currentTick) {
					task.nextTick += task.period;
					if (task.period < 0) {
						tasks.remove(entry.getKey());
					}
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
