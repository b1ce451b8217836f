/*
 * Checked exception whose message gives the field type number and quotes the text.
 */
package errors;

public class ExtractionException extends Exception {
    public ExtractionException(byte type, String text) {
        super("Cannot extract field of type " + type + " from \"" + text + "\"");
    }
}
