/*
 * On a tap, stores the course as selectedCourse in the shared main view model, starts
 * CourseSelectionTask for it on a new thread, and navigates to a new MateriaFragment without
 * waiting for that task.
 */
package app.schedule.events;

import android.view.View;

import com.jalvivia.udege.ui.horario.MateriaFragment;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.main.MainViewModel;

import app.main.CourseSelectionTask;
import app.model.Course;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class OpenMateriaClickListener implements View.OnClickListener {
    public final WeekFragment fragment;
    public final Course schedule;

    @Override
    public void onClick(View v) {
        MainViewModel mainViewModel = fragment.mainViewModel;
        mainViewModel.selectedCourse = schedule;
        // Each tap starts its own thread; nothing here joins or cancels it.
        new Thread(new CourseSelectionTask(mainViewModel, schedule)).start();
        fragment.listener.navigateTo(new MateriaFragment());
    }
}
