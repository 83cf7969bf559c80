/*
 * Shows a menu command as a list of item names under its title and prompt, and runs the URI of the
 * item that is clicked. onCreateView only finds the views. onResume fills them again from the
 * command that NotificationActivity holds each time the screen resumes. It also keeps the item
 * list, which onItemClick uses to map a clicked position back to its item.
 */
package com.mivodor.dx;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivodor.libs.ipps.CiscoIPMenuItem;
import com.mivodor.libs.ipps.CiscoIPPhoneMenu;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivityMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView titleView;
	private TextView promptView;
	private List<CiscoIPMenuItem> menuItemList;

	public NotificationActivityMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		listView = (ListView) view.findViewById(R.id.menulist);
		titleView = (TextView) view.findViewById(R.id.titletext);
		promptView = (TextView) view.findViewById(R.id.prompttext);
		listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Runs the chosen item's URI the way SoftKeysFragment runs a URI that is not a soft key.
	 */
	@Override
	public void onItemClick(AdapterView parentView, View childView, int position, long id) {
		// position indexes menuItemList directly, because the adapter's names were added from that
		// list in the same order.
		CiscoIPMenuItem menuItem = menuItemList.get(position);
		Log.i("MenuFrag", "click: " + menuItem.getName() + " - " + menuItem.getURL());
		CommandReceiver.sendCommandURI(getActivity(), menuItem.commandURI);
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationActivity activity = ((NotificationActivity) getActivity());
		// Shown only for a CiscoIPPhoneMenu command, so the cast matches.
		CiscoIPPhoneMenu menuCommand = (CiscoIPPhoneMenu) activity.command;
		// With no command, the views keep what they already show and no adapter is set.
		if (menuCommand != null) {
			menuItemList = menuCommand.getMenuItemCollection();
			List<String> names = new ArrayList<String>();
			for (CiscoIPMenuItem item : menuItemList) {
				names.add(item.getName());
			}
			// simple_list_item_1 shows each name in a TextView whose id is text1, which is how the
			// screen texts name these rows.
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			titleView.setText(menuCommand.getTitle());
			promptView.setText(menuCommand.getPrompt());
		}
	}

}
