/*
 * Saves the opened course's materiaId in the signed-in user's preferences on whatever thread runs
 * it.
 */
package app.main;

import android.content.SharedPreferences;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainViewModel;

import app.model.Course;
import prefs.UserPreferences;
import app.session.AppState;
import lombok.RequiredArgsConstructor;

/**
 * Stores the id of the course opened, so MateriaFragment can reload it from the database.
 */
@RequiredArgsConstructor
public final class CourseSelectionTask implements Runnable {
    public final MainViewModel viewModel;
    public final Course course;

    @Override
    public void run() {
        // The preferences are per user id, so each account keeps its own last course.
        UserPreferences preferences = new UserPreferences(viewModel.getContext(), AppState.instance.session.id);
        SharedPreferences.Editor editor = preferences.preferences.edit();
        editor.putLong(preferences.getKey(R.string.pref_materia_id_k), course.materiaId);
        // apply() writes asynchronously and returns at once; the value is visible to readers of
        // these preferences right away.
        editor.apply();
    }
}
