/*
 * Provider that builds a new SyncManager on every get() call from four providers. The providers
 * are resolved only at that call, not at construction.
 */
package app.wiring;

import app.data.ScheduleRepository;
import app.inject.Provider2;
import app.tasks.TaskExecutor;

import java.util.concurrent.Executor;

public final class SyncManagerFactory implements Provider2<Object> {

  public final Provider2<Executor> executorProvider;
  public final Provider2<ScheduleRepository> repositoryProvider;
  public final Provider2<TaskScheduler> schedulerProvider;
  public final Provider2<TaskExecutor> dispatcherProvider;

  public SyncManagerFactory(Provider2<Executor> executor, Provider2<ScheduleRepository> repository, Provider2<TaskScheduler> scheduler, Provider2<TaskExecutor> dispatcher) {
    this.executorProvider = executor;
    this.repositoryProvider = repository;
    this.schedulerProvider = scheduler;
    this.dispatcherProvider = dispatcher;
  }

  @Override
  public Object get() {
    // The argument order must match the SyncManager constructor: executor, repository, scheduler,
    // dispatcher.
    SyncManager syncManager = new SyncManager(
      this.executorProvider.get(),
      this.repositoryProvider.get(),
      this.schedulerProvider.get(),
      this.dispatcherProvider.get()
    );
    return syncManager;
  }
}
