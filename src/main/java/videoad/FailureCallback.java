/*
 * Receives the error info when an operation fails; it has no success method.
 */
package videoad;

import fenreria.AdErrorInfo;

public interface FailureCallback {
    void onFailure(AdErrorInfo error);
}
