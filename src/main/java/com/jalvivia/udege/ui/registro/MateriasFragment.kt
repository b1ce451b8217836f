/*
 * Shows the registration subjects tab as either a RecyclerView list or a state panel with an icon,
 * headline and message. The choice comes from the status code in a RegistroViewModel shared with
 * the parent fragment. onAttach must run first so that viewModel exists when onViewCreated
 * registers its observers. The statusCode observer then shows error, empty and locked panels,
 * while materias updates reveal the list only once the status is 200 OK.
 */
package com.jalvivia.udege.ui.registro

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.ChildFragment
import app.ui.binding.DataObserver
import app.ui.binding.FragmentObserver
import java.net.HttpURLConnection

class MateriasFragment : ChildFragment() {
    lateinit var viewModel: RegistroViewModel
    lateinit var recyclerView: RecyclerView

    lateinit var stateLayout: NestedScrollView
    lateinit var stateIcon: ImageView
    lateinit var stateHeadline: TextView
    lateinit var stateMessage: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val factory = RegistroViewModel.Factory(requireActivity().application)
        // Scoped to the parent fragment, so every child of that parent that asks this way gets one
        // shared instance. requireParentFragment throws if this fragment is not nested, and the
        // factory is used only when no instance exists yet.
        viewModel = ViewModelProvider(requireParentFragment(), factory)[RegistroViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.registro_materias_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        stateLayout = view.findViewById(R.id.state_layout)
        stateIcon = view.findViewById(R.id.state_icon)
        stateHeadline = view.findViewById(R.id.state_headline)
        stateMessage = view.findViewById(R.id.state_message)

        recyclerView = view.findViewById(R.id.registro_materias_recyclerView)

        // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true)

        // use a linear layout manager
        val layoutManager = LinearLayoutManager(view.context)
        recyclerView.layoutManager = layoutManager

        // A new MateriaAdapter is set for each list; the state code (-3..1) picks the state panel
        // or the list.
        viewModel.materias.observe(viewLifecycleOwner, DataObserver(this, 3))
        viewModel.statusCode.observe(viewLifecycleOwner, FragmentObserver(this, 3))

        // A materias update can only reveal the list and never shows the state panel; that is left
        // to the statusCode observer.
        viewModel.materias.observe(viewLifecycleOwner) {
            onDataChanged()
        }

        // A null code shows the error panel. Any code without a branch, such as 500, changes
        // nothing, so both views keep their last visibility.
        viewModel.statusCode.observe(viewLifecycleOwner) { code ->
            when (code?.toInt()) {
                null -> {
                    showState(R.drawable.ic_materias_error, "Materias no disponibles", "No se pudieron cargar las materias. Intenta actualizar con el botón en la parte superior.")
                    recyclerView.visibility = View.GONE
                }
                INITIAL_STATE -> {
                    stateLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
                // 200 only reveals the list, and the state panel stays as it was until
                // onDataChanged hides it on the next materias update.
                HttpURLConnection.HTTP_OK -> recyclerView.visibility = View.VISIBLE
                HttpURLConnection.HTTP_NO_CONTENT -> {
                    showState(R.drawable.ic_date_empty_vector, "Sin materias", "Registrate en la escuela para ver información de tus materias en esta sección.")
                    recyclerView.visibility = View.GONE
                }
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    showState(R.drawable.ic_lock_closed_vector, "Acceso no autorizado", "No tienes autorización para acceder a la informacion de esta sección. Cuenta no reconocida.")
                    recyclerView.visibility = View.GONE
                }
            }

        }
    }


    private fun onDataChanged() {
        // Checked against the current code so that data arriving while, for example, 403 is shown
        // does not uncover the list behind the lock panel.
        if (viewModel.statusCode.value?.toInt() == HttpURLConnection.HTTP_OK) {
            stateLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    // shows the state layout in place of the list
    fun showState(iconRes: Int, headline: String, message: String) {
        stateLayout.visibility = View.VISIBLE
        // AppCompatResources loads vector drawables on older API levels too.
        stateIcon.setImageDrawable(
            AppCompatResources.getDrawable(stateIcon.context, iconRes)
        )
        stateHeadline.text = headline
        stateMessage.text = message
        recyclerView.visibility = View.GONE
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
