/*
 * Checked exception whose message quotes the text that failed conversion and names the target
 * type.
 */
package errors;

public class ConversionException extends Exception {
    public ConversionException(String value, String targetType) {
        super("Cannot convert \"" + value + "\" to " + targetType);
    }
}
