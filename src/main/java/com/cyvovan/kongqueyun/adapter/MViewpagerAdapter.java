/*
 * Builds an auto-scrolling image carousel inside a given FrameLayout: one ImageView page per URL,
 * a ViewPager over those pages and a row of indicator dots laid on top. Images load through one
 * shared Volley queue and a per-adapter memory cache. A Handler posts the timer INTERVAL ms after
 * autoScroll, and each run moves to the next page, wrapping to the first. The next post comes from
 * onPageScrollStateChanged when the pager settles or from a touch ending, while a touch starting
 * cancels the pending post. onPageSelected keeps currshow and the dots in step with the page
 * shown, whether the timer or a swipe reached it.
 */
package com.cyvovan.kongqueyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cyvovan.kongqueyun.R;

import java.util.ArrayList;
import java.util.List;

public class MViewpagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private Context context;
    private List<View> content;
    private List<ImageView> index;
    private ViewPager vp;
    private FrameLayout parent;

    /**
     * Index of the page shown; the timer advances from it.
     */
    private int currshow = 0;
    /**
     * Delay in milliseconds before each automatic page change; being static, a change to it
     * affects every carousel.
     */
    public static int INTERVAL = 3000;//滑动间隔

    
    /**
     * parent must be set before initData, which uses it for a context. content must exist before
     * createIndexLayout, since getCount reads it. urls must not be null, or getCount has no list to
     * read.
     */
    public MViewpagerAdapter(Context context, List<String> urls, FrameLayout parent) {
        this.context = context;
        this.parent = parent;
        initData(urls);
        // createViewPager must run before the adapter and listeners are set on vp; the pager is
        // added to the FrameLayout before the dot row, so the dots draw on top of it.
        createViewPager(parent);
        createIndexLayout(parent);
        vp.setAdapter(this);
        vp.setOnPageChangeListener(this);
        vp.setOnTouchListener(this);
        autoScroll();
    }
    
    /**
     * Runs once per post and does not repost itself; to wrap with 3 pages at currshow 2, it
     * becomes 3, equals getCount and resets to 0.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if(content != null){
            	currshow++;
                if (currshow == getCount()) {
                    currshow = 0;
                }
                vp.setCurrentItem(currshow);
            }
        }
    };
    
    /**
     * One started queue serves every carousel, so its threads are not started again for each new
     * adapter.
     */
    private static RequestQueue queue;

    private void initData(List<String> urls) {
        if (urls != null) {
            content = new ArrayList<View>();
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            // LruCache counts entries by default, so up to 20 bitmaps stay cached, keyed by the
            // strings ImageLoader passes.
            final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);
            ImageLoader.ImageCache ic = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            };
            ImageLoader il = new ImageLoader(queue, ic);
            for (int i = 0; i < urls.size(); i++) {
            	final int position = i;
            	// Each URL yields a page and a dot, even an empty one.
            	final ImageView view = new ImageView(parent.getContext());
                // An empty URL gets no request, so that page stays blank.
                if (!"".equals(urls.get(i))) {
                    ImageLoader.ImageListener ls = ImageLoader.getImageListener(view, -1, -1);
                    il.get(urls.get(i), ls);
                }
                view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so it may be set after construction.
						if(click != null){
							click.Onclick(view,position);
						}
					}
				});
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                content.add(view);
            }
        }
    }

    private void createViewPager(FrameLayout view) {
        vp = new ViewPager(view.getContext());
        vp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(vp);
    }

    private void createIndexLayout(FrameLayout view) {
        index = new ArrayList<ImageView>();
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        // One dot per page, counted through getCount.
        for (int i = 0; i < getCount(); i++) {
            ImageView img = new ImageView(view.getContext());
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // The page shown first has its dot lit before any page change.
            img.setImageResource(i == currshow ? R.drawable.cpoint : R.drawable.point);
            img.setPadding(5, 5, 5, 5);
            index.add(img);
            layout.addView(index.get(i));
        }
        view.addView(layout);
    }

    private void autoScroll(){
    	// Removing the pending timer first leaves at most one post queued, however often
    	// autoScroll is called.
    	stopScroll();
    	handler.postDelayed(timer,INTERVAL);
    }
    
    /**
     * Field initializers run before the constructor body, so handler and timer exist when the
     * constructor calls autoScroll; the Handler uses the looper of the thread building the
     * adapter.
     */
    private Handler handler = new Handler();
    
    private void stopScroll() {
    	handler.removeCallbacks(timer);
	}
	
    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are the prebuilt views themselves, added when the pager asks and removed in
        // destroyItem, which is why isViewFromObject compares by identity.
        container.addView(content.get(position));
        return content.get(position);
    }
    
    @Override
    public int getItemPosition(Object object) {
    	 return super.getItemPosition(object); 
    }
    
    @Override
    public Parcelable saveState() {
    	 return super.saveState();
    }
    
    /**
     * 手指按下时暂停自动滑动，抬起时恢复 (also when the touch is cancelled)
     */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()){   
        case MotionEvent.ACTION_DOWN:   
        	stopScroll();
            break;   
        case MotionEvent.ACTION_UP:   
        case MotionEvent.ACTION_CANCEL:
        	autoScroll();
        	break;
        }
		// Returning false leaves the touch to the ViewPager so swiping still works.
		return false;
	}
    
	@Override
	public void onPageScrollStateChanged(int state) {
		// Each settle restarts the delay; this is how one timer page change leads to the next.
		if (state == ViewPager.SCROLL_STATE_IDLE) {   
			autoScroll();
		}   
	}
	
	int lastPixelOffset = 0;
	int SCROLL_DIR_L2R=1;
	int SCROLL_DIR_R2L=-1;
	int scrollDirection = 0;
	
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
        // Compares the pixel offset with the previous call: a falling offset records
        // left-to-right, a rising one right-to-left, and an equal one leaves the direction as it
        // was.
        if(positionOffsetPixels < lastPixelOffset) { 
        	scrollDirection=SCROLL_DIR_L2R;
        } 
        if(positionOffsetPixels > lastPixelOffset) { 
        	scrollDirection=SCROLL_DIR_R2L; 
        }
        lastPixelOffset = positionOffsetPixels;
	}
	
	@Override
	public void onPageSelected(int position) {
		// Example: a swipe to page 1 sets currshow to 1, so the next timer run shows page 2.
		for(int i =0; i < getCount();i++){
			if(i == position){
				index.get(i).setImageResource(R.drawable.cpoint);
				currshow = i;
			}else{
				index.get(i).setImageResource(R.drawable.point);
			}
		}
	}
	/**
	 * Receives the clicked page's ImageView and its index in the URL list.
	 */
	public interface onContentClickListener{
		public void Onclick(View v, int position);
	}
    public void setonContentClickListener(onContentClickListener listener){
    	this.click = listener;
    }
    private onContentClickListener click;
}
