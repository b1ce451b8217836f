/*
 * Lists stored accounts in a RecyclerView. The list is backed by accountList in the LogonViewModel
 * shared through the host activity, and it reacts to changes in accountsLoaded. On first creation
 * only, it resets accountsLoaded and starts a background DataLoadRunnable. The add button is
 * handed to LogonClickListener.
 */
package com.jalvivia.udege.ui.logon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DataObserver
import app.ui.handlers.DataLoadRunnable
import app.ui.handlers.FragmentNavigator
import app.ui.handlers.LogonClickListener
import app.ui.handlers.UserListAdapter
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment

class UsersFragment : Fragment() {

	companion object {
		const val DEFAULT_INDEX = 0
	}

	lateinit var viewModel: LogonViewModel
	lateinit var callbacks: FragmentNavigator
	lateinit var adapter: UserListAdapter

	override fun onAttach(context: Context) {
		super.onAttach(context)
		val activity = requireActivity()
		callbacks = activity as FragmentNavigator
		viewModel = ViewModelProvider(activity, LogonViewModel.LogonViewModelFactory(activity.application))
			.get(LogonViewModel::class.java) // Share ViewModel
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.logon_users_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val list = view.findViewById<View>(R.id.users_recyclerView) as RecyclerView
		// Item changes do not alter the RecyclerView's own size, so it can skip re-measuring
		// itself.
		list.setHasFixedSize(true)
		list.layoutManager = LinearLayoutManager(view.context)
		// The adapter is given the list object the view model holds at this moment.
		adapter = UserListAdapter(callbacks, viewModel,
			viewModel.accountList)
		list.adapter = adapter
		viewModel.accountsLoaded.observe(viewLifecycleOwner, DataObserver(this, 2))

		// savedInstanceState is null only on first creation. After a configuration change the
		// activity-scoped view model still holds its data, so no reload is started.
		if (savedInstanceState == null) {
			// A removal's position, kept from before, would be replayed against the list the load empties.
			viewModel.accountsLoaded.value = -1
			// The runnable receives the view model and its context rather than this fragment.
			Thread(DataLoadRunnable(viewModel, this.viewModel.getContext(), 0)).start()
		}

		val addButton = view.findViewById<View>(R.id.users_add_account)
		addButton.setOnClickListener(LogonClickListener(this))
	}

	override fun getScreenName(): String {
		return UsersFragment::class.java.simpleName
	}
}
