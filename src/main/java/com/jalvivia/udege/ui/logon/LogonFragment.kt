/*
 * Runs the logon screen. It binds to a LogonViewModel scoped to the host activity, looks up the
 * status, code and NIP views, and passes clicks, LiveData changes and layout passes to handler
 * objects that are each given this fragment. The view fields are public and lateinit, so code that
 * reads them must run after onViewCreated has assigned them, or it throws
 * UninitializedPropertyAccessException. Every edit to the code field starts a background
 * AttemptCountRunnable. showStatus lets other code set the status indicator image and message.
 */
package com.jalvivia.udege.ui.logon

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.data.UiObserver
import app.schedule.events.MultiDispatchListener
import app.schedule.events.SwitchObserver
import app.session.UserPrefs
import app.ui.handlers.AttemptCountRunnable
import app.ui.handlers.FragmentNavigator
import app.ui.handlers.LogonForgotListener
import app.ui.handlers.LogonLayoutListener
import app.ui.handlers.LogonSubmitListener
import app.ui.handlers.ObserverDispatcher
import observers.LoadingObserver
import io.github.florent37.shapeofview.ShapeOfView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import de.hdodenhof.circleimageview.CircleImageView

class LogonFragment : Fragment() {
	companion object {
		const val DEFAULT_INDEX = 0
	}

	lateinit var viewModel: LogonViewModel
	lateinit var callbacks: FragmentNavigator
	lateinit var layout: NestedScrollView
	lateinit var statusProgress: ShapeOfView
	lateinit var icon: ImageView
	lateinit var statusIndicator: CircleImageView
	lateinit var statusMessage: TextView
	lateinit var codeProgress: ShapeOfView
	lateinit var codeLayout: TextInputLayout
	lateinit var codeInput: TextInputEditText
	lateinit var nipProgress: ShapeOfView
	lateinit var nipLayout: TextInputLayout
	lateinit var nipInput: TextInputEditText
	lateinit var attemptsDivider: View
	lateinit var remainingAttempts: TextView

	/**
	 * The cast throws ClassCastException unless the host activity implements FragmentNavigator.
	 * Because the provider is keyed on the activity, every fragment that asks for LogonViewModel
	 * this way gets the same instance.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		val activity = requireActivity()
		callbacks = activity as FragmentNavigator
		viewModel = ViewModelProvider(activity, LogonViewModel.LogonViewModelFactory(activity.application))
			.get(LogonViewModel::class.java)
	}

	/**
	 * attachToRoot is false because the fragment manager attaches the returned view itself.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.logon_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		layout = view.findViewById(R.id.logon_layout)
		statusProgress = view.findViewById(R.id.logon_status_progress)
		icon = view.findViewById(R.id.logon_icon)
		statusIndicator = view.findViewById(R.id.logon_status_indicator)
		statusMessage = view.findViewById(R.id.logon_status_message)
		codeProgress = view.findViewById(R.id.logon_progress_codigo)
		codeLayout = view.findViewById(R.id.logon_inputCodigoLayout)
		codeInput = view.findViewById(R.id.logon_inputCodigo)
		nipProgress = view.findViewById(R.id.logon_progress_nip)
		nipLayout = view.findViewById(R.id.logon_inputNIPLayout)
		nipInput = view.findViewById(R.id.logon_inputNIP)
		attemptsDivider = view.findViewById(R.id.logon_intentos_div)
		remainingAttempts = view.findViewById(R.id.logon_intentos_restantes)

		// LinkMovementMethod is what makes links inside the policy text respond to taps.
		val policy = view.findViewById<View>(R.id.logon_privacy_policy) as TextView
		policy.movementMethod = LinkMovementMethod.getInstance()

		val logonButton = view.findViewById<View>(R.id.logon_connection_button)
		logonButton.setOnClickListener(LogonSubmitListener(this))
		val forgotButton = view.findViewById<View>(R.id.logon_forgot_button)
		forgotButton.setOnClickListener(LogonForgotListener(this))

		// Every observer is bound to viewLifecycleOwner, so it is removed when the view is
		// destroyed. When the view is recreated, observers are added again without piling up
		// duplicates.
		viewModel.loading.observe(viewLifecycleOwner, ObserverDispatcher(this, 0))
		viewModel.loading.observe(viewLifecycleOwner, LoadingObserver(this, 2))
		viewModel.logonState.observe(viewLifecycleOwner, UiObserver(this, 2))
		viewModel.errorCode.observe(viewLifecycleOwner, MultiDispatchListener(this, 1))
		viewModel.networkAvailable.observe(viewLifecycleOwner, SwitchObserver(this, 1))

		// A global layout listener fires on every layout pass of the tree, not once, unless the
		// listener removes itself.
		val layoutObserver = layout.viewTreeObserver
		layoutObserver.addOnGlobalLayoutListener(LogonLayoutListener(this))

		// The watcher is added before the autofill below, so the saved code set by setText also
		// starts an attempt-count thread.
		codeInput.addTextChangedListener(CodeWatcher())

		if (viewModel.autoFill) {
			codeInput.setText(UserPrefs.instance.user.code)
		}
	}

	override fun getScreenName(): String {
		return LogonFragment::class.java.simpleName
	}

	inner class CodeWatcher : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
		/**
		 * s.toString() gives the runnable a fixed snapshot, because the Editable keeps changing as
		 * the user types. Each keystroke starts its own new thread.
		 */
		override fun afterTextChanged(s: Editable) {
			Thread(AttemptCountRunnable(this@LogonFragment, s.toString())).start()
		}
	}

	/**
	 * This touches views, so it must run on the main thread and only after onViewCreated.
	 */
	fun showStatus(@DrawableRes resId: Int, message: String) {
		statusIndicator.setImageResource(resId)
		statusMessage.text = message
	}
}
