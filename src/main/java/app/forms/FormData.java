/*
 * Plain holder for one parsed survey form.
 */
package app.forms;

import app.model.ScriptFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * One survey form read from the surveys page: its name, its description ("de…") and objective
 * ("ob…") inputs, every input by name, the page function it calls and whether it is shown bold.
 */
public class FormData
{
	public String name;
	public String deValue;
	public String obValue;
	/**
	 * Holds every input found, keyed by its name, including the two kept separately above.
	 */
	public Map<String, String> values = new HashMap<>();
	public ScriptFunction script;
	public boolean bold;
}
