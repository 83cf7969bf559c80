/*
 * Runs the app inside Robolectric by hand. start installs the shared telephony object and the
 * service binding. deliver broadcasts a command, and step keeps idling the main looper while
 * turning the activities and services the app asked for into live instances. Activities sit in a
 * stack with the resumed one in front, and each service class is built once and reused. runUntil
 * repeats step with short sleeps so background threads can post their results, and screenTexts and
 * screenshot then read the front activity. start must run first, either as @Before or called by
 * hand from another test class.
 */
package com.mivodor.dx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.telephony.CiscoTelephonyManager;
import com.mivodor.libs.ipps.CiscoIPPS;
import com.mivodor.libs.ipps.CiscoIPPSCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, played in Robolectric: {@code mvn test -Dtest=DXHost -Dxml=<file>} registers
 * the telephony stand-in, sends the command in the file as the com.mivodor.dx.COMMAND broadcast,
 * runs the activities and services that the app starts for a few seconds (-Dseconds), then prints
 * the texts of the screen and writes a PNG of it. -Dtftpserver sets the app's TFTP server setting.
 * The tests deliver their commands through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class DXHost {
    /** One for the process, as Telephony keeps the first manager that it finds. */
    public static final CiscoTelephonyManager phone = new CiscoTelephonyManager(null);

    /**
     * Set by start and null until then.
     */
    public Application app;
    /** The activities that run, the front one first. */
    public final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * One instance per service class, created on first use and reused for every later start and
     * for the binding.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Increased before each onStartCommand, so the ids given within one DXHost run 1, 2, 3 and so
     * on.
     */
    private int startId = 0;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // phone is static, so whatever an earlier test recorded must be cleared here.
        phone.digitsSent.clear();
        phone.numbersCalled.clear();
        // Registering phone under this name makes the app's
        // getSystemService("ciscotelephonymanager") return it.
        ShadowContextImpl system = Shadow.extract(app.getBaseContext());
        system.setSystemService("ciscotelephonymanager", phone);
        // NotificationActivity binds to AudioStreamService, which is created for it.
        Service streams = service(AudioStreamService.class);
        // The binder comes from the same instance that service() hands out, so a bound client and
        // later onStartCommand calls reach one object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioStreamService.class), streams.onBind(null));
    }

    @Test
    public void run() throws Exception {
        String tftpServer = System.getProperty("tftpserver");
        if (tftpServer != null) {
            // commit writes synchronously, so the setting is in place before the command is
            // delivered.
            app.getSharedPreferences("com.mivodor.dx.PREFS", Context.MODE_PRIVATE).edit().putString("tftpserver", tftpServer).commit();
        }
        String file = System.getProperty("xml");
        CiscoIPPSCommand command = CiscoIPPS.parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // A file that does not parse into a command stops the run before anything is sent.
        if (command == null) {
            throw new IllegalArgumentException("No command in " + file);
        }
        AtomicInteger audioBytes = new AtomicInteger();
        // The lambda can only add to an effectively final holder, so the byte count lives in an
        // AtomicInteger.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));
        deliver(command);
        // done never holds, so this always runs the full time: 3000 ms unless -Dseconds is set.
        runUntil(() -> false, Long.getLong("seconds", 3) * 1000);
        System.out.println("Digits sent: " + phone.digitsSent + ", numbers called: " + phone.numbersCalled
                + ", audio played: " + audioBytes + " bytes");
        // When the command closed the screen or never opened one, front() would be null, so the
        // texts and the screenshot are skipped.
        if (activities.isEmpty()) {
            System.out.println("No screen is shown.");
            return;
        }
        for (String text : screenTexts()) {
            System.out.println(text);
        }
        System.out.println("Screen written to " + screenshot());
    }

    /** Sends a command as the phone-service server does, and runs what it starts. */
    public void deliver(Serializable command) {
        Intent intent = new Intent(CommandReceiver.BROADCAST_COMMAND);
        intent.putExtra(CommandReceiver.COMMAND_EXTRA, command);
        app.sendBroadcast(intent);
        // step runs only the work that is due now. Work the app passed to background threads may
        // still be pending, which is why the tests follow with runUntil.
        step();
    }

    /** Runs the app until done holds or millis have passed, and says whether done held. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // step runs before the first check, so done is tested after at least one pass. Because
            // done is checked before the deadline, a done that holds late still returns true.
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The sleep gives background fetches and socket threads time to post work for the
                // next step.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs what is due on the main thread and the activities and services that it starts. */
    public void step() {
        // Loops until a pass finds nothing to do, because launching an activity, starting a
        // service or finishing one can post new messages or start more components. Each pass
        // handles at most one started activity, one started service and one finishing front.
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                launch(intent);
                more = true;
            }
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Flags are 0 and startId is fresh. The service is created the first time its
                // class is seen.
                service(classOf(intent)).onStartCommand(intent, 0, ++startId);
                more = true;
            }
            ActivityController<? extends Activity> front = activities.peek();
            if (front != null && front.get().isFinishing()) {
                // A finishing front is taken through the rest of its lifecycle, and the activity
                // below it is restarted and resumed. With none below, front() becomes null.
                activities.pop().pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                }
                more = true;
            }
        }
    }

    private void launch(Intent intent) {
        Class<? extends Activity> type = classOf(intent).asSubclass(Activity.class);
        ActivityController<? extends Activity> front = activities.peek();
        // LAUNCH_MULTIPLE is the standard mode. With any other launch mode declared in the
        // manifest and the same class in front, that instance is reused instead of a new one being
        // stacked.
        if (front != null && front.get().getClass() == type && launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE) {
            // As on Android: paused before onNewIntent, resumed after it.
            front.pause().newIntent(intent).resume();
            return;
        }
        if (front != null) {
            // The old front is stopped, not destroyed, so it can be restarted when the new one
            // finishes.
            front.pause().stop();
        }
        // setup takes the new activity through create, start, resume and visible.
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    private int launchMode(Intent intent) {
        try {
            // Reads the launch mode declared in the manifest for the intent's explicit component.
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception e) {
            // The checked exception is rethrown unchecked, so launch does not have to declare it.
            throw new IllegalStateException(e);
        }
    }

    private Service service(Class<?> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
            services.put(type, service);
        }
        return service;
    }

    private Class<?> classOf(Intent intent) {
        try {
            // Needs an intent with an explicit component, because the class is loaded by that
            // name.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The front activity, or null. */
    public Activity front() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** Presses or releases a view as a finger does. */
    public void touch(View view, int action) {
        // The down time, event time and coordinates are all 0. The step afterwards runs what the
        // touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        step();
    }

    /** The texts that the front activity shows, each after its view's id name. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        collect(front().getWindow().getDecorView(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without an id is named by its class: a Button showing Exit gives "Button:
            // Exit".
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            texts.add(name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private File screenshot() throws Exception {
        View root = front().getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must have been through layout,
        // since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target in the working directory, replacing any earlier screen.png.
        File file = new File("target", "screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
