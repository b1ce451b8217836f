package app.data;

import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.registro.RegistroFragment;
import com.jalvivia.udege.ui.webmode.WebModeFragment;
import com.jalvivia.udege.ui.webview.WebViewFragment;

import compat.DrawerToggle;
import content.ContextUtils;
import drawable.DrawableUtils;
import graphics.ArrowDrawable;
import resources.ResourceHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * LiveData observer that forwards each change to the target selected by {@code kind}.
 */
public final class TaggedObserver implements Observer {
    public final int kind;
    public final Object target;

    /**
     * Kind 2 expects a MainActivity target and toolbar values, and kind 3 a RegistroFragment and
     * Boolean values. Every other kind is treated as a WebModeFragment receiving URL strings.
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
                mainActivity.getDelegate().setSupportActionBar(materialToolbar);
                DrawerToggle toggle = new DrawerToggle(mainActivity, mainActivity.drawerLayout, materialToolbar, R.string.app_name, R.string.app_name);
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                Objects.requireNonNull(drawerLayout);
                // The listener list is created lazily, so it may still be null when the first
                // toggle registers.
                if (drawerLayout.mListeners == null) {
                    drawerLayout.mListeners = new ArrayList();
                }
                drawerLayout.mListeners.add(toggle);
                toggle.slideAnimationEnabled = false;
                toggle.setPosition(0.0f);
                // This is the same check that picks openIconRes or closeIconRes below, so the
                // arrow position and its description stay consistent.
                if (toggle.drawerLayout.n(8388611)) {
                    toggle.setPosition(1.0f);
                } else {
                    toggle.setPosition(0.0f);
                }
                ArrowDrawable arrow = toggle.arrowDrawable;
                int descriptionRes = toggle.drawerLayout.n(8388611) ? toggle.openIconRes : toggle.closeIconRes;
                // The warned flag limits this log line to once per toggle.
                if (!toggle.warned && !toggle.actionBar.isNavigationVisible()) {
                    Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                    toggle.warned = true;
                }
                toggle.actionBar.setActionBarUpIndicator(arrow, descriptionRes);
                // The tint goes on the wrapped drawable. A missing resource reaches the toolbar as
                // null.
                Drawable menuIcon = ResourceHelper.getDrawable(mainActivity, R.drawable.menu_vector);
                if (menuIcon != null) {
                    menuIcon = DrawableUtils.wrap(menuIcon);
                    menuIcon.setTint(ContextUtils.getColor(mainActivity, R.color.appBartext_material));
                }
                materialToolbar.setNavigationIcon(menuIcon);
                Drawable moreIcon = ResourceHelper.getDrawable(mainActivity, R.drawable.more_vector);
                if (moreIcon != null) {
                    moreIcon = DrawableUtils.wrap(moreIcon);
                    moreIcon.setTint(ContextUtils.getColor(mainActivity, R.color.appBartext_material));
                }
                materialToolbar.setOverflowIcon(moreIcon);
                break;
            case 3:
                RegistroFragment registroFragment = (RegistroFragment) this.target;
                Boolean bool = (Boolean) obj;
                int registroState = RegistroFragment.INITIAL_STATE;
                Objects.requireNonNull(registroFragment);
                // Unboxing throws NullPointerException if a null value is posted.
                if (bool) {
                    registroFragment.progressIndicator.show();
                    break;
                } else {
                    registroFragment.progressIndicator.hide();
                    break;
                }
            default:
                // WebModeFragment must be a WebViewFragment, since its view is reached through
                // that type.
                WebViewFragment webModeFragment = (WebModeFragment) this.target;
                String url = (String) obj;
                int webState = WebModeFragment.STATE;
                webModeFragment.webView.loadUrl(url);
                break;
        }
    }
}
