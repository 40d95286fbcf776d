/*
 * Lets the user pick a saved message template of one of four types, and copies its text into the
 * reply box of the previous screen. The starting type comes from the "TAG" argument. initData
 * loads the SaveMessageModel rows of that type from the local database and lists them. The
 * segmented control reloads the list whenever another type is picked. The tag field is shared: the
 * type listener changes it, loadMessage uses it as the adapter key, and onStart checks the
 * matching segment.
 */
package com.cyvovan.kongqueyun.fragment.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.model.SaveMessageModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择预存信息
 *
 */
public class ChooseMessageFragment extends SubFragment {
	private int tag;
	private List<SaveMessageModel> listType;
	@ViewInject(R.id.list_customer_message)
	private ListView list_customer_message;
	@ViewInject(R.id.segmented06)
	private SegmentedGroup segmented06;//信息类型

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title = "信息模板";
		View v = inflater.inflate(R.layout.fragment_customer_choosemessage, null);
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		// The fragment needs an arguments bundle; a missing "TAG" key reads as 0, the first type.
		tag = getArguments().getInt("TAG");
		try {
			// The type column is compared as text, so tag 2 queries type = "2". On a DbException
			// listType keeps its prior value, which starts as null.
			listType = db.findAll(Selector.from(SaveMessageModel.class).where("type", "=", tag + ""));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		//初始化数据集
		loadMessage(listType);
		
		//根据类型查询listType
		segmented06.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				List<SaveMessageModel> listChangeType;
				// An id outside the four cases leaves tag unchanged, so the previous type is
				// simply reloaded.
				switch (checkedId) {
				case R.id.radBtn_festival:
					tag = 0;
					break;
				case R.id.radBtn_birthday:
					tag = 1;			
					break;
				case R.id.radBtn_hate:
					tag = 2;
					break;
				case R.id.radBtn_pay:
					tag = 3;
					break;
				}
				try {
					listChangeType = db.findAll(Selector.from(SaveMessageModel.class).where("type", "=", tag + ""));
					loadMessage(listChangeType);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		});
		
		//单击信息列表返回到SendMessageFragment			
		list_customer_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView)view.findViewById(R.id.tv_message);
				// The text is read before the pop; afterwards the reply box is looked up among the
				// activity's views.
				String content = tv.getText().toString();
				popFragment();
				EditText edt = (EditText)getActivity().findViewById(R.id.edt_customer_reply_msg);
				edt.setText(content);
			}
			
		});
		
		
	}
	/**
	 * 加载信息
	 * @param listType 信息类型; null (nothing saved yet, or the lookup failed) shows an empty list
	 */
	private void loadMessage(List<SaveMessageModel> listType) {		
		List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
		for (int i = 0; listType != null && i < listType.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The key is the current tag as text, matching the adapter's from-array, so with tag 1
			// each row maps "1" to the content that is bound to tv_message.
			map.put(tag +"",  listType.get(i).getContent());
			messages.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), messages, R.layout.fragment_customer_savemessage_listitem, new String[] {tag +""}, new int[] {
				R.id.tv_message,});
		list_customer_message.setAdapter(adapter);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Selects the segment for the current tag; a value outside 0 to 3 checks nothing.
		switch (tag) {
		case 0:
			segmented06.check(R.id.radBtn_festival);
			break;
		case 1:
			segmented06.check(R.id.radBtn_birthday);
			break;
		case 2:
			segmented06.check(R.id.radBtn_hate);
			break;
		case 3:
			segmented06.check(R.id.radBtn_pay);
			break;
		}
	}
}
