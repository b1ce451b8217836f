/*
 * Checked exception that carries only the message it is given.
 */
package errors;

public class UnknownCenterException extends Exception {
    public UnknownCenterException(String message) {
        super(message);
    }
}
