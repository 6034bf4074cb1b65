package unnamed;

import android.media.MediaRecorder;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.io.IOException;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.WaApplication;

/**
 * Voice input: while the speech recognizer listens, the microphone is recorded to an AAC file
 * whose path start returns (the voice message to upload); stop ends both.
 */
public class ImManager {

    private static ImManager instance;

    private SpeechRecognizer recognizer;
    private MediaRecorder recorder;

    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    /** Starts listening and recording; returns the recording's path, or null if recording failed. */
    public synchronized String startRecognizer(RecognizerListener listener) {
        stopRecognizer();
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(WaApplication.appContext, null);
        }
        recognizer.startListening(listener);
        File file = new File(AppDirs.getDataPath(), "voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getPath());
            r.prepare();
            r.start();
            recorder = r;
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            r.release();
            return null;
        }
    }

    public synchronized void stopRecognizer() {
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.debug("ImManager", "recording too short: " + e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /** Drops any voice input in progress (the recognizer's result is not wanted any more). */
    public synchronized void clear() {
        if (recognizer != null) {
            recognizer.cancel();
        }
        stopRecognizer();
    }

    public String startRecognition(RecognizerListener listener) {
        return startRecognizer(listener);
    }

    public void stopRecognition() {
        stopRecognizer();
    }
}
