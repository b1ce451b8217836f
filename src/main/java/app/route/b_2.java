/*
 * Declares a shared instance, a, of this interface, and a declares no members of its own.
 */
package app.route;

public interface b_2 {
 b_2 a = new b_2() {
 };
}
