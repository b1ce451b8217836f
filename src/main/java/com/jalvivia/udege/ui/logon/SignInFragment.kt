/*
 * Shows the sign-in screen for the account stored in UserPrefs: its photo, its name and a NIP
 * field, all backed by the LogonViewModel shared through the host activity. The back, sign-in,
 * forgot and update buttons are wired to handler objects that are given this fragment. If no user
 * is stored, onViewCreated returns early, so nipLayout and nipInput are never assigned. Reading
 * them after that throws.
 */
package com.jalvivia.udege.ui.logon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import app.session.UserPrefs
import app.ui.handlers.ActionClickListener
import app.ui.handlers.BackClickListener
import app.ui.handlers.DialogClickListener
import app.ui.handlers.FragmentNavigator
import app.ui.handlers.ForgotNavClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import de.hdodenhof.circleimageview.CircleImageView

class SignInFragment : Fragment() {
	lateinit var viewModel: LogonViewModel
	lateinit var callbacks: FragmentNavigator
	lateinit var layout: CoordinatorLayout
	lateinit var nipLayout: TextInputLayout
	lateinit var nipInput: TextInputEditText

	override fun onAttach(context: Context) {
		super.onAttach(context)
		val activity = requireActivity()
		callbacks = activity as FragmentNavigator
		viewModel = ViewModelProvider(activity, LogonViewModel.LogonViewModelFactory(activity.application))
			.get(LogonViewModel::class.java)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.logon_signin_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		layout = view.findViewById(R.id.signin_layout)

		val back = view.findViewById<View>(R.id.signin_back)
		back.setOnClickListener(BackClickListener(this, 0))

		// onResourceReady looks up the picture view only when the bitmap arrives. The target is
		// built before the early return but is used only when a user exists.
		val pictureTarget = object : CustomTarget<Bitmap>() {
			override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
				view.findViewById<CircleImageView>(R.id.signin_picture).setImageBitmap(resource)
			}

			override fun onLoadCleared(placeholder: Drawable?) {}
		}

		// After the process is restarted no account is selected; LogonActivity then shows its
		// first screen in place of this one.
		val user = UserPrefs.instance.user ?: return
		// Glide.with(this) ties the request to this fragment's lifecycle, so Glide pauses or
		// clears the load along with the fragment.
		Glide.with(this).asBitmap().load(user.photo).into(pictureTarget)
		val name = view.findViewById<View>(R.id.signin_nombre) as TextView
		name.text = user.name

		val updateButton = view.findViewById<View>(R.id.signin_update_button) as MaterialButton
		// loginStatus is converted with toInt() before the comparison. With a status of -1 the
		// button is shown and gets a DialogClickListener. With any other value, such as 0, it is
		// GONE, takes no space and has no listener.
		if (user.loginStatus.toInt() == -1) {
			updateButton.visibility = View.VISIBLE
			updateButton.setOnClickListener(DialogClickListener(this, 0))
		} else {
			updateButton.visibility = View.GONE
		}

		// These are assigned after the early return, so they stay uninitialized whenever no user
		// is stored.
		nipLayout = view.findViewById(R.id.signin_inputNIPLayout)
		nipInput = view.findViewById(R.id.signin_inputNIP)

		val signInButton = view.findViewById<View>(R.id.signin_signin_button)
		signInButton.setOnClickListener(ActionClickListener(this, 0))
		val forgotButton = view.findViewById<View>(R.id.signin_forgot_button)
		forgotButton.setOnClickListener(ForgotNavClickListener(this, 0))
	}

	/**
	 * Gives "SignInFragment", the class's simple name, as the screen name.
	 */
	override fun getScreenName(): String {
		return SignInFragment::class.java.simpleName
	}
}
