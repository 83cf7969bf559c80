/*
 * Tests what NotificationActivity and SettingsActivity show and do for each command type,
 * delivering commands and touches through DXHost and reading views of the front activity. Helpers
 * build command XML, find soft keys by position and press them as a finger would. Replies over
 * HTTP come from WebServer. DXHost.phone's recorded digits and calls show which URIs a key, a menu
 * item or a soft key ran.
 */
package com.mivodor.dx;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivodor.libs.ipps.CiscoIPInputItem;
import com.mivodor.libs.ipps.CiscoIPPS;
import com.mivodor.libs.ipps.CiscoIPPhoneInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A plain field, so setUp must call host.start.
     */
    private final DXHost host = new DXHost();

    @Before
    public void setUp() {
        host.start();
    }

    /**
     * Body and Prompt are fixed. softKeys is raw XML placed after Prompt, or empty for none.
     * ExecuteTest builds its screens with this too.
     */
    static String text(String title, String softKeys) {
        return "<CiscoIPPhoneText><Title>" + title + "</Title><Text>Body</Text><Prompt>Prompt</Prompt>" + softKeys
                + "</CiscoIPPhoneText>";
    }

    private void show(String xml) {
        host.deliver(CiscoIPPS.parse(xml));
    }

    private String title() {
        // Returns null when no activity is in front, so a wait can poll it before a screen exists.
        return host.front() == null ? null : ((TextView) host.front().findViewById(R.id.titletext)).getText().toString();
    }

    /** The soft key at a position: spacers stand before, between and after the keys. */
    private Button key(int position) {
        // Positions count from 1 and each button follows a spacer, so position 1 is child 1 and
        // position 3 is child 5.
        return (Button) ((LinearLayout) host.front().findViewById(R.id.softkeys)).getChildAt(2 * position - 1);
    }

    private void press(View view) {
        // Down and up are separate touches, each followed by a step, so a key's URLDown and URL
        // run in turn.
        host.touch(view, ACTION_DOWN);
        host.touch(view, ACTION_UP);
    }

    @Test
    public void textShowsItsFieldsAndExitCloses() {
        show(text("Hello", ""));
        // The first collected text comes before the title and is skipped. With no soft keys given,
        // the screen shows a single Exit key.
        assertEquals(Arrays.asList("titletext: Hello", "bodytext: Body", "prompttext: Prompt", "Button: Exit"),
                host.screenTexts().subList(1, 5));
        // Exit at position 1 finishes the screen, and the step pops it, leaving no front.
        press(key(1));
        assertNull(host.front());
    }

    @Test
    public void softKeysArePlacedByPositionAndURLDownRunsOnPress() {
        show(text("Keys", "<SoftKeyItem><Name>Call</Name><URL>Key:1</URL><URLDown>Dial:123</URLDown><Position>3</Position>"
                + "</SoftKeyItem><SoftKeyItem><Name>Back</Name><URL>SoftKey:Exit</URL><Position>1</Position></SoftKeyItem>"
                + "<SoftKeyItem><Name>Redial</Name><URL>SoftKey:Dial:321</URL><Position>4</Position></SoftKeyItem>"));
        // Keys land at their Position, not in XML order: Back at 1 and Call at 3.
        assertEquals("Back", key(1).getText().toString());
        // Position 2 has no key, so its button is kept but invisible, holding the gap.
        assertEquals(View.INVISIBLE, key(2).getVisibility());
        assertEquals("Call", key(3).getText().toString());
        // URLDown runs on the press, and URL runs only on the release.
        host.touch(key(3), ACTION_DOWN);
        assertEquals(Arrays.asList("123"), DXHost.phone.numbersCalled);
        assertTrue(DXHost.phone.digitsSent.isEmpty());
        host.touch(key(3), ACTION_UP);
        assertEquals(Arrays.asList('1'), DXHost.phone.digitsSent);
        press(key(4));
        assertEquals(Arrays.asList("123", "321"), DXHost.phone.numbersCalled);
    }

    private ImageView imageView() {
        return (ImageView) host.front().findViewById(R.id.bodyimage);
    }

    private int shownPixel() {
        Drawable drawable = imageView().getDrawable();
        // Returns 0 for anything other than a bitmap drawable, so a wait keeps polling until a
        // bitmap is set.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    private static String image(String url) {
        // LocationX and LocationY place the image view, checked as 30 and 20 below.
        return "<CiscoIPPhoneImageFile><Title>Image</Title><Prompt>P</Prompt><LocationX>30</LocationX><LocationY>20</LocationY>"
                + "<URL>" + url + "</URL></CiscoIPPhoneImageFile>";
    }

    @Test
    public void imageShowsTheServedPictureOrImageNotFound() throws Exception {
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (WebServer web = new WebServer()) {
            show(image(web.serve("/red.png", png.toByteArray())));
            assertTrue(host.runUntil(() -> shownPixel() == Color.RED, 5000));
            assertEquals(30f, imageView().getX(), 0f);
            assertEquals(20f, imageView().getY(), 0f);
            show(image(WebServer.unreachable()));
            // A failed load shows a fallback picture, recognised here by its top-left pixel.
            assertTrue(host.runUntil(() -> shownPixel() == 0xFF9E9E9E, 5000));
        }
    }

    @Test
    public void menuListsItemsAndRunsTheChosenOne() throws Exception {
        try (WebServer web = new WebServer()) {
            show("<CiscoIPPhoneMenu><Title>Menu</Title><Prompt>Choose</Prompt><MenuItem><Name>Desk</Name><URL>Dial:200</URL>"
                    + "</MenuItem><MenuItem><Name>More</Name><URL>" + web.serve("/next.xml", text("Next", ""))
                    + "</URL></MenuItem></CiscoIPPhoneMenu>");
            // Each name appears in simple_list_item_1's TextView, whose id is text1.
            assertTrue(host.screenTexts().containsAll(Arrays.asList("text1: Desk", "text1: More")));
            ListView list = (ListView) host.front().findViewById(R.id.menulist);
            list.performItemClick(list.getChildAt(0), 0, 0);
            // The step runs what the click started before the dial is checked.
            host.step();
            assertEquals(Arrays.asList("200"), DXHost.phone.numbersCalled);
            list.performItemClick(list.getChildAt(1), 1, 1);
            // An HTTP item is fetched in the background, so this waits for the fetched screen.
            assertTrue(host.runUntil(() -> "Next".equals(title()), 5000));
        }
    }

    @Test
    public void submitSendsTheEnteredValuesAndShowsTheReply() throws Exception {
        try (WebServer web = new WebServer()) {
            show("<CiscoIPPhoneInput><Title>Login</Title><Prompt>Enter</Prompt><URL>" + web.serve("/submit", text("Thanks", ""))
                    + "?form=1</URL><InputItem><DisplayName>User</DisplayName><QueryStringParam>user</QueryStringParam>"
                    + "<InputFlags>U</InputFlags></InputItem><InputItem><DisplayName>Pin</DisplayName>"
                    + "<QueryStringParam>pin</QueryStringParam><DefaultValue>0</DefaultValue><InputFlags>P</InputFlags>"
                    + "</InputItem></CiscoIPPhoneInput>");
            ListView list = (ListView) host.front().findViewById(R.id.inputlist);
            ((EditText) list.getChildAt(0).findViewById(R.id.itemValue)).setText("a b&c");
            // Only the first row gets typed text, and key 2 submits the form.
            press(key(2));
            assertTrue(host.runUntil(() -> "Thanks".equals(title()), 5000));
            // The text is upper-cased by the U flag and encoded, with space as %20 and & as %26,
            // then joined to the URL's own query with &. The Pin item, left at its default, adds
            // nothing.
            assertEquals(Arrays.asList("/submit?form=1&user=A%20B%26C"), web.requests);
            List<String> texts = host.screenTexts();
            // The reply screen has no soft keys, so it ends with the default Exit.
            assertEquals(Arrays.asList("prompttext: Prompt", "Button: Exit"), texts.subList(texts.size() - 2, texts.size()));
        }
    }

    @Test
    public void recycledInputRowsKeepEachItemsValueAndCase() {
        StringBuilder items = new StringBuilder();
        // Twelve items fill more rows than the list shows at once, so scrolling recycles rows.
        // Item i has the default vi, and item 0 alone has the U flag.
        for (int i = 0; i < 12; i++) {
            items.append("<InputItem><DisplayName>").append(i).append("</DisplayName><QueryStringParam>p</QueryStringParam>")
                    .append("<DefaultValue>v").append(i).append("</DefaultValue><InputFlags>").append(i == 0 ? "U" : "A")
                    .append("</InputFlags></InputItem>");
        }
        show("<CiscoIPPhoneInput><Title>Form</Title><Prompt>P</Prompt><URL>http://x/</URL>" + items + "</CiscoIPPhoneInput>");
        ListView list = (ListView) host.front().findViewById(R.id.inputlist);
        // Scrolled as a finger does, so the rows that leave the top show the items that come in
        assertTrue(host.runUntil(() -> {
            // Scrolls 20 pixels per step until item 11 is the last visible row.
            list.scrollListBy(20);
            return list.getLastVisiblePosition() == 11;
        }, 2000));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A recycled row must show its current item's default, not the value of the item it
            // showed before.
            assertEquals("v" + ((TextView) row.findViewById(R.id.itemName)).getText(),
                    ((EditText) row.findViewById(R.id.itemValue)).getText().toString());
        }
        for (CiscoIPInputItem item : ((CiscoIPPhoneInput) ((NotificationActivity) host.front()).command).getInputItemCollection()) {
            // Showing and recycling rows must not mark any item's value as set.
            assertFalse(item.valueSet());
        }
    }

    @Test
    public void aCommandForAStoppedScreenWithSavedStateShowsOnReturn() {
        show(text("Hello", ""));
        ActivityController<? extends Activity> screen = host.activities.peek();
        // The screen is stopped with its state saved before the new intent reaches it.
        screen.pause().stop().saveInstanceState(new Bundle());
        Intent intent = new Intent(host.app, NotificationActivity.class);
        intent.putExtra(CommandReceiver.COMMAND_EXTRA, CiscoIPPS.parse(text("Later", "")));
        // The phone's Android hands a new intent to a stopped activity before restarting it
        screen.newIntent(intent).restart().resume();
        // The step runs what the restart and resume posted before the title is read.
        host.step();
        assertEquals("Later", title());
    }

    @Test
    public void settingsKeepTheTftpServer() {
        show(text("Hello", ""));
        Toolbar toolbar = (Toolbar) host.front().findViewById(R.id.toolbar);
        // Asks for SettingsActivity, which the next step launches over the text screen.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        host.step();
        EditText server = (EditText) host.front().findViewById(R.id.tftpserver);
        // Nothing is stored yet, so the default shows.
        assertEquals("127.0.0.1", server.getText().toString());
        server.setText("tftp.local");
        // finish, then step, pops SettingsActivity, and its onPause stores the text.
        host.front().finish();
        host.step();
        assertEquals("tftp.local", host.app.getSharedPreferences("com.mivodor.dx.PREFS", Context.MODE_PRIVATE).getString("tftpserver", null));
        // This is the text screen's toolbar, and that screen is in front again.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        host.step();
        assertEquals("tftp.local", ((EditText) host.front().findViewById(R.id.tftpserver)).getText().toString());
    }
}
