// Stand-in for TouchGallery's UrlPagerAdapter: one page per image URL, shown whole on black, loaded by Picasso.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each page is a plain ImageView filled by Picasso, so it cannot be pinch-zoomed, unlike
 * TouchGallery, whose URL pages are zoomable touch image views.
 */
public class UrlPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> urls;

    public UrlPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.BLACK);
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String url = urls.get(position);
        if (url != null && url.trim().length() > 0) {
            Picasso.with(context).load(url).into(image);
        }
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView image = (ImageView) object;
        Picasso.with(context).cancelRequest(image);
        container.removeView(image);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
