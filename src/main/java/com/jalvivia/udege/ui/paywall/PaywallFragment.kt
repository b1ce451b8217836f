/*
 * Shows the paywall screen, listing the store's current offering packages in a vertical list and
 * reporting failures to fetch them to Crashlytics. Setup happens in two steps. onAttach takes the
 * navigation host and the activity-scoped MainViewModel. onViewCreated then binds the views,
 * starts the asynchronous offerings request and watches the shared loading state. The adapter is
 * installed only when the request comes back, so until then the list shows nothing.
 */
package com.jalvivia.udege.ui.paywall

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback

import navigation.NavigationHost

import com.google.firebase.crashlytics.FirebaseCrashlytics

import billing.MenuClickListener
import billing.OfferingsAdapter
import billing.OfferingsHost

import errors.PaywallException

import app.ui.binding.FragmentObserver

class PaywallFragment : Fragment() {
    lateinit var navigation: NavigationHost
    lateinit var viewModel: MainViewModel

    // Views
    lateinit var headlineView: TextView
    lateinit var bodyView: TextView
    lateinit var subtitleView: TextView
    lateinit var recyclerView: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casting the activity means any host activity that does not implement NavigationHost
        // fails here with a ClassCastException.
        navigation = requireActivity() as NavigationHost
        // The ViewModel is scoped to the activity, so every fragment that asks the activity's
        // provider for MainViewModel gets this same instance.
        viewModel = obtainViewModel()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.paywall_fragment, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.menu_toggle).setOnClickListener(MenuClickListener(this))


        headlineView = view.findViewById(R.id.paywall_headline)
        bodyView = view.findViewById(R.id.paywall_body)
        subtitleView = view.findViewById(R.id.paywall_select_subtitle)
        recyclerView = view.findViewById(R.id.paywall_recyclerView)
        val manager = LinearLayoutManager(view.context)
        recyclerView.layoutManager = manager

        // The request is asynchronous: one of the two callbacks runs later, after this method has
        // already returned.
        Purchases.getSharedInstance().getOfferings(object : ReceiveOfferingsCallback {

            override fun onReceived(offerings: Offerings) {
                // When the store reports no current offering, no adapter is set and the list stays
                // empty; no error is recorded for that case.
                if (offerings.current != null) {
                    val packages = offerings.current!!.availablePackages

                    // The adapter receives the activity as OfferingsHost, so the host activity
                    // must implement that interface as well or this cast throws.
                    val subAdapter = OfferingsAdapter(
                        requireActivity() as OfferingsHost,
                        packages)

                    recyclerView.adapter = subAdapter
                }
            }
            override fun onError(e: PurchasesError) {
                // The exception is thrown and caught on the spot, so nothing escapes the callback;
                // it serves only to give Crashlytics a recorded exception carrying the error code
                // and message.
                try {
                    val detail = "${e.code}: ${e.message}"
                    throw PaywallException("Failed to get offerings - $detail")
                } catch (exc: PaywallException) {
                    FirebaseCrashlytics.getInstance().recordException(exc)
                }
            }

        })

        // The observer is tied to the view lifecycle, so it stops receiving updates when the view
        // is destroyed, even though the fragment itself may live on.
        viewModel.loadingState.observe(viewLifecycleOwner, FragmentObserver(this,
            2)
        )
    }

    override fun getScreenName(): String = "PaywallFragment"

    // Helpers

    private fun obtainViewModel(): MainViewModel {
        return ViewModelProvider(requireActivity(), MainViewModel.MainViewModelFactory(requireActivity().application)).get(MainViewModel::class.java)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
