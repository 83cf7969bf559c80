/*
 * Shows an input command's title, prompt and a list with one editable row per input item. Each
 * row's EditText is set up from the item's input flag (password, or forced upper or lower case). A
 * ValueWatcher writes every edit into that item through setValue. SoftKeysFragment's Submit key
 * later builds its query string from the items' values.
 */
package com.mivodor.dx;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivodor.libs.ipps.CiscoIPInputItem;
import com.mivodor.libs.ipps.CiscoIPPhoneInput;
import com.mivodor.libs.ipps.InputFlag;

import java.util.List;

public class NotificationActivityInputFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView titleView;
	private TextView promptView;
	private InputItemAdapter listAdapter;
	/**
	 * The list the adapter was built from, so a click position indexes it directly.
	 */
	private List<CiscoIPInputItem> inputItemList;

	public NotificationActivityInputFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input, container, false);
        listView = (ListView) view.findViewById(R.id.inputlist);
        titleView = (TextView) view.findViewById(R.id.titletext);
        promptView = (TextView) view.findViewById(R.id.prompttext);
        listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView parentView, View childView, int position, long id) {
        // A click only logs the item; editing happens in the row's EditText.
        CiscoIPInputItem inputItem = inputItemList.get(position);
        Log.i("InputFrag", "click: " + inputItem.getDisplayName() + " - " + inputItem.getQueryStringParam());
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationActivity activity = ((NotificationActivity) getActivity());
		CiscoIPPhoneInput inputCommand = (CiscoIPPhoneInput) activity.command;
		if (inputCommand != null) {
			// The adapter is rebuilt on every resume, so each row is refilled from its item's
			// current value.
			inputItemList = inputCommand.getInputItemCollection();
			listAdapter = new InputItemAdapter(getActivity(), inputItemList);
			listView.setAdapter(listAdapter);
			titleView.setText(inputCommand.getTitle());
			promptView.setText(inputCommand.getPrompt());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True when Configuration reports a 12-key or QWERTY hardware keyboard, either of which can
	 * type digits.
	 */
	public Boolean numberKeysAvailable() {
		Configuration config = getResources().getConfiguration();
		return (config.keyboard == Configuration.KEYBOARD_12KEY) || (config.keyboard == Configuration.KEYBOARD_QWERTY);
	}

	/**
	 * Only a QWERTY hardware keyboard counts as able to type letters.
	 */
	public Boolean alphaKeysAvailable() {
		Configuration config = getResources().getConfiguration();
		return (config.keyboard == Configuration.KEYBOARD_QWERTY);
	}

	/**
	 * Lowercases inserted text. Returning null accepts the input unchanged, which happens when it
	 * has no upper-case letter. Otherwise the whole range is returned lowercased; for example,
	 * typing "Ab" gives "ab".
	 */
	public class AllLower implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (Character.isUpperCase(source.charAt(i))) {
					// The copy covers start to end, not just from the first capital, because the
					// returned text replaces the entire inserted range.
					char[] v = new char[end - start];
					TextUtils.getChars(source, start, end, v, 0);
					String s = new String(v).toLowerCase();

					if (source instanceof Spanned) {
						SpannableString sp = new SpannableString(s);
						// Spans from a Spanned source are copied onto the lowercased text at the
						// same offsets.
						TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
						return sp;
					} else {
						return s;
					}
				}
			}
			return null; // nothing to filter (all lower case)
		}
	}



	/**
	 * Bound to one row's EditText and one item; only afterTextChanged acts.
	 */
	public class ValueWatcher implements TextWatcher {

		private View view;
		private CiscoIPInputItem item;

		private ValueWatcher(View view, CiscoIPInputItem item) {
			this.view = view;
			this.item = item;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			Log.i("InputFragment","Changed: " + item.getDisplayName() + " - " + editable.toString());
			// Every change is stored, including a cleared field, which stores an empty string.
			item.setValue(editable.toString());
		}
	}

	/**
	 * The layout resource is 0 because getView inflates input_row itself.
	 */
	public class InputItemAdapter extends ArrayAdapter<CiscoIPInputItem> {
		public InputItemAdapter(Context context, List<CiscoIPInputItem> inputItems) {
			super(context, 0, inputItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            CiscoIPInputItem inputItem = getItem(position);
			// A recycled row is reused, so everything below must reset state left by the item the
			// row showed before.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.input_row, parent, false);
			}
			TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
			EditText itemValue = (EditText) convertView.findViewById(R.id.itemValue);
			InputFlag inputFlags = inputItem.getInputFlags();

			// Flag P gives a password field, U adds an all-caps filter and L adds the lower-case
			// filter. N, T, any other flag, or no flag give plain text with no filter.
			int inputType = InputType.TYPE_CLASS_TEXT;
			// A recycled row may still hold the case filter of the item it showed before.
			itemValue.setFilters(new InputFilter[0]);
			if (inputFlags == InputFlag.P) {
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else if (inputFlags == InputFlag.N || inputFlags == InputFlag.T) {
				inputType = InputType.TYPE_CLASS_TEXT;
			} else if (inputFlags == InputFlag.U) {
				inputType = InputType.TYPE_CLASS_TEXT;
				itemValue.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
			} else if (inputFlags == InputFlag.L) {
				inputType = InputType.TYPE_CLASS_TEXT;
				itemValue.setFilters(new InputFilter[] { new AllLower() });
			}
            itemValue.setInputType(inputType);
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard when a hardware keyboard can type the needed keys: digits
            // for phone input, letters otherwise.
            if (inputType == InputType.TYPE_CLASS_PHONE) {
                if (numberKeysAvailable()) {
                    imm.hideSoftInputFromWindow(itemValue.getWindowToken(), 0);
                }
            } else {
                if (alphaKeysAvailable()) {
                    imm.hideSoftInputFromWindow(itemValue.getWindowToken(), 0);
                }
            }
            itemName.setText(inputItem.getDisplayName());
            // The text is set after a recycled row's old watcher is removed and before this
            // item's watcher is added, so filling in the stored value fires neither.
            itemValue.removeTextChangedListener((ValueWatcher) itemValue.getTag());
            itemValue.setText(inputItem.getValue());
            // The watcher is kept in the tag so the next reuse of this row can remove it. Without
            // that, the old watcher would keep writing into the previous item.
            ValueWatcher watcher = new ValueWatcher(itemValue, inputItem);
            itemValue.setTag(watcher);
            itemValue.addTextChangedListener(watcher);
			return convertView;
		}
	}

}
