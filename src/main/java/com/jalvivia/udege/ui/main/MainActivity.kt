/*
 * Hosts the signed-in main screen: a navigation drawer whose items swap fragments into
 * content_frame, a profile header built from AppState, a banner ad, and purchase handling.
 * onCreate sets the theme, builds the view model, drawer, header and menu styling, then wires each
 * view model LiveData to an observer; only on first creation does it commit the timetable screen.
 * Drawer selections pass through createFragment, which also records selectedTab. Back presses
 * first close the drawer, then step back through web view history, then through settings
 * subscreens, and only then reach the default handling.
 */
package com.jalvivia.udege.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.schedule.events.SwitchObserver
import app.schedule.events.MultiDispatchListener
import app.ui.handlers.AttemptUpdater
import app.ui.handlers.ObserverDispatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.boleta.BoletaFragment
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.datos.DatosFragment
import com.jalvivia.udege.ui.encuestas.EncuestaFragment
import com.jalvivia.udege.ui.encuestas.EncuestasFragment
import com.jalvivia.udege.ui.estado.EstadoFragment
import com.jalvivia.udege.ui.horario.WeekFragment
import com.jalvivia.udege.ui.logon.LogonActivity
import com.jalvivia.udege.ui.paywall.PaywallFragment
import com.jalvivia.udege.ui.preferences.SettingsFragment
import com.jalvivia.udege.ui.registro.RegistroFragment
import com.jalvivia.udege.ui.webmode.WebModeFragment
import com.jalvivia.udege.ui.webview.WebViewFragment
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.models.StoreTransaction
import navigation.NavigationHost
import host.AdInitCallback
import host.DrawerRunnable
import host.ErrorObserver
import de.hdodenhof.circleimageview.CircleImageView
import billing.OfferingsHost
import app.session.AppState
import app.session.ThemeColors
import app.session.UserPrefs
import listeners.InsetsListener
import listeners.SubtitleObserver
import listeners.UserObserver
import errors.PaywallException
import errors.UnknownStatusException
import errors.UnknownCenterException
import java.net.CookieHandler
import java.net.CookieManager
import app.storage.ImageStorage
import app.tasks.PictureSaveTask
import common.Helpers
import events.ConsumableEvent
import prefs.UserPreferences
import app.forms.FormData
import net.ixtavel.eval.LoginTask
import app.data.TaggedObserver
import app.data.UiObserver
import app.ui.binding.EventObserver
import app.ui.binding.RefreshCallback
import app.ui.NetworkAwareActivity
import logging.Logger
import web.WebViewHost

class MainActivity : NetworkAwareActivity(), NavigationView.OnNavigationItemSelectedListener,
        NavigationHost, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, OfferingsHost {
    
    lateinit var viewModel: MainViewModel
    lateinit var drawerLayout: DrawerLayout
    lateinit var headerView: View
    lateinit var headerPhoto: CircleImageView
    
    var webViewFragment: WebViewHost? = null
    
    lateinit var adView: AdView
    lateinit var bannerLayout: RelativeLayout
    
    lateinit var navMenu: Menu
    
    /**
     * Glide delivers the decoded avatar here and it goes straight into the header photo;
     * onLoadCleared does nothing, so the last bitmap stays on screen when a request is cleared.
     */
    val avatarTarget = object : CustomTarget<Bitmap>()
    {
        override fun onLoadCleared(placeholder: Drawable?)
        {
        
        }
        
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?)
        {
            headerPhoto.setImageBitmap(resource)
        }
    }
    
    val purchaseCallback = object : PurchaseCallback
    {
        override fun onCompleted(transaction: StoreTransaction, customerInfo: CustomerInfo)
        {
            // Either active entitlement counts as premium. When one is active, the banner is
            // removed, the paywall drawer item is hidden and loadingState is set to true.
            val noAds = customerInfo.entitlements["no-ads"]
            val pro = customerInfo.entitlements["pro"]
            
            if ((noAds != null && noAds.isActive) || (pro != null && pro.isActive)) {
                viewModel.loadingState.value = true
                bannerLayout.visibility = View.GONE
                navMenu.findItem(R.id.nav_paywall).isVisible = false
            }
        }
        
        override fun onError(error: PurchasesError, userCancelled: Boolean)
        {
            // Cancellations by the user are not recorded. Any other failure is wrapped in a
            // PaywallException with the store error code and message, sent to Crashlytics, and
            // never rethrown.
            if (!userCancelled) {
                try {
                    throw PaywallException("Failed to purchase - ${error.code}: ${error.message}")
                }
                catch (e: PaywallException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
    
    /**
     * Reads the lateinit viewModel, so it throws if called before onCreate assigns it.
     */
    override fun getNetworkCallback(): Any?
    {
        return viewModel.networkCallback
    }
    
    fun initAds(premium: Boolean)
    {
        if (premium) MobileAds.initialize(this, AdInitCallback)
        
        // A fresh banner request is built and loaded into adView on every call.
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
    }
    
    /**
     * Maps a drawer item id to a new screen. It returns null for logout, which runs logout()
     * directly, and for any id not listed. selectedTab is updated for every id except logout,
     * including unlisted ones.
     */
    fun createFragment(itemId: Int): Fragment?
    {
        val fragment =
            when (itemId) {
                R.id.nav_datos       -> DatosFragment()
                R.id.nav_boleta      -> BoletaFragment()
                R.id.nav_horario     -> WeekFragment()
                R.id.nav_registro    -> RegistroFragment()
                R.id.nav_estado      -> EstadoFragment()
                R.id.nav_encuestas   -> EncuestasFragment()
                R.id.nav_web_escolar -> WebModeFragment()
                R.id.nav_logout      ->
                {
                    logout()
                    null
                }
                R.id.nav_paywall     -> PaywallFragment()
                R.id.nav_settings    ->
                {
                    // Opening settings from the drawer always starts at the top level, so depth 0
                    // tells onBackPressed there is no subscreen to pop.
                    viewModel.settingsDepth = 0
                    SettingsFragment()
                }
                else                 -> null
            }
        
        if (itemId != R.id.nav_logout) viewModel.selectedTab = itemId
        
        return fragment
    }
    
    /**
     * Runs only when AppState reports no full access, and removes these three items from the
     * drawer.
     */
    fun hideHiddenMenuItems(menu: Menu)
    {
        menu.findItem(R.id.nav_registro).isVisible = false
        menu.findItem(R.id.nav_encuestas).isVisible = false
        menu.findItem(R.id.nav_web_mode).isVisible = false
    }
    
    /**
     * Fills the drawer header: a colour dot for the career's situacion string, the student's name,
     * the career name and a campus line. Matching on situacion is exact and case sensitive. Any
     * unlisted value gets the gray dot, and an UnknownStatusException is logged rather than
     * thrown.
     */
    fun bindHeader(headerView: View)
    {
        val status = headerView.findViewById<CircleImageView>(R.id.header_status)
        when (AppState.currentCareer().situacion) {
            "Activo"                                        -> status.setImageResource(R.color.status_green)
            "Alumno en art 34"                              -> status.setImageResource(R.color.status_orange)
            "Graduado", "Egresado"                          -> status.setImageResource(R.color.status_blue)
            "Servicio Social", "Baja por art 33", "Baja Voluntaria" -> status.setImageResource(R.color.status_gray)
            else                                            ->
            {
                status.setImageResource(R.color.status_gray)
                try {
                    throw UnknownStatusException(AppState.currentCareer().situacion)
                }
                catch (e: UnknownStatusException) {
                    Logger.logError(e)
                }
            }
        }
        
        headerView.findViewById<TextView>(R.id.header_nombre).text = AppState.instance.session.name
        
        val career = AppState.currentCareer()
        headerView.findViewById<TextView>(R.id.header_carrera).text = career.name
        // When sistema is 1, the centre is shown by name instead of code; otherwise the sede
        // string is shown as stored.
        if (career.sistema.toInt() == 1) {
            val centerView = headerView.findViewById<TextView>(R.id.header_centro)
            var center = career.centro
            
            // cus and t_cus are read as parallel arrays. A code found at index i, compared without
            // case, is replaced by the name at the same index. For example, a match at codes[3]
            // displays names[3].
            val codes = resources.getStringArray(R.array.cus)
            val names = resources.getStringArray(R.array.t_cus)
            
            var pos = -1
            for (i in codes.indices) {
                if (center.equals(codes[i], ignoreCase = true)) {
                    pos = i
                    break
                }
            }
            
            if (pos >= 0) {
                center = names[pos]
            }
            else {
                // When no code matches, the raw centre code stays on screen and an
                // UnknownCenterException is logged instead of thrown.
                try {
                    throw UnknownCenterException(center)
                }
                catch (e: UnknownCenterException) {
                    Logger.logError(e)
                }
            }
            
            centerView.text = center
        }
        else {
            headerView.findViewById<TextView>(R.id.header_centro).text = career.sede
        }
    }
    
    /**
     * A custom picture takes precedence over the session photo URL.
     */
    fun loadAvatar()
    {
        val url = if (AppState.hasCustomPicture()) AppState.instance.customPicture else AppState.instance.session.photo
        if (url.isNotEmpty()) {
            Glide.with(this).asBitmap().load(url).into(avatarTarget)
        }
        else {
            val model = viewModel
            val account = AppState.instance.session
            // Without a stored photo, fetch it once by logging in again
            if (account.loginStatus.toInt() == 1 && model.canFetchPhoto) {
                model.canFetchPhoto = false
                LoginTask(model, account.code, account.nip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }
    
    /**
     * Each call replaces content_frame and adds a back stack entry, so Back returns to the
     * previous screen. The fragment's screenName becomes its tag.
     */
    override fun navigateTo(fragment: Fragment)
    {
        val name = fragment.screenName
        supportFragmentManager.commit {
            replace(R.id.content_frame, fragment, name)
            addToBackStack(null)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
    }
    
    override fun navigateBack()
    {
        // Pops synchronously, so the previous fragment is back in place when this returns.
        supportFragmentManager.popBackStackImmediate()
    }
    
    override fun purchase(pkg: Package)
    {
        // The outcome arrives at purchaseCallback.
        Purchases.getSharedInstance().purchasePackage(this, pkg, purchaseCallback)
    }
    
    override fun openDrawer()
    {
        // Posting opens the drawer on the UI thread after the current work is done.
        drawerLayout.post(AttemptUpdater(this, 1))
    }
    
    /**
     * Swapping in a new default CookieManager discards cookies held by the previous handler. The
     * current user is then set to -1 in both the shared preferences file and the UserPrefs
     * singleton. finish() removes this activity, so Back from the logon screen does not return
     * here.
     */
    override fun logout()
    {
        CookieHandler.setDefault(CookieManager())
        
        val preferences =
            getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)
        
        val userPrefs = UserPrefs.instance
        val key = getString(R.string.app_pref_current_user_k)
        val editor = preferences.edit()
        editor.putLong(key, -1L)
        editor.apply()
        userPrefs.userId = -1L
        
        startActivity(Intent(this, LogonActivity::class.java))
        finish()
    }
    
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Applied after super.onCreate but before setContentView, so the layout inflates with the
        // chosen colour theme. A themeColor with no entry in the map falls back to
        // Color_Azul_Compat.
        setTheme(
                ThemeColors.instance.themes[AppState.instance.themeColor]
                    ?: R.style.Color_Azul_Compat
        )
        setContentView(R.layout.main_activity)
        
        bannerLayout = findViewById(R.id.banner)
        adView = findViewById(R.id.banner_adview)
        
        Purchases.canMakePayments(this, RefreshCallback(this, savedInstanceState))
        
        val viewModelFactory =
            MainViewModel.MainViewModelFactory(application)
        viewModel =
                ViewModelProvider(this, viewModelFactory).get(
                        MainViewModel::class.java
                )
        
        viewModel.landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // isInMultiWindowMode exists only from API 24 (N). The && short-circuits, so it is never
        // read on older versions, which are treated as not multi-window.
        viewModel.multiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode
        
        drawerLayout = findViewById(R.id.drawer_layout)
        
        
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // The menu is trimmed before it is stored in navMenu, so later lookups see the reduced
        // menu.
        if (!AppState.hasFullAccess()) hideHiddenMenuItems(navigationView.menu)
        
        // A null first child simply skips hiding the scroll bar.
        val menuView = navigationView.getChildAt(0) as NavigationMenuView?
        menuView?.isVerticalScrollBarEnabled = false
        
        headerView = navigationView.getHeaderView(0)
        headerPhoto = headerView.findViewById(R.id.header_foto)
        ViewCompat.setOnApplyWindowInsetsListener(
                navigationView, InsetsListener(
                this, 2
        )
        )
        loadAvatar()
        bindHeader(headerView)
        
        navMenu = navigationView.menu
        
        // These three ids are section headings. Their whole title is wrapped in a Category text
        // appearance span so they look distinct from selectable items.
        listOf(
                R.id.nav_consultar, R.id.nav_web_mode, R.id.nav_comunicacion
        ).forEach { id ->
            val item = navMenu.findItem(id)
            val s = SpannableString(item.title)
            s.setSpan(
                    TextAppearanceSpan(this, R.style.Category), 0, s.length, 0
            )
            item.title = s
        }
        
        // Each observer is bound to this activity's lifecycle, so it only fires while the activity
        // is started and stops at destroy.
        viewModel.toolbar.observe(
                this, TaggedObserver(
                this, 2
        )
        )
        viewModel.title.observe(
                this, ObserverDispatcher(this, 1)
        )
        viewModel.subtitle.observe(
                this, SubtitleObserver(this, 3)
        )
        viewModel.accountRemoved.observe(
                this, UserObserver(this, 3)
        )
        viewModel.pictureChanged.observe(
                this, UiObserver(this, 3)
        )
        viewModel.careerChanged.observe(
                this, MultiDispatchListener(this, 2)
        )
        viewModel.messageState.observe(
                this,
                SwitchObserver(findViewById<FrameLayout>(R.id.content_frame), 2)
        )
        viewModel.errorState.observe(
                this, ErrorObserver(this, navigationView)
        )
        viewModel.themeChanged.observe(
                this, EventObserver(this, 3)
        )
        
        // Only on first creation. On recreation the fragment manager restores content_frame
        // itself, and committing here again would stack a second screen.
        if (savedInstanceState == null) {
            
            // Night mode is read per user, keyed by the session id.
            AppCompatDelegate.setDefaultNightMode(UserPreferences(this, AppState.instance.session.id).nightMode)
            
            // The first screen is committed without a back stack entry, so pressing Back on it
            // falls through to the default handling. createFragment also sets selectedTab to
            // nav_horario, which the next line checks in the drawer.
            createFragment(R.id.nav_horario)?.let { newFragment ->
                val name = newFragment.screenName
                supportFragmentManager.commit {
                    replace(R.id.content_frame, newFragment, name)
                }
            }
            navigationView.setCheckedItem(viewModel.selectedTab)
        }
    }
    
    override fun setDrawerLocked(isLocked: Boolean)
    {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and blocks opening it by swipe;
        // unlocking restores normal behaviour.
        drawerLayout.setDrawerLockMode(
                if (isLocked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }
    
    override fun setWebViewHost(host: WebViewHost?)
    {
        webViewFragment = host
    }
    
    override fun onPreferenceStartFragment(
            caller: PreferenceFragmentCompat, pref: Preference
    ): Boolean
    {
        // Throws if the preference declares no fragment class.
        val fragmentClassName = pref.fragment!!
        
        val fragment =
            supportFragmentManager.fragmentFactory.instantiate(
                    classLoader, fragmentClassName
            )
        
        // Without a registered settings host nothing is committed, yet true is still returned, so
        // the preference library does not try to open the screen itself. The subscreen replaces
        // settings_frameLayout inside the settings fragment's child manager, and the depth count
        // grows by one for each level.
        viewModel.settingsHost?.let {
            val settings = it as SettingsFragment
            settings.childFragmentManager.commit {
                replace(R.id.settings_frameLayout, fragment, "ScreenFragment")
                addToBackStack(null)
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            }
            settings.viewModel.settingsDepth++
        }
        
        return true
    }
    
    override fun clearWebView()
    {
        webViewFragment = null
    }
    
    /**
     * The chosen form and the opened flag are stored in the view model before the survey screen is
     * created.
     */
    override fun onFormSelected(form: FormData?)
    {
        viewModel.selectedForm = form
        viewModel.surveyOpened = true
        
        navigateTo(EncuestaFragment())
    }
    
    override fun onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            Thread(DrawerRunnable(this)).start()
        }
        else {
            // When a web view host is registered it takes over Back. The host must be a
            // WebViewFragment or the cast throws. If its page history can go back, Back moves
            // through that history and the activity stays put.
            val host = webViewFragment
            if (host != null) {
                val fragment = host as WebViewFragment
                var handled = false
                
                if (fragment.webView.canGoBack()) {
                    fragment.webView.goBack()
                    handled = true
                }
                
                if (!handled) super.onBackPressed()
            }
            else {
                // Pops one settings subscreen per Back press and lowers the depth count. The early
                // return keeps the settings screen itself from being removed.
                if (viewModel.settingsDepth > 0) {
                    val settingsHost = viewModel.settingsHost
                    if (settingsHost != null) {
                        val fragment = settingsHost as SettingsFragment
                        fragment.childFragmentManager.popBackStackImmediate()
                        fragment.viewModel.settingsDepth--
                        return
                    }
                }
                
                super.onBackPressed()
            }
        }
    }
    
    /**
     * Acts only on a successful result that carries an Intent, and only when avatarPicking is 1.
     * data.data must be non-null, or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        
        if (resultCode == Activity.RESULT_OK && data != null) {
            val path = data.data!!.path
            
            if (viewModel.avatarPicking == 1) {
                // The new picture is stored first. The two events then let the header and other
                // observers reload it, and the image is saved by PictureSaveTask on a separate
                // thread.
                AppState.saveCustomPicture(path, this)
                
                Helpers.fireEvent(viewModel.refreshPicture)
                Helpers.fireEvent(viewModel.pictureChanged)
                val storage = ImageStorage(this)
                val uploadTask = PictureSaveTask(storage, path)
                Thread(uploadTask).start()
            }
        }
    }
    
    /**
     * Returning true marks the tapped item as the selected one in the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        val itemId = item.itemId
        
        // The paywall item closes the drawer at once. Every item is posted to the drawer's queue,
        // so they run after the current touch event finishes.
        if (itemId == R.id.nav_paywall)
            drawerLayout.closeDrawer(GravityCompat.START)
        drawerLayout.post(OpenTask(this, itemId))
        
        return true
    }
    
    companion object {
        const val DEFAULT_CODE = 0
        const val STATE = 0
        const val STATE_FLAGS = 0
    }
}
