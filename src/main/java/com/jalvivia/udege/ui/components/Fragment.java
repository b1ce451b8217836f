package com.jalvivia.udege.ui.components;

/**
 * Shares its simple name with the AndroidX class it extends, so files that use both must qualify
 * one of them.
 */
public abstract class Fragment extends androidx.fragment.app.Fragment {

	/**
	 * @return
	 * A {@code String} with the name of the screen.
	 */
	abstract public String getScreenName();

}
