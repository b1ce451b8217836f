/*
 * Displays the user's profile and admission data for the current career, read straight from
 * AppState rather than from a view model. onAttach keeps the NavigationHost and creates
 * MainViewModel and DatosViewModel in their scopes but holds no reference to either. onViewCreated
 * fills every view once: it loads the picture through Glide, sets the name, code and career
 * fields, and colors the status dot from situacion. It then fills the admission details from
 * ingresos entries whose carrera matches the current career code. Nothing updates these views
 * afterwards while the view exists.
 */
package com.jalvivia.udege.ui.datos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel
import app.session.AppState
import de.hdodenhof.circleimageview.CircleImageView
import navigation.NavigationHost

/**
 * Shows the user's personal data for the current career.
 */
class DatosFragment : Fragment() {

    lateinit var navigationHost: NavigationHost

    override fun getScreenName(): String
        = DatosFragment::class.java.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Throws ClassCastException if the activity does not implement NavigationHost.
        navigationHost = activity as NavigationHost
        val application = activity.application
        // Both results are discarded. The calls only create or fetch each view model in its scope:
        // MainViewModel in the activity, DatosViewModel in this fragment.
        run {
            val mainViewModelFactory = MainViewModel.MainViewModelFactory(application)
            ViewModelProvider(activity, mainViewModelFactory)[MainViewModel::class.java]
        }
        val viewModelFactory = DatosViewModel.DatosViewModelFactory(application)
        ViewModelProvider(this, viewModelFactory)[DatosViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.datos_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The menu toggle opens the navigation drawer held by the hosting activity.
        view.findViewById<View>(R.id.menu_toggle).setOnClickListener { _ ->
            navigationHost.openDrawer()
        }

        val picture = view.findViewById<CircleImageView>(R.id.picture)
        // A custom picture wins over the account photo; with neither, the image keeps the layout's.
        if (AppState.hasCustomPicture() || AppState.instance.session.photo.isNotEmpty()) {
            // The bitmap is set by hand in onResourceReady. onLoadCleared does nothing, so the
            // view keeps the last bitmap it was given.
            val target: CustomTarget<Bitmap> = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    picture.setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            }
            // Glide.with(this) ties the request to this fragment's lifecycle. The source is the
            // custom picture when one exists, and otherwise the session photo.
            Glide.with(this)
                .asBitmap()
                .load(if (AppState.hasCustomPicture()) AppState.instance.customPicture else AppState.instance.session.photo)
                .into(target)
        }

        (view.findViewById<View>(R.id.nombre) as TextView).setText(AppState.instance.session.name)
        (view.findViewById<View>(R.id.codigo) as TextView).setText(AppState.instance.session.code)

        view.findViewById<TextView>(R.id.situacion).setText(AppState.currentCareer().situacion)
        val statusView = view.findViewById<CircleImageView>(R.id.status)
        // Matching is exact and case-sensitive. "Graduado" and "Egresado" both map to blue, and
        // any other value, such as "activo" in lowercase, falls to gray.
        when (AppState.currentCareer().situacion) {
            "Alumno en art 34" -> statusView.setImageResource(R.color.status_orange)
            "Graduado" -> statusView.setImageResource(R.color.status_blue)
            "Egresado" -> statusView.setImageResource(R.color.status_blue)
            "Activo" -> statusView.setImageResource(R.color.status_green)
            else -> statusView.setImageResource(R.color.status_gray)
        }
        (view.findViewById<View>(R.id.nivel) as TextView).setText(AppState.currentCareer().nivel)
        (view.findViewById<View>(R.id.admision) as TextView).setText(AppState.currentCareer().admision)
        (view.findViewById<View>(R.id.ultimo_ciclo) as TextView).setText(AppState.currentCareer().ultimoCiclo)

        // With career code "ABC" and career name "Sistemas", the text becomes "ABC (Sistemas)".
        val careerText = AppState.currentCareer().code + " (" + AppState.currentCareerName() + ")"
        (view.findViewById<View>(R.id.carrera) as TextView).setText(careerText)
        (view.findViewById<View>(R.id.centro) as TextView).setText(AppState.currentCareer().centro)
        (view.findViewById<View>(R.id.sede) as TextView).setText(AppState.currentCareer().sede)

        val carreras = AppState.instance.session.ingresos
        // Every entry is checked, with codes compared ignoring case. If several entries match, the
        // last one's values win. If none match, the admission views keep their layout text.
        for (carrera in carreras) {
            if (carrera.carrera.equals(AppState.currentCareer().code, ignoreCase = true)) {
                // An empty procedencia hides its subtitle, its value and the divider below it, so
                // no blank row is left.
                if (carrera.procedencia.isEmpty()) {
                    view.findViewById<View>(R.id.procedencia_subtitle).visibility = View.GONE
                    view.findViewById<View>(R.id.procedencia).visibility = View.GONE
                    view.findViewById<View>(R.id.div_9_).visibility = View.GONE
                } else {
                    (view.findViewById<View>(R.id.procedencia) as TextView).setText(carrera.procedencia)
                }
                (view.findViewById<View>(R.id.tipo_admision) as TextView).setText(carrera.tipo)
                (view.findViewById<View>(R.id.pep) as TextView).setText(carrera.pep)

                (view.findViewById<View>(R.id.paa) as TextView).setText(carrera.paa)
                (view.findViewById<View>(R.id.pa) as TextView).setText(carrera.pa)
                (view.findViewById<View>(R.id.av) as TextView).setText(carrera.av)
            }
        }
    }


}
