/*
 * Starts and stops an audio receive stream and an audio transmit stream on command. Each start
 * request carries a CommandStreaming: its type picks receive (RTPRx, RTPMRx) or transmit (RTPTx,
 * RTPMTx), and its stop flag picks start or stop. Running flags for both directions are kept here,
 * broadcast on every change and readable by bound clients. When neither direction runs after a
 * command, the service stops itself.
 */
package com.mivodor.dx;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.mivodor.libs.ipps.CommandStreaming;
import com.mivodor.libs.streaming.ReceiveAudioStream;
import com.mivodor.libs.streaming.TransmitAudioStream;

import java.net.InetAddress;

public class AudioStreamService extends Service {
    public static final String ACTION_STREAM = "com.mivodor.action.STREAM";
    public static final String ACTION_STREAM_COMMAND = "com.mivodor.action.STREAM.COMMAND";
    public static final String AUDIO_RX = "com.mivodor.dx.RX";
    public static final String AUDIO_TX = "com.mivodor.dx.TX";
    /**
     * Created in onCreate and reused for every start and stop during this service instance.
     */
    private ReceiveAudioStream ras = null;
    private TransmitAudioStream tas = null;

    /**
     * Changed only through setReceiving and setTransmitting, so every change is also broadcast.
     */
    private Boolean receiveRunning = false;
    private Boolean transmitRunning = false;

    // Binder given to clients
    private IBinder binder = new AudioStreamBinder();

    public AudioStreamService() {
    }

    @Override
    public void onCreate() {
        // Create the receive and transmit classes
        ras = new ReceiveAudioStream(this);
        tas = new TransmitAudioStream(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if ((intent.getAction() != null) &&
                (intent.getAction().equals(AudioStreamService.ACTION_STREAM))) {

            // The command arrives as a Serializable extra, put there by
            // CommandReceiver.sendStreamingCommand.
            CommandStreaming command = (CommandStreaming) intent.getSerializableExtra(ACTION_STREAM_COMMAND);

            Log.i("AudioStreamService", "Command: " + command.toString());

            // Both receive types go to the same handlers, and so do both transmit types; any other
            // type leaves the streams unchanged.
            if ((command.Type == CommandStreaming.RTPCommand.RTPMRx) ||
                    (command.Type == CommandStreaming.RTPCommand.RTPRx)) {
                if (command.IsStop) {
                    stopAudioRX(command);
                } else {
                    startAudioRX(command);
                }
            } else if ((command.Type == CommandStreaming.RTPCommand.RTPMTx) ||
                    (command.Type == CommandStreaming.RTPCommand.RTPTx)) {
                if (command.IsStop) {
                    stopAudioTX(command);
                } else {
                    startAudioTX(command);
                }
            }

            // Shutdown service if we're done
            if ((receiveRunning == false) && (transmitRunning == false)) {
                stopSelf();
            }
        }

        // Not sticky, so after being killed the service is not recreated without a new command.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class AudioStreamBinder extends Binder {
        /**
         * Gives bound clients this service object, so they can read the running flags or call the
         * start and stop handlers directly.
         */
        AudioStreamService getService() {
            // Return this instance so clients can call public methods
            return AudioStreamService.this;
        }
    }

    /**
     * Command Handlers to start / stop receive and transmit
     */
    public void startAudioRX(CommandStreaming command) {
        try {
            // getByName accepts a host name or a literal address and may do a DNS lookup. Any
            // failure here or in start is logged, and the running flag stays unchanged.
            InetAddress ipaddr = InetAddress.getByName(command.Address);

            ras.start(ipaddr, command.Port, command.Volume);
            setReceiving(true);
        } catch (Exception ex) {
            Log.e("AudioStreamService", "Streaming: " + Log.getStackTraceString(ex));
        }
    }

    public void stopAudioRX(CommandStreaming command) {
        // Stopping a direction that is not running does nothing and sends no broadcast.
        if (receiveRunning) {
            ras.stop();
            setReceiving(false);
        }
    }

    public void startAudioTX(CommandStreaming command) {
        try {
            InetAddress ipaddr = InetAddress.getByName(command.Address);

            tas.start(ipaddr, command.Port);
            setTransmitting(true);
        } catch (Exception ex) {
            Log.e("AudioStreamService", "Streaming: " + Log.getStackTraceString(ex));
        }
    }

    public void stopAudioTX(CommandStreaming command) {
        if (transmitRunning) {
            tas.stop();
            setTransmitting(false);
        }
    }

    /**
     * Set Receive running
     */
    public void setReceiving(Boolean enabled) {
        // Listeners get the new state in the boolean extra "enabled". The broadcast goes out even
        // when the state did not change, for example on a second start.
        receiveRunning = enabled;

        // Broadcast receiving status
        Intent i = new Intent(AUDIO_RX);
        Bundle receivingExtra = new Bundle();
        receivingExtra.putBoolean("enabled", enabled);
        i.putExtras(receivingExtra);
        sendBroadcast(i);
    }

    /**
     * Set Transmit running
     */
    public void setTransmitting(Boolean enabled) {
        // Mirrors setReceiving for the transmit direction, broadcasting on AUDIO_TX with the same
        // "enabled" extra.
        transmitRunning = enabled;

        // Broadcast transmitting status
        Intent i = new Intent(AUDIO_TX);
        Bundle transmittingExtra = new Bundle();
        transmittingExtra.putBoolean("enabled", enabled);
        i.putExtras(transmittingExtra);
        sendBroadcast(i);
    }


    /**
     * Public methods for the clients of this service
     */

    public Boolean getReceiving() {
        return receiveRunning;
    }

    public Boolean getTransmitting() {
        return transmitRunning;
    }
}
