/*
 * Fragment that holds an ad carousel: a ViewPager over ImageViews supplied by the caller, with a
 * row of dot indicators built in code. In cycle mode the caller's list has one extra page at each
 * end. onPageSelected maps those end pages to the matching real page, and onPageScrollStateChanged
 * jumps there without animation once scrolling stops. Auto-advance is a runnable on the
 * main-looper Handler that reposts itself while wheel mode is on. setCycle must come before
 * setData, and setData only after onCreateView has built the layout.
 */
package com.welvevia.kuaiqu.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvevia.kuaiqu.model.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：循环时views的首尾各多一页（最后一个广告和第一个广告），翻到它们时跳回对应的真实页
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Empty until setData, so setIndicator does nothing before then.
     */
    private ImageView[] indicators = new ImageView[0];
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ADInfo> infos;
    private ImageCycleViewListener mImageCycleViewListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * Auto-advance delay in milliseconds.
     */
    private int time = 5000;
    private int currentPosition = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && imageViews.size() > 1) {
                // Moves forward one page and wraps to 0 after the last, so with 5 views page 4
                // goes to 0; in cycle mode, onPageSelected remaps landing on an extra page.
                // Rescheduling stops once wheel mode is off or there is at most one view.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        root.addView(viewPager);
        indicatorLayout = new LinearLayout(getActivity());
        indicatorLayout.setGravity(Gravity.END);
        // Padding values are in pixels.
        indicatorLayout.setPadding(16, 16, 16, 16);
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        infos = list;
        imageViews = views;
        indicatorLayout.removeAllViews();
        // In cycle mode the two extra pages get no dot, so 5 views give 3 dots; cycle mode
        // therefore needs at least two views.
        indicators = new ImageView[isCycle ? views.size() - 2 : views.size()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(getActivity());
            indicators[i].setPadding(6, 0, 6, 0);
            indicatorLayout.addView(indicators[i]);
        }
        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        // In cycle mode page 1 is the first real page, since page 0 is the extra copy of the last
        // ad.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition);
        setIndicator(0);
    }

    private void setIndicator(int selectedPosition) {
        for (int i = 0; i < indicators.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setSize(16, 16);
            dot.setColor(i == selectedPosition ? Color.WHITE : Color.GRAY);
            indicators[i].setImageDrawable(dot);
        }
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removes any pending run first, so turning wheel mode on twice or changing the time never
        // leaves two loops posting.
        handler.removeCallbacks(runnable);
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }

    public void setTime(int time) {
        this.time = time;
        // Restarts the timer, so the new delay counts from now.
        setWheel(isWheel);
    }

    public void setIndicatorCenter() {
        indicatorLayout.setGravity(Gravity.CENTER);
    }

    @Override
    public void onPageSelected(int position) {
        int max = imageViews.size() - 1;
        currentPosition = position;
        if (isCycle) {
            // With 5 views (max 4), landing on page 0 sets currentPosition to 3, the last real
            // page, and landing on page 4 sets it to 1. The dot index is then currentPosition
            // minus 1, so page 3 lights dot 2.
            if (position == 0) {
                currentPosition = max - 1;
            } else if (position == max) {
                currentPosition = 1;
            }
            position = currentPosition - 1;
        }
        setIndicator(position);
    }

    //停下后从首尾多出的页跳回对应的真实页
    @Override
    public void onPageScrollStateChanged(int state) {
        // The jump waits until scrolling is idle so it does not cut the swipe short. Passing false
        // turns off the animation, and because the extra page repeats the matching ad, the jump
        // cannot be seen.
        if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && viewPager.getCurrentItem() != currentPosition) {
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onDestroy() {
        // Stops the auto-advance loop, so the handler does not keep posting after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Counts every view, the extra pages included.
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Adds the caller's ImageView itself, so each view can appear only once in the list
            // and must not already have a parent.
            ImageView v = imageViews.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mImageCycleViewListener != null) {
                        // Reports the ad at currentPosition, minus 1 in cycle mode for the extra
                        // first page, as set by onPageSelected, instead of the position this view
                        // was created for.
                        mImageCycleViewListener.onImageClick(infos.get(isCycle ? currentPosition - 1 : currentPosition), currentPosition, view);
                    }
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the list still holds it, so instantiateItem can add it again
            // later.
            container.removeView((View) object);
        }
    }
}
