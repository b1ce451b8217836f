/*
 * Builds the app's top-level component on demand. It holds nine providers and pulls one value from
 * each whenever get() runs. The values are passed in one fixed constructor order. Nothing is
 * cached here, so every get() builds a new AppComponent from whatever the providers return at that
 * moment.
 */
package app.wiring;

import android.content.Context;

import app.data.ScheduleRepository;
import app.data.StateSource;
import app.factory.Preferences;
import app.inject.Provider2;
import app.store.SessionStore;
import app.tasks.TaskExecutor;

import java.util.concurrent.Executor;

public final class AppComponentFactory implements Provider2<Object> {

  public final Provider2<Context> contextProvider;
  public final Provider2<SessionStore> settingsProvider;
  public final Provider2<ScheduleRepository> sessionProvider;
  public final Provider2<TaskScheduler> taskSchedulerProvider;
  public final Provider2<Executor> executorProvider;
  public final Provider2<TaskExecutor> dispatcherProvider;
  public final Provider2<Preferences> primaryPreferencesProvider;
  public final Provider2<Preferences> secondaryPreferencesProvider;
  public final Provider2<StateSource> stateSourceProvider;

  /**
   * Stores the providers without calling them, so nothing is resolved until get() runs.
   */
  public AppComponentFactory(Provider2<Context> context, Provider2<SessionStore> settings, Provider2<ScheduleRepository> session, Provider2<TaskScheduler> taskScheduler, Provider2<Executor> executor, Provider2<TaskExecutor> dispatcher, Provider2<Preferences> primaryPrefs, Provider2<Preferences> secondaryPrefs, Provider2<StateSource> stateSource) {
    this.contextProvider = context;
    this.settingsProvider = settings;
    this.sessionProvider = session;
    this.taskSchedulerProvider = taskScheduler;
    this.executorProvider = executor;
    this.dispatcherProvider = dispatcher;
    this.primaryPreferencesProvider = primaryPrefs;
    this.secondaryPreferencesProvider = secondaryPrefs;
    this.stateSourceProvider = stateSource;
  }

  @Override
  public Object get() {
    // The argument order must match the AppComponent constructor. This matters most for the two
    // Preferences providers, which share a type and would still compile if swapped.
    AppComponent appComponent = new AppComponent(
      this.contextProvider.get(),
      this.settingsProvider.get(),
      this.sessionProvider.get(),
      this.taskSchedulerProvider.get(),
      this.executorProvider.get(),
      this.dispatcherProvider.get(),
      this.primaryPreferencesProvider.get(),
      this.secondaryPreferencesProvider.get(),
      this.stateSourceProvider.get()
    );
    return appComponent;
  }
}
