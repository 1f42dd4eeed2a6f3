/*
 * Tab bar that lays equal-width text tabs in a row with a thin colored strip along the bottom
 * edge. A tap on a tab calls selecteItem with that tab's index and then tells the listener which
 * index was left and which was chosen. selecteItem recolors the text and slides the strip under
 * the chosen tab. onLayout puts the strip back in place without animation whenever the view is
 * laid out, because until the first layout the view's width is 0 and the strip cannot be placed.
 */
package com.brasaren.fiveseven.ui.customeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaren.fiveseven.R;

/**
 * 主界面的标签栏: 点击标签通知监听者, selecteItem 标记标签并以动画移动下方的指示条
 */
public class AnimTabsView extends FrameLayout {
    /**
     * Length of the strip's slide, in milliseconds.
     */
    private static final int ANIM_DURATION = 200;
    private final LinearLayout tabsLayout;
    private final View indicator;
    /**
     * -1 means no tab has been selected, and moveIndicator does nothing until one is.
     */
    private int selectedPosition = -1;
    private IAnimTabsItemViewChangeListener changeListener;

    public interface IAnimTabsItemViewChangeListener {
        void onChange(AnimTabsView tabsView, int oldPosition, int newPosition);
    }

    public AnimTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsLayout = new LinearLayout(context);
        // The tab row fills the whole frame; the strip is added after it, so it is drawn over the
        // bottom of the tabs.
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new View(context);
        indicator.setBackgroundResource(R.color.colorPrimary);
        // Height is 3 dp in pixels, e.g. 6 px at density 2.0; width starts at 0 and is set in
        // moveIndicator once the view has a width.
        addView(indicator, new LayoutParams(0, (int) (3 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    public void addItem(String title) {
        // Each tab's index is the child count before it is added, so tabs are numbered 0, 1, 2 in
        // the order addItem is called.
        final int position = tabsLayout.getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(Color.DKGRAY);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old index is read before selecteItem overwrites it, so the listener gets
                // both; it is -1 on the first tap.
                int oldPosition = selectedPosition;
                selecteItem(position);
                if (changeListener != null) {
                    changeListener.onChange(AnimTabsView.this, oldPosition, position);
                }
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the row.
        tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Called directly it only updates the look and does not notify the listener; only a tap does
     * that.
     */
    public void selecteItem(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(i == position ? getResources().getColor(R.color.colorPrimary) : Color.DKGRAY);
        }
        moveIndicator(true);
    }

    public void setOnAnimTabsItemViewChangeListener(IAnimTabsItemViewChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every layout so the strip follows size changes; without it a selection made
        // before the first layout would never be drawn.
        moveIndicator(false);
    }

    private void moveIndicator(boolean animate) {
        int count = tabsLayout.getChildCount();
        // Nothing to place without tabs, without a selection or before the view has been measured.
        if (count == 0 || selectedPosition < 0 || getWidth() == 0) {
            return;
        }
        // Example: width 1080 and 3 tabs give 360 px per tab, and tab 2 moves the strip to x =
        // 720; integer division drops any leftover pixels.
        int tabWidth = getWidth() / count;
        // Layout is requested only when the width really changes, because onLayout calls back here
        // and an unconditional request would lay out again and again.
        if (indicator.getLayoutParams().width != tabWidth) {
            indicator.getLayoutParams().width = tabWidth;
            indicator.requestLayout();
        }
        if (animate) {
            indicator.animate().translationX(tabWidth * selectedPosition).setDuration(ANIM_DURATION).start();
        } else {
            indicator.setTranslationX(tabWidth * selectedPosition);
        }
    }
}
