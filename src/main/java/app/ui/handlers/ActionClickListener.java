/*
 * Dispatches a button tap to one of three screens, chosen by kind, with target cast to the
 * matching fragment type. Kind 0 compares the typed NIP against the pending user in UserPrefs and
 * either saves that user and starts the app, or shakes the field and shows a snackbar. Kind 1
 * gathers every form field's text and saves it through SaveFormTask. Any other kind reloads the
 * web view of an SfpregwFragment. The caller must pass a fragment of the type its kind expects, or
 * the cast fails.
 */
package app.ui.handlers;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.logon.SignInFragment;
import com.jalvivia.udege.ui.registro.FormaFragment;
import com.jalvivia.udege.ui.registro.SfpregwFragment;
import com.jalvivia.udege.ui.webview.WebViewFragment;

import app.database.FormaTable;
import app.session.UserPrefs;
import app.registro.SaveFormTask;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener
{
    // 0 checks the sign-in NIP, 1 saves the form, any other value reloads the web view.
    public final int kind;
    /**
     * Held as Object and cast per kind inside onClick.
     */
    public final Object target;

    public ActionClickListener(Fragment fragment, int listenerKind)
    {
        kind = listenerKind;
        target = fragment;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            case 0:
            {
                SignInFragment fragment = (SignInFragment) target;
                var editable = fragment.nipInput.getText();
                // A null editable is treated as empty text.
                String inputNip = (editable != null) ? editable.toString() : "";

                if (!inputNip.isEmpty())
                {
                    var context = fragment.layout.getContext();
                    boolean nipMatches = false;
                    var prefs = UserPrefs.instance;
                    // Needs UserPrefs.instance.user set beforehand, as AccountSelectListener does
                    // before opening the sign-in screen.
                    if (prefs.user.nip.equals(inputNip))
                    {
                        UserPrefs.saveUser(context, prefs.user);
                        // The pending user is cleared only after a match; a wrong NIP leaves it
                        // set, so the user can retry.
                        prefs.user = null;
                        nipMatches = true;
                    }

                    if (nipMatches)
                    {
                        fragment.callbacks.start();
                    }
                    else
                    {
                        YoYo.with(Techniques.Shake)
                                .duration(1000)
                                .playOn(fragment.nipLayout);

                        Snackbar.make(
                                fragment.layout,
                                fragment.getString(R.string.logon_signin_sb_wrong_nip),
                                Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }
                else
                {
                    // Empty input only bounces the field; no comparison or message follows.
                    YoYo.with(Techniques.Bounce)
                            .duration(800)
                            .playOn(fragment.nipLayout);
                }
            }
            break;

            case 1:
            {
                FormaFragment fragment = (FormaFragment) target;
                ArrayList<String> values = new ArrayList<>();
                // Values are collected in field order, so the list index matches the field index.
                for (byte index = 0; index < fragment.inputFields.size(); index++)
                {
                    var editable = fragment.inputFields.get(index).getText();
                    String value = (editable != null) ? editable.toString() : "";
                    values.add(value.isEmpty() ? "" : value);
                }

                var registroViewModel = fragment.registroViewModel;
                var appContext = registroViewModel.getAppContext();
                var table = new FormaTable(appContext);
                var saveTask = new SaveFormTask(registroViewModel, table, values);
                // run is invoked directly, not handed to another thread here.
                saveTask.run();
            }
            break;

            default:
            {
                // The target is cast to SfpregwFragment, so any kind other than 0 or 1 needs that
                // fragment type.
                WebViewFragment fragment = (SfpregwFragment) target;
                fragment.webView.reload();
            }
            break;
        }
    }
}
