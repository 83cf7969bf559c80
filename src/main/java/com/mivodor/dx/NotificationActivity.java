/*
 * Shows an incoming phone command as a full-screen notification that can appear over the lock
 * screen and wake the display. processCommand reads the serialized command from the launching
 * intent and stores it in the public command field. It then swaps in the fragment that matches the
 * command's type, and each fragment reads that field in its own onResume. While the activity is
 * resumed, it listens for close and audio receive/transmit broadcasts and holds a binding to
 * AudioStreamService; onPause releases both. The toolbar's receive and transmit items show the
 * service's state.
 */
package com.mivodor.dx;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivodor.libs.ipps.CiscoIPPhoneImageFile;
import com.mivodor.libs.ipps.CiscoIPPhoneInput;
import com.mivodor.libs.ipps.CiscoIPPhoneMenu;
import com.mivodor.libs.ipps.CiscoIPPhoneText;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Broadcast action that finishes the activity. It is heard only between onResume and onPause,
     * while the receiver is registered.
     */
    public static final String ACTION_CLOSE = "com.mivodor.dx.ACTION_CLOSE";
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so the receiver and setAudioIcons
     * must cope with them being null.
     */
    private MenuItem txMenuItem = null;
    private MenuItem rxMenuItem = null;
    /**
     * Latest command taken from an intent, read directly by the fragments and SoftKeysFragment. It
     * becomes null when an intent carries no command; in that case no fragment is replaced and the
     * fragments' onResume skips filling their views.
     */
    public Object command;

    // Audio streaming connection...

    private AudioStreamService audioStreamService = null; // Identifies the currently connected service
    private boolean bound = false; // Whether a binding is held, connected yet or not

    /**
     * Binding gives access to the service's receive and transmit state. The reference is cleared
     * when the service goes away, so setAudioIcons sees it as unconnected.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            audioStreamService = null;
        }
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AudioStreamService.AudioStreamBinder myBinder = (AudioStreamService.AudioStreamBinder) binder;
            audioStreamService = myBinder.getService();
        }
    };

    /**
     * Finishes on ACTION_CLOSE and shows or hides the receive or transmit icon from the "enabled"
     * extra. A missing extra defaults to false, which hides the icon.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_CLOSE)) {
                finish();
            } else if (action.equals(AudioStreamService.AUDIO_RX)) {
                Boolean enabled = intent.getBooleanExtra("enabled",false);
                if (rxMenuItem != null) {
                    rxMenuItem.setVisible(enabled);
                }
            } else if (action.equals(AudioStreamService.AUDIO_TX)) {
                Boolean enabled = intent.getBooleanExtra("enabled",false);
                if (txMenuItem != null) {
                    txMenuItem.setVisible(enabled);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("NotificationActivity","onCreate()");

        // ImageLoader is a process-wide singleton and must be initialised before the image
        // fragment calls displayImage.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Window window = getWindow();
        // These flags let the notification show over the keyguard, turn the screen on, and keep it
        // on while the window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Handles the first launch; intents delivered to an existing instance arrive through
        // onNewIntent instead.
        processCommand(getIntent());
    }

    /**
     * Starting the service as well as binding to it keeps it running after onPause unbinds.
     * Binding happens only when no binding is currently held.
     */
    private void connectAudio() {
        if (!bound) {
            Intent intent = new Intent(this, AudioStreamService.class);
            startService(intent);
            // bound records whether bindService succeeded. When it is false, disconnectAudio has
            // nothing to unbind and the next onResume tries again.
            bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The reference is cleared here because unbinding does not call onServiceDisconnected.
     */
    private void disconnectAudio() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            audioStreamService = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(AudioStreamService.AUDIO_TX);
        filter.addAction(AudioStreamService.AUDIO_RX);
        registerReceiver(receiver, filter);
        connectAudio();
        // Binding completes asynchronously, so the service reference is usually still null at this
        // point and the icons are left as they are. Later changes arrive through the AUDIO_RX and
        // AUDIO_TX broadcasts.
        setAudioIcons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disconnectAudio();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("NotificationActivity","onNewIntent()");
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        processCommand(getIntent());
    }

    /**
     * Picks the fragment class by the command's runtime type. The new fragment reads command
     * itself once it resumes. For example, a CiscoIPPhoneText replaces whatever is in
     * R.id.fragment with the text fragment. An unsupported type is logged and an empty transaction
     * is committed, so the current fragment stays.
     */
    protected void processCommand(Intent intent) {
        command = intent.getSerializableExtra(CommandReceiver.COMMAND_EXTRA);
        if (command == null) {
            Log.i("NotificationActivity","no command");
        } else {
            Log.i("NotificationActivity","processCommand: " + command.toString());
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragment;

            if (command instanceof CiscoIPPhoneText) {
                fragment = new NotificationActivityTextFragment();
                ft.replace(R.id.fragment, fragment);
            } else if (command instanceof CiscoIPPhoneImageFile) {
                fragment = new NotificationActivityImageFragment();
                ft.replace(R.id.fragment, fragment);
            } else if (command instanceof CiscoIPPhoneMenu) {
                fragment = new NotificationActivityMenuFragment();
                ft.replace(R.id.fragment, fragment);
            } else if (command instanceof CiscoIPPhoneInput) {
                fragment = new NotificationActivityInputFragment();
                ft.replace(R.id.fragment, fragment);
            } else {
                Log.e("NotificationActivity", "Unsupported command: " + command.toString());
            }

            // A new intent can come while the activity is stopped and its state already saved,
            // where commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Any exception is swallowed. This covers a menu that is not yet created and a service that is
     * not yet connected, since either can come before the other.
     */
    private void setAudioIcons() {
        try {
            rxMenuItem.setVisible(audioStreamService.getReceiving());
            txMenuItem.setVisible(audioStreamService.getTransmitting());
        } catch (Exception ex) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // Both items are disabled, so they act only as indicators and do not respond to taps.
        txMenuItem = menu.findItem(R.id.action_transmit);
        rxMenuItem = menu.findItem(R.id.action_receive);
        rxMenuItem.setEnabled(false);
        txMenuItem.setEnabled(false);
        // Called again here because the service may have connected before the menu existed.
        setAudioIcons();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
