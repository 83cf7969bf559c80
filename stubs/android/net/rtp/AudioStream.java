package android.net.rtp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.Duration;
import java.time.Instant;
import java.util.Random;

/**
 * Stand-in for android.net.rtp.AudioStream: part of the phone's Android, absent from Robolectric's
 * android-all. While joined to a group that is not muted, it reads the microphone (8 kHz mono
 * 16-bit) in 20 ms frames and sends each as a PCMU RTP packet to the associated address.
 */
public class AudioStream extends RtpStream {
    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_SAMPLES = 160;
    private static final int HEADER_SIZE = 12;

    private final DatagramSocket socket;
    private AudioCodec codec;
    private InetAddress remoteAddress;
    private int remotePort;
    private volatile AudioGroup group;
    private Thread sender;

    public AudioStream(InetAddress address) throws SocketException {
        socket = new DatagramSocket(0, address);
    }

    /**
     * Android's setCodec, associate and release throw IllegalStateException while the stream is
     * joined to a group; this stub makes no such check.
     */
    public void setCodec(AudioCodec codec) {
        this.codec = codec;
    }

    /**
     * This stand-in only sends, which is the one mode asked for.
     */
    public void setMode(int mode) {
    }

    /**
     * Closes the local socket.
     */
    public void release() {
        socket.close();
    }

    public void associate(InetAddress address, int port) {
        remoteAddress = address;
        remotePort = port;
    }

    /**
     * Joining a group starts sending; joining null stops it and returns once the last packet is
     * out.
     */
    public void join(AudioGroup group) {
        // Android's join returns at once when the group is unchanged; here, rejoining the same
        // group removes the stream and adds it again.
        if (this.group != null) {
            this.group.streams.remove(this);
        }
        this.group = group;
        if (group != null) {
            group.streams.add(this);
            if (sender == null) {
                sender = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        send();
                    }
                });
                sender.start();
            }
        } else if (sender != null) {
            sender.interrupt();
            try {
                sender.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sender = null;
        }
    }

    private void send() {
        int bufferSize = Math.max(FRAME_SAMPLES * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        short[] samples = new short[FRAME_SAMPLES];
        byte[] packet = new byte[HEADER_SIZE + FRAME_SAMPLES];
        int ssrc = new Random().nextInt();
        int sequence = 0;
        int timestamp = 0;
        // java.time's clock: Robolectric replaces System.nanoTime in android.* classes with its own,
        // which stands still while the app runs.
        Instant due = Instant.now();
        record.startRecording();
        try {
            AudioGroup joined;
            while ((joined = group) != null && !Thread.interrupted()) {
                for (int read = 0; read < FRAME_SAMPLES; ) {
                    int n = record.read(samples, read, FRAME_SAMPLES - read);
                    if (n < 0) {
                        throw new IOException("AudioRecord.read: " + n);
                    }
                    read += n;
                }
                if (joined.getMode() != AudioGroup.MODE_MUTED) {
                    packet[0] = (byte) 0x80;
                    packet[1] = (byte) codec.type;
                    putInt(packet, 2, sequence++, 2);
                    putInt(packet, 4, timestamp, 4);
                    putInt(packet, 8, ssrc, 4);
                    for (int i = 0; i < FRAME_SAMPLES; i++) {
                        packet[HEADER_SIZE + i] = encodeMuLaw(samples[i]);
                    }
                    socket.send(new DatagramPacket(packet, packet.length, remoteAddress, remotePort));
                }
                timestamp += FRAME_SAMPLES;
                // Frames leave in real time, 20 ms apart.
                due = due.plusMillis(20);
                long wait = Duration.between(Instant.now(), due).toNanos();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                }
            }
        } catch (InterruptedException e) {
            // join(null) stops the sender
        } catch (IOException e) {
            Log.e("AudioStream", Log.getStackTraceString(e));
        } finally {
            record.stop();
            record.release();
        }
    }

    private static void putInt(byte[] buffer, int offset, int value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    /**
     * G.711 mu-law: sign, a 3-bit segment and a 4-bit step, sent inverted.
     */
    private static byte encodeMuLaw(short pcm) {
        int sample = pcm;
        int sign = 0;
        if (sample < 0) {
            sign = 0x80;
            sample = -sample;
        }
        sample = Math.min(sample, 32635) + 0x84;
        int segment = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && segment > 0; mask >>= 1) {
            segment--;
        }
        int step = (sample >> (segment + 3)) & 0x0F;
        return (byte) ~(sign | (segment << 4) | step);
    }
}
