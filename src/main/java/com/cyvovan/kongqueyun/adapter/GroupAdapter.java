/*
 * Binds each post of a group feed to a row and turns taps into server calls for liking,
 * commenting, deleting comments or posts and adding a post to the portfolio. Each call goes
 * through HttpHelper; its callback checks the reply with failed(), then changes the same
 * GroupInfoModel or the shared list in place and calls notifyDataSetChanged so getView redraws
 * from the changed data. Commenting uses the input bar, text field, send button and emoticon pager
 * of the host fragment's view, so that view must hold those ids when a row is tapped.
 */
package com.cyvovan.kongqueyun.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvovan.kongqueyun.GalleryUrlActivity;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.fragment.mine.ShowZoneFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.cyvovan.kongqueyun.model.GroupInfoReplyModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.cyvovan.kongqueyun.utils.EmoticonsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 群组说说（列表和信息详情共用）：头像、姓名、时间、文字、图片、点赞、评论。
 * 评论和回复用宿主页面（fragment_group）的回复框，自己的评论点击可删除，自己的说说可删除或加入作品集。
 */
public class GroupAdapter extends BaseAdapter {
	/**
	 * Number of emoticons per pager page, used both to count pages and to slice the array for each
	 * page's grid.
	 */
	private static final int EMOTICONS_PER_PAGE = 21;
	private Context context;
	private List<GroupInfoModel> list;
	private SuperFragment host;
	/**
	 * Read once from ResHelper in the constructor and compared with author ids to set the liked
	 * state, choose between deleting and replying to a comment, and show the more button.
	 */
	private String myId;
	/**
	 * Pattern a post's time string must match to be parsed for display.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public GroupAdapter(Context context, List<GroupInfoModel> list, SuperFragment host) {
		this.context = context;
		this.list = list;
		this.host = host;
		myId = ResHelper.getInstance(context).getUserid();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_group_listitem, parent, false);
		}
		final GroupInfoModel model = list.get(position);
		// Null like or comment lists are replaced in the model itself, so the loops and size()
		// calls below and the callbacks that add or remove entries always have a list to work on.
		if (model.getEnjoy_list() == null)
			model.setEnjoy_list(new ArrayList<GroupInfoReplyModel>());
		if (model.getCommend_list() == null)
			model.setCommend_list(new ArrayList<GroupInfoReplyModel>());

		// 头像、姓名：进入他的Show发空间
		View.OnClickListener showZone = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("USER_ID", model.getUser_id());
				ShowZoneFragment fragment = new ShowZoneFragment();
				fragment.setArguments(bundle);
				// The author's id travels as USER_ID in the new fragment's arguments, and
				// host.pushFragment shows it.
				host.pushFragment(host, fragment);
			}
		};
		ImageView header = (ImageView) convertView.findViewById(R.id.header_imgview);
		Picasso.with(context).load(HttpHelper.genUrl(model.getHead_ico())).placeholder(R.drawable.default_header)
				.into(header);
		header.setOnClickListener(showZone);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(model.getName());
		tv_name.setOnClickListener(showZone);
		Date date = null;
		// If the time string does not match the pattern, the stack trace is printed and date stays
		// null when passed to CommonUtil.getFriDate.
		try {
			date = format.parse(model.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonUtil.getFriDate(date));
		((TextView) convertView.findViewById(R.id.content)).setText(model.getContent());

		// 图片：点击全屏查看
		LinearLayout img_hair = (LinearLayout) convertView.findViewById(R.id.img_hair);
		// Rows are recycled, so image views from the previous post are removed before this post's
		// are added; the comment list below is cleared the same way.
		img_hair.removeAllViews();
		// A null image list becomes an empty array; the whole array goes to the gallery so it can
		// page through every image of the post.
		final String[] imgs = model.getImg_list() == null ? new String[0] : model.getImg_list().toArray(new String[0]);
		for (int i = 0; i < imgs.length; i++) {
			final int current = i;
			ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.gridimgview, img_hair, false);
			Picasso.with(context).load(HttpHelper.genUrl(imgs[i])).placeholder(R.drawable.pic_default)
					.error(R.drawable.pic_default_break).into(img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GalleryUrlActivity.class);
					intent.putExtra("IMG_URL", imgs);
					// current is a final copy of i made for each pass, so each image opens the
					// gallery at its own index.
					intent.putExtra("CURRENT_ITEM", current);
					context.startActivity(intent);
				}
			});
			img_hair.addView(img);
		}

		// 点赞：数量和点赞人
		boolean liked = false;
		StringBuilder names = new StringBuilder();
		for (GroupInfoReplyModel like : model.getEnjoy_list()) {
			// liked becomes true once any like is from myId and stays true; names are joined with
			// a full-width comma, so likes by A and B show as "A，B".
			liked |= myId.equals(like.getUser_id());
			names.append(names.length() > 0 ? "，" : "").append(like.getName());
		}
		ImageView btn_like = (ImageView) convertView.findViewById(R.id.btn_like);
		btn_like.setImageResource(liked ? R.drawable.like_btn_red : R.drawable.like_btn);
		// The listener captures liked as drawn now, so a tap on a red button cancels the like and
		// a tap on a plain one adds it.
		btn_like.setOnClickListener(likeListener(model, liked));
		((TextView) convertView.findViewById(R.id.tv_num)).setText(model.getEnjoy_list().size() + "");
		((TextView) convertView.findViewById(R.id.tv_praise)).setText(names);

		// 评论：点自己的删除，点别人的回复
		LinearLayout lv_review = (LinearLayout) convertView.findViewById(R.id.lv_review);
		lv_review.removeAllViews();
		for (final GroupInfoReplyModel reply : model.getCommend_list()) {
			TextView tv = new TextView(context);
			// A comment with a non-empty reply_name reads "name 回复 reply_name：content"; without
			// one it reads "name：content".
			String to = reply.getReply_name() == null || reply.getReply_name().length() == 0 ? "" : " 回复 "
					+ reply.getReply_name();
			tv.setText(reply.getName() + to + "：" + reply.getContent());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping one's own comment asks to delete it; tapping anyone else's opens the
					// reply box aimed at that comment.
					if (myId.equals(reply.getUser_id()))
						deleteComment(model, reply);
					else
						showReply(model, reply);
				}
			});
			lv_review.addView(tv);
		}
		convertView.findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's reply button passes null, which targets the post itself.
				showReply(model, null);
			}
		});

		// 更多：自己的说说可删除、加入作品集
		View tv_more = convertView.findViewById(R.id.tv_more);
		// Only the post's author sees the more button; GONE also frees its space in the row.
		tv_more.setVisibility(myId.equals(model.getUser_id()) ? View.VISIBLE : View.GONE);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(v, model);
			}
		});
		return convertView;
	}

	/**
	 * The server answers with the post, and only its enjoy_list is copied into the model,
	 * replacing the local list rather than toggling one entry.
	 */
	private View.OnClickListener likeListener(final GroupInfoModel model, final boolean liked) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHttpCallBack callback = new MyHttpCallBack() {
					@Override
					public void onJsonRet(JsonObject obj) {
						// 服务器返回这条说说，取其点赞列表
						if (!failed(obj)) {
							// The TypeToken keeps the element type so Gson builds
							// GroupInfoReplyModel objects rather than plain maps.
							model.setEnjoy_list(new Gson().<List<GroupInfoReplyModel>> fromJson(obj.get("data")
									.getAsJsonObject().get("enjoy_list"), new TypeToken<List<GroupInfoReplyModel>>() {
							}.getType()));
							notifyDataSetChanged();
						}
					}
				};
				if (liked)
					HttpHelper.getInstance().cancelLikeInfo(model.getCircle_id(), callback);
				else
					HttpHelper.getInstance().likeInfo(model.getCircle_id(), callback);
			}
		};
	}

	/**
	 * Asks first, then deletes by comment id; the comment leaves the local list only after the
	 * server reports success.
	 */
	private void deleteComment(final GroupInfoModel model, final GroupInfoReplyModel reply) {
		new AlertDialog.Builder(context).setMessage("删除这条评论？").setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HttpHelper.getInstance().deleteComment(reply.getCommend_id() + "", new MyHttpCallBack() {
							@Override
							public void onJsonRet(JsonObject obj) {
								if (!failed(obj)) {
									model.getCommend_list().remove(reply);
									notifyDataSetChanged();
								}
							}
						});
					}
				}).show();
	}

	/**
	 * 打开宿主的回复框；reply 为空时评论说说，否则回复这条评论
	 */
	private void showReply(final GroupInfoModel model, final GroupInfoReplyModel reply) {
		// Each call rewires the host's single send button, so the post or comment tapped last is
		// the one the next message goes to.
		View root = host.getView();
		final View bar = root.findViewById(R.id.input_bar_layout);
		final EditText edt_reply = (EditText) root.findViewById(R.id.edt_reply);
		// Builds the emoticon pager on the first call only; later calls return early inside
		// setupEmoticons.
		setupEmoticons(root, edt_reply);
		bar.setVisibility(View.VISIBLE);
		edt_reply.setHint(reply == null ? "评论" : "回复" + reply.getName());
		edt_reply.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edt_reply, 0);
		root.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = edt_reply.getText().toString().trim();
				// Empty or whitespace-only text sends no request.
				if (text.length() == 0)
					return;
				// A comment on the post sends "0" and an empty user id; a reply sends the target
				// comment's id and its author's id.
				HttpHelper.getInstance().commentInfo(model.getCircle_id(),
						reply == null ? "0" : reply.getCommend_id() + "", "", text,
						reply == null ? "" : reply.getUser_id(), new MyHttpCallBack() {
							@Override
							public void onJsonRet(JsonObject obj) {
								if (failed(obj))
									return;
								// 服务器返回新评论
								model.getCommend_list().add(new Gson().fromJson(obj.get("data"), GroupInfoReplyModel.class));
								edt_reply.setText("");
								bar.setVisibility(View.GONE);
								host.hideKeyBoard();
								notifyDataSetChanged();
							}
						});
			}
		});
	}

	/**
	 * 表情面板：每页一个表情网格，点击插入回复框
	 */
	private void setupEmoticons(View root, final EditText edt_reply) {
		final ViewPager pager = (ViewPager) root.findViewById(R.id.emoticons_pager);
		// An adapter already on the pager means setup ran, so the pages and toggle are built once
		// per host view although showReply runs on every tap.
		if (pager.getAdapter() != null)
			return;
		// If the host fragment implements KeyClickListener it handles emoticon taps itself;
		// otherwise the fallback inserts the emoticon at the cursor of edt_reply.
		final EmoticonsGridAdapter.KeyClickListener keys = host instanceof EmoticonsGridAdapter.KeyClickListener ? (EmoticonsGridAdapter.KeyClickListener) host
				: new EmoticonsGridAdapter.KeyClickListener() {
					@Override
					public void KeyClickIndex(String index) {
						// The index text is split on f and parsed back, so "24f" inserts entry 24.
						edt_reply.getText().insert(edt_reply.getSelectionStart(),
								EmoticonsUtils.emoticonsText[Integer.parseInt(index.split("f")[0])]);
					}
				};
		root.findViewById(R.id.emoticons).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emoticons button flips the pager between VISIBLE and GONE.
				pager.setVisibility(pager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Page count rounds up: with 50 emoticons, (50 + 20) / 21 gives 3 pages.
				return (EmoticonsUtils.emoticonsText.length + EMOTICONS_PER_PAGE - 1) / EMOTICONS_PER_PAGE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.emoticons_grid, container, false);
				int start = position * EMOTICONS_PER_PAGE;
				// The last page gets only what is left; with 50 emoticons page 2 starts at 42 and
				// holds min(21, 8) = 8.
				grid.setAdapter(new EmoticonsGridAdapter(context, start, Math.min(EMOTICONS_PER_PAGE,
						EmoticonsUtils.emoticonsText.length - start), keys));
				container.addView(grid);
				return grid;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Drops a menu under the more button; each action dismisses it before sending its request.
	 */
	private void showMore(View anchor, final GroupInfoModel model) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				HttpHelper.getInstance().deleteInfo(model.getCircle_id(), new MyHttpCallBack() {
					@Override
					public void onJsonRet(JsonObject obj) {
						if (!failed(obj)) {
							// The list is the same object the caller passed in, so the removal
							// shows in the caller's list too.
							list.remove(model);
							notifyDataSetChanged();
						}
					}
				});
			}
		});
		view.findViewById(R.id.tv_collection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				HttpHelper.getInstance().setOpus(model.getCircle_id(), new MyHttpCallBack() {
					@Override
					public void onJsonRet(JsonObject obj) {
						if (!failed(obj))
							CommonUtil.displayToast(context, "已加入作品集");
					}
				});
			}
		});
		pop.showAsDropDown(anchor);
	}

	/** 失败时提示服务器消息 */
	private boolean failed(JsonObject obj) {
		if (obj.get("suc").getAsBoolean())
			return false;
		CommonUtil.displayToast(context, obj.has("msg") ? obj.get("msg").getAsString() : "操作失败");
		return true;
	}

}
