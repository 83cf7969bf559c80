/*
 * Plays an audio file named in a start request. The file is fetched once by TFTP into the app's
 * cache directory, read whole, decoded with MuLawDecoder and written to a streaming AudioTrack as
 * 8 kHz mono 16-bit PCM. onStartCommand hands the name to a FetchAndPlayTask so that network and
 * playback work runs off the main thread. fetchAudio returns a cache path or null, and
 * playuLawSample plays that path. A cached file is reused on later requests, so each name always
 * plays the same sound.
 */
package com.mivodor.dx;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.mivodor.libs.streaming.MuLawDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

public class AudioPlayService extends Service {
    public AudioPlayService() {
    }
    public static final String ACTION_PLAY = "com.mivodor.action.PLAY";
    public static final String ACTION_PLAY_RAWFILE = "com.mivodor.action.PLAY.RAWFILE";

    /**
     * Output format for the track is 8000 samples per second, one channel and two bytes per
     * sample, so one second of decoded audio is 16000 bytes.
     */
    private static final int RAW_SAMPLERATE = 8000;
    private static final int RAW_CHANNELS_OUT = AudioFormat.CHANNEL_OUT_MONO;
    private static final int RAW_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Runs fetch then play on a background thread. A new task is made per request because an
     * AsyncTask instance can execute only once.
     */
    class FetchAndPlayTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... filename) {
            String rawFile = filename[0];

            // Null here means the name was rejected or the transfer failed; that branch only logs
            // and plays nothing.
            String localFileName = fetchAudio(rawFile);
            Log.i("AudioPlayService", "Play AudioFile: "+localFileName);

            if(localFileName != null){
                try {
                    playuLawSample(localFileName);
                } catch (Exception ex) {
                    Log.i("AudioPlayService", "Unable to play audio: "+localFileName+" - "+
                            Log.getStackTraceString(ex) );
                }
            }else{
                Log.e("AudioPlayService", "Unable to play audio: "+rawFile);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service restarted by the system gets a null intent, which asks for nothing.
        if(intent != null && AudioPlayService.ACTION_PLAY.equals(intent.getAction())){


            String rawFile = intent.getStringExtra(ACTION_PLAY_RAWFILE);
            new FetchAndPlayTask().execute(rawFile);
        }
        // START_STICKY lets the system recreate the service after it is killed, which is why the
        // intent can be null above.
        return START_STICKY;

    }

    private String fetchAudio(String rawFile){
        String localFileName = null;
        SharedPreferences prefs = getSharedPreferences("com.mivodor.dx.PREFS", MODE_PRIVATE);
        // The server address comes from the app's private preferences; with no stored value the
        // request goes to the local host.
        String tftpserver = prefs.getString("tftpserver", "127.0.0.1");

        File dir = getCacheDir();
        String remoteFileName = rawFile;
        // The remote name doubles as the cache name, so "ring.raw" maps to <cacheDir>/ring.raw,
        // and the existence check and the TFTP request use the same string.
        localFileName = dir.getPath() + "/" +remoteFileName;
        File inFile = new File(localFileName);

        // Checked before any fetch, so a name like "../shared_prefs/x" never creates or overwrites
        // a file outside the cache directory.
        if (!isInsideDir(dir, inFile)) {
            Log.e("AudioPlayService", "Invalid audio file name: " + remoteFileName);
            return null;
        }

        // Only missing files are fetched; an existing cache entry is played as is.
        if(!inFile.exists()) {
            Log.i("AudioPlayService", "TFTP Fetch: " + localFileName + " " + tftpserver);
            TFTPClient tftp = new TFTPClient();
            // Append false truncates any earlier file. Try-with-resources closes the stream even
            // when receiveFile throws.
            try (OutputStream output = new FileOutputStream(localFileName, false)) {
                tftp.open();
                tftp.receiveFile(remoteFileName, TFTP.BINARY_MODE, output, tftpserver);
                tftp.close();
                output.flush();
                output.close();

                // Mark file as readable
                inFile = new File(localFileName);
                // Passing false for ownerOnly grants read permission to all users, not just the
                // owner.
                inFile.setReadable(true, false);
            } catch (Exception ex) {
                Log.e("AudioPlayService", "Unable to TFTP Fetch: " + remoteFileName + " - " + Log.getStackTraceString(ex));
                tftp.close();

                // No file returned: what a failed transfer left is dropped, so a later request
                // fetches the file again.
                inFile.delete();
                localFileName = null;
            }
        }

        return localFileName;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so the check sees where the file
     * really lands. The trailing separator on the base stops a sibling such as "cache2" from
     * matching the prefix "cache". An IOException while resolving counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Reads the whole file into memory, so its length must fit in an int and in the heap. A read
     * error is only logged, and playback goes on with whatever the buffer holds.
     */
    private void playuLawSample(String filePath) throws IOException {
        File inFile = new File(filePath);
        byte[] byteData= new byte[ (int) inFile.length() ];
        try {
            FileInputStream in = new FileInputStream(inFile);
            in.read(byteData);
            in.close();
        } catch (Exception e) {
            Log.e("AudioPlayService", "Unable to read file: " + filePath + " - "+
                    Log.getStackTraceString(e) );
        }


        // Smallest buffer the device accepts for this format. In stream mode the track need not
        // hold the whole clip, because write feeds it piece by piece.
        int bufferSize = AudioTrack.getMinBufferSize(RAW_SAMPLERATE,
                    RAW_CHANNELS_OUT, RAW_AUDIO_ENCODING);

        AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, RAW_SAMPLERATE,
                    RAW_CHANNELS_OUT, RAW_AUDIO_ENCODING, bufferSize, AudioTrack.MODE_STREAM);
        if (at!=null) {
            // play() is called before any data is written, so the track starts empty and begins
            // sounding as write fills it.
            at.play();

            byte[] pcmData = MuLawDecoder.process(byteData);

            // In stream mode write blocks until every byte has been handed to the track. stop()
            // then lets the last written buffer finish playing, and release frees the native audio
            // resources.
            at.write(pcmData, 0, pcmData.length);
            at.stop();
            at.release();
        }
        else
            Log.d("AudioPlayService", "Audio Track not Initialized");

    }



    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
