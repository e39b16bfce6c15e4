/*
 * Checked exception with no message, signalling that a request body could not be parsed.
 */
package jsbridge;

public class JsParseException extends Exception {

}
