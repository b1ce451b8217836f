/*
 * Holds the registration form: it inflates the form body asynchronously and saves the typed
 * subjects whenever the fragment pauses. It uses two ViewModels, MainViewModel scoped to the
 * activity and RegistroViewModel scoped to the parent fragment, which its sibling AgendaFragment
 * shares. The subjects are saved into RegistroViewModel and then published to the activity-wide
 * courseList. inputFields stays null until it is assigned from elsewhere; while it is null,
 * pausing saves nothing.
 */
package com.jalvivia.udege.ui.registro

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.ChildFragment
import com.jalvivia.udege.ui.main.MainViewModel

import app.registro.FormInflateCallback

import app.wiring.SnackbarNotifier

import java.util.ArrayList

class FormaFragment : ChildFragment() {
    @JvmField
    var mainViewModel: MainViewModel? = null
    @JvmField
    var registroViewModel: RegistroViewModel? = null
    @JvmField
    var inputFields: List<TextInputEditText>? = null
    @JvmField
    var submitButton: MaterialButton? = null

    /**
     * Ten input view ids, listed in field order.
     */
    @JvmField
    val inputIds = intArrayOf(
        R.id.form_input_0, R.id.form_input_1, R.id.form_input_2, R.id.form_input_3, R.id.form_input_4,
        R.id.form_input_5, R.id.form_input_6, R.id.form_input_7, R.id.form_input_8, R.id.form_input_9
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val hostActivity = requireActivity()

        mainViewModel = ViewModelProvider(hostActivity, MainViewModel.MainViewModelFactory(hostActivity.application))[MainViewModel::class.java]

        val hostFragment = requireParentFragment()

        // This uses the same parent-scoped provider as AgendaFragment, so both fragments see the
        // same subjects and events.
        registroViewModel =ViewModelProvider(hostFragment,
            RegistroViewModel.Factory(hostActivity.application))[RegistroViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.registro_form_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()

        // The check skips saving when the form view has not been set up yet, for example when the
        // fragment pauses before asynchronous inflation finishes.
        if (inputFields != null) {
            val subjects = registroViewModel!!.subjects
            if (subjects == null) {
                // An existing list is cleared and refilled rather than replaced, so the list
                // courseList received earlier is the same object and changes along with it.
                registroViewModel!!.subjects = ArrayList()
            } else {
                subjects.clear()
            }

            for (i in inputFields!!.indices) {
                // Empty or null text is saved as an empty string, so positions line up with the
                // fields; for example, fields holding "Math", nothing and "Art" give ["Math", "",
                // "Art"].
                registroViewModel!!.subjects.add(inputFields!![i].text?.toString() ?: "")
            }

            // Because the same list instance is set again, observers are notified even when its
            // contents have only changed in place.
            mainViewModel!!.courseList.value = registroViewModel!!.subjects

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val formRoot = view.findViewById<NestedScrollView>(R.id.registro_form_root)
        // The form body is inflated off the main thread and handed to FormInflateCallback, so it
        // appears after onViewCreated has returned, not during it.
        val inflater = AsyncLayoutInflater(formRoot.context)

        inflater.inflate(
            R.layout.registro_form_view, formRoot,
            FormInflateCallback(this, formRoot, view)
        )

        // The notifier receives the root view, which it presumably uses to anchor messages; being
        // tied to the view lifecycle, it stops when the view is destroyed.
        registroViewModel!!.successEvent.observe(viewLifecycleOwner, SnackbarNotifier(
            this, view
        ))

    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
