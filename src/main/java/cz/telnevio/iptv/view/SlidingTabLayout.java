package cz.telnevio.iptv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page title of a ViewPager. A tap on a tab shows its page; the tab of
 * the shown page is underlined and tabs are separated by dividers, in the colorizer's colours.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;

    /**
     * Kept in a field so that setViewPager can remove this same listener from the previous pager
     * before adding it to the new one.
     */
    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mTabStrip.setSelectedPosition(position);
            View tab = mTabStrip.getChildAt(position);
            // Centres the tab by scrolling to its left edge minus half the spare width. For
            // example, a 1000 px view and a 200 px tab at left 1500 scroll to 1100, which shows
            // the tab at 400–600. With no tab at the position (a page added after the tabs were
            // built), the scroll is left as it is.
            if (tab != null)
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs together are narrower than the view.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.tabColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's current adapter; called again, it rebuilds them.
     */
    public void setViewPager(ViewPager viewPager) {
        // The tabs are cleared first, so a second call or a null pager never leaves tabs from an
        // earlier adapter.
        mTabStrip.removeAllViews();
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mViewPager = viewPager;
        // With no pager or no adapter, the strip stays empty and no listener is registered.
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        viewPager.addOnPageChangeListener(mPageChangeListener);

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Titles are read only here, so pages the adapter gains later get a tab only through
        // another setViewPager call.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Pages are switched with the D-pad through the pager, so tabs take no focus.
            tab.setFocusable(false);
            mTabStrip.addView(tab);
        }
        mTabStrip.setSelectedPosition(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private final int dividerWidth;
        private TabColorizer tabColorizer;
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this, no indicator and no dividers are
            // drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            indicatorHeight = (int) (3 * density);
            // At least 1 px, because (int) density is 0 on screens below density 1, such as 0.75.
            dividerWidth = Math.max(1, (int) density);
        }

        void setSelectedPosition(int position) {
            selectedPosition = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Without a colorizer, the strip draws neither an indicator nor dividers.
            if (tabColorizer == null)
                return;
            int height = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                // A selected position outside the tabs draws no indicator.
                if (i == selectedPosition) {
                    paint.setColor(tabColorizer.getIndicatorColor(i));
                    canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
                }
                // A divider sits at the left edge of every tab but the first, so n tabs get n − 1
                // dividers over the middle half of the height.
                if (i > 0) {
                    paint.setColor(tabColorizer.getDividerColor(i));
                    canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + dividerWidth, height * 3 / 4, paint);
                }
            }
        }
    }
}
