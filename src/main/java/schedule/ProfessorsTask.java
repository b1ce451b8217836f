/*
 * Gathers professor names from every class entry's groups in first-seen order, without repeats and
 * skipping the "-" placeholder, then hands the list to the view model's loadProfessors.
 */
package schedule;

import com.jalvivia.udege.ui.horario.ProfessorViewModel;

import model.ClaseHorario;
import app.model.Course;
import lombok.RequiredArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the contact details of the course's professors, each name once.
 */
@RequiredArgsConstructor
public final class ProfessorsTask implements Runnable {
    public final ProfessorViewModel presenter;
    public final Course course;

    @Override
    public void run() {
        List<String> names = new ArrayList<>();
        for (ClaseHorario clase : course.entries) {
            for (String name : clase.groups) {
                // Example: groups [A, -] and [A, B] give the list [A, B].
                if (!name.equals("-") && !names.contains(name)) names.add(name);
            }
        }
        presenter.loadProfessors(names);
    }
}
