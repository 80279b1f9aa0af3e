/*
 * Builds a vertical menu with a row of equal-width tabs above a frame. The frame stacks the
 * content, a translucent mask and the popup views. setDropDownMenu must be called once to supply
 * the tabs, popups and content. After that, currentTab records which popup is open, and tab clicks
 * toggle it, showing the popup at the tab's index together with the mask. Tapping the mask or the
 * open tab closes the menu; closeMenu can also be called directly, and setTabText relabels the
 * open tab.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单：顶部一排标签，点标签在内容上方展开对应的弹出View，点遮罩或再点标签收起
 */
public class DropDownMenu extends LinearLayout implements View.OnClickListener {
    private final LinearLayout tabLayout;
    private final FrameLayout containerLayout;
    private final FrameLayout popupLayout;
    private final View maskView;
    /**
     * Index of the open tab, or -1 when the menu is closed; tab i is paired with popupLayout child
     * i.
     */
    private int currentTab = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerLayout = new FrameLayout(context);
        addView(containerLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskView = new View(context);
        maskView.setBackgroundColor(0x88000000);
        // Hidden until a tab opens. Its click listener lets a tap on the dimmed area close the
        // menu.
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(this);
        // Not attached yet; setDropDownMenu adds it to containerLayout.
        popupLayout = new FrameLayout(context);
    }

    /**
     * popupViews 的顺序要与 tabTexts 一致
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // The order of adding sets the stacking: content at the bottom, the mask over it and the
        // popups on top, so the mask dims the content but not the open popup.
        containerLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayout.addView(maskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayout.addView(popupLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(this);
            // A width of 0 with weight 1 splits the row equally among the tabs.
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Each popup starts hidden. popupViews must hold at least as many entries as tabTexts,
            // or get(i) throws.
            popupViews.get(i).setVisibility(GONE);
            popupLayout.addView(popupViews.get(i), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    // 设置当前展开的标签的文字
    public void setTabText(String text) {
        // Does nothing when no tab is open.
        if (currentTab != -1) {
            ((TextView) tabLayout.getChildAt(currentTab)).setText(text);
        }
    }

    public void closeMenu() {
        if (currentTab != -1) {
            popupLayout.getChildAt(currentTab).setVisibility(GONE);
            maskView.setVisibility(GONE);
            currentTab = -1;
        }
    }

    @Override
    public void onClick(View v) {
        // The mask is not a child of tabLayout, so its index is -1.
        int index = tabLayout.indexOfChild(v);
        // A tap on the mask or on the already open tab closes the menu. When the menu is closed
        // the mask is GONE, so it can't be tapped.
        if (v == maskView || index == currentTab) {
            closeMenu();
            return;
        }
        // Any other open popup is closed first so only one shows; e.g. with tab 0 open, tapping
        // tab 2 hides popup 0 and then shows popup 2.
        closeMenu();
        currentTab = index;
        popupLayout.getChildAt(index).setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
    }
}
