// Stand-in for WebRTC's org.webrtc.VideoFrame, which is not served (the calls SDK it comes with
// is a stand-in too): only the buffer type that a capture callback names.
package org.webrtc;

public class VideoFrame {

    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    public interface TextureBuffer extends Buffer {
        int getTextureId();
    }
}
