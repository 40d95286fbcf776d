/*
 * Lets the user pick phone contacts and send them to the server as customers. loadContacts reads
 * the phone entries into contacts, and filter rebuilds shown, the subset the list displays, from
 * the search box text. A tap toggles a flag on a shared Contact object, so a choice survives later
 * filtering. showChecked recounts over all contacts and refreshes the list, and doImport sends
 * every checked contact, including ones the current filter hides.
 */
package com.cyvovan.kongqueyun.fragment.customer;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入通讯录: 手机联系人, 搜索, 勾选, 导入服务器
 */
@SuppressLint("InflateParams")
public class ImportContactsFragment extends SubFragment {

	@ViewInject(R.id.edt_contacts_position)
	private EditText edt_contacts_position;
	@ViewInject(R.id.lv_contacts_view)
	private ListView lv_contacts_view;
	@ViewInject(R.id.tv_checked)
	private TextView tv_checked;

	/**
	 * Every phone entry read at start, in display-name order; filter, the count and import all
	 * walk this full list.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	/**
	 * The filtered list backing the adapter; it holds the same objects as contacts, and list
	 * positions index into it.
	 */
	private List<Contact> shown = new ArrayList<Contact>();
	private ContactsAdapter adapter = new ContactsAdapter();

	/**
	 * One phone number row; a contact with several numbers yields several Contact objects, each
	 * checked separately.
	 */
	private static class Contact {
		String name;
		String phone;
		boolean checked;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title = "导入通讯录";
		return inflater.inflate(R.layout.fragment_customer_contacts, null);
	}

	@Override
	protected void initData() {
		super.initData();
		loadContacts();
		lv_contacts_view.setAdapter(adapter);
		lv_contacts_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position comes from the list, which is backed by shown, so the toggle must look
				// up shown rather than contacts.
				shown.get(position).checked = !shown.get(position).checked;
				showChecked();
			}
		});
		edt_contacts_position.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on each keystroke; after trimming, a key of only spaces is empty and
				// matches everything.
				filter(s.toString().trim());
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * 读取手机联系人的姓名和号码
	 */
	private void loadContacts() {
		// Sorting by display name in the query gives the list its order, which filter keeps.
		Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.name = cursor.getString(0);
				// Spaces and hyphens are dropped, so "138 0013-8000" is searched and sent as
				// "13800138000".
				contact.phone = cursor.getString(1).replaceAll("[ -]", "");
				contacts.add(contact);
			}
			cursor.close();
		}
		// An empty key copies all contacts into shown and runs showChecked, which also sets the
		// initial count of 0.
		filter("");
	}

	/**
	 * 按姓名或号码筛选
	 */
	private void filter(String key) {
		shown.clear();
		for (Contact contact : contacts) {
			// Name and phone are joined before matching, so one key can hit either field; e.g.
			// "0013" finds the number above.
			if ((contact.name + contact.phone).contains(key)) {
				shown.add(contact);
			}
		}
		showChecked();
	}

	/**
	 * Counts over contacts, not shown, so the total includes checked entries the filter is hiding.
	 */
	private void showChecked() {
		int count = 0;
		for (Contact contact : contacts) {
			if (contact.checked) {
				count++;
			}
		}
		tv_checked.setText("已选择" + count + "人");
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.tv_import)
	private void doImport(View v) {
		JsonArray array = new JsonArray();
		for (Contact contact : contacts) {
			if (contact.checked) {
				JsonObject obj = new JsonObject();
				obj.addProperty("name", contact.name);
				obj.addProperty("mobile", contact.phone);
				array.add(obj);
			}
		}
		// With nothing checked, no request is made.
		if (array.size() == 0) {
			CommonUtil.displayToast(getActivity(), "请选择联系人");
			return;
		}
		HttpHelper.getInstance().importContact(array, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				// The reply carries a boolean "suc"; on false its "msg" text is appended to the
				// failure toast.
				if (obj.get("suc").getAsBoolean()) {
					CommonUtil.displayToast(getActivity(), "导入成功");
					popFragment();
				} else {
					CommonUtil.displayToast(getActivity(), "导入失败 " + obj.get("msg").getAsString());
				}
			}
		});
	}

	private class ContactsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_customer_contacts_list_item, null);
			}
			// Every field is set on each bind, because a recycled row would otherwise keep the
			// text and check state of the contact it showed before.
			Contact contact = shown.get(position);
			((TextView) convertView.findViewById(R.id.tv_contacts_name)).setText(contact.name);
			((TextView) convertView.findViewById(R.id.tv_contacts_phone)).setText(contact.phone);
			((CheckBox) convertView.findViewById(R.id.cb_check)).setChecked(contact.checked);
			return convertView;
		}
	}
}
