/*
 * Checked exception carrying only the caller's message, with no cause attached.
 */
package errors;

/**
 * A career status the app has no colour for.
 */
public class UnknownStatusException extends Exception {
    public UnknownStatusException(String message) {
        super(message);
    }
}
