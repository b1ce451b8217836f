/*
 * Declares a source that turns an Activity into an mb.c_2 of WindowLayoutInfo. The nested holder
 * a_2's static initializer runs class-name resolution on r_2, keeps none of the strings it builds,
 * and then sets the shared static field b to b_2.r.
 */
package androidx.window.layout;

import android.app.Activity;

import c6.v00;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public interface r_2 {
    /**
     * Refers to the single holder instance that a_2 creates.
     */
    a_2 a = a_2.a;

    mb.c_2<WindowLayoutInfo> a(Activity activity);

    final class a_2 {
        public static final a_2 a = new a_2();
        /**
         * Mutable and shared by every user of the holder, so a later assignment replaces b_2.r for
         * all of them.
         */
        public static s b;

        static {
            // Resolves the simple name of r_2 the way Kotlin reflection does; the result is not kept
            Class jClass = ((bb.e_2) bb.o_2.a(r_2.class)).a;
            // Anonymous classes skip all of the name work below.
            if (!jClass.isAnonymousClass()) {
                if (jClass.isLocalClass()) {
                    String simpleName = jClass.getSimpleName();
                    Method enclosingMethod = jClass.getEnclosingMethod();
                    if (enclosingMethod == null) {
                        Constructor enclosingConstructor = jClass.getEnclosingConstructor();
                        if (enclosingConstructor == null) {
                            // A result of -1 means there is no '$', and then no substring is
                            // taken.
                            int dollarIndex = hb.j_2.y(simpleName, '$', 0, false, 6);
                            if (dollarIndex != -1) {
                                dollarIndex++;
                                // The substring is computed and discarded.
                                simpleName.substring(dollarIndex, simpleName.length());
                            }
                        } else {
                            // Builds the constructor name plus "$" and passes it on, and the
                            // result is dropped.
                            hb.j_2.G(simpleName, v00.l(enclosingConstructor.getName(), "$"), null, 2);
                        }
                    } else {
                        hb.j_2.G(simpleName, v00.l(enclosingMethod.getName(), "$"), null, 2);
                    }
                } else if (jClass.isArray()) {
                    Class componentType = jClass.getComponentType();
                    // Only primitive component types are looked up, so arrays of objects produce
                    // nothing here.
                    if (componentType.isPrimitive()) {
                        Map<String, String> names = bb.e_2.c;
                        String typeName = names.get(componentType.getName());
                        if (typeName != null) {
                            v00.l(typeName, "Array");
                        }
                    }
                } else {
                    Map<String, String> names = bb.e_2.c;
                    // The looked-up name is stored in a local and never read.
                    String typeName = names.get(jClass.getName());
                }
            }
            // Runs after the name work whichever branch was taken, including none.
            b = b_2.r;
        }
    }
}
