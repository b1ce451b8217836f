/*
 * Builds the account settings page: a profile picture row, connection status, career selector,
 * account-removal switch and a remove-account action, all filled from the shared AppState session
 * when the preferences are created. Career and picture changes reach other screens as
 * ConsumableEvent values set on the shared view model. The picture row calls back into
 * onFabPressed, which either resets the custom picture or opens a square-cropping gallery picker.
 * The view model's refreshPicture event then returns through onPictureEvent to rebind that row.
 * onCreatePreferences must run before onFabPressed or onPictureEvent, since both use the picture
 * preference it looks up.
 */
package com.jalvivia.udege.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.account.AccountRemover;
import events.ConsumableEvent;
import app.model.AccountData;
import app.model.Carrera;
import app.session.AppState;
import prefs.UserPreferences;
import app.storage.ImageStorage;
import app.tasks.PictureSaveTask;
import app.ui.binding.StateObserver;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.jalvivia.udege.R;

import java.io.File;
import java.util.List;

public class AccountScreen extends Screen implements PicturePreference.OnFabPressedListener
{
    /**
     * Looked up in onCreatePreferences. It is null when the layout has no picture row, and in that
     * case the FAB listener is never attached.
     */
    private PicturePreference mPrefPicture;

    @java.lang.Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.account, rootKey);
        setScreenTitle(getString(R.string.cuenta));
        mPrefPicture = findPreference(getString(R.string.pref_user_picture_k));
        if (mPrefPicture != null)
        {
            // Registers this screen so that presses on the row's floating button reach
            // onFabPressed.
            mPrefPicture.fabListener = this;
        }
        final Preference prefEstado = findPreference(getString(R.string.pref_connection_status_k));
        if (prefEstado != null)
        {
            final String connection_status_s;
            // There are three cases. Signed in shows the connected text with the session code,
            // loginStatus -1 shows the disconnected text with the stored code, and any other
            // status shows the plain not-connected text.
            if (AppState.isSignedIn())
            {
                connection_status_s = getString(R.string.pref_connection_status_s_connected, AppState.instance.session.code);
            }
            else
            {
                AccountData sesion = AppState.instance.session;
                if (sesion.loginStatus == -1)
                {
                    connection_status_s = getString(R.string.pref_connection_status_s_disconnected, sesion.code);
                }
                else
                {
                    connection_status_s = getString(R.string.pref_connection_status_s_not_connected);
                }
            }
            prefEstado.setSummary(connection_status_s);
        }
        final ListPreference majr = findPreference(getString(R.string.pref_majr_k));
        if (majr != null)
        {
            // The career list is offered only when signed in or when loginStatus is -1 or 2. In
            // every other state the row is disabled instead.
            if (AppState.isSignedIn() || AppState.instance.session.loginStatus == -1 || AppState.instance.session.loginStatus == 2)
            {
                final List<Carrera> carreras = AppState.instance.session.careers;
                final String[] majr_entries = new String[carreras.size()];
                final String[] majr_entriesValues = new String[carreras.size()];
                // majr_entries holds the position strings passed as entry values, and
                // majr_entriesValues holds the visible "code-name" labels. With careers A and B
                // the stored values are "0" and "1", so picking B stores "1".
                for (byte majr_byte = 0; majr_byte < carreras.size(); ++majr_byte)
                {
                    majr_entries[majr_byte] = String.valueOf(majr_byte);
                    majr_entriesValues[majr_byte] = carreras.get(majr_byte).code + "-" + carreras.get(majr_byte).name;
                }
                majr.setEntries(majr_entriesValues);
                majr.setEntryValues(majr_entries);
                // AppState.instance.majr is a position in careers, so it selects the matching row
                // directly.
                majr.setValueIndex(AppState.instance.majr);
                majr.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
                majr.setOnPreferenceChangeListener(this::applyMajorSelection);
            }
            else if (majr.isEnabled())
            {
                // Disables the preference and notifies its dependents
                majr.setEnabled(false);
            }
        }
        final SwitchPreference pref_allow_remove = findPreference(getString(R.string.pref_allow_remove_k));
        if (pref_allow_remove != null)
        {
            // The removal switch is read from this user's own preferences, keyed by session id,
            // and counts as true when it was never set.
            final UserPreferences preferences = new UserPreferences(requireContext(), AppState.instance.session.id);
            setAllowRemoveSummary(pref_allow_remove, preferences.preferences.getBoolean(preferences.getKey(R.string.pref_allow_remove_k), true));
            pref_allow_remove.setOnPreferenceChangeListener((changedPreference, newValue) ->
            {
                setAllowRemoveSummary(pref_allow_remove, (Boolean) newValue);
                // Returning true lets the switch store the new value after the summary has been
                // updated.
                return true;
            });
        }
        Preference prefRemoveAccount = findPreference(getString(R.string.pref_remove_account_k));
        if (prefRemoveAccount != null)
        {
            prefRemoveAccount.setOnPreferenceClickListener(this::showRemoveAccountDialog);
        }
    }

    /**
     * Static entry point that forwards to the instance dialog and returns its result, true, which
     * marks the click as handled.
     */
    public static boolean showRemoveAccountDialog(AccountScreen screen, Preference p)
    {
        return screen.showRemoveAccountDialog(p);
    }

    private boolean showRemoveAccountDialog(Preference p)
    {
        final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireContext());
        dialog.setTitle(getString(R.string.dlg_remove_account_title));
        dialog.setMessage(getString(R.string.dlg_remove_account_msg));
        dialog.setPositiveButton(getString(R.string.bttn_erase), (dialogInterface, which) ->
        {
            // Removal runs on a new background thread while the screen navigates back at once,
            // without waiting for the removal to finish.
            new Thread(new AccountRemover(mViewModel)).start();
            mNavigation.navigateBack();
        });
        // A null listener just dismisses the dialog.
        dialog.setNegativeButton(getString(R.string.bttn_cancel), null);
        dialog.show();
        return true;
    }

    private void setAllowRemoveSummary(SwitchPreference pref_allow_remove, boolean allow_remove)
    {
        final int id = (allow_remove ? R.string.pref_allow_remove_s_enabled : R.string.pref_allow_remove_s_disabled);
        final String summary = pref_allow_remove.getContext().getString(id);
        pref_allow_remove.setSummary(summary);
    }

    /**
     * The new value is one of the position strings set above, so parseByte turns "1" back into 1.
     * The careerChanged event then notifies observers of the view model.
     */
    private boolean applyMajorSelection(Preference majr, Object newValue)
    {
        AppState.instance.majr = Byte.parseByte((String) newValue);
        mViewModel.careerChanged.setValue(new ConsumableEvent());
        return true;
    }

    @java.lang.Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // added again when the view is recreated.
        mViewModel.refreshPicture.observe(getViewLifecycleOwner(), new StateObserver(this, 2));
    }

    /**
     * Rebinds the picture row only for an event still marked pending, then clears the flag. The
     * same event seen again, for example by a new observer, then does nothing.
     */
    public static void onPictureEvent(AccountScreen screen, ConsumableEvent event)
    {
        if (event.pending)
        {
            screen.mPrefPicture.notifyChanged();
            event.pending = false;
        }
    }

    @Override
    public void onFabPressed()
    {
        // With a custom picture, the user chooses between the IXTAVEL photo (item 0) and picking
        // another one. Without one, the picker opens directly.
        if (AppState.hasCustomPicture())
        {
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireContext());
            dialog.setTitle("Cambiar foto de perfil");
            dialog.setItems(new String[]{"Foto de IXTAVEL", "Seleccionar otra foto"}, (dialogInterface, i) ->
            {
                if (i == 0)
                {
                    // Item 0 clears the custom picture by saving an empty path and stores that
                    // empty value off the main thread. It then fires refreshPicture, so
                    // onPictureEvent rebinds the row, and fires pictureChanged for other
                    // observers.
                    AppState.saveCustomPicture("", mPrefPicture.getContext());
                    new Thread(new PictureSaveTask(new ImageStorage(mPrefPicture.getContext()), "")).start();
                    mViewModel.refreshPicture.setValue(new ConsumableEvent());
                    mViewModel.pictureChanged.setValue(new ConsumableEvent());
                }
                else
                {
                    selectImage();
                }
            });
            dialog.show();
        }
        else
        {
            selectImage();
        }
    }

    private void selectImage()
    {
        mViewModel.avatarPicking = 1;
        // Cropped files go into a per-user folder, for example files/user_7/custom_picture for
        // session id 7.
        File path = new File(mPrefPicture.getContext().getFilesDir(), "user_" + AppState.instance.session.id + "/custom_picture");
        FragmentActivity activity = requireActivity();
        // Gallery picker cropping to a square of at most 512x512
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("extra.image_provider", ImageProvider.GALLERY);
        extras.putStringArray("extra.mime_types", new String[0]);
        extras.putBoolean("extra.crop", true);
        extras.putFloat("extra.crop_x", 1.0F);
        extras.putFloat("extra.crop_y", 1.0F);
        extras.putInt("extra.max_width", 512);
        extras.putInt("extra.max_height", 512);
        extras.putLong("extra.image_max_size", 0L);
        extras.putString("extra.save_directory", path.getAbsolutePath());
        intent.putExtras(extras);
        // The picked image comes back through this fragment's activity-result callback under
        // request code 2404.
        startActivityForResult(intent, 2404);
    }
}
