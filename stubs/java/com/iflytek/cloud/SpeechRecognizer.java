// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechRecognizer), which is not served.
// The speech cloud can't be reached from this host: listening begins as on a device, and when it
// stops the recogniser answers the SDK's network error (20001) instead of a text.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    public boolean isListening() {
        return listener != null;
    }

    /** Returns 0 (the SDK's success code) when listening starts. */
    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public void stopListening() {
        final RecognizerListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                current.onError(new SpeechError(SpeechError.ERROR_NETWORK, "网络连接发生异常"));
            }
        });
    }

    public void cancel() {
        listener = null;
    }
}
