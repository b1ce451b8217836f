/*
 * Holds an e_2 and, when run, passes 3 to d on its field a.
 */
package ui.snackbar;

import com.google.android.material.snackbar.e_2;

public class DismissRunnable implements Runnable {
	public final e_2 snackbar;

	public DismissRunnable(e_2 snackbar) {
		this.snackbar = snackbar;
	}

	@Override
	public void run() {
		snackbar.a.d(3);
	}
}
