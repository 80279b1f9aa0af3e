/*
 * A list footer that switches between four load states by showing one child view and hiding the
 * others. Each state's view sits in a ViewStub and is inflated the first time that state is
 * entered; after that it is only shown or hidden. A null view field therefore means that view has
 * never been used. updateState does the switching and ignores a request for the current state,
 * setState always shows the chosen view, and getState returns the last state applied.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 列表底部的加载状态布局
 */
public class LoadingFooter extends RelativeLayout {

    private View loadingView;
    private ProgressBar progressBar;
    private TextView loadingTextView;
    private View networkErrorView;
    private View endView;
    /**
     * Last state applied. updateState compares against it to skip repeated requests.
     */
    protected State state;

    public enum State {
        //正常
        Normal,
        //全部的数据已经加载完毕
        TheEnd,
        //正在加载中
        Loading,
        //网络错误
        NetWorkError
    }

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set before init, so the Normal request inside init matches this value and returns at
        // once, leaving every stub uninflated.
        state = State.Normal;
        init(context);
    }

    public void init(Context context) {
        // Inflates the footer layout as children of this view, so the stubs can be found with this
        // view's findViewById.
        inflate(context, R.layout.view_recycler_footer, this);
        setOnClickListener(null);
        updateState(State.Normal, true);
    }

    /*
     * 更新状态
     * loadingViewVisible  对应状态的view是否显示
     */
    public void updateState(State state, boolean loadingViewVisible) {
        // A request for the current state returns here. Changing only loadingViewVisible for that
        // state has no effect until the footer has moved to another state.
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (state) {
            case Normal:
                // Normal hides every view that has been inflated and inflates none, leaving an
                // empty footer.
                setOnClickListener(null);
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
                if (null != endView) {
                    endView.setVisibility(View.GONE);
                }
                if (null != networkErrorView) {
                    networkErrorView.setVisibility(View.GONE);
                }
                break;
            case TheEnd:
                setOnClickListener(null);
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
                if (null != networkErrorView) {
                    networkErrorView.setVisibility(View.GONE);
                }
                if (null == endView) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.end_viewstub);
                    // A ViewStub can be inflated only once, so the result is kept in endView and
                    // reused on later calls.
                    endView = viewStub.inflate();
                } else {
                    endView.setVisibility(View.VISIBLE);
                }
                // The final visibility follows the flag, so passing false enters the state with
                // its view hidden.
                endView.setVisibility(loadingViewVisible ? View.VISIBLE : View.GONE);
                break;
            case Loading:
                setOnClickListener(null);
                if (null != endView) {
                    endView.setVisibility(View.GONE);
                }
                if (null != networkErrorView) {
                    networkErrorView.setVisibility(View.GONE);
                }
                if (null == loadingView) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.loading_viewstub);
                    loadingView = viewStub.inflate();
                    // progressBar and loadingTextView are looked up only when the loading view is
                    // first inflated, and reused afterwards.
                    progressBar = (ProgressBar) loadingView.findViewById(R.id.pg_loading);
                    loadingTextView = (TextView) loadingView.findViewById(R.id.tv_loaddata);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(loadingViewVisible ? View.VISIBLE : View.GONE);
                // The bar is made visible even when the flag is false, but it lives inside
                // loadingView, so it stays hidden along with its parent.
                progressBar.setVisibility(View.VISIBLE);
                break;
            case NetWorkError:
                // Unlike the other states, this branch does not clear the click listener, so any
                // listener set earlier stays attached.
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
                if (null != endView) {
                    endView.setVisibility(View.GONE);
                }
                if (null == networkErrorView) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.network_error_viewstub);
                    networkErrorView = viewStub.inflate();
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
                networkErrorView.setVisibility(loadingViewVisible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public State getState() {
        return state;
    }

    /**
     * 设置状态
     */
    public void setState(State status) {
        // Always passes true, so the chosen state's view is shown.
        updateState(status, true);
    }
}
