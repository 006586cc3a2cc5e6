/*
 * Runs each TimeoutTask's listener on the main looper at the task's date. The task and its posted
 * runnable are kept in two maps keyed by tag, guarded by the instance lock. Adding a task first
 * cancels any task under the same tag, and cancel unposts it and forgets it. An expiring runnable
 * removes its own entries and then calls the listener outside the lock.
 */
package timer;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import timeout.TimeoutResult;
import timeout.TimeoutTask;

/**
 * Keyed timers: each task fires its listener on the main thread at its expiry unless it is
 * cancelled first. Adding a task under a tag replaces the one there.
 */
public class TimeoutManager {
    public static final TimeoutManager timeoutManager = new TimeoutManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TimeoutTask> tasks = new HashMap<>();
    private final Map<String, Runnable> runnables = new HashMap<>();

    public static TimeoutManager getInstance() {
        return timeoutManager;
    }

    public synchronized void add(final TimeoutTask task) {
        final String tag = task.getTag();
        cancel(tag);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutManager.this) {
                    // A runnable that was replaced or cancelled after it was dequeued finds
                    // another runnable, or none, under its tag and does nothing, so each add fires
                    // at most once.
                    if (runnables.get(tag) != this) {
                        return;
                    }
                    tasks.remove(tag);
                    runnables.remove(tag);
                }
                task.getListener().onExpired(new TimeoutResult(tag));
            }
        };
        tasks.put(tag, task);
        runnables.put(tag, runnable);
        handler.postDelayed(runnable, Math.max(0, task.getDate().getTime() - System.currentTimeMillis()));
    }

    public synchronized TimeoutTask get(String tag) {
        return tasks.get(tag);
    }

    public synchronized void cancel(String tag) {
        Runnable runnable = runnables.remove(tag);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        tasks.remove(tag);
    }

    public void remove(String tag) {
        cancel(tag);
    }
}
