/*
 * Applies observed LiveData values to a screen, chosen by kind, and also serves as a preference
 * click listener. Kind 0 swaps the logon status views for a progress indicator while the value is
 * true. Kind 1 sets the main activity title. Kind 3 drives the registration swipe-refresh spinner.
 * Any other kind, including 2, loads the value as a url in a WebModeFragment's web view. The
 * preference path ignores kind and always treats the target as an AccountScreen.
 */
package app.ui.handlers;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.preferences.AccountScreen;
import com.jalvivia.udege.ui.registro.RegistroFragment;
import com.jalvivia.udege.ui.webmode.WebModeFragment;
import com.jalvivia.udege.ui.webview.WebViewFragment;

public final class ObserverDispatcher
        implements Observer<Object>, Preference.OnPreferenceClickListener
{
    // Selects which target the observed value is applied to.
    public final int kind;
    public final Object target;

    public ObserverDispatcher(Object observerTarget, int observerKind)
    {
        kind = observerKind;
        target = observerTarget;
    }

    @Override
    public void onChanged(Object o)
    {
        switch (kind)
        {
            case 0:
            {
                LogonFragment fragment = (LogonFragment)target;
                // The value must be a non-null Boolean; unboxing null would throw.
                boolean state = (boolean)o;
                // true shows the progress bar and hides icon, indicator and message; false does
                // the reverse.
                fragment.statusProgress.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
                fragment.icon.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
                fragment.statusIndicator.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
                fragment.statusMessage.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
            }
            break;

            case 1:
            {
                ((MainActivity)target).setTitle((String)o);
            }
            break;

            case 3:
            {
                RegistroFragment theFragment = (RegistroFragment)target;
                boolean state = (boolean)o;
                theFragment.swipeRefresh.setRefreshing(state);
            }
            break;

            default:
            {
                // Kinds 2 and every value other than 0, 1 and 3 land here and expect a
                // WebModeFragment and a String url.
                WebViewFragment fragment = (WebModeFragment)target;
                String url = (String)o;
                fragment.webView.loadUrl(url);
            }
            break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        AccountScreen fragment = (AccountScreen) target;
        // The preference click is handled only if showRemoveAccountDialog returns true.
        return AccountScreen.showRemoveAccountDialog(fragment, preference);
    }
}
