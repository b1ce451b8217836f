/*
 * Declares the calls a screen makes on the activity hosting it: moving between fragments, opening
 * and locking the drawer, logging out, setting or clearing the web view host, and picking a form.
 */
package navigation;

import app.forms.FormData;

import com.jalvivia.udege.ui.components.Fragment;

import web.WebViewHost;

/**
 * What the main screens ask of the activity that hosts them (MainActivity).
 */
public interface NavigationHost
{
	void navigateTo(Fragment fragment);

	void navigateBack();

	void openDrawer();

	void logout();

	void setDrawerLocked(boolean isLocked);

	void setWebViewHost(WebViewHost host);

	void clearWebView();

	void onFormSelected(FormData form);
}
