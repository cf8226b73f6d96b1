/*
 * Builds one equal-width tab per pager page, titled by the adapter's getPageTitle, and keeps the
 * current page's tab selected. A tap sets the pager's current item, and the pager then calls
 * onPageSelected here. That call updates the selection and, like the other page-change calls, is
 * passed on to the optional listener.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs titled by the pager's getPageTitle. Tapping a tab shows its page and the tab of the
 * shown page is marked selected. The layout is the pager's page-change listener and passes every
 * call on to the listener set with setOnPageChangeListener.
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        // The pager's adapter must be set before this call: the tabs are built once from its count
        // and titles, and a null adapter gives no tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 12dp is converted to pixels for this screen, so it is 24 px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(padding, padding, padding, padding);
            // The field is read when the tab is tapped, so the tap goes to the pager last passed
            // to setViewPager.
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            // Width 0 with weight 1 shares the row's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks the current page at once, because onPageSelected only reports later changes.
        select(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly the tab at position is selected, or none when position is outside the tabs,
            // so state-based tab styles can show it.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
