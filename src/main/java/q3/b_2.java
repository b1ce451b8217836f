/*
 * Wraps a File that must not be null: get returns it, c returns its runtime class, b always
 * returns 1 and d does nothing.
 */
package q3;

import g3.v_2;

import java.io.File;
import java.util.Objects;

/**
 * A simple {@link v_2} that wraps a {@link File}.
 */
public class b_2 implements v_2 {

    public final Object r;

    public b_2(File file) {
        Objects.requireNonNull(file, "Argument must not be null");
        r = file;
    }

    @Override
    public Class c() {
        return r.getClass();
    }

    @Override
    public final Object get() {
        return r;
    }

    @Override
    public final int b() {
        return 1;
    }

    @Override
    public void d() {
    }
}
