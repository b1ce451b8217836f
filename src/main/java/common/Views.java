/*
 * Inflates a layout with the inflater from parent's context. It attaches the layout to root only
 * when attach is true; root may differ from parent.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The list adapters' row inflate helper.
 */
public final class Views {
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }
}
