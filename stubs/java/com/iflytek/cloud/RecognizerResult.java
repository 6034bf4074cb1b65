// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served: one recognised
// piece, as the SDK's JSON text ({"ws":[{"cw":[{"w":...}]}], "ls":...}).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
