/*
 * Holds the executor, schedule repository, task scheduler and dispatcher together. SyncRunnable
 * reads the dispatcher from it.
 */
package app.wiring;

import app.data.ScheduleRepository;
import app.tasks.TaskExecutor;

import java.util.concurrent.Executor;

public class SyncManager {
    public final Executor executor;
    public final ScheduleRepository repository;
    public final TaskScheduler scheduler;
    public final TaskExecutor dispatcher;

    public SyncManager(Executor executor, ScheduleRepository repository, TaskScheduler taskScheduler, TaskExecutor dispatcher) {
        this.executor = executor;
        this.repository = repository;
        this.scheduler = taskScheduler;
        this.dispatcher = dispatcher;
    }
}
