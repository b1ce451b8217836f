/*
 * Shows one course (materia): the header takes the course colour, the course fields fill the text
 * views, and class periods and professors are handled by observers on the fragment's view model.
 * The course comes from the activity-scoped MainViewModel.selectedCourse. When that is null, the
 * course is rebuilt from SQLite using the id saved in the user's preferences and written back to
 * selectedCourse. For a selected course, a SlotCollectorTask and a ProfessorsTask are started on
 * plain threads, either in onAttach or after the reload in onViewCreated.
 */
package com.jalvivia.udege.ui.horario

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButtonToggleGroup
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel
import app.session.AppState
import app.session.CoursePalette
import app.database.ClasesTable
import app.database.CustomTable
import app.database.SubjectsTable
import androidx.appcompat.content.res.AppCompatResources
import app.model.Course
import navigation.NavigationHost
import app.ui.binding.DataObserver
import schedule.BackClickListener
import schedule.ProfessorsTask
import app.schedule.events.SlotCollectorTask
import schedule.ToggleGroupListener
import prefs.UserPreferences
import app.wiring.FragmentUpdater

class MateriaFragment : Fragment() {
	private lateinit var activity: FragmentActivity
	lateinit var mainViewModel: MainViewModel
	lateinit var materiaViewModel: ProfessorViewModel
	private lateinit var host: NavigationHost
	lateinit var horariosLayout: LinearLayout
	lateinit var profesoresLayout: LinearLayout

	override fun onAttach(context: Context) {
		super.onAttach(context)
		activity = requireActivity()
		host = activity as NavigationHost
		val application = activity.application
		// Scoped to the activity so selectedCourse is shared with other fragments. materiaViewModel
		// below is scoped to this fragment.
		mainViewModel = ViewModelProvider(activity, MainViewModel.MainViewModelFactory(application)).get(MainViewModel::class.java)
		materiaViewModel = ViewModelProvider(this, ProfessorViewModel.Factory(application)).get(ProfessorViewModel::class.java)
		// Both tasks start here only when a course is already selected at attach time; otherwise
		// they are started after the reload in onViewCreated.
		mainViewModel.selectedCourse?.let { Thread(SlotCollectorTask(materiaViewModel, it)).start() }
		mainViewModel.selectedCourse?.let { Thread(ProfessorsTask(materiaViewModel, it)).start() }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.materia_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		host.setDrawerLocked(true)
		val backButton = view.findViewById<ImageView>(R.id.fragment_navigate_back)
		backButton.setOnClickListener(BackClickListener(this))
		horariosLayout = view.findViewById(R.id.materia_horarios)
		// Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
		// they are not registered twice when the view is recreated.
		materiaViewModel.periodRangesLive.observe(viewLifecycleOwner, FragmentUpdater(this, 3))
		profesoresLayout = view.findViewById(R.id.materia_profesores)
		materiaViewModel.professorsLive.observe(viewLifecycleOwner, DataObserver(this, 1))
		val toggleButton = view.findViewById<MaterialButtonToggleGroup>(R.id.toggleButton)
		// findViewById returns null when the inflated layout has no toggleButton, so the listener
		// is attached only when the group exists.
		if (toggleButton != null) toggleButton.addOnButtonCheckedListener(ToggleGroupListener(this))
		// applyTheme returns false only when selectedCourse is null, which is what triggers the reload
		// below.
		if (!applyTheme(view, backButton)) {
			// Reloads the selected materia from the database using the id stored in the user's preferences
			val preferences = UserPreferences(materiaViewModel.appContext(), AppState.instance.session.id)
			val key = preferences.getKey(R.string.pref_materia_id_k)
			// -1 means no id was stored, so nothing is queried and selectedCourse ends up null.
			val materiaId = preferences.preferences.getLong(key, -1L)
			var materia: Course? = null
			if (materiaId != -1L) {
				val context = materiaViewModel.appContext()
				val database = SubjectsTable(context).getDatabase()
				// A null column list returns every column in table order, so the reads below
				// depend on that order: id, user id, major, ciclo, then the five fields in columns
				// 4 to 8.
				val cursor = database.query("Materias", null, "id =?", arrayOf(materiaId.toString()), null, null, null)
				var loaded: Course? = null
				// An id with no matching row leaves loaded null, and selectedCourse is then set to
				// null.
				if (cursor.moveToFirst()) {
					loaded = Course()
					loaded.materiaId = cursor.getLong(0)
					loaded.userId = cursor.getLong(1)
					loaded.major = cursor.getString(2)
					loaded.ciclo = cursor.getString(3)
					loaded.setCampo(0, cursor.getString(4))
					loaded.setCampo(1, cursor.getString(5))
					loaded.setCampo(2, cursor.getString(6))
					loaded.setCampo(3, cursor.getString(7))
					loaded.setCampo(4, cursor.getString(8))
				}
				cursor.close()
				if (loaded != null) {
					// The color is stored either as palette bytes or as floats
					val paletteColors = byteArrayOf(-1, -1)
					val hsvColor = floatArrayOf(-1.0f, -1.0f, -1.0f)
					CustomTable(context).readCustom("materia_id =?", arrayOf(loaded.materiaId.toString()), paletteColors, hsvColor)
					// The first palette byte still being -1 selects the float path; for example
					// bytes {3, 5} become colour ids, while {-1, -1} falls back to hsvColor.
					if (paletteColors[0].toInt() != -1) {
						loaded.setColorIds(paletteColors)
					} else {
						loaded.setColorValues(hsvColor)
					}
					loaded.entries = ClasesTable(context).getClasesByMateria(loaded.materiaId)
					materia = loaded
				}
			}
			// Assigned before the tasks start and before applyTheme runs, so both read the
			// reloaded course.
			mainViewModel.selectedCourse = materia
			mainViewModel.selectedCourse?.let { Thread(SlotCollectorTask(materiaViewModel, it)).start() }
			mainViewModel.selectedCourse?.let { Thread(ProfessorsTask(materiaViewModel, it)).start() }
			// The result is ignored here, so with no stored or matching id the header stays
			// unstyled and the text views keep their layout contents.
			applyTheme(view, backButton)
		}
	}

	/**
	 * Returns true only when selectedCourse is set. It also sets statusBarChanged as a side effect.
	 */
	private fun applyTheme(view: View, backButton: ImageView): Boolean {
		val selectedCourse = mainViewModel.selectedCourse
		if (selectedCourse != null) {
			val headerColor = selectedCourse.getColor(view.getContext())
			val textColor = selectedCourse.getTextColor()
			// The course colour paints both the app bar and the window status bar, and
			// statusBarChanged is recorded on the shared view model.
			view.findViewById<AppBarLayout>(R.id.fragment_appBarLayout).setBackgroundColor(headerColor)
			mainViewModel.statusBarChanged = true
			activity.getWindow().setStatusBarColor(headerColor)
			// Status bar icons switch to the dark style only for dark course text, so they stay
			// readable on a light header.
			if (textColor == CoursePalette.darkText) {
				ViewCompat.getWindowInsetsController(activity.getWindow().getDecorView())?.setAppearanceLightStatusBars(true)
			}
			var vector = AppCompatResources.getDrawable(view.getContext(), R.drawable.back_vector)
			if (vector != null) {
				// Wrapping gives a tintable drawable, so the back arrow takes the course text
				// colour.
				vector = DrawableCompat.wrap(vector)
				vector.setTint(textColor)
			}
			backButton.setImageDrawable(vector)
			val style = intArrayOf(android.R.attr.state_enabled)
			// One colour for the enabled state: light_ripple when the text colour is lightText,
			// dark_ripple for any other text colour.
			val result = intArrayOf(CoursePalette.resolveColor(view.getContext(), if (textColor == CoursePalette.lightText) R.color.light_ripple else R.color.dark_ripple))
			val list = ColorStateList(arrayOf(style), result)
			// Throws ClassCastException unless the back button's background in the layout is a
			// RippleDrawable.
			val background = backButton.getBackground() as RippleDrawable
			background.setColor(list)
			val title = view.findViewById<TextView>(R.id.fragment_title)
			// Field indices don't follow screen order: value 2 is the title, then 0 the NRC, 1 the
			// clave, 3 the sección and 4 the créditos.
			title.setText(selectedCourse.getValue(2))
			title.setTextColor(selectedCourse.getTextColor())
			val nrc = view.findViewById<TextView>(R.id.materia_nrc)
			nrc.setText(selectedCourse.getValue(0))
			val clave = view.findViewById<TextView>(R.id.materia_clave)
			clave.setText(selectedCourse.getValue(1))
			val seccion = view.findViewById<TextView>(R.id.materia_seccion)
			seccion.setText(selectedCourse.getValue(3))
			val creditos = view.findViewById<TextView>(R.id.materia_creditos)
			creditos.setText(selectedCourse.getValue(4))
			return true
		}
		return false
	}

	override fun getScreenName(): String {
		return "MateriaFragment"
	}

	companion object {
		val defaultMode: Int = 0
	}
}
