/*
 * Exposes the message and numeric code of a failed ad operation.
 */
package fenreria;

public interface AdErrorInfo {
    String getErrorMessage();

    int getErrorCode();
}
