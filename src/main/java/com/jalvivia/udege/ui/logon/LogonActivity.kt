/*
 * Hosts the logon screens in R.id.logon_content and serves as their FragmentNavigator. On first
 * creation it asks for a purchase restore and picks the start screen: UsersFragment when the
 * Usuarios table has any row, LogonFragment otherwise. A manual stackDepth counter in
 * LogonViewModel is kept in step with the fragment back stack. onBackPressed uses that counter to
 * choose between popping a screen and finishing the activity. start() opens MainActivity and
 * closes this activity.
 */
package com.jalvivia.udege.ui.logon

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.ui.NetworkAwareActivity
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainActivity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import logging.Logger
import app.database.UsersTable
import errors.PaywallException
import app.ui.handlers.FragmentNavigator

class LogonActivity : NetworkAwareActivity(), FragmentNavigator {
    /**
     * Assigned in onCreate; getNetworkCallback and the navigation methods rely on it being set
     * first.
     */
    private lateinit var logonViewModel: LogonViewModel

    override fun getNetworkCallback(): Any? {
        return logonViewModel.networkCallback
    }

    override fun replaceFragment(fragment: Fragment) {
        val fragmentManager = this.supportFragmentManager
        val tag = fragment.getScreenName()
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.logon_content, fragment, tag)
        // Each replace adds one back stack entry, matched by the stackDepth increment below.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
        logonViewModel.stackDepth++
    }

    override fun goBack() {
        logonViewModel.stackDepth--
        supportFragmentManager.popBackStack()
    }

    override fun addFragment(fragment: Fragment) {
        replaceFragment(fragment)
        // Resetting to 0 after the increment makes the added screen count as the root, so a later
        // back press finishes the activity even though its transaction is on the back stack.
        logonViewModel.stackDepth = 0
    }

    override fun onBackPressed() {
        // Example: start screen at depth 0, two replaceFragment calls give 2; two back presses pop
        // back to 0, and a third finishes the activity.
        if (logonViewModel.stackDepth == 0) {
            finish()
        } else {
            onBackPressedDispatcher.onBackPressed()
            logonViewModel.stackDepth--
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logon_activity)
        logonViewModel = ViewModelProvider(this, LogonViewModel.LogonViewModelFactory(application)).get(LogonViewModel::class.java)
        // autoLogin is cleared below and the view model survives configuration changes, so this
        // setup runs once; on recreation the fragment manager restores the current screen itself.
        if (logonViewModel.autoLogin) {
            Purchases.getSharedInstance().restorePurchases(object : ReceiveCustomerInfoCallback {
                override fun onReceived(customerInfo: CustomerInfo) {}
                override fun onError(error: PurchasesError) {
                    try {
                        // The error is thrown and caught right away so Logger.logError gets a
                        // PaywallException carrying the error code and message; a successful
                        // restore is ignored.
                        throw PaywallException("Failed to restore purchases - ${error.code}: ${error.message}")
                    } catch (exception: PaywallException) {
                        Logger.logError(exception)
                    }
                }
            })
            val fragmentManager = supportFragmentManager
            // Only the row count is used, and the cursor is closed before the screen is chosen.
            val usersCursor = UsersTable(this).getDatabase().rawQuery("SELECT * FROM Usuarios", null)
            val userCount = usersCursor.count
            usersCursor.close()
            if (userCount > 0) {
                val usersFragment = UsersFragment()
                val usersTransaction = fragmentManager.beginTransaction()
                // The start screen is not added to the back stack, which matches stackDepth
                // starting at 0.
                usersTransaction.replace(R.id.logon_content, usersFragment, "UsersFragment")
                usersTransaction.commit()
            } else {
                val logonFragment = LogonFragment()
                val logonTransaction = fragmentManager.beginTransaction()
                logonTransaction.replace(R.id.logon_content, logonFragment, "LogonFragment")
                logonTransaction.commit()
            }
            logonViewModel.autoLogin = false
        }
    }

    override fun onPause() {
        super.onPause()
        // toastEnabled is true exactly while the activity is paused and false while it is resumed.
        logonViewModel.toastEnabled = true
    }

    override fun onResume() {
        super.onResume()
        logonViewModel.toastEnabled = false
    }

    override fun start() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this activity from the task, so pressing back in MainActivity does not
        // return to the logon screens.
        finish()
    }

    /**
     * The forgot-NIP request was sent: say so and return to the previous screen.
     */
    override fun onRequestSent() {
        Toast.makeText(this, R.string.logon_forgot_sent, Toast.LENGTH_LONG).show()
        goBack()
    }
}
