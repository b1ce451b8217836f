/*
 * Checked exception for billing failures; CustomerInfoCallback records one when customer info
 * fails.
 */
package errors;

public class PaywallException extends Exception {
    public PaywallException(String message) {
        super(message);
    }
}
