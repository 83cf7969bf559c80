package android.net.rtp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for android.net.rtp.AudioGroup: part of the phone's Android, absent from Robolectric's
 * android-all. Its streams send while its mode is not MODE_MUTED.
 */
public class AudioGroup {
    public static final int MODE_MUTED = 1;
    public static final int MODE_NORMAL = 2;

    private volatile int mode = MODE_NORMAL;
    final List<AudioStream> streams = new CopyOnWriteArrayList<AudioStream>();

    /**
     * Any int is stored here; Android's setMode throws IllegalArgumentException for a value
     * outside its modes.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Detaches every stream, which stops their sending.
     */
    public void clear() {
        for (AudioStream stream : streams) {
            stream.join(null);
        }
    }
}
