/*
 * Removes the current user's stored data, then signals the main screen with a one-shot event.
 */
package app.account;

import com.jalvivia.udege.ui.main.MainViewModel;

import events.ConsumableEvent;
import app.session.AppState;

/**
 * Deletes the signed-in account's stored data, then asks the main screen to leave for the logon
 * screens (accountRemoved).
 */
public class AccountRemover implements Runnable {
    public final MainViewModel viewModel;

    public AccountRemover(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        // Deletion comes first so the logon screens the event leads to start with nothing stored
        // for this id.
        AppState.deleteUserData(viewModel.getContext(), AppState.instance.session.id);
        // postValue rather than setValue lets run() execute off the main thread.
        viewModel.accountRemoved.postValue(new ConsumableEvent());
    }
}
