/*
 * Parallel tables of video presets indexed by a shared profile number; for example, row 1 gives
 * 640x480 at a bitrate of 400000 with frame rate 15.
 */
package cn.fenbedex.fensib.chat.rtc;

public class RtcPresets {
    public static final int[][] resolutions = new int[][]{
            {352, 288},
            {640, 480},
            {960, 544},
            {1280, 720},
    };

    public static int[] frameRates = new int[]{
            15, 15, 15, 20
    };

    public static int[] bitrates = new int[]{
            300000, 400000, 700000, 1000000
    };
}
