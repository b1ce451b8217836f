/*
 * Shows account status rows in a list under a total headline, and offers menu actions to open a
 * payment order or a payment page in a browser, refresh, or view a stored HTML copy. initViewModel
 * builds the view model, and onViewCreated then wires its LiveData to updateList, the total text,
 * error snackbars and the status and session observers. updateList stores hasRows on the view
 * model, so onPrepareOptionsMenu can restore the payment items' visibility whenever the menu is
 * rebuilt. onCreateOptionsMenu takes its context from totalTextView, so it depends on
 * onViewCreated having run first.
 */
package com.jalvivia.udege.ui.estado

import app.adapters.AccountAdapter
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.BaseFragment
import com.jalvivia.udege.ui.webview.WebFragment
import app.session.AppState
import events.MessageEvent
import app.ui.binding.EventObserver
import app.ui.binding.StateObserver
import logging.Logger
import model.AccountStatusItem
import java.io.File

class EstadoFragment : BaseFragment() {

    /**
     * Set only by initViewModel; getViewModel and every handler force-unwrap it, so any use before
     * initViewModel throws.
     */
    @JvmField var accountStatusViewModel: AccountStatusViewModel? = null
    override fun getViewModel(): AccountStatusViewModel {
        return accountStatusViewModel!!
    }

    override fun initViewModel(
            context: Context, owner: FragmentActivity,
            application: Application) {
        val factory = AccountStatusViewModel.AccountStatusViewModelFactory(application)
        // Scoped to this fragment's own viewModelStore, so the view model outlives configuration
        // changes but is not shared with the activity or other fragments.
        accountStatusViewModel = ViewModelProvider(viewModelStore, factory)[AccountStatusViewModel::class.java]
    }

    @JvmField var ordenPagoItem: MenuItem? = null
    @JvmField var pagoItem: MenuItem? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var totalTextView: TextView? = null
    fun updateList(rows: List<AccountStatusItem>) {
        // A new adapter replaces the previous one on every emission, so the whole list is rebound
        // rather than diffed.
        val adapter = AccountAdapter(rows)
        recyclerView!!.setAdapter(adapter)
        // The payment menu items are shown only while the list holds rows; an empty list hides
        // them and clears hasRows.
        accountStatusViewModel!!.hasRows = rows.size > 0
        val visible = accountStatusViewModel!!.hasRows
        // The menu may not have been created yet
        ordenPagoItem?.isVisible = visible
        pagoItem?.isVisible = visible
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.estado, menu)
        val item = menu.findItem(R.id.orden_pago)
        ordenPagoItem = item
        // Download icon tinted with the app bar text color
        val context = totalTextView!!.context
        // If the drawable cannot be loaded it stays null, and setIcon(null) leaves the item
        // without an icon.
        var drawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.file_download_vector)
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable)
            drawable!!.setTint(ContextCompat.getColor(context, R.color.appBartext_material))
        }
        item.setIcon(drawable)
        pagoItem = menu.findItem(R.id.pago)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.orden_pago) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // The session code is appended to the report query; a missing session throws
                // inside the try and ends in the same snackbar as a failure to find a browser.
                intent.data = Uri.parse("http://siiauescolar.ixtavel.udg.mx/wal/sfborpa.reporte?pCliente=" + AppState.instance.session!!.code)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e)
                Snackbar.make(recyclerView!!, R.string.sb_e_opening_link, Snackbar.LENGTH_SHORT).show()
            }
        } else if (item.itemId == R.id.pago) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://mipagoudg.ixtavel.udg.mx/PagoUdgAlum-war/")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e)
                Snackbar.make(recyclerView!!, R.string.sb_e_opening_link, Snackbar.LENGTH_SHORT).show()
            }
        } else if (item.itemId == R.id.refresh) {
            // A null network value counts as disconnected.
            if (mainViewModel!!.networkAvailable.value ?: false) {
                // A refresh is skipped while one is already running; a null refreshing value
                // counts as idle.
                if (accountStatusViewModel!!.refreshing.value != true) {
                    accountStatusViewModel!!.refreshAccount()
                }
            } else {
                Snackbar.make(recyclerView!!, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
            }
        } else if (item.itemId == R.id.web_view) {
            val files = accountStatusViewModel!!.context.filesDir
            val userId = AppState.instance.session!!.id
            // For user id 42 this resolves to filesDir/user_42/html/estado_cuenta.html, and
            // WebFragment is opened only when that file exists.
            val fileName = files.absolutePath + "/user_" + userId + "/html/" + "estado_cuenta" + ".html"
            val file = File(fileName)
            if (file.exists()) {
                navigationHost.navigateTo(WebFragment.newInstance(AppState.instance.session!!.id, "estado_cuenta", false))
            } else {
                Snackbar.make(recyclerView!!, R.string.sb_webview_unavailable, Snackbar.LENGTH_SHORT).show()
            }
        }
        // Every item, including unhandled ids, is reported as consumed.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ordenPagoItem = menu.findItem(R.id.orden_pago)
        pagoItem = menu.findItem(R.id.pago)
        // Unlike updateList, these unwrap the items, so the menu must contain both ids.
        ordenPagoItem!!.isVisible = accountStatusViewModel!!.hasRows
        pagoItem!!.isVisible = accountStatusViewModel!!.hasRows
    }

    override val layoutId: Int
        get() = R.layout.estado_fragment
    override fun getScreenName(): String
        = "EstadoFragment"

    override fun onResume() {
        super.onResume()
        navigationHost.setDrawerLocked(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        totalTextView = view.findViewById(R.id.cuenta_total)
        recyclerView = view.findViewById(R.id.fragment_recyclerView)
        // A two-column grid is used only in landscape outside multi-window; otherwise the list has
        // a single column.
        if (mainViewModel!!.landscape && !mainViewModel!!.multiWindow) {
            recyclerView!!.layoutManager = GridLayoutManager(
                    recyclerView!!.context, 2)
            recyclerView!!.setHasFixedSize(true)
        } else {
            recyclerView!!.layoutManager = LinearLayoutManager(recyclerView!!.context)
            recyclerView!!.setHasFixedSize(true)
        }
        // On a fresh start the empty list hides the payment items until data arrives; after a
        // restore the observers below redeliver the last value instead.
        if (savedInstanceState == null) updateList(ArrayList())
        accountStatusViewModel!!.accountItems.observe(viewLifecycleOwner, Observer<List<AccountStatusItem>> { list -> updateList(list) })
        accountStatusViewModel!!.headline.observe(viewLifecycleOwner, Observer<String> { total -> totalTextView!!.text = total })
        accountStatusViewModel!!.errorEvent.observe(viewLifecycleOwner, Observer<MessageEvent<String>> { event ->
            if (event.pending) {
                Snackbar.make(recyclerView!!, event.message, Snackbar.LENGTH_LONG).show()
                event.pending = false
            }
        })
        accountStatusViewModel!!.statusCode.observe(viewLifecycleOwner, StateObserver(this, 1))
        accountStatusViewModel!!.sessionResult.observe(viewLifecycleOwner, EventObserver(this, 1))
        // Captured in a local so the lambda does not re-read and unwrap the field on each change.
        val viewModel = accountStatusViewModel!!
        mainViewModel!!.networkAvailable.observe(viewLifecycleOwner, Observer<Boolean> { connected -> viewModel.onNetworkChanged(connected) })
        setHasOptionsMenu(true)
    }

    companion object {
        const val NO_ID = -1
    }
}
