/*
 * Holds a list of display features as a value object. Equality and hash code depend only on that
 * list once the exact classes match, and the string form hands the list, a separator and fixed
 * prefix and suffix to sa.h_2.V.
 */
package androidx.window.layout;

import c6.v00;

import java.util.List;

public final class WindowLayoutInfo {

    public final List<a_2> displayFeatures;

    public WindowLayoutInfo(List<? extends a_2> displayFeatures) {
        // The unchecked cast keeps the caller's list reference as is, with no copy.
        this.displayFeatures = (List<a_2>) displayFeatures;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Subclasses never compare equal, because the runtime classes themselves are passed to
        // v00.a.
        if (o == null || !v00.a(WindowLayoutInfo.class, o.getClass())) {
            return false;
        }
        WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) o;
        return v00.a(this.displayFeatures, windowLayoutInfo.displayFeatures);
    }

    @Override
    public int hashCode() {
        // Uses only the list, matching what equals compares.
        return this.displayFeatures.hashCode();
    }

    @Override
    public String toString() {
        return sa.h_2.V(this.displayFeatures, ", ", "WindowLayoutInfo{ DisplayFeatures[", "] }", 0, null, null, 56);
    }
}
