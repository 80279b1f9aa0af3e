/*
 * A horizontal row of five star images that shows a score from 0 to 5, with spacing, clickability
 * and the starting score read from XML attributes. setScore turns the score into a count of half
 * stars, and setStar lights images in order from that count. When clickable, tapping the star at
 * index i sets the score to i+1 and reports that whole number to an optional listener.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnobex.admin.sheyipaiapp.R;

import java.util.ArrayList;
import java.util.List;

public class StarLinearLayout extends LinearLayout implements View.OnClickListener {
    private int starMargin = 10;
    private float score = 0;    //0~5分
    private List<ImageView> stars = new ArrayList<>();
    private boolean clickable;

    public StarLinearLayout(Context context) {
        this(context, null);
    }

    public StarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性值
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.star);
            // The default of 10 is used when the attribute is absent. The dimension is in pixels
            // and the cast truncates it.
            starMargin = (int) ta.getDimension(R.styleable.star_starA_spacing, 10);
            clickable = ta.getBoolean(R.styleable.star_starB_clickable, false);
            score = ta.getFloat(R.styleable.star_starC_score, 0f);

            ta.recycle();
        }

        addStars();
        setScore(score);
    }

    // 根据xml配置，动态的在视图中增加星星
    private void addStars() {
        // One params object is used for all five stars. Weight 1 splits spare width evenly, and
        // each star, including the last, gets the right margin.
        LayoutParams starParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        starParam.weight = 1;
        starParam.rightMargin = starMargin;

        for (int i=0;i<5;i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(R.mipmap.ic_star_full);
            stars.add(star);
            addView(star, starParam);
            star.setOnClickListener(this);
        }
    }

    // 根据分数显示亮的星星
    public void setScore(float score) {
        // An out-of-range score resets to 0 instead of clamping, so 5.5 shows no lit stars.
        if (score>5 || score< 0) {
            score = 0f;
        }
        this.score = score;
        // The score is converted to half stars with truncation. For example, 3.7 gives 37/5 = 7
        // and 2.4 gives 24/5 = 4.
        int starNum = (int) (score*10) / 5;
        setStar(starNum);
    }

    public float getScore() {
        return score;
    }

    /**
     * 设置星星状态
     *
     * @param num 半颗星的数量
     */
    private void setStar(int num) {
        int pos = 0;
        // num/2 whole stars are lit first. With 7 half stars, positions 0 to 2 are lit.
        for (;pos<num/2;pos++) {
            stars.get(pos).setImageResource(R.mipmap.ic_star_full);
        }
        // An odd count lights one more star with the same full image. So 7 half stars light 4
        // stars, and 3.7 shows the same as 4.
        if (num%2 > 0) {
            stars.get(pos++).setImageResource(R.mipmap.ic_star_full);
        }
        for (;pos<stars.size();pos++) {
            stars.get(pos).setImageResource(R.mipmap.ic_star_nil);
        }
    }

    //点击星星的事件
    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the clickable attribute was true. A click gives only whole
        // scores from 1 to 5.
        if (stars.contains(v) && clickable) {
            int index = stars.indexOf(v);
            setScore(index + 1);
            if (null != changeListener) {
                changeListener.onScoreSelected(index + 1);
            }
        }
    }

    /**
     * 接口
     * 点击星星选择分数时回调此方法
     */
    public interface OnScoreSelectedListener {
        public void onScoreSelected(int score);
    }

    /**
     * Package-private and optional. Its null check allows star clicks before a listener is set.
     */
    OnScoreSelectedListener changeListener;

    public void setChangeListener(OnScoreSelectedListener changeListener) {
        this.changeListener = changeListener;
    }
}
