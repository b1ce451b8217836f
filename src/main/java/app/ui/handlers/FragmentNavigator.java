/*
 * Navigation callbacks that handlers call on a host to swap screens, go back or start.
 */
package app.ui.handlers;

import com.jalvivia.udege.ui.components.Fragment;

public interface FragmentNavigator
{
    void addFragment(Fragment fragment);
    void replaceFragment(Fragment fragment);
    void goBack();
    void start();
    void onRequestSent();
}
