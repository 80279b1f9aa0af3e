/*
 * Shows a title-less loading dialog with a message and a countdown in seconds. startCountdown only
 * builds the timer; show starts it, and each tick writes the remaining whole seconds followed by a
 * double quote into the time view, ending with 0. show calls start before its isShowing guard, so
 * the timer is started on every show call. The message setters write straight into the inflated
 * text view.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 带倒计时的自定义dialog
 */
public class TimerLoadingDialog extends Dialog {

    private TextView messageView, timeView;
    private Context context;
    private LayoutInflater inflater;
    private String message;
    /**
     * Null until startCountdown is called; show skips starting it while null.
     */
    private CountDownTask timer;

    public TimerLoadingDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        initView();
    }

    public TimerLoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected TimerLoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    public static TimerLoadingDialog create(Context context) {
        return new TimerLoadingDialog(context, R.style.MyDialogStyle);
    }

    /**
     * 设置文字
     */
    public void setMessage(String message) {
        // Forwards to setMessageText.
        setMessageText(message);
    }

    // 只创建倒计时, 在show()时开始
    public void startCountdown(int millisInFuture){
        // Each call stores a new timer in the field, with the tick interval fixed at one second.
        timer= new CountDownTask(millisInFuture, 1000);
    }

    /**
     * 设置文字
     */
    public void setMessageText(String message) {
        // Set in initView during construction, so this is null only when the layout lacks that id.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        // start is called on every show, even when the dialog is already visible.
        if(timer!=null){
            timer.start();
        }
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a hidden dialog does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void initView() {
        // Has to precede setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_loading_time, null);
        messageView = (TextView) view.findViewById(R.id.loading_text);
        timeView = (TextView) view.findViewById(R.id.loading_time);
        setContentView(view);
    }

    /**
     * Inner class, so its callbacks can write to the outer timeView.
     */
    class CountDownTask extends CountDownTimer {

        public CountDownTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Writes the final value explicitly when the countdown expires, in the same
            // number-plus-quote format as onTick.
            timeView.setText("0\"");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 5999 ms left shows 5 followed by a quote.
            timeView.setText(millisUntilFinished/1000 + "\"");
        }
    }

}
