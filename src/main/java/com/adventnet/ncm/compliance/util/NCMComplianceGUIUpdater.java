/*
 * Sends GUI update tasks to one shared single-thread executor, so the tasks run one after another
 * in submission order and never on the caller's thread.
 */
package com.adventnet.ncm.compliance.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GUI notices off the checking threads, one at a time in the order they were scheduled.
 */
public class NCMComplianceGUIUpdater {
    private static final NCMComplianceGUIUpdater INSTANCE = new NCMComplianceGUIUpdater();

    public enum Type {
        COMPLIANCE
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "NCMComplianceGUIUpdater");
        // A daemon thread, so a pending update does not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static NCMComplianceGUIUpdater getInstance() {
        return INSTANCE;
    }

    public void scheduleGuiUpdate(Type type, Runnable task) {
        // A task that throws ends its worker thread, and the single-thread executor starts a new
        // one for the next task.
        executor.execute(task);
    }
}
