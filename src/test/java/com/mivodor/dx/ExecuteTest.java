/*
 * Tests CiscoIPPhoneExecute items end to end through a DXHost driven by hand, and tests the audio
 * stream classes directly. Every AudioTrack write is copied into played, so the audio tests can
 * compare bytes with MuLawDecoder output. WebServer, a local TFTP server and loopback UDP sockets
 * supply the network side. Tests that read toolbar status items first show a text screen, because
 * statusItem reads the front activity.
 */
package com.mivodor.dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivodor.libs.ipps.CiscoIPPS;
import com.mivodor.libs.streaming.MuLawDecoder;
import com.mivodor.libs.streaming.ReceiveAudioStream;
import com.mivodor.libs.streaming.TransmitAudioStream;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExecuteTest {
    /**
     * This is a plain field rather than the test class itself, so setUp must call host.start.
     */
    private final DXHost host = new DXHost();
    /**
     * Writes come from the app's audio threads while the test thread reads the size, so both sides
     * lock on played.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        host.start();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
    }

    private void execute(String... items) {
        StringBuilder xml = new StringBuilder("<CiscoIPPhoneExecute>");
        for (String item : items) {
            // Each item is raw attribute text. For example, an item of URL="Key:5" becomes
            // <ExecuteItem URL="Key:5"/> inside the one CiscoIPPhoneExecute.
            xml.append("<ExecuteItem ").append(item).append("/>");
        }
        host.deliver(CiscoIPPS.parse(xml.append("</CiscoIPPhoneExecute>").toString()));
    }

    private MenuItem statusItem(int id) {
        // Needs a front activity with a toolbar. The tests read the visibility of these menu items
        // after a stream is started or stopped.
        return ((Toolbar) host.front().findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void keyAndDialReachThePhone() {
        // Key sends one digit, while Dial and SoftKey:Dial both place calls, recorded in the order
        // given.
        execute("URL=\"Key:5\"", "Priority=\"0\" URL=\"Dial:5551234\"", "URL=\"SoftKey:Dial:777\"");
        assertEquals(Arrays.asList('5'), DXHost.phone.digitsSent);
        assertEquals(Arrays.asList("5551234", "777"), DXHost.phone.numbersCalled);
    }

    @Test
    public void initServicesWithoutPriorityClosesTheScreen() {
        host.deliver(CiscoIPPS.parse(ScreensTest.text("Hello", "")));
        assertNotNull(host.front());
        // With no Priority attribute, Init:Services closes the screen that is shown.
        execute("URL=\"Init:Services\"");
        assertNull(host.front());
    }

    @Test
    public void busyPhoneRunsOnlyImmediateItems() throws Exception {
        try (WebServer web = new WebServer()) {
            String page = web.serve("/page.xml", ScreensTest.text("Page", ""));
            // The first call goes out in its own Execute. In the next Execute only the Priority 0
            // key runs, so the page is never requested and 200 is never dialled.
            execute("URL=\"Dial:100\"");
            execute("Priority=\"0\" URL=\"Key:1\"", "Priority=\"1\" URL=\"" + page + "\"", "Priority=\"2\" URL=\"Dial:200\"");
            // Half a second leaves time for a fetch to reach the server if one had been started.
            host.runUntil(() -> false, 500);
            assertEquals(Arrays.asList('1'), DXHost.phone.digitsSent);
            assertEquals(Arrays.asList("100"), DXHost.phone.numbersCalled);
            assertTrue(web.requests.isEmpty());
        }
    }

    @Test
    public void httpItemShowsTheReplyAndAFailedFetchChangesNothing() throws Exception {
        try (WebServer web = new WebServer()) {
            execute("URL=\"" + web.serve("/page.xml", ScreensTest.text("Page", "")) + "\"");
            assertTrue(host.runUntil(() -> host.front() != null, 5000));
            // Neither the unreachable URL nor the junk reply yields a command, so the Page screen
            // stays and is not finishing. Only the junk request reaches this server.
            execute("URL=\"" + WebServer.unreachable() + "\"", "URL=\"" + web.serve("/junk", "no command here") + "\"");
            host.runUntil(() -> false, 500);
            assertEquals(Arrays.asList("/page.xml", "/junk"), web.requests);
            assertEquals("titletext: Page", host.screenTexts().get(1));
            assertFalse(host.front().isFinishing());
        }
    }

    @Test
    public void playFetchesTheFileOverTftpAndPlaysIt() throws Exception {
        // Five mu-law bytes decode to ten PCM bytes, the amount the waits below look for.
        byte[] muLaw = {0x00, (byte) 0x80, (byte) 0xFF, 0x7F, 0x10};
        File root = Files.createTempDirectory("tftp").toFile();
        Files.write(new File(root, "first.raw").toPath(), muLaw);
        // A file outside the cache folder, which Play must not reach
        Files.write(new File(host.app.getCacheDir().getParentFile(), "x.raw").toPath(), new byte[64]);
        host.app.getSharedPreferences("com.mivodor.dx.PREFS", Context.MODE_PRIVATE).edit().putString("tftpserver", "localhost").commit();
        // Serves root on TFTP's default port, with root as both the read and the write folder.
        TFTPServer server = new TFTPServer(root, root, TFTP.DEFAULT_PORT, TFTPServer.ServerMode.GET_ONLY, System.out, System.err);
        try {
            // file.raw is not on the server yet: the failed fetch must leave nothing for the next Play
            execute("URL=\"Play:file.raw\"", "URL=\"Play:first.raw\"");
            assertTrue(host.runUntil(() -> played.size() >= 2 * muLaw.length, 5000));
            Files.write(new File(root, "file.raw").toPath(), muLaw);
            played.reset();
            // ../x.raw must play nothing, since its 64 bytes would add 128 PCM bytes and break the
            // exact comparison below.
            execute("URL=\"Play:../x.raw\"", "URL=\"Play:file.raw\"");
            assertTrue(host.runUntil(() -> played.size() >= 2 * muLaw.length, 5000));
            // An extra 300 ms lets any late audio arrive before the exact comparison.
            host.runUntil(() -> false, 300);
            assertArrayEquals(MuLawDecoder.process(muLaw), played.toByteArray());
            // As the system restarts the sticky service
            assertEquals(Service.START_STICKY, Robolectric.setupService(AudioPlayService.class).onStartCommand(null, 0, 1));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void rtpReceivePlaysThePacketsWhileRxShows() throws Exception {
        host.deliver(CiscoIPPS.parse(ScreensTest.text("Hello", "")));
        // The probe socket is already closed, so the app can bind this port.
        int port = freePort();
        execute("URL=\"RTPRx:127.0.0.1:" + port + ":50\"");
        assertTrue(statusItem(R.id.action_receive).isVisible());
        byte[] packet = new byte[172];
        // 0x80 in the first byte is RTP version 2, and the other header bytes stay 0.
        packet[0] = (byte) 0x80;
        // After the 12-byte header come 160 payload bytes, each 0x80.
        Arrays.fill(packet, 12, 172, (byte) 0x80);
        try (DatagramSocket sender = new DatagramSocket()) {
            sender.send(new DatagramPacket(packet, 172, InetAddress.getLoopbackAddress(), port));
            // 160 payload bytes decode to 320 PCM bytes.
            assertTrue(host.runUntil(() -> played.size() >= 320, 5000));
            // Decoding the whole packet gives 344 bytes. Dropping the 24 that came from the 12
            // header bytes leaves the payload's 320.
            assertArrayEquals(Arrays.copyOfRange(MuLawDecoder.process(packet), 24, 344), played.toByteArray());
            execute("URL=\"RTPRx:Stop\"");
            assertFalse(statusItem(R.id.action_receive).isVisible());
            // Sent after Stop, this packet must not be played, so the count stays at 320.
            sender.send(new DatagramPacket(packet, 172, InetAddress.getLoopbackAddress(), port));
            host.runUntil(() -> false, 300);
            assertEquals(320, played.size());
        }
    }

    /** A UDP port that nothing holds now. */
    private static int freePort() throws Exception {
        try (DatagramSocket probe = new DatagramSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** Takes what has arrived, then says that nothing more comes. */
    private static void assertSilentAfterDrain(DatagramSocket receiver) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[400], 400);
        // A 5 ms timeout per receive ends the drain once packets stop arriving. After that, a 300
        // ms window must pass with nothing received.
        receiver.setSoTimeout(5);
        try {
            while (true) {
                receiver.receive(packet);
            }
        } catch (SocketTimeoutException drained) {
            receiver.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, () -> receiver.receive(packet));
        }
    }

    @Test
    public void rtpTransmitSendsPcmuPacketsWhileTxShows() throws Exception {
        host.deliver(CiscoIPPS.parse(ScreensTest.text("Hello", "")));
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(2000);
            execute("URL=\"RTPTx:127.0.0.1:" + receiver.getLocalPort() + "\"");
            assertTrue(statusItem(R.id.action_transmit).isVisible());
            DatagramPacket packet = new DatagramPacket(new byte[400], 400);
            receiver.receive(packet);
            // 172 bytes is a 12-byte RTP header plus 160 bytes, which is 20 ms of 8 kHz PCMU. Byte
            // 0 means version 2, and byte 1 being 0 means the marker is clear and the payload type
            // is 0, PCMU.
            assertEquals(172, packet.getLength());
            assertEquals(0x80, packet.getData()[0] & 0xFF);
            assertEquals(0, packet.getData()[1]);
            long first = System.nanoTime();
            for (int i = 0; i < 20; i++) {
                receiver.receive(packet);
            }
            // Twenty packets carry 400 ms of audio at that rate, and all of them must arrive
            // within 2 s.
            assertTrue(System.nanoTime() - first < 2000000000L);
            execute("URL=\"RTPTx:Stop\"");
            assertFalse(statusItem(R.id.action_transmit).isVisible());
            // Packets already queued on the socket after Stop are drained before silence is
            // required.
            assertSilentAfterDrain(receiver);
        }
    }

    @Test
    public void receiveStreamPlaysAgainAfterPauseAndFreesItsPortOnStop() throws Exception {
        ReceiveAudioStream stream = new ReceiveAudioStream(host.app);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port = freePort();
        try (DatagramSocket sender = new DatagramSocket()) {
            DatagramPacket packet = new DatagramPacket(new byte[172], 172, loopback, port);
            stream.start(loopback, port, 0);
            sender.send(packet);
            // A zero-filled 172-byte packet plays its 160 payload bytes as 320 PCM bytes, so each
            // packet adds 320.
            assertTrue(host.runUntil(() -> played.size() >= 320, 5000));
            stream.pause();
            // The receive thread writes this packet, then sees the pause and ends
            sender.send(packet);
            assertTrue(host.runUntil(() -> played.size() >= 640, 5000));
            // Gives the receive thread time to end before start is called again on the same port.
            host.runUntil(() -> false, 100);
            stream.start(loopback, port, 0);
            sender.send(packet);
            assertTrue(host.runUntil(() -> played.size() >= 960, 5000));
        } finally {
            // stop runs even when an assertion above fails, so the socket is always closed.
            stream.stop();
        }
        // The port comes free once the receive thread has left the closed socket
        assertTrue(host.runUntil(() -> {
            // Binding the same port succeeds only once no socket holds it.
            try (DatagramSocket again = new DatagramSocket(port)) {
                return true;
            } catch (SocketException inUse) {
                return false;
            }
        }, 2000));
    }

    @Test
    public void transmitStreamSendsNothingWhileMuted() throws Exception {
        TransmitAudioStream stream = new TransmitAudioStream(host.app);
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            stream.start(InetAddress.getLoopbackAddress(), receiver.getLocalPort());
            // Muted straight after start. Packets sent before the mute are drained before silence
            // is required.
            stream.toggleMute();
            assertSilentAfterDrain(receiver);
            stream.toggleMute();
            receiver.setSoTimeout(2000);
            // Once unmuted, a packet must arrive within 2 s, because receive throws on timeout and
            // fails the test.
            receiver.receive(new DatagramPacket(new byte[400], 400));
        } finally {
            stream.stop();
        }
    }
}
