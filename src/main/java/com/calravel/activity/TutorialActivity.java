/*
 * Shows a swipeable series of images read from a resource array, with a page indicator bound to
 * the pager and a skip control that closes the screen. onCreate turns the array into drawable ids
 * once. It hands them to a small adapter that builds one ImageView per page when the pager asks
 * for it and removes it when the pager drops it.
 */
package com.calravel.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.databinding.ActivityTutorialBinding;

/**
 * The tutorial: its pages (R.array.tutorial_pages) one per swipe, with dots below and a "Skip" button.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTutorialBinding vb = ActivityTutorialBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        // The TypedArray has to be released with recycle, so the ids are copied into a plain array
        // first and the adapter never touches the TypedArray.
        TypedArray pages = getResources().obtainTypedArray(R.array.tutorial_pages);
        int[] pageIds = new int[pages.length()];
        for (int i = 0; i < pageIds.length; i++) {
            // The default 0 is what an entry that is not a resource reference yields here.
            pageIds[i] = pages.getResourceId(i, 0);
        }
        pages.recycle();

        vb.viewPager.setAdapter(new PagesAdapter(pageIds));
        vb.pageIndicator.setViewPager(vb.viewPager);
        vb.skipTextView.setOnClickListener(v -> finish());
    }

    private static class PagesAdapter extends PagerAdapter {
        private final int[] pageIds;

        PagesAdapter(int[] pageIds) {
            this.pageIds = pageIds;
        }

        @Override
        public int getCount() {
            return pageIds.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new ImageView added to the container and returned as its own key
            // object, which isViewFromObject then matches by identity.
            ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageResource(pageIds[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key object is the page view itself, so it can be removed from the container
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
