/*
 * Accepts every model in a; b casts the model to File and wraps it in q3.b_2, ignoring width,
 * height and options.
 */
package q3;

import d3.h_2;
import d3.j_2;

import g3.v_2;

import java.io.File;

public class a_2 implements j_2 {
    @Override
    public boolean a(Object model, h_2 options) {
        return true;
    }

    @Override
    public v_2 b(Object model, int width, int height, h_2 options) {
        return new b_2((File) model);
    }
}
