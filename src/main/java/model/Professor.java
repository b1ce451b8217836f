/*
 * Holder for a professor's name and contact details; email and phone start empty.
 */
package model;

/**
 * A professor of a subject, with the contact details stored for it in Profesores (empty when none).
 */
public class Professor {
    public String name;
    public String email = "";
    public String phone = "";
}
