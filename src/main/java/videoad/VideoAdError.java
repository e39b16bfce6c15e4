/*
 * Carries an error code and message as an AdErrorInfo; toString gives, for example, "code: 4000,
 * message: No avaliable cache".
 */
package videoad;

public class VideoAdError implements fenreria.AdErrorInfo {
    private final int errorCode;
    private final String message;

    public VideoAdError(int code, String errorMessage) {
        this.errorCode = code;
        this.message = errorMessage;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "code: " + errorCode + ", message: " + message;
    }
}
