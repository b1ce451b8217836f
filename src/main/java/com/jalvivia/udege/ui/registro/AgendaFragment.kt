/*
 * Shows the registration schedule along with a full-area state panel for messages. The fragment
 * shares one RegistroViewModel with its sibling child fragments, because that ViewModel is scoped
 * to the parent fragment. Three observers drive the screen: one for the submit result, one for
 * validation state and one for submit status. Each receives this fragment, presumably so it can
 * update the bound views or call showState.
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
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.ChildFragment

import agenda.AgendaDataObserver
import agenda.AgendaStateObserver

import app.wiring.FragmentDispatcher

class AgendaFragment : ChildFragment() {

    // Elementos del XML - Agenda
    lateinit var titleView: TextView
    lateinit var stateView: TextView
    lateinit var dataGroup: Group
    lateinit var cycleView: TextView
    lateinit var statusView: TextView
    lateinit var startView: TextView
    lateinit var endView: TextView
    lateinit var cardGroup: Group

    // Elementos del XML - Layout de estado
    lateinit var stateLayout: NestedScrollView
    lateinit var stateIcon: ImageView
    lateinit var stateHeadline: TextView
    lateinit var stateMessage: TextView

    lateinit var viewModel: RegistroViewModel

    /**
     * showState only makes the state panel visible, and nothing here hides it again. If the panel
     * should later give way to the schedule data, an observer has to change its visibility back.
     */
    fun showState(drawableResId: Int, headline: String, message: String){
        val drawable = AppCompatResources.getDrawable(stateIcon.context, drawableResId)
        stateIcon.setImageDrawable(drawable)
        stateHeadline.text = headline
        stateMessage.text = message
        stateLayout.visibility = View.VISIBLE
    }

    /**
     * requireParentFragment throws if this fragment is not nested in another fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val hostActivity = requireActivity()
        val hostFragment = requireParentFragment()

        // The ViewModel is keyed to the parent fragment, not the activity, so it lives as long as
        // the parent does and is shared with other children of that parent, such as FormaFragment.
        viewModel = ViewModelProvider(hostFragment,
            RegistroViewModel.Factory(hostActivity.application))[RegistroViewModel::class.java]

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.registro_agenda_fragment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inicializar vistas - Agenda
        titleView = view.findViewById(R.id.agenda_titulo)
        stateView = view.findViewById(R.id.agenda_estado)
        dataGroup = view.findViewById(R.id.agenda_data_group)
        cycleView = view.findViewById(R.id.agenda_ciclo)
        statusView = view.findViewById(R.id.agenda_status)
        startView = view.findViewById(R.id.agenda_inicia)
        endView = view.findViewById(R.id.agenda_termina)
        cardGroup = view.findViewById(R.id.agenda_card_group)

        // Inicializar vistas - Estado Layout
        stateLayout = view.findViewById(R.id.state_layout)
        stateIcon = view.findViewById(R.id.state_icon)
        stateHeadline = view.findViewById(R.id.state_headline)
        stateMessage = view.findViewById(R.id.state_message)

        // Every view above is bound before any observer is attached, so the views exist when the
        // LiveData first delivers its current value once the lifecycle becomes started.
        viewModel.submitResult.observe(viewLifecycleOwner, AgendaDataObserver(
            this, 3
        ))

        viewModel.validationState.observe(viewLifecycleOwner, FragmentDispatcher(
            this,
            5
        ))

        viewModel.submitStatus.observe(viewLifecycleOwner, AgendaStateObserver(
            this, 4
        ))
    }

    companion object{
        const val DEFAULT_FLAGS = 0
    }
}
