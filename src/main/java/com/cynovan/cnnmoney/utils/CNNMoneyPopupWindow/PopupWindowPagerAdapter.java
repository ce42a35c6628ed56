/*
 * Supplies ViewPager pages of image resources. In portrait each page holds one image that fills
 * it, while in landscape each page holds up to nColumns images, each preceded by a narrow empty
 * spacer. instantiateItem builds a horizontal LinearLayout, fills it through addElements and
 * attaches it to the pager, and destroyItem detaches that same layout, so the page object and its
 * view are one instance. getCount and addElements must agree on how resource ids are split into
 * pages.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyPopupWindow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PopupWindowPagerAdapter extends PagerAdapter{

    private final static String TAG = PopupWindowPagerAdapter.class.getSimpleName();

    private Context context = null;
    /**
     * Resource ids in display order, kept as the array passed in.
     */
    private int[] resourceIds;

    private boolean isPortrait;

    // for setting image dimenssions for Landscape orientation;
    private DisplayMetrics metrics;
    private int nColumns;

    public PopupWindowPagerAdapter(Context context,
                                   int[] ids,
                                   boolean isPortrait,
                                   DisplayMetrics metrics,
                                   int nColumnsParam) {
        this.context = context;
        resourceIds = ids;
        this.isPortrait =isPortrait;
        this.metrics = metrics;
        this.nColumns = nColumnsParam;

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LinearLayout layout = new LinearLayout(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        addElements(layout, position);
        collection.addView(layout);

        return layout;
    }

    @Override
    public int getCount(){
        // Landscape rounds up, so 7 ids with 3 columns give (6 / 3) + 1 = 3 pages, while portrait
        // gives one page per id.
        return resourceIds == null ? 0 : isPortrait ? resourceIds.length : ((resourceIds.length - 1) / nColumns ) + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The layout returned by instantiateItem is itself the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    private void addElements(LinearLayout collection, int curPosition) {

        if (isPortrait) {
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            collection.addView(createImage(imageParams, resourceIds[curPosition]));
        } else {
            // On a 1200 px wide screen with 3 columns, images get 0.75 * 1200 / 3 = 300 px and
            // spacers get 0.2 * 1200 / 4 = 60 px.
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams((int)(0.75 * this.metrics.widthPixels / this.nColumns), ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int)(0.2 * this.metrics.widthPixels / (this.nColumns + 1)), ViewGroup.LayoutParams.MATCH_PARENT);
            int firstItemsCurPosition = this.nColumns * curPosition;
            // This clamps the range to the array end: page 2 with 7 ids and 3 columns starts at 6
            // and stops before 7, so it shows one image.
            int lastItemsCurPosition = this.nColumns + firstItemsCurPosition > resourceIds.length ? resourceIds.length : firstItemsCurPosition + this.nColumns ;
            for(int i = firstItemsCurPosition ; i <= lastItemsCurPosition - 1 ; i++){
                collection.addView(createLinearLayout(layoutParams));
                collection.addView(createImage(imageParams, resourceIds[i]));
            }
        }

    }


    private ImageView createImage(ViewGroup.LayoutParams layoutParams, int id){

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(id);
        imageView.setLayoutParams(layoutParams);
        // FIT_XY stretches the image to the computed bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }

    private LinearLayout createLinearLayout(ViewGroup.LayoutParams layoutParams){

        LinearLayout separator = new LinearLayout(context);
        separator.setLayoutParams(layoutParams);

        return separator;
    }

}
