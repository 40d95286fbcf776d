/*
 * Shows the user's new messages about circle posts and opens the post that a tapped message refers
 * to. initData fetches the list once, copies each JSON entry field by field into a
 * MessageListModel and binds a fresh MessageAdapter to it. The adapter shows each entry's avatar,
 * name, a heart or the message text, a friendly time and the post image. The circle_id used to
 * open CircleDetailFragment comes back through the adapter's getItemId.
 */
package com.cyvovan.kongqueyun.fragment.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.fragment.mine.CircleDetailFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.MessageListModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CustomShapeImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class MessageListFragment extends SubFragment
{
	@ViewInject(R.id.lv_messageList)
	private ListView lv_messageList;
	private List<MessageListModel> list;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		title = "消息列表";
		View v = inflater.inflate(R.layout.fragment_group_messagelist, null);
		return v;
	}

	@Override
	protected void initData()
	{
		super.initData();

		// Each initData makes a new request, and each reply builds a new list and a new adapter,
		// so old rows are never merged with new ones.
		HttpHelper.getInstance().getNewMsgListWithFinishedBlock(new MyHttpCallBack()
		{
			@Override
			public void onJsonRet(JsonObject obj)
			{
				super.onJsonRet(obj);
				// On a failed reply no adapter is set, and the list stays empty.
				if (!obj.get("suc").getAsBoolean())
					return;
				JsonObject data = obj.get("data").getAsJsonObject();
				JsonArray msg = data.get("msg_list").getAsJsonArray();
				list = new ArrayList<MessageListModel>();
				for (JsonElement e : msg)
				{
					JsonObject o = (JsonObject) e;
					MessageListModel model = new MessageListModel();
					model.setCircle_id(o.get("circle_id").getAsString());
					model.setCircle_img(o.get("circle_img").getAsString());
					model.setCommend_id(o.get("commend_id").getAsString());
					// content is read only when it is not JSON null; otherwise the model keeps
					// whatever content it starts with.
					if (!o.get("content").isJsonNull())
						model.setContent(o.get("content").getAsString());
					model.setHead_ico(o.get("head_ico").getAsString());
					model.setName(o.get("name").getAsString());
					model.setTime(o.get("time").getAsString());
					model.setType(o.get("type").getAsInt());
					model.setUid(o.get("uid").getAsString());

					list.add(model);
				}
				MessageAdapter adapter = new MessageAdapter(getActivity(), list);
				lv_messageList.setAdapter(adapter);

			}
		});

		lv_messageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				MessageAdapter adapter = (MessageAdapter) parent.getAdapter();
				// circle_id comes back as a number from getItemId and is turned back into text:
				// "123" gives 123 and then "123". A position past the end gives "0".
				String circle_id = adapter.getItemId(position) + "";

				Bundle bundle = new Bundle();
				bundle.putString("circle_id", circle_id);
				CircleDetailFragment fragment = new CircleDetailFragment();
				fragment.setArguments(bundle);
				pushFragment(MessageListFragment.this, fragment);
			}
		});
	}

	private class MessageAdapter extends BaseAdapter
	{
		private Context context;
		private List<MessageListModel> msg_list;
		/**
		 * One formatter per adapter, used to parse the server's time strings such as "yyyy-MM-dd
		 * HH:mm:ss" for each row.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

		public MessageAdapter(Context context, List<MessageListModel> msg_list)
		{
			this.context = context;
			this.msg_list = msg_list;
		}

		@Override
		public int getCount()
		{
			// A null list shows no rows.
			return msg_list != null ? msg_list.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return (msg_list != null && msg_list.size() > position) ? msg_list.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			// Each circle_id must be integer text, since Integer.parseInt throws
			// NumberFormatException otherwise; the number also serves as the row id that the click
			// handler reads.
			return (msg_list != null && msg_list.size() > position) ? Integer.parseInt(msg_list.get(position)
					.getCircle_id()) : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row is inflated and its views looked up once; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.messagelist_item, null);
				holder.header_imgview = (CustomShapeImageView) convertView.findViewById(R.id.header_imgview);
				holder.tv_message_name = (TextView) convertView.findViewById(R.id.tv_message_name);
				holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
				holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
				holder.img_message_photo = (ImageView) convertView.findViewById(R.id.img_message_photo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			MessageListModel model = msg_list.get(position);
			Date date = null;
			try
			{
				// If the time does not parse, date stays null and is still passed to
				// CommonUtil.getFriDate below.
				date = format.parse(model.getTime());
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}

			// The avatar and the post image both go through HttpHelper.genUrl and show
			// default_header while they load.
			Picasso.with(context).load(HttpHelper.genUrl(model.getHead_ico())).placeholder(R.drawable.default_header)
					.into(holder.header_imgview);
			holder.tv_message_name.setText(model.getName());
			// Type 0 shows only a red heart with no text, and any other type shows the content
			// with the icon cleared; both branches set text and icon because a recycled row may
			// still hold the other kind.
			if (model.getType() == 0)
			{
				holder.tv_message_content.setText("");
				holder.tv_message_content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_heart, 0, 0, 0);
			}
			else
			{
				holder.tv_message_content.setText(model.getContent());
				holder.tv_message_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			holder.tv_message_time.setText(CommonUtil.getFriDate(date));
			Picasso.with(context).load(HttpHelper.genUrl(model.getCircle_img()))
					.placeholder(R.drawable.default_header).into(holder.img_message_photo);

			return convertView;
		}

		/**
		 * Holds the row's child views so getView skips findViewById for recycled rows.
		 */
		class ViewHolder
		{
			CustomShapeImageView header_imgview;
			TextView tv_message_name;
			TextView tv_message_content;
			TextView tv_message_time;
			ImageView img_message_photo;
		}

	}

}
