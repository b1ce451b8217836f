/*
 * Runs the main screen's features under Robolectric on MainActivity, started for a student written
 * straight into the database. storeUser inserts a Usuarios row and a Carreras row and stores the
 * current-user id in the default preferences; launch then reruns the application's onCreate so it
 * loads that state, and starts the activity through Launcher. Helpers choose drawer items, open
 * settings screens, report a network, and step the clock while drawing so that animations finish.
 * The tests check the shell and header, drawer navigation and back, logout, fetching and picking a
 * photo, billing and the paywall, relogin on a new network, and night mode.
 */
package com.jalvivia.udege.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.datos.DatosFragment;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;
import com.jalvivia.udege.ui.estado.EstadoFragment;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.logon.LogonActivity;
import com.jalvivia.udege.ui.paywall.PaywallFragment;
import com.jalvivia.udege.ui.preferences.AccountScreen;
import com.jalvivia.udege.ui.preferences.SettingsFragment;
import com.jalvivia.udege.ui.preferences.ThemeScreen;
import com.jalvivia.udege.ui.registro.RegistroFragment;
import com.jalvivia.udege.ui.webmode.WebModeFragment;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import app.database.UsersTable;
import app.session.AppState;
import app.session.UserPrefs;
import errors.PaywallException;
import prefs.UserPreferences;
import sgp.StandIn;

/** The main screen's jobs, run on MainActivity started for a stored user against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {
    /**
     * The running application is cast to Core so its onCreate can be called again after the
     * database and preferences are changed.
     */
    private final Core core = (Core) RuntimeEnvironment.getApplication();
    @Rule
    public final AppRun app = new AppRun();
    /**
     * Holds the row id of the Usuarios row that storeUser inserted, which the later queries and
     * per-user preferences use.
     */
    private long userId;

    @Before
    public void setUp() throws Exception {
        // The exceptions recorded by the crash library are cleared, so an index of 0 in a later
        // assertion refers to this test's first record.
        FirebaseCrashlytics.getInstance().getRecordedExceptionsForTest().clear();
    }

    /** Stores the student with one career and makes them the current user, as a previous sign-in left them. */
    private void storeUser(String nip, String photo, int type, int sistema, String centro, String sede, String situacion) {
        var db = new UsersTable(core).getDatabase();
        ContentValues user = new ContentValues();
        user.put("codigo", "218345671");
        user.put("nip", nip);
        user.put("pidm", "1487203");
        user.put("nombre", "MARTINEZ NUÑEZ DIEGO ALEJANDRO");
        user.put("foto", photo);
        user.put("tipo", type);
        // insert returns the new row's id, which links the career row to the user and becomes the
        // current user.
        userId = db.insert("Usuarios", null, user);
        ContentValues career = new ContentValues();
        career.put("user_id", userId);
        career.put("majr", "INCO");
        career.put("carrera", "INGENIERIA EN COMPUTACION");
        career.put("sistema", sistema);
        career.put("centro", centro);
        career.put("sede", sede);
        career.put("situacion", situacion);
        db.insert("Carreras", null, career);
        // The packageName plus "_preferences" file is the default SharedPreferences file; commit
        // writes it synchronously, so the next onCreate reads the new current user.
        core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong(core.getString(R.string.app_pref_current_user_k), userId).commit();
    }

    private void storeUser() {
        // A stored photo URL: no background photo fetch.
        storeUser("Sol2718", "http://siiauescolar.ixtavel.udg.mx/siiaun/fotos/218345671.png", 1, 1, "CUCEI", "", "Activo");
    }

    private int tipo() {
        try (Cursor cursor = new UsersTable(core).getDatabase().rawQuery("SELECT tipo FROM Usuarios WHERE id = ?", new String[]{String.valueOf(userId)})) {
            // Returns 0 when the user's row no longer exists.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private UserPreferences userPrefs() {
        return new UserPreferences(core, userId);
    }

    private MainActivity launch() {
        // Rerunning onCreate makes the application pick up the user and preferences written after
        // it first started.
        core.onCreate();
        return launchAsIs();
    }

    private static MainActivity launchAsIs() {
        // Launcher decides which activity to open, so the assertion fails if the stored user did
        // not lead to MainActivity.
        Activity shown = Launcher.launch();
        assertEquals(MainActivity.class, shown.getClass());
        return (MainActivity) shown;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static NavigationView drawer(MainActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    /** A tap on a drawer item, then the posted work. */
    private static void choose(MainActivity activity, int itemId) {
        // performIdentifierAction fires the menu's selection listener as a tap on the item would.
        drawer(activity).getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the drawer's slide run its frames. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Draws the whole window 60 times, each after 20 ms of looper time: 1.2 s of frames, so
        // the drawer's animation reaches its end.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    private static androidx.fragment.app.Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void reportNetwork(Activity activity) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
    }

    private static int colorPrimary(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute with true resolves references, so data holds the final colour value of
        // colorPrimary in that theme.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Opens the settings from the drawer, then one of its screens as its row's click does. */
    private static PreferenceFragmentCompat openSetting(MainActivity activity, int screenKey) {
        choose(activity, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) content(activity);
        FragmentManager children = settings.getChildFragmentManager();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) children.findFragmentById(R.id.settings_frameLayout);
        // The row's click replaces the fragment in settings_frameLayout, so the fragment is looked
        // up again after idling and returned.
        root.findPreference(activity.getString(screenKey)).performClick();
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) children.findFragmentById(R.id.settings_frameLayout);
    }

    // The shell
    @Test
    public void theMainScreenOpensInTheUsersColourOnTheScheduleWithTheToolbarAndAllItems() {
        storeUser();
        core.onCreate();
        // Writes the green colour in the per-user preferences, which launch's onCreate and the
        // activity then read.
        userPrefs().preferences.edit().putString(userPrefs().getKey(R.string.pref_theme_color_k), "green").commit();
        MainActivity activity = launch();

        // The activity's primary colour must equal the one the Color_Verde_Compat style resolves
        // to.
        assertEquals(colorPrimary(new ContextThemeWrapper(core, R.style.Color_Verde_Compat)), colorPrimary(activity));
        assertTrue(content(activity) instanceof WeekFragment);
        assertEquals(R.id.nav_horario, drawer(activity).getCheckedItem().getItemId());
        // The schedule handed its toolbar; the drawer toggle is on it.
        assertNotNull(activity.getSupportActionBar());
        // The toolbar the fragment supplies has become the action bar and carries the drawer
        // toggle as its navigation icon.
        assertNotNull(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.fragment_toolbar)).getNavigationIcon());
        assertTrue(drawer(activity).getMenu().findItem(R.id.nav_registro).isVisible());
        assertTrue(drawer(activity).getMenu().findItem(R.id.nav_web_mode).isVisible());
    }

    // The shell and header: a high-school (SEMS) career, without full access; the header's campus is the centre's name
    @Test
    public void aHighSchoolCareerHidesRegistrationSurveysAndWebModeAndShowsItsSchool() {
        // sistema 2 with centre SEMS: here the header shows the sede, and a status of "Baja
        // Voluntaria" must show gray.
        storeUser("Sol2718", "http://siiauescolar.ixtavel.udg.mx/siiaun/fotos/218345671.png", 1, 2, "SEMS", "ESCUELA PREPARATORIA NO. 7", "Baja Voluntaria");
        MainActivity activity = launch();

        NavigationView drawer = drawer(activity);
        assertFalse(drawer.getMenu().findItem(R.id.nav_registro).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_encuestas).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_web_mode).isVisible());
        // The drawer shows no entry of the web mode's section.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 1080, 4000);
        assertFalse(shows(drawer, activity.getString(R.string.nav_web_escolar)));
        assertTrue(shows(drawer, activity.getString(R.string.nav_boleta)));
        View header = drawer.getHeaderView(0);
        assertEquals("ESCUELA PREPARATORIA NO. 7", ((TextView) header.findViewById(R.id.header_centro)).getText().toString());
        assertEquals(core.getColor(R.color.status_gray),
                ((ColorDrawable) ((android.widget.ImageView) header.findViewById(R.id.header_status)).getDrawable()).getColor());
    }

    // The header
    @Test
    public void theHeaderShowsNameCareerCampusAndTheStatusColour() {
        storeUser();
        MainActivity activity = launch();

        View header = drawer(activity).getHeaderView(0);
        assertEquals("MARTINEZ NUÑEZ DIEGO ALEJANDRO", ((TextView) header.findViewById(R.id.header_nombre)).getText().toString());
        assertEquals("INGENIERIA EN COMPUTACION", ((TextView) header.findViewById(R.id.header_carrera)).getText().toString());
        // The header shows the centre's full name rather than the stored CUCEI code, and the
        // "Activo" status must show green.
        assertEquals("Centro Universitario de Ciencias Exactas e Ingenierías",
                ((TextView) header.findViewById(R.id.header_centro)).getText().toString());
        assertEquals(core.getColor(R.color.status_green),
                ((ColorDrawable) ((android.widget.ImageView) header.findViewById(R.id.header_status)).getDrawable()).getColor());
    }

    // Drawer navigation and back
    @Test
    public void eachDrawerItemOpensItsScreenAndBackReturnsToThePreviousOne() {
        storeUser();
        MainActivity activity = launch();
        // Each pair is a drawer item and the fragment class it must show; ending on the schedule
        // lets back be checked against the settings screen before it.
        Object[][] items = {
                {R.id.nav_datos, DatosFragment.class}, {R.id.nav_boleta, BoletaFragment.class},
                {R.id.nav_estado, EstadoFragment.class}, {R.id.nav_registro, RegistroFragment.class},
                {R.id.nav_encuestas, EncuestasFragment.class}, {R.id.nav_web_escolar, WebModeFragment.class},
                {R.id.nav_settings, SettingsFragment.class}, {R.id.nav_horario, WeekFragment.class},
        };
        for (Object[] item : items) {
            // The drawer is opened without animation, and settle then runs the closing animation
            // so isDrawerOpen reflects the end state.
            activity.drawerLayout.openDrawer(GravityCompat.START, false);
            choose(activity, (Integer) item[0]);
            assertEquals(item[1], content(activity).getClass());
            settle(activity);
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        }

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Back after the last item must show the previous screen, the settings.
        assertEquals(SettingsFragment.class, content(activity).getClass());
    }

    // Logout
    @Test
    public void loggingOutDropsTheSessionAndOpensTheLogonForm() throws Exception {
        storeUser();
        MainActivity activity = launch();
        ((CookieManager) CookieHandler.getDefault()).getCookieStore()
                .add(new URI("http://siiauescolar.ixtavel.udg.mx/"), new HttpCookie("SIIAUUDGSESSION", "x"));

        choose(activity, R.id.nav_logout);

        assertTrue(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
        // The default of 0 tells a missing key apart from the -1 that logout must write.
        assertEquals(-1L, core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getLong(core.getString(R.string.app_pref_current_user_k), 0));
        assertEquals(-1L, UserPrefs.instance.userId);
        assertEquals(LogonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // The header photo fetched from the evaluation portal
    @Test
    public void withoutAPhotoTheHeaderFetchesItFromTheEvaluationPortalAndStoresIt() {
        // An empty stored photo makes the main screen fetch it in the background.
        storeUser("Sol2718", "", 1, 1, "CUCEI", "", "Activo");
        MainActivity activity = launch();

        StandIn.await(() -> !AppState.instance.session.photo.isEmpty());
        String url = AppState.instance.session.photo;
        assertTrue(url, url.endsWith("/fotos/218345671.png"));
        // The fetched URL must also be written to the user's row; the await polls the database
        // until it is.
        StandIn.await(() -> {
            Cursor c = new UsersTable(core).getDatabase().rawQuery("SELECT foto FROM Usuarios WHERE id = ?", new String[]{String.valueOf(userId)});
            c.moveToFirst();
            boolean stored = url.equals(c.getString(0));
            c.close();
            return stored;
        });
        // Once a photo is stored, the view model must not fetch another one.
        assertFalse(activity.viewModel.canFetchPhoto);
    }

    // A custom photo picked on the account screen
    @Test
    public void aPictureChosenOnTheAccountScreenBecomesTheCustomPhoto() throws Exception {
        storeUser();
        MainActivity activity = launch();
        AccountScreen account = (AccountScreen) openSetting(activity, R.string.pref_account_screen_k);
        // Two files are placed in the user's custom_picture folder, so the test can check that
        // choosing one deletes the other.
        File folder = new File(core.getFilesDir(), "user_" + userId + "/custom_picture");
        folder.mkdirs();
        File old = new File(folder, "old.png");
        File picked = new File(folder, "picked.png");
        for (File f : new File[]{old, picked}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1});
            }
        }

        account.onFabPressed();
        // The fab starts a picker for a result; the test answers it with RESULT_OK and the picked
        // file's URI, as the system would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        // Deleting the old file is the last visible step of the work, so the test waits for it
        // before checking the stored path.
        StandIn.await(() -> !old.exists());

        assertEquals(picked.getPath(), AppState.instance.customPicture);
        assertEquals(picked.getPath(), userPrefs().preferences.getString(userPrefs().getKey(R.string.pref_custom_picture_k), ""));
        assertTrue(picked.exists());
        // Both one-time events must have been consumed, which shows their observers ran.
        assertFalse(activity.viewModel.pictureChanged.getValue().pending);
        assertFalse(activity.viewModel.refreshPicture.getValue().pending);
    }

    // Billing at start
    @Test
    public void unpaidTheBannerAndThePaywallItemShowPaidTheyDoNot() {
        storeUser();
        MainActivity unpaid = launch();
        assertEquals(View.VISIBLE, unpaid.bannerLayout.getVisibility());
        assertTrue(unpaid.navMenu.findItem(R.id.nav_paywall).isVisible());

        // onCreate runs here, before the entitlement is set, and launchAsIs skips the extra
        // onCreate, so the activity starts with the entitlement in place.
        core.onCreate();
        Purchases.setActiveEntitlementsForTest("no-ads");
        MainActivity paid = launchAsIs();
        assertEquals(View.GONE, paid.bannerLayout.getVisibility());
        assertFalse(paid.navMenu.findItem(R.id.nav_paywall).isVisible());
    }

    // The paywall and purchase, opened from the drawer
    @Test
    public void buyingAPackageOnThePaywallThanksAndDropsTheAds() {
        storeUser();
        MainActivity activity = launch();
        // Two offerings, so the paywall's list must hold two packages.
        Purchases.setOfferingsForTest("monthly", "lifetime");
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_paywall));
        ShadowLooper.idleMainLooper();
        PaywallFragment paywall = (PaywallFragment) content(activity);
        RecyclerView list = paywall.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());

        // Not bought: the error is recorded, the screen stays.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptionsForTest().get(0) instanceof PaywallException);
        assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());

        // With the entitlement active, buying the second package must thank the user, hide the
        // list and banner, and remove the paywall item.
        Purchases.setActiveEntitlementsForTest("pro");
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\u00A1Gracias por tu apoyo! \u2764", paywall.headlineView.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.bannerLayout.getVisibility());
        assertFalse(activity.navMenu.findItem(R.id.nav_paywall).isVisible());

        // The paywall's menu toggle opens the drawer; settle lets the slide finish before the
        // check for visibility.
        paywall.requireView().findViewById(R.id.menu_toggle).performClick();
        ShadowLooper.idleMainLooper();
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerVisible(GravityCompat.START));
    }

    // Network back, session lost, stored credentials rejected
    @Test
    public void onANewConnectionWithoutASessionTheReloginRunsAndARejectionIsShown() {
        // A NIP that the server rejects makes the relogin fail.
        storeUser("wrong-nip", "http://siiauescolar.ixtavel.udg.mx/siiaun/fotos/218345671.png", 1, 1, "CUCEI", "", "Activo");
        MainActivity activity = launch();

        reportNetwork(activity);

        assertTrue(activity.viewModel.networkAvailable.getValue());
        // A loginStatus of -1 in the session and a tipo of -1 in the row both follow the rejected
        // relogin.
        StandIn.await(() -> AppState.instance.session.loginStatus == -1);
        // The account is stored as needing its credentials renewed.
        StandIn.await(() -> tipo() == -1);
        settle(activity);
        // Both events reached their snackbar observers (each consumes its event as it makes its snackbar).
        assertFalse(activity.viewModel.errorState.getValue().pending);
        assertFalse(activity.viewModel.messageState.getValue().pending);
    }

    // Night mode
    @Test
    public void choosingDarkModeInTheSettingsAppliesItAtOnce() {
        storeUser();
        MainActivity activity = launch();
        ThemeScreen theme = (ThemeScreen) openSetting(activity, R.string.pref_theme_screen_k);
        ListPreference darkMode = theme.findPreference(activity.getString(R.string.pref_dark_mode_k));

        // callChangeListener runs the screen's listener before the value is saved, as a
        // preference's own change does; value "2" must turn on night mode at once, both app-wide
        // and in AppState.
        if (darkMode.callChangeListener("2")) darkMode.setValue("2");
        ShadowLooper.idleMainLooper();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppState.instance.theme);
    }
}
