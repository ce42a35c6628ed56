/*
 * Builds each tour page by inflating pager_item into the container and filling its image and text
 * from two parallel arrays of resource ids. The page view itself is returned as the page key,
 * which isViewFromObject compares and destroyItem removes.
 */
package com.cynovan.cnnmoney;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pages of the intro tour: one image and one text per page. An id of 0 leaves that part empty.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private int[] mResources;
    private int[] mStrings;

    public ViewPagerAdapter(Context context, int[] resources, int[] strings) {
        mContext = context;
        mResources = resources;
        mStrings = strings;
    }

    @Override
    public int getCount() {
        // The image array sets the page count. The text array may be shorter; pages past its end
        // get no text because of the bounds check in instantiateItem.
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_pager_item);
        TextView textView = (TextView) itemView.findViewById(R.id.text_pager_item);
        if (mResources[position] != 0) {
            imageView.setImageResource(mResources[position]);
        }
        if (position < mStrings.length && mStrings[position] != 0) {
            textView.setText(mStrings[position]);
        }

        // PagerAdapter requires the page to be added to the container here; destroyItem removes it
        // again.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
