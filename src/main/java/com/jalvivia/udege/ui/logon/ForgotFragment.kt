/*
 * Screen for the forgot flow: the user enters a code, the submit button hands off to
 * ForgotSubmitListener, and observers react to the view model's codeLoading and forgotResult. The
 * LogonViewModel comes from the activity scope. It is therefore the same instance LogonActivity
 * and the other logon screens use, and a userName stored there pre-fills the code field.
 */
package com.jalvivia.udege.ui.logon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import io.github.florent37.shapeofview.ShapeOfView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import app.ui.handlers.BackOrStartClickListener
import app.ui.handlers.ForgotSubmitListener
import app.ui.handlers.FragmentNavigator
import app.ui.binding.EventObserver
import observers.LoadingObserver

class ForgotFragment : Fragment() {
    lateinit var host: FragmentNavigator
    lateinit var viewModel: LogonViewModel
    lateinit var rootLayout: CoordinatorLayout
    lateinit var codeProgress: ShapeOfView
    lateinit var codeInputLayout: TextInputLayout
    lateinit var codeInput: TextInputEditText
    private lateinit var submitButton: MaterialButton

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // The hosting activity must implement FragmentNavigator, otherwise this cast throws
        // ClassCastException during attach.
        host = activity as FragmentNavigator
        viewModel = ViewModelProvider(activity, LogonViewModel.LogonViewModelFactory(activity.application)).get(LogonViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.logon_forgot_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backButton = view.findViewById<View>(R.id.forgot_back)
        backButton.setOnClickListener(BackOrStartClickListener(this, 0))
        rootLayout = view.findViewById(R.id.forgot_layout)
        codeProgress = view.findViewById(R.id.logon_forgot_progressCodigo)
        codeInputLayout = view.findViewById(R.id.logon_forgot_inputCodigoLayout)
        codeInput = view.findViewById(R.id.logon_forgot_inputCodigo)
        submitButton = view.findViewById(R.id.forgot_button)
        submitButton.setOnClickListener(ForgotSubmitListener(this))
        // Both observers are bound to the view lifecycle, so they end with the view and don't
        // stack up when it is recreated.
        viewModel.codeLoading.observe(viewLifecycleOwner, LoadingObserver(this, 1))
        viewModel.forgotResult.observe(viewLifecycleOwner, EventObserver(this, 2))
        val userCode = viewModel.userName
        // Only a non-empty name is copied, so a null or empty userName leaves the field as the
        // layout or saved state left it.
        if (!userCode.isNullOrEmpty()) codeInput.setText(viewModel.userName)
    }

    override fun getScreenName(): String {
        return "ForgotFragment"
    }

    companion object {
        @JvmField
        val defaultMode: Int = 0
    }
}
