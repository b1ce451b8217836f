/*
 * Turns a list of professor names into Professor objects for the signed-in user and publishes them
 * through professorsLive. Each name is looked up in the Profesores table, and its stored email and
 * phone are copied when present. The rest of the class is fixed view data: six day codes, short
 * and full day names from resources, and Spanish (Mexico) formatters for times and dates.
 * loadProfessors publishes with postValue, which LiveData accepts from any thread, so the lookups
 * can run off the main thread.
 */
package com.jalvivia.udege.ui.horario;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivia.udege.R;

import app.database.BaseTable;
import app.database.TeachersTable;

import app.session.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import model.Professor;

public class ProfessorViewModel extends AndroidViewModel {
    public MutableLiveData<List<Integer[]>> periodRangesLive = new MutableLiveData<>();
    public MutableLiveData<List<Professor>> professorsLive = new MutableLiveData<>();
    public List<String> professorNames = new ArrayList<>();
    public final byte[] dayCodes = {6, 7, 8, 9, 10, 11};
    /**
     * Field initializers run after super(application) in the constructor, so getApplication()
     * already returns the application when these resource arrays are read.
     */
    public final String[] dayNames = appContext().getResources().getStringArray(R.array.dias);
    public final String[] fullDayNames = appContext().getResources().getStringArray(R.array.diasCompletos);
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm", new Locale("ES", "MX"));
    public final SimpleDateFormat hour12Format = new SimpleDateFormat("hh:mm a", new Locale("ES", "MX"));
    public final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", new Locale("ES", "MX"));
    public final DateFormat longDateFormat = new SimpleDateFormat("d MMM yyyy", new Locale("ES", "MX"));

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        public final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> cls) {
            // The requested class is not checked; every call returns a new ProfessorViewModel.
            return (T) new ProfessorViewModel(application);
        }
    }

    public ProfessorViewModel(Application application) {
        super(application);
    }

    public final Context appContext() {
        return getApplication().getApplicationContext();
    }

    // Looks up the stored contact details of each professor by name
    public final void loadProfessors(final List<String> list) {
        // Keeps the caller's list object itself, not a copy.
        this.professorNames = list;
        final ArrayList<Professor> professors = new ArrayList<>();
        for (final String name : list) {
            final Professor professor = new Professor();
            professor.name = name;
            final BaseTable table = new TeachersTable(appContext());
            final long userId = AppState.instance.session.id;
            // Matches both the session's user id and the exact name. Only the first row is read,
            // with email at column 0 and telefono at column 1, following the projection order.
            final Cursor cursor = table.getDatabase()
                    .query("Profesores", new String[]{"email", "telefono"}, "user_id =? AND nombre =?",
                    new String[]{String.valueOf(userId), name}, null, null, null);
            final HashMap<String, String> professorInfo;
            if (cursor.moveToFirst()) {
                professorInfo = new LinkedHashMap<>();
                professorInfo.put("email", cursor.getString(0));
                professorInfo.put("telefono", cursor.getString(1));
            } else {
                professorInfo = null;
            }
            cursor.close();
            // A name with no row, or with an empty or null value, still yields a Professor; the
            // missing fields are left as the Professor class sets them.
            if (professorInfo != null) {
                final String email = professorInfo.get("email");
                if (email != null && !email.isEmpty()) {
                    professor.email = email;
                }
                final String phone = professorInfo.get("telefono");
                if (phone != null && !phone.isEmpty()) {
                    professor.phone = phone;
                }
            }
            professors.add(professor);
        }
        // The published list keeps the order of the names given.
        this.professorsLive.postValue(professors);
    }

}
