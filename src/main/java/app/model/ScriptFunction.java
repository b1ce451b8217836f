/*
 * Plain holder for one parsed script function.
 */
package app.model;

/**
 * A JavaScript function read from a page: its name and its body.
 */
public class ScriptFunction
{
	public String name;
	public String body;
}
