/*
 * Builds a row of soft-key buttons for the activity's current command and turns key presses into
 * command URIs. On each resume it takes the command's soft-key list, or a default Exit key (plus
 * Submit for input commands) when there is none. It lays out one button slot per position, up to
 * the highest position, separated by equal-weight spacers. Touches are handled in onTouch: a press
 * sends the key's down URI if it has one, and a release sends its main URI. processKey handles
 * Exit and Submit here and passes every other URI to CommandReceiver.
 */
package com.mivodor.dx;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mivodor.libs.ipps.CiscoIPInputItem;
import com.mivodor.libs.ipps.CiscoIPPhoneImageFile;
import com.mivodor.libs.ipps.CiscoIPPhoneInput;
import com.mivodor.libs.ipps.CiscoIPPhoneMenu;
import com.mivodor.libs.ipps.CiscoIPPhoneText;
import com.mivodor.libs.ipps.CiscoIPSoftKeyItem;
import com.mivodor.libs.ipps.CommandHttp;
import com.mivodor.libs.ipps.CommandSoftKey;
import com.mivodor.libs.ipps.CommandURI;

import java.util.ArrayList;
import java.util.List;

public class SoftKeysFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private LinearLayout linearLayout;
    /**
     * buttons and softKeys are indexed by position minus one and have numKeys entries. A slot that
     * no item fills keeps an invisible button and a null soft key.
     */
    private Button[] buttons;
	private CiscoIPSoftKeyItem[] softKeys;
	private int numKeys = 0;
    /**
     * A copy of the activity's command taken in processCommand, which Submit reads later.
     */
    private Object command;

	public SoftKeysFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_soft_keys, container, false);
		linearLayout = (LinearLayout) view.findViewById(R.id.softkeys);
		return view;
	}

    /**
     * Default keys take positions 1 and 2, so Exit is always first.
     */
    List<CiscoIPSoftKeyItem> softKeyDefaults(Object command) {
        List<CiscoIPSoftKeyItem> list = new ArrayList<CiscoIPSoftKeyItem>();
        list.add(new CiscoIPSoftKeyItem("Exit", "SoftKey:Exit", 1));
        if (command instanceof CiscoIPPhoneInput) {
            list.add(new CiscoIPSoftKeyItem("Submit", "SoftKey:Submit", 2));
        }
        return list;
    }

    @Override
	public void onResume() {
		super.onResume();
        processCommand();
	}

    private void processCommand() {

        NotificationActivity activity = ((NotificationActivity) getActivity());
        command = activity.command;

        List<CiscoIPSoftKeyItem> softKeyList = null;

        // A null or unknown command type, or a getter that returns null, falls back to the
        // defaults. An empty list is kept and produces no buttons.
        if (command instanceof CiscoIPPhoneText) {
            softKeyList = ((CiscoIPPhoneText) command).getSoftKeyItemCollection();
        } else if (command instanceof CiscoIPPhoneImageFile) {
            softKeyList = ((CiscoIPPhoneImageFile) command).getSoftKeyItemCollection();
        } else if (command instanceof CiscoIPPhoneInput) {
            softKeyList = ((CiscoIPPhoneInput) command).getSoftKeyItemCollection();
        } else if (command instanceof CiscoIPPhoneMenu) {
            softKeyList = ((CiscoIPPhoneMenu) command).getSoftKeyItemCollection();
        }

        if (softKeyList == null) {
            softKeyList = this.softKeyDefaults(command);
        }

        processSoftKeys(softKeyList);

    }

    /**
     * Rebuilds the whole row from scratch, so earlier buttons and soft keys are dropped.
     */
    protected void processSoftKeys(List<CiscoIPSoftKeyItem> softKeyList) {
        linearLayout.removeAllViews();

        // numKeys becomes the highest 1-based position. For example, keys at positions 1 and 4
        // give four slots, with slots 2 and 3 left empty.
        numKeys = 0;
        for (CiscoIPSoftKeyItem sk : softKeyList) {
            if (sk.getPosition() > numKeys) { numKeys = sk.getPosition(); }
        }

        buttons = new Button[numKeys];
        softKeys = new CiscoIPSoftKeyItem[numKeys];

        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Every spacer has weight 1 and size 1×1, so the numKeys+1 spacers share the leftover
        // width equally. This spreads the buttons evenly across the row.
        LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(
                1,
                1
        );
        viewLP.weight = 1.0f;

        View firstView = new View(getActivity());
        firstView.setLayoutParams(viewLP);
        linearLayout.addView(firstView);

        for (int i=0; i<numKeys; i++) {
            Button button = new Button(getActivity());
            buttons[i] = button;
            // Invisible rather than gone, so an empty position still takes up space and the other
            // keys keep their places.
            button.setVisibility(View.INVISIBLE);
            // Only the touch listener is attached; onClick is never registered.
            button.setOnTouchListener(this);
            button.setLayoutParams(buttonLP);
            button.setTextColor(getResources().getColor(R.color.mivodor_blue_dark));
            button.setBackground(getResources().getDrawable(R.drawable.button));
            linearLayout.addView(button);

            View aView = new View(getActivity());
            aView.setLayoutParams(viewLP);
            linearLayout.addView(aView);
        }

        for (CiscoIPSoftKeyItem skItem : softKeyList) {

            Log.i("SoftKeysFragment","name: " + skItem.getName() + " " + skItem.getPosition());

            // Converts the 1-based position to an array index. If two items share a position, the
            // later one overwrites the earlier.
            int p = skItem.getPosition()-1;
            softKeys[p] = skItem;
            Button button = buttons[p];
            button.setText(skItem.getName());
            button.setVisibility(View.VISIBLE);
        }

    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    /*
        Not registered on the buttons; key presses are handled in onTouch.
     */
    @Override
    public void onClick(View view) {
        int b = findButton(view);
        if (b >= 0) {
            CiscoIPSoftKeyItem skItem = softKeys[b];
            Log.i("SoftKeys","touch " + skItem.getURL() + ", " + skItem.getURLDown());
            processKey(skItem.commandURI);
        }
    }

    /**
     * Compares by identity against the current buttons and returns -1 for any view not created by
     * the latest processSoftKeys.
     */
    public int findButton(View view) {
        int b = -1;
        for (int i=0; i<numKeys; i++) {
            if (buttons[i] == view) { b = i; break; }
        }
        return b;
    }

    /**
     * Returning false passes the event on to the button's own handling, which happens on a press
     * with no down URI. Returning true consumes the event. A release sends the main URI even if
     * the finger has moved off the button. Cancel and move events are passed on and send nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int b = findButton(view);
        if (b >= 0) {
            CiscoIPSoftKeyItem skItem = softKeys[b];
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                Log.i("SoftKeys", "press");
                if (skItem.getURLDown() != null) {
                    processKey(skItem.commandURIDown);
                } else {
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.i("SoftKeys", "release");
                processKey(skItem.commandURI);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    public void processKey(CommandURI commandURI) {
        if (commandURI instanceof CommandSoftKey) {
            CommandSoftKey commandSoftKey = (CommandSoftKey) commandURI;
            // Exit and Submit are handled here; every other soft key, and every non-soft-key URI,
            // goes to CommandReceiver.
            if (commandSoftKey.SoftKeyName == CommandSoftKey.SoftKey.Exit) {
                Log.i("SoftKeys", "Exit");
                getActivity().finish();
            } else if (commandSoftKey.SoftKeyName == CommandSoftKey.SoftKey.Submit) {
                Log.i("SoftKeys", "Submit");
                // Submit does nothing unless the current command is an input command.
                if (command instanceof CiscoIPPhoneInput) {
                    hideKeyboard();
                    CiscoIPPhoneInput inputCommand = (CiscoIPPhoneInput) command;
                    List<CiscoIPInputItem> list = inputCommand.getInputItemCollection();
                    String url = inputCommand.getURL();
                    // The first added parameter uses "?" unless the URL already has a query. For
                    // example, "/p?x=1" with item a set to "1 2" becomes "/p?x=1&a=1%202". Items
                    // without a set value are skipped.
                    Boolean firstParameter = !url.contains("?");
                    for (CiscoIPInputItem item : list) {
                        Log.i("SoftKeys", "InputItem: " + item.getDisplayName() + " " + item.getDefaultValue() + " " + item.getValue());
                        if (item.valueSet()) {
                            // Only the value is percent-encoded; the parameter name is appended as
                            // given.
                            url = url + (firstParameter ? "?" : "&") + item.getQueryStringParam() + "=" + Uri.encode(item.getValue());
                            firstParameter = false;
                        }
                    }
                    CommandHttp commandHttp = new CommandHttp(url);
                    CommandReceiver.sendCommandURI(getActivity(), commandHttp);
                }
            } else {
                CommandReceiver.sendCommandURI(getActivity(), commandURI);
            }
        } else {
            CommandReceiver.sendCommandURI(getActivity(), commandURI);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an input method is currently accepting text.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

}
