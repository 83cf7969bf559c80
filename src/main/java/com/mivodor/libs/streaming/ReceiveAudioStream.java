/*
 * Receives UDP audio, unicast or multicast, decodes each packet with MuLawDecoder and plays it
 * through an AudioTrack on a background thread. start() opens the socket, joins the group and
 * takes a Wi-Fi multicast lock for multicast addresses, sets the music volume and launches the
 * receive loop. pause() stops the loop and the track but keeps the socket. stop() releases the
 * track, socket and lock and restores the saved volume. The volatile stop flag is the only signal
 * between callers and the receive thread.
 */
package com.mivodor.libs.streaming;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Arrays;

public class ReceiveAudioStream
{
    /**
     * Fixed AudioTrack output format: 8 kHz, mono, 16-bit PCM.
     */
    private final int sampleRate = 8000;
    private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    AudioManager audioManager;
    private Context mContext;
    private WifiManager.MulticastLock mMulticastLock;
    private MulticastSocket socket;
    private AudioTrack audioTrack;
    private int initialVolume;
    private int volume;
    /**
     * Set by pause() and stop() and cleared by start(); volatile so the receive thread sees the
     * change without locking.
     */
    private volatile boolean stop;
    private Thread receiveThread;

    private int receivePort;
    private InetAddress receiveAddress;

    public ReceiveAudioStream(Context context)
    {
        mContext = context;
        stop = false;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private void receivePackets()
    {
        // Permits network work on the thread that calls start().
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        receiveThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A packet longer than 172 bytes is cut to this buffer's size.
                byte[] buf = new byte[172];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                while (!stop)
                {
                    try
                    {
                        // Receive a packet
                        socket.receive(packet);

                        // Copies only the bytes received, so the decoder never sees leftovers from
                        // a longer earlier packet.
                        byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                        byte[] decodedData = MuLawDecoder.process(data);

                        // Skip the header bytes at the start of the decoded packet
                        if (audioTrack != null)
                            audioTrack.write(decodedData, 24, decodedData.length - 24);
                    } catch (SocketException e)
                    {
                        // Socket was closed, the loop ends once stop is set
                    } catch (Exception e)
                    {
                        Log.e("ReceiveAudioStream", Log.getStackTraceString(e));
                    }
                }
            }
        });
        receiveThread.start();
    }

    private void obtainMulticastLock()
    {
        if (!receiveAddress.isMulticastAddress())
            return;

        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifi.createMulticastLock("SA_MULTICAST_LOCK");
        // With reference counting, each acquire needs one release; releaseMulticastLock releases
        // once and clears the field.
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }

    private void releaseMulticastLock()
    {
        if (!receiveAddress.isMulticastAddress() || mMulticastLock == null)
            return;

        mMulticastLock.release();
        mMulticastLock = null;
    }

    /**
     * volume is a percentage of the stream maximum, and 0 keeps the current level. The AudioTrack
     * and receive thread are created only when no track exists; otherwise the existing track
     * resumes, and the receive thread starts again if pause() ended it. A socket left by pause()
     * or an earlier start() is closed first, and its multicast lock released.
     */
    public void start(InetAddress receiveAddress, int receivePort, int volume) throws IOException
    {
        if (socket != null)
        {
            socket.close();
            releaseMulticastLock();
        }
        stop = false;
        this.receiveAddress = receiveAddress;
        this.receivePort = receivePort;
        this.volume = volume;
        socket = new MulticastSocket(receivePort);
        String msg = "Starting " + receiveAddress + ":" + receivePort;

        if (receiveAddress.isMulticastAddress())
        {
            msg += " - Multicast";
            socket.joinGroup(receiveAddress);
            obtainMulticastLock();
        }
        else
        {
            msg += " - Unicast";
        }

        Log.i("ReceiveAudio", msg);
        if (audioTrack == null)
        {
            setStreamVolume();
            int bufferSz = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, bufferSz, AudioTrack.MODE_STREAM);
            audioTrack.play();
            receivePackets();
        }
        else
        {
            audioTrack.play();
            if (!receiveThread.isAlive())
                receivePackets();
        }
    }

    private void setStreamVolume()
    {
        audioManager.setSpeakerphoneOn(true);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Saved here so stop() can restore it. This runs only when a new track is created.
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A volume of 0 keeps the current stream volume, otherwise it is a percentage of the maximum
        int newVolume = (volume == 0) ? initialVolume : (volume * maxVolume / 100);
        // For example, volume 50 with a maximum of 15 gives 750 / 100 = 7 after integer division.
        Log.i("ReceiveAudioStream", "maxVolume: " + maxVolume + ", initialVolume: " + initialVolume + ", newVolume: " + newVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    public void pause()
    {
        // The loop ends once its current receive returns. The socket stays open until the next
        // start() or stop().
        stop = true;
        audioTrack.pause();
    }

    public void stop()
    {
        // Setting the flag first lets the receive thread exit when the socket close below makes
        // receive throw SocketException.
        stop = true;
        if (audioTrack != null)
        {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        if (socket != null)
        {
            // A failed leave is printed, and the socket is still closed.
            if (receiveAddress.isMulticastAddress())
            {
                try
                {
                    socket.leaveGroup(receiveAddress);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            socket.close();
            socket = null;
        }

        releaseMulticastLock();
        // Restores the level saved when the track was created.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);
    }
}
