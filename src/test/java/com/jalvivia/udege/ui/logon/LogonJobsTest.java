/*
 * Exercises the logon activity's screens through the views, as a user would: the wrong-NIP counter
 * and lock, the stored-account list, quick sign-in and credential renewal, the forgot-NIP request,
 * and reactions to the network. Helpers open LogonActivity and feed network events straight to the
 * callbacks it registered. Each type or click is followed by idling the main looper, and
 * StandIn.await waits for work that finishes off the main thread. Stored state is read back with
 * raw SQL through UsersTable, and the screen's LogonViewModel is fetched from the same activity to
 * read fields the views don't show.
 */
package com.jalvivia.udege.ui.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import app.database.UsersTable;
import app.session.UserPrefs;
import sgp.StandIn;

/** The logon screens' jobs beside the first sign-in, run as a user would against the university stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogonJobsTest {
    @Rule
    public final AppRun app = new AppRun();

    @Before
    public void setUp() throws Exception {
        // UserPrefs.instance lives beyond a single test, so its current user is cleared before
        // each one; -1 is the value the tests treat as no current user.
        UserPrefs.instance.userId = -1;
        UserPrefs.instance.user = null;
    }

    private static LogonActivity open() {
        // The looper is idled before the network is reported, so the callbacks the screen
        // registers while starting are in place to receive it.
        LogonActivity activity = (LogonActivity) Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LogonActivity.class));
        ShadowLooper.idleMainLooper();
        network(activity, true);
        return activity;
    }

    /** The device reports its network to the callbacks the screen registered. */
    private static void network(Activity activity, boolean up) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A true argument reports the active network as available to every callback, and false
        // reports it as lost.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (up) callback.onAvailable(connectivity.getActiveNetwork());
            else callback.onLost(connectivity.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
    }

    private static LogonViewModel viewModel(LogonActivity activity) {
        // A ViewModelProvider on the same activity returns the LogonViewModel that the activity
        // already holds, so tests read the screen's live state rather than a new model.
        return new ViewModelProvider(activity, new LogonViewModel.LogonViewModelFactory(activity.getApplication())).get(LogonViewModel.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling after setText lets work posted by text listeners, such as the attempts counter,
        // run before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(LogonActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.logon_content);
    }

    private static String text(int id, Object... args) {
        // Formats the resource with args, so for example logon_retries_left with 3 yields the same
        // text the screen builds for three attempts left.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when a view of the screen (a snackbar too) shows the text. */
    private static boolean showing(Activity activity, String text) {
        return contains(activity.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text shown in a
        // snackbar still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            // Walks the view tree depth first and stops at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is dismissed, so callers can
        // compare it with an expected message in a single equals.
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Reads the first column of the first row as an int, so it serves for COUNT(*) and also for
     * one-value queries such as SELECT intentos or SELECT id.
     */
    private static int count(String sql, String... args) {
        Cursor cursor = new UsersTable(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /** Signs the student in on the logon form, as the first sign-in does, so the account is stored. */
    private static void storeAccount(String code, String nip) {
        LogonActivity activity = open();
        // Once accounts are stored, the activity opens on the account list, so the add button is
        // pressed first to reach the logon form.
        if (shown(activity) instanceof UsersFragment) click(activity, R.id.users_add_account);
        type(activity, R.id.logon_inputCodigo, code);
        type(activity, R.id.logon_inputNIP, nip);
        click(activity, R.id.logon_connection_button);
        StandIn.await(() -> shown(activity) instanceof WelcomeFragment);
    }

    /** Opens LogonActivity on the stored accounts and waits for the list to show them. */
    private static LogonActivity openList(int accounts) {
        LogonActivity activity = (LogonActivity) Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LogonActivity.class));
        network(activity, true);
        // Both conditions are needed: the list fragment can be attached before its rows are bound,
        // and the count must equal the expected number of accounts.
        StandIn.await(() -> shown(activity) instanceof UsersFragment
                && ((RecyclerView) activity.findViewById(R.id.users_recyclerView)).getChildCount() == accounts);
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.users_recyclerView);
        // The RecyclerView only creates child views after it is measured and laid out, here on a
        // 1080 by 1920 area; without this, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void wrongNipsAreCountedWarnedLockedAndClearedBySigningIn() {
        LogonActivity activity = open();
        type(activity, R.id.logon_inputCodigo, "219456782");
        // Five wrong NIPs for the same code. On attempt 1 the screen must say 4 left and Intentos
        // must hold 1; on attempt 4 it says 1 left and shows the warning dialog, which is
        // confirmed so the loop can go on; on attempt 5 it says 0 left.
        for (int attempt = 1; attempt <= 5; attempt++) {
            type(activity, R.id.logon_inputNIP, "Equivocado" + attempt);
            click(activity, R.id.logon_connection_button);
            String left = text(R.string.logon_retries_left, 5 - attempt);
            StandIn.await(() -> left.equals(textOf(activity, R.id.logon_intentos_restantes)));
            // Here count reads the stored intentos value itself, so it must equal the attempt
            // number.
            assertEquals(attempt, count("SELECT intentos FROM Intentos WHERE codigo = ?", "219456782"));
            if (attempt == 4) {
                assertEquals(text(R.string.logon_warning_message), dialogMessage());
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        // From the fifth wrong NIP the account is locked, and each rejected sign-in says so.
        assertTrue(viewModel(activity).locked);
        type(activity, R.id.logon_inputNIP, "Equivocado6");
        click(activity, R.id.logon_connection_button);
        // Both the locked dialog and the view model's errorCode must be set before the sixth
        // attempt counts as rejected.
        StandIn.await(() -> text(R.string.logon_locked_message).equals(dialogMessage())
                && Integer.valueOf(6).equals(viewModel(activity).errorCode.getValue()));

        // Typing a code shows the attempts it has left.
        type(activity, R.id.logon_inputCodigo, "218345671");
        // A code with no stored attempts hides the counter; going back to the locked code must
        // show it again with 0 left.
        StandIn.await(() -> activity.findViewById(R.id.logon_intentos_restantes).getVisibility() == View.GONE);
        type(activity, R.id.logon_inputCodigo, "219456782");
        StandIn.await(() -> activity.findViewById(R.id.logon_intentos_restantes).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.logon_retries_left, 0), textOf(activity, R.id.logon_intentos_restantes));

        // A sign-in that succeeds clears them.
        type(activity, R.id.logon_inputNIP, "Ma4t2019");
        click(activity, R.id.logon_connection_button);
        // Reaching the welcome screen is not enough: the code's Intentos row must also be deleted.
        StandIn.await(() -> shown(activity) instanceof WelcomeFragment
                && count("SELECT COUNT(*) FROM Intentos WHERE codigo = ?", "219456782") == 0);
    }

    @Test
    public void storedAccountsAreListedOpenedAddedAndRemoved() {
        storeAccount("219456782", "Ma4t2019");
        storeAccount("218345671", "Sol2718");

        // The two accounts are stored by separate activities, so a fresh activity is opened to
        // show them both from the database.
        LogonActivity activity = openList(2);
        String firstName = ((TextView) row(activity, 0).findViewById(R.id.usuario_nombre)).getText().toString();
        // The first row's name equals accountList's first entry, so the rows follow the order of
        // the view model's list.
        assertEquals(viewModel(activity).accountList.get(0).name, firstName);
        assertTrue(firstName.contains("MARIANA") || firstName.toUpperCase().contains("MARIANA"));
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.usuario_nombre)).getText().toString().toUpperCase().contains("DIEGO"));

        // Tapping an account opens quick sign-in for it.
        row(activity, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof SignInFragment);
        assertEquals(firstName, textOf(activity, R.id.signin_nombre));
        click(activity, R.id.signin_back);
        assertTrue(shown(activity) instanceof UsersFragment);

        // The add button opens the logon form.
        click(activity, R.id.users_add_account);
        assertTrue(shown(activity) instanceof LogonFragment);

        // Removing asks first, then deletes the account's rows and updates the list.
        LogonActivity list = openList(2);
        // The id is taken before removal, to check afterwards that the account's Carreras rows
        // were deleted with it.
        long removed = viewModel(list).accountList.get(0).id;
        row(list, 0).findViewById(R.id.usuario_remove).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.dlg_remove_account_msg), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list only shrinks after the dialog is confirmed and the deletion finishes, so the
        // test waits for a size of 1 before checking rows.
        StandIn.await(() -> viewModel(list).accountList.size() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("SELECT COUNT(*) FROM Usuarios"));
        assertEquals(0, count("SELECT COUNT(*) FROM Carreras WHERE user_id = ?", String.valueOf(removed)));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.users_recyclerView)).getAdapter().getItemCount());
        // Back from the other account's quick sign-in, the list shows it again.
        row(list, 0).performClick();
        ShadowLooper.idleMainLooper();
        click(list, R.id.signin_back);
        StandIn.await(() -> viewModel(list).accountList.size() == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(list) instanceof UsersFragment);

        // Removing the last one leads to the logon form.
        row(list, 0).findViewById(R.id.usuario_remove).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no accounts left, the activity must switch to the logon form rather than show an
        // empty list.
        StandIn.await(() -> shown(list) instanceof LogonFragment);
        assertEquals(0, count("SELECT COUNT(*) FROM Usuarios"));
    }

    @Test
    public void quickSignInChecksTheStoredNipAndOffersRenewing() {
        storeAccount("218345671", "Sol2718");
        // storeAccount made this account the current user, so it is reset to check that only a
        // matching quick sign-in sets it again.
        UserPrefs.instance.userId = -1;

        LogonActivity activity = openList(1);
        row(activity, 0).performClick();
        ShadowLooper.idleMainLooper();

        // A miss shakes and says so.
        type(activity, R.id.signin_inputNIP, "Sol2719");
        click(activity, R.id.signin_signin_button);
        assertTrue(showing(activity, text(R.string.logon_signin_sb_wrong_nip)));
        // A wrong NIP must leave the current user unset.
        assertEquals(-1, UserPrefs.instance.userId);

        // A match makes it the current user and opens the main screen.
        type(activity, R.id.signin_inputNIP, "Sol2718");
        click(activity, R.id.signin_signin_button);
        // count reads the single id value, so the current user must equal the account's row id.
        assertEquals(count("SELECT id FROM Usuarios WHERE codigo = ?", "218345671"), UserPrefs.instance.userId);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // An account whose stored credentials the system rejected (tipo -1, as the main screen's background sign-in
        // leaves it) offers to renew them on the logon form; signing in there marks it valid again.
        ContentValues rejected = new ContentValues();
        rejected.put("tipo", -1);
        // A null where clause updates every row; only this one account is stored, so it alone gets
        // tipo -1.
        new UsersTable(RuntimeEnvironment.getApplication()).getDatabase().update("Usuarios", rejected, null, null);
        LogonActivity renew = openList(1);
        row(renew, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, renew.findViewById(R.id.signin_update_button).getVisibility());
        click(renew, R.id.signin_update_button);
        assertTrue(shown(renew) instanceof LogonFragment);
        // The renewal form starts with the account's code already filled in.
        assertEquals("218345671", textOf(renew, R.id.logon_inputCodigo));
        type(renew, R.id.logon_inputNIP, "Sol2718");
        click(renew, R.id.logon_connection_button);
        StandIn.await(() -> shown(renew) instanceof WelcomeFragment);
        // After the renewal sign-in, the stored tipo must be 1 again.
        assertEquals(1, count("SELECT tipo FROM Usuarios WHERE codigo = ?", "218345671"));
    }

    @Test
    public void forgotNipIsSentNotFoundOrFailsAndBackReturns() {
        LogonActivity activity = open();
        // From the logon form the typed code is carried over, and a sent request returns there.
        type(activity, R.id.logon_inputCodigo, "219456782");
        click(activity, R.id.logon_forgot_button);
        assertTrue(shown(activity) instanceof ForgotFragment);
        assertEquals("219456782", textOf(activity, R.id.logon_forgot_inputCodigo));
        click(activity, R.id.forgot_button);
        StandIn.await(() -> shown(activity) instanceof LogonFragment);
        assertEquals(text(R.string.logon_forgot_sent), ShadowToast.getTextOfLatestToast());
        // app.server.nipRequests records each code whose request the server accepted, in order.
        assertEquals("219456782", app.server.nipRequests.get(0));

        // An unknown code is not found; a failing server shows the network error's snackbar.
        click(activity, R.id.logon_forgot_button);
        type(activity, R.id.logon_forgot_inputCodigo, "200000000");
        click(activity, R.id.forgot_button);
        StandIn.await(() -> showing(activity, text(R.string.logon_forgot_not_found)));
        // The server is set to answer with HTTP 500 and is reset to 0 afterwards, so later steps
        // get normal replies.
        app.server.setHttpError(500);
        type(activity, R.id.logon_forgot_inputCodigo, "219456782");
        click(activity, R.id.forgot_button);
        StandIn.await(() -> showing(activity, text(R.string.logon_status_bad_response, 500)));
        app.server.setHttpError(0);
        // Only the first request was recorded, so neither the unknown code nor the failed call
        // added an entry.
        assertEquals(1, app.server.nipRequests.size());
        click(activity, R.id.forgot_back);
        assertTrue(shown(activity) instanceof LogonFragment);

        // From quick sign-in the code field starts empty.
        storeAccount("218345671", "Sol2718");
        LogonActivity list = openList(1);
        row(list, 0).performClick();
        ShadowLooper.idleMainLooper();
        click(list, R.id.signin_forgot_button);
        assertTrue(shown(list) instanceof ForgotFragment);
        assertEquals("", textOf(list, R.id.logon_forgot_inputCodigo));
        click(list, R.id.forgot_back);
        assertTrue(shown(list) instanceof SignInFragment);
    }

    @Test
    public void backAtTheRootClosesAndANewNetworkRetriesTheSignIn() {
        LogonActivity activity = open();
        // With no sign-in asked for, the network's return sends none and the status line comes back.
        network(activity, false);
        network(activity, true);
        StandIn.await(() -> Boolean.FALSE.equals(viewModel(activity).loading.getValue()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logon_status_message).getVisibility());

        type(activity, R.id.logon_inputCodigo, "219456782");
        type(activity, R.id.logon_inputNIP, "Ma4t2019");
        // With the network lost, the status line changes, and a click on connect shows the
        // disconnected snackbar instead of signing in.
        network(activity, false);
        assertEquals(text(R.string.logon_status_connection_lost), textOf(activity, R.id.logon_status_message));
        click(activity, R.id.logon_connection_button);
        assertTrue(showing(activity, text(R.string.sb_disconnected)));

        // The network comes back: the sign-in is tried again.
        network(activity, true);
        // The code and NIP typed earlier are still in the form, so the sign-in retried when the
        // network returns reaches the welcome screen.
        StandIn.await(() -> shown(activity) instanceof WelcomeFragment);

        // The welcome screen is the root: back closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNetworkWithTwoTransportsIsNotTakenForANewOneOnEachUpdate() {
        LogonActivity activity = open();
        LogonViewModel model = viewModel(activity);
        // Capabilities with both WIFI and VPN transports are sent twice, to check that a second
        // identical update is not taken for a change.
        NetworkCapabilities wifiAndVpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifiAndVpn).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifiAndVpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (int update = 0; update < 2; update++) {
            // Each update waits until no load is running, so the reconnect caused by the first
            // update has finished before the second one arrives.
            StandIn.await(() -> Boolean.FALSE.equals(model.loading.getValue()));
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), wifiAndVpn);
            }
            // The first update is a new transport (the screen assumed cellular) and reconnects; the second is none.
            assertEquals(update == 0, model.connectionLost);
            // Idling runs the posted work before the next round.
            ShadowLooper.idleMainLooper();
        }
    }
}
