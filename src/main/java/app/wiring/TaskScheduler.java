/*
 * Contract for scheduling work for a course in a given mode.
 */
package app.wiring;

import app.model.Course;

public interface TaskScheduler {

  void schedule(Course course, int mode);

  void scheduleForced(Course course, int mode, boolean forced);
}
