/*
 * Displays a text command's title, body and prompt. The views are found in onCreateView and filled
 * on each onResume from the activity's current command; with no command they keep the layout's
 * text.
 */
package com.mivodor.dx;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivodor.libs.ipps.CiscoIPPhoneText;

public class NotificationActivityTextFragment extends Fragment {

    private TextView titleView;
    private TextView bodyView;
    private TextView promptView;

    public NotificationActivityTextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        titleView = (TextView) view.findViewById(R.id.titletext);
        bodyView = (TextView) view.findViewById(R.id.bodytext);
        promptView = (TextView) view.findViewById(R.id.prompttext);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationActivity activity = ((NotificationActivity) getActivity());
        // The cast depends on the activity adding this fragment only for a CiscoIPPhoneText
        // command.
        CiscoIPPhoneText textCommand = (CiscoIPPhoneText) activity.command;
        if (textCommand != null) {
            titleView.setText(textCommand.getTitle());
            bodyView.setText(textCommand.getText());
            promptView.setText(textCommand.getPrompt());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
