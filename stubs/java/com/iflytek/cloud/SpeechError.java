// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served: a recognition
// error with the SDK's code and description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** The SDK's code for "no network connection to the speech cloud". */
    public static final int ERROR_NETWORK = 20001;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "（错误码:" + errorCode + "）" : description;
    }
}
