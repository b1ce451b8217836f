/*
 * Immutable holder of eight strings, a g0_2 and an int; the constructor stores all of them as
 * given and does no null or range checks.
 */
package q8;

import i8.g0_2;

public class f_2 {

    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final g0_2 e;
    public final String f;
    public final String g;
    public final String h;
    public final int i;

    public f_2(String a, String b, String c, String d, g0_2 e, String f, String g, String h, int i) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
