/*
 * Shows the image at the model's URL, loaded with Picasso, and saves it on a long press. The
 * drawing cache is turned on so the long-press handler can take the rendered bitmap and pass it to
 * saveImage, which writes it as a PNG on external storage. The model comes from the constructor
 * or, after recreation, from saved state.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.model.UserPropertyModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class EditUserQrcodeFragment extends SubFragment {
	
	private View mFragmentView;
	@ViewInject(R.id.edit_qrcode_imgview)
	private ImageView qrcodeImgView;
	private UserPropertyModel userPropertyM;
	
	/**
	 * Used when the system recreates the page; onRestoreState then brings the property back.
	 */
	public EditUserQrcodeFragment(){
	}

	public EditUserQrcodeFragment(UserPropertyModel userPropertyM){
		this.userPropertyM = userPropertyM;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		userPropertyM = (UserPropertyModel) savedInstanceState.getSerializable("userPropertyM");
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		outState.putSerializable("userPropertyM", userPropertyM);
	}
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mFragmentView = inflater.inflate(R.layout.fragment_mine_qrcode_property, container, false);
		return mFragmentView;
	}

	@Override
	protected void initWidget(View parentView) {
		// The cache is enabled so getDrawingCache returns what is on screen. It can be null if the
		// view has not been drawn, and saveImage then reports failure.
		qrcodeImgView.setDrawingCacheEnabled(true);
		Picasso.with(activity).load(userPropertyM.getImgurl())
			.placeholder(R.drawable.pic_default_small)
			.error(R.drawable.pic_default_break_small)
			.into(qrcodeImgView);
		qrcodeImgView.setLongClickable(true);
		qrcodeImgView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				if(saveImage(qrcodeImgView.getDrawingCache())){
					CommonUtil.displayToast(getActivity(), "保存成功");
				}else{
					CommonUtil.displayToast(getActivity(), "保存失败");
				}
				// Returning true consumes the long press.
				return true;
			}
			
		});
	}
	
	private Boolean saveImage(Bitmap bitmap){
		if(bitmap == null)
			return false;
		try{
			File filepath = Environment.getExternalStorageDirectory();
			// Files go to a meiya folder at the external storage root. The result of mkdirs is
			// ignored, so a failure shows up only when the stream opens.
			File dir = new File(filepath.getAbsolutePath() + "/meiya/");
			dir.mkdirs();
			// The file name is fixed, so each save overwrites the previous image.
			File file = new File(dir, "myimage.png");
			
			OutputStream output = null;
			try{
				output = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Closed whether or not writing failed.
				if(output != null)
					output.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
