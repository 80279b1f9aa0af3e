/*
 * Shows a full-window, untitled dialog with a message line and a countdown in seconds.
 * setCountdown builds a timer, and show() starts it before the window appears. Each tick writes
 * the whole seconds left, followed by a double quote mark, into the time text, and the finish
 * callback writes zero. Back-key presses are swallowed, so the dialog stays up until dismiss is
 * called.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class CountdownDialog extends Dialog {
    private TextView timeText;
    private TextView loadingText;
    private LayoutInflater inflater;
    private Context context;
    private CountDownTask timer;

    public CountdownDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        // initView runs in every constructor, so the views exist and setLoadingText works right
        // after construction, before show.
        initView();
    }

    public CountdownDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected CountdownDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    public static CountdownDialog create(Context context) {
        return new CountdownDialog(context, R.style.MyDialogStyle);
    }

    public void setLoadingText(String message) {
        if (loadingText != null) {
            loadingText.setText(message);
        }
    }

    /**
     * The timer is only created here, not started; show() starts it, and it ticks once per 1000 ms
     * until millisInFuture has passed.
     */
    public void setCountdown(int millisInFuture) {
        timer = new CountDownTask(millisInFuture, 1000);
    }

    @Override
    public void show() {
        // CountDownTimer.start() restarts from the full length, so calling show again while
        // already showing resets the countdown.
        if (timer != null) {
            timer.start();
        }
        // The guard keeps a second show call from re-showing a visible window, while the timer
        // call above still runs.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_timedown, null);
        loadingText = view.findViewById(R.id.loading_text);
        timeText = view.findViewById(R.id.loading_time);
        setContentView(view);
        // MATCH_PARENT on both axes makes the dialog window fill the screen rather than wrap the
        // layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Because super.onKeyDown is not called, the back key never starts tracking, so the matching
     * key-up does not cancel the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        //拦截键盘监听,不然后退会dismiss
        return false;
    }

    class CountDownTask extends CountDownTimer {

        public CountDownTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onFinish() {
            timeText.setText("0\"");
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4,999 ms left shows 4" and the last partial second
            // shows 0".
            timeText.setText((millisUntilFinished / 1000) + "\"");
        }
    }
}
