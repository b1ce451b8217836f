/*
 * Declares an abstract base for fragments that adds nothing to the AndroidX fragment it extends.
 */
package com.jalvivia.udege.ui.components;

public abstract class ChildFragment extends androidx.fragment.app.Fragment {

}
