/*
 * Applies one LiveData value to a screen, chosen by kind. Kind 2 takes a MaterialToolbar and
 * installs it as MainActivity's action bar, with a drawer toggle and tinted icons. Kind 3 takes a
 * Boolean that shows or hides RegistroFragment's progress indicator. Every other kind, 0 and 1
 * included, takes a URL string for the web mode fragment's WebView.
 */
package app.data;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.registro.RegistroFragment;
import com.jalvivia.udege.ui.webmode.WebModeFragment;
import com.jalvivia.udege.ui.webview.WebViewFragment;

import java.util.Objects;

/**
 * LiveData observer that forwards each change to the target selected by {@code kind}.
 */
public final class TaggedObserver implements Observer {
    public final int kind;
    public final Object target;

    /**
     * The target must match the kind: a MainActivity for 2, a RegistroFragment for 3, and a
     * WebModeFragment otherwise; a mismatch fails with ClassCastException on the first change.
     */
    public TaggedObserver(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 2:
                MainActivity mainActivity = (MainActivity) this.target;
                MaterialToolbar materialToolbar = (MaterialToolbar) obj;
                int mainState = MainActivity.STATE;
                // The toolbar becomes the support action bar before the toggle is built. The
                // toggle is then registered on the drawer so that opening and closing reach it.
                mainActivity.getDelegate().setSupportActionBar(materialToolbar);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(mainActivity, mainActivity.drawerLayout, materialToolbar, R.string.app_name, R.string.app_name);
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                Objects.requireNonNull(drawerLayout);
                drawerLayout.addDrawerListener(toggle);
                // With the slide animation off, the icon does not morph toward an arrow as the
                // drawer is dragged.
                toggle.setDrawerSlideAnimationEnabled(false);
                // The arrow and its description follow whether the drawer is open.
                toggle.syncState();
                Drawable menuIcon = AppCompatResources.getDrawable(mainActivity, R.drawable.menu_vector);
                if (menuIcon != null) {
                    // The drawable is wrapped before tinting so the tint also applies on platforms
                    // where Drawable tinting is handled by the compat wrapper. If the resource
                    // cannot be loaded, null is passed on and the toolbar is left with no icon.
                    menuIcon = DrawableCompat.wrap(menuIcon);
                    menuIcon.setTint(ContextCompat.getColor(mainActivity, R.color.appBartext_material));
                }
                materialToolbar.setNavigationIcon(menuIcon);
                Drawable moreIcon = AppCompatResources.getDrawable(mainActivity, R.drawable.more_vector);
                if (moreIcon != null) {
                    moreIcon = DrawableCompat.wrap(moreIcon);
                    moreIcon.setTint(ContextCompat.getColor(mainActivity, R.color.appBartext_material));
                }
                materialToolbar.setOverflowIcon(moreIcon);
                break;
            case 3:
                RegistroFragment registroFragment = (RegistroFragment) this.target;
                Boolean inProgress = (Boolean) obj;
                int registroState = RegistroFragment.INITIAL_STATE;
                Objects.requireNonNull(registroFragment);
                // Unboxing means a null value posted to this LiveData throws NullPointerException.
                if (inProgress) {
                    registroFragment.progressIndicator.show();
                    break;
                } else {
                    registroFragment.progressIndicator.hide();
                    break;
                }
            default:
                WebViewFragment webModeFragment = (WebModeFragment) this.target;
                String url = (String) obj;
                int webState = WebModeFragment.STATE;
                webModeFragment.webView.loadUrl(url);
                break;
        }
    }
}
