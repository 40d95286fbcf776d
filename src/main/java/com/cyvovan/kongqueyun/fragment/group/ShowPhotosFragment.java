/*
 * Shows a set of image URLs, passed in the IMG_URL string-array argument, as pages through
 * MViewpagerAdapter, which is given the injected advertisement FrameLayout as its container. Each
 * entry is trimmed and turned into a full address by HttpHelper.genUrl before use. Tapping a page
 * shows a toast with its position.
 */
package com.cyvovan.kongqueyun.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.MViewpagerAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotosFragment extends SubFragment {

	@ViewInject(R.id.advertisement)
	private FrameLayout advertisement;
	
	private List<String> urls;
	private MViewpagerAdapter adt;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View v = inflater.inflate(R.layout.fragment_group_showphotos, null);
		return v;
	}
	
	@Override
	protected void initData() {
		super.initData();
		String[] img_urls = getArguments().getStringArray("IMG_URL");
		urls=new ArrayList<String>();
		// Entries keep their order, so page i shows img_urls[i]. Spaces around an entry are
		// trimmed before genUrl builds the address.
		for(int i=0;i<img_urls.length;i++){
			urls.add(HttpHelper.genUrl(img_urls[i].trim()));
			System.out.println(urls);
		}
		adt = new MViewpagerAdapter(getActivity(), urls, advertisement);
		adt.setonContentClickListener(new MViewpagerAdapter.onContentClickListener() {

			@Override
			public void Onclick(View view, int position) {

				Toast.makeText(getActivity(), "第" + position + "个",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Each resume sets an empty title and makes the right bar item visible.
        setFragmentTitle("");
		setRightBarItemHidden(false);
	}
}
