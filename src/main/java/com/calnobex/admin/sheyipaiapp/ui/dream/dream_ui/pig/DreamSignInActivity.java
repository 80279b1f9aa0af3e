/*
 * Runs a daily sign-in screen where tapping a pig claims a coin reward, then plays a staged
 * animation of coins falling into a purse and raises the shown balance. initData fetches the
 * balance and picks the pig picture from a stored type, and onClick sends each tap to sign-in,
 * showing or hiding the rule panel, or closing. A pig tap vibrates and shakes the pig; if the user
 * is logged in and nothing is stored under today's formatted date, it posts the sign-in request. A
 * successful reply stores that flag and starts a chain of delayed handler messages 2, 3 and 4,
 * which pass the reward along in msg.obj and drive the shared coin and purse views; onDestroy
 * drops any pending messages.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.SignIn;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.UserBalance;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.ConfirmDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 梦想：每日签到
 */
public class DreamSignInActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleText, moneyText, goHomeText;
    private LinearLayout ruleLayout, topLayout, bottomLayout, ruleLayout2;
    private ImageView pigImage, purseImage, coinImage1, coinImage2, coinImage3;
    private WebView detailWebView;
    /**
     * Assigned only in onPigTapped, which is also the only place that posts message 1, so the
     * vibrator is already set when case 1 cancels it.
     */
    private Vibrator vibrator;
    /**
     * Filled in initData from the display metrics and used as the offset that moves the top panel
     * fully above the screen; it is zero until initData has run.
     */
    private int screenHeight;
    private int screenWidth;
    private TextView loseTimeText;

    /**
     * Created without a looper, so it binds to the thread that builds the activity, the main
     * thread, and every stage below may touch views; what 1 stops vibration, and 2 to 4 are the
     * reward animation stages, each posting the next.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 停止震动
                case 1:
                    vibrator.cancel();
                    break;
                // 金币出现
                case 2:
                    // The coins are shown only now; before this they are hidden, so nothing
                    // appears until the sign-in reply arrives.
                    coinImage1.setVisibility(View.VISIBLE);
                    coinImage2.setVisibility(View.VISIBLE);
                    coinImage3.setVisibility(View.VISIBLE);
                    scatterCoins(coinImage1, coinImage2, coinImage3, 800);
                    Message dataMessage = new Message();
                    dataMessage.what = 3;
                    dataMessage.obj = msg.obj;
                    // The 800 ms delay matches the scatter duration, so the coins start flying
                    // only after they land; obj is forwarded unchanged and still carries the
                    // reward.
                    handler.sendMessageDelayed(dataMessage, 800);
                    break;
                // 金币飞向钱袋
                case 3:
                    // The different horizontal offsets (55, 75, 125) spread the three coins across
                    // the purse instead of stacking them, and the shared 80 px makes them end
                    // above the purse's top edge.
                    flyCoinToPurse(coinImage1, purseImage, 800, 55, 80);
                    flyCoinToPurse(coinImage2, purseImage, 800, 75, 80);
                    flyCoinToPurse(coinImage3, purseImage, 800, 125, 80);
                    Message ruleMessage = new Message();
                    ruleMessage.what = 4;
                    ruleMessage.obj = msg.obj;
                    // Each flight is 800 ms of travel followed by 800 ms of shrinking, 1600 ms in
                    // all, so with a 1500 ms delay the purse starts swinging just before the coins
                    // finish disappearing.
                    handler.sendMessageDelayed(ruleMessage, 1500);
                    break;
                // 钱袋摇摆并更新金币数量
                case 4:
                    spinView(purseImage, 3, 500);
                    // The current balance is read back from the text, which loadUserBalance and
                    // earlier runs of this case write as a whole number; for example "120" plus a
                    // reward of 5 becomes "125".
                    long money = Long.parseLong(moneyText.getText().toString().trim());
                    // msg.obj is the first element of the sign-in reply's data, cast to int and
                    // added as the reward.
                    money += (int) msg.obj;
                    moneyText.setText(money + "");
                    break;
            }
        }
    };

    /**
     * 以中心为轴左右摇摆View
     *
     * @param view         目标View
     * @param rotateDegree 摇摆角度
     * @param duration     总时长
     */
    public static void spinView(View view, float rotateDegree, long duration) {
        // A null view is ignored, so the call does nothing.
        if (view != null) {
            //RotateAnimation类：旋转变换动画类
            RotateAnimation animation = new RotateAnimation(-rotateDegree, rotateDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Each swing lasts a tenth of the duration, and REVERSE with repeat count 5 gives six
            // swings, so the shake runs six tenths of duration: 500 gives 300 ms and 800 gives 480
            // ms.
            animation.setDuration(duration / 10);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(5);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            view.startAnimation(animationSet);
        }
    }

    /**
     * Moves a coin from where it sits toward the purse, using window coordinates of both views,
     * then shrinks it to nothing; x and y are extra pixel adjustments to the landing point.
     */
    private void flyCoinToPurse(ImageView coinImage, ImageView purseImage, long duration, int x, int y) {
        int[] coinLocation = new int[2];
        coinImage.getLocationInWindow(coinLocation);
        int coinX = coinLocation[0];
        int coinY = coinLocation[1];
        int[] purseLocation = new int[2];
        purseImage.getLocationInWindow(purseLocation);
        int purseX = purseLocation[0];
        int purseY = purseLocation[1];
        LogUtils.logDebug("test-x1", coinX + "-x2:" + purseX + "-y1:" + coinY + "-y2" + purseY);
        //动画集合AnimatorSet
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(coinImage, "translationX", new float[]{0, -(coinX - purseX) - x});
        animatorX.setDuration(duration);
        animatorX.setInterpolator(new LinearInterpolator());
        // The end translation is purseY - coinY - y; a coin at 300 with the purse at 900 and y 80
        // drops 520 px, and because X is linear while Y accelerates, the path bends like a fall.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(coinImage, "translationY", new float[]{0, purseY - coinY - y});
        animatorY.setDuration(duration);
        animatorY.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(coinImage, "scaleX", new float[]{1f, 0f});
        animatorScaleX.setDuration(duration);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(coinImage, "scaleY", new float[]{1f, 0f});
        animatorScaleY.setDuration(duration);
        animatorScaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        AnimatorSet set = new AnimatorSet();
        // X and Y movement run together, and the shrink starts only after the X movement ends, so
        // the whole effect lasts twice the duration.
        set.play(animatorX).with(animatorY);
        set.play(animatorScaleX).with(animatorScaleY).after(animatorX);
        set.start();
    }

    private void scatterCoins(ImageView coinImage1, ImageView coinImage2, ImageView coinImage3, long duration) {
        // Without pivot arguments this ScaleAnimation grows from the view's top-left corner, from
        // half size to full size.
        Animation smallLargeAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f);//初始缩放为0.5倍
        smallLargeAnimation.setDuration(duration);
        Animation notTransParentAnimation = new AlphaAnimation(0.1f, 1.0f);//表示：几乎透明到完全不透明
        notTransParentAnimation.setDuration(duration);
        // These view animations change only how the coins are drawn: each coin starts 100 px above
        // its laid-out spot and slides into place.
        Animation y1Animation = new TranslateAnimation(0, 0, -100, 0);
        y1Animation.setDuration(duration);
        // This one also starts 180 px to the right; the next starts 120 px to the left.
        Animation x2Y1Animation = new TranslateAnimation(180, 0, -100, 0);
        x2Y1Animation.setDuration(duration);
        Animation x3Y1Animation = new TranslateAnimation(-120, 0, -100, 0);
        x3Y1Animation.setDuration(duration);

        // The same scale and alpha instances are shared by all three sets; this works because all
        // three start together with the same duration, and false lets each child keep its own
        // interpolator.
        AnimationSet y1AnimationSet = new AnimationSet(false);
        y1AnimationSet.addAnimation(smallLargeAnimation);
        y1AnimationSet.addAnimation(notTransParentAnimation);
        y1AnimationSet.addAnimation(y1Animation);
        AnimationSet x2y1AnimationSet = new AnimationSet(false);
        x2y1AnimationSet.addAnimation(smallLargeAnimation);
        x2y1AnimationSet.addAnimation(notTransParentAnimation);
        x2y1AnimationSet.addAnimation(x2Y1Animation);
        AnimationSet x3y1AnimationSet = new AnimationSet(false);
        x3y1AnimationSet.addAnimation(smallLargeAnimation);
        x3y1AnimationSet.addAnimation(notTransParentAnimation);
        x3y1AnimationSet.addAnimation(x3Y1Animation);
        // coin1 arrives from the right, coin2 straight down, and coin3 from the left.
        coinImage1.startAnimation(x2y1AnimationSet);
        coinImage2.startAnimation(y1AnimationSet);
        coinImage3.startAnimation(x3y1AnimationSet);
    }

    /**
     * 请求用户奢币余额
     */
    private void loadUserBalance() {
        // The token falls back to empty when none is stored, and it is the only parameter sent.
        String token = SpUtils.getString(DreamSignInActivity.this, "token", "");
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        HttpUtils.buildRequest(DreamSignInActivity.this,
                "https://203.0.113.10:8888/dream-app-web/app/custompay/getUserBalance", map).execute(new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.instance, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 with a non-empty body is handled; any other success-path reply
                // changes nothing on screen.
                if (response.code() == 200) {
                    String responseString = response.body();
                    if (!TextUtils.isEmpty(responseString)) {
                        UserBalance userBalance = JsonUtils.fromJson(responseString, UserBalance.class);
                        if (!TextUtils.isEmpty(userBalance.state)) {
                            // State "0" means success; the first entry's balance is cast to long
                            // so the text holds a whole number that case 4 can later parse and add
                            // to.
                            if (Integer.parseInt(userBalance.state) == 0) {
                                if (userBalance.data.size() > 0) {
                                    moneyText.setText((long) userBalance.data.get(0).balance + "");
                                }
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.instance, userBalance.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.instance, "网络繁忙，请刷新重试!");
                        }
                    }
                }
            }
        });
    }

    /**
     * 签到
     */
    private void signIn() {
        String token = SpUtils.getString(DreamSignInActivity.this, "token", "");
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        HttpUtils.buildRequest(DreamSignInActivity.this,
                "https://203.0.113.10:8888/dream-app-web/app/signIn/signIn", map).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.instance, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Same reply checks as loadUserBalance: only code 200 with a body is used.
                if (response.code() == 200) {
                    String responseString = response.body();
                    if (!TextUtils.isEmpty(responseString)) {
                        SignIn signIn = JsonUtils.fromJson(responseString, SignIn.class);
                        // The reward animation starts only when the state is "0" and data has at
                        // least one entry.
                        if (!TextUtils.isEmpty(signIn.state) && Integer.parseInt(signIn.state) == 0) {
                            if (signIn.data != null) {
                                if (signIn.data.size() > 0) {
                                    Message message = new Message();
                                    message.what = 2;
                                    message.obj = signIn.data.get(0);
                                    // Stores "true" under today's formatted date, the same key
                                    // onPigTapped checks, so later taps today show a tip instead
                                    // of calling the server.
                                    SpUtils.putString(DreamSignInActivity.this, DisplayUtils.formatDateTime(System.currentTimeMillis()), "true");
                                    // The one-second delay lets the pig's shake and the vibration,
                                    // which also stops at 1000 ms, finish before the coins appear.
                                    handler.sendMessageDelayed(message, 1000);
                                }
                            }
                        } else {
                            // The branch is picked by comparing the server's message text exactly;
                            // this message means the membership has lapsed and offers to buy a new
                            // pig.
                            if (TextUtils.equals("请先购买会员!", signIn.msg)) {
                                final ConfirmDialog2 confirmDialog = new ConfirmDialog2(DreamSignInActivity.this, false);
                                confirmDialog.setMessage("您的小猪已经失效，请重新购买！");
                                confirmDialog.setButtons("暂不购买", "去购买");
                                confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onCancel() {
                                        confirmDialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // Confirm opens the purchase screen if logged in, or the
                                        // login screen otherwise, and then closes this screen
                                        // either way.
                                        if (OwnActivity.isLoggedIn()) {
                                            startActivity(new Intent(DreamSignInActivity.this, DreamBuyPigActivity.class));
                                        } else {
                                            startActivity(new Intent(DreamSignInActivity.this, LoginActivity.class));
                                        }
                                        confirmDialog.dismiss();
                                        DreamSignInActivity.this.finish();
                                    }
                                });
                                confirmDialog.show();
                            } else if (TextUtils.equals("今日已经签到,请明天再来!", signIn.msg)) {
                                ToastUtils.showToast(DreamSignInActivity.this, "今天已经戳过我啦~\n 我需要休息一下~");
                                SpUtils.putString(DreamSignInActivity.this, DisplayUtils.formatDateTime(System.currentTimeMillis()), "true");
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.instance, signIn.msg);
                            }
                        }
                    }
                }
            }
        });
    }

    private void onPigTapped() {
        // Fetched anew on each tap and kept in the field so that message 1 can cancel it.
        vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        // The pattern waits 100, vibrates 400, waits 100 and vibrates 400, 1000 ms in all; -1
        // means it does not repeat.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
        handler.sendEmptyMessageDelayed(1, 1000);
        // With 800 ms each of the six swings takes 80 ms, so the pig shakes for 480 ms at up to 5
        // degrees.
        DreamSignInActivity.spinView(pigImage, 5, 800);
        if (OwnActivity.isLoggedIn()) {
            // An empty value for today's date key means not yet claimed; otherwise a random tip
            // index from 0 to 6 is shown.
            if (TextUtils.isEmpty(SpUtils.getString(DreamSignInActivity.this, DisplayUtils.formatDateTime(System.currentTimeMillis()), ""))) {
                signIn();
            } else {
                ToastUtils.showToast(DreamSignInActivity.this, DisplayUtils.getTip(new Random().nextInt(7)));
            }
        } else {
            // Without a login no request is sent, and the user goes to the login screen.
            startActivity(new Intent(DreamSignInActivity.this, LoginActivity.class));
        }
    }

    /**
     * 显示玩法详情
     */
    private void showRule() {
        // Slides the top panel from one screen height above down to its laid-out place while the
        // bottom part fades out, both over one second; hideRule runs the same two animations in
        // reverse.
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topLayout,
                "translationY", -screenHeight, 0);
        topAnimator.setDuration(1000);
        topAnimator.start();

        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1, 0);
        bottomAnimator.setDuration(1000);
        bottomAnimator.start();
    }

    /**
     * 隐藏玩法详情
     */
    private void hideRule() {
        // Sends the top panel back up by a full screen height and fades the bottom part back in.
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topLayout,
                "translationY", 0, -screenHeight);
        topAnimator.setDuration(1000);
        topAnimator.start();

        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0, 1);
        bottomAnimator.setDuration(1000);
        bottomAnimator.start();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_signin);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("领奢币");
        backLayout = findViewById(R.id.ll_title_back);
        moneyText = findViewById(R.id.tv_money);
        goHomeText = findViewById(R.id.tv_goHome);
        ruleLayout = findViewById(R.id.ll_lookRule);
        pigImage = findViewById(R.id.iv_pig_getCoin);
        topLayout = findViewById(R.id.ll_top);
        bottomLayout = findViewById(R.id.ll_below);
        ruleLayout2 = findViewById(R.id.ll_lookRule2);
        detailWebView = findViewById(R.id.wv_detail);
        coinImage1 = findViewById(R.id.iv_coin1);
        coinImage2 = findViewById(R.id.iv_coin2);
        coinImage3 = findViewById(R.id.iv_coin3);
        purseImage = findViewById(R.id.iv_purse);
        loseTimeText = findViewById(R.id.tv_loseTime);
        // All five clickable views share this activity as listener and are told apart by id in
        // onClick.
        backLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        ruleLayout2.setOnClickListener(this);
        goHomeText.setOnClickListener(this);
        pigImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadUserBalance();
        // The default is -1; any value other than 1, 2 or 3 keeps the image set in the layout.
        int pigType = SpUtils.getInt(DreamSignInActivity.this, "pigType", -1);
        if (pigType == 1) {
            pigImage.setImageDrawable(getResources().getDrawable(R.mipmap.copper));
        }
        if (pigType == 2) {
            pigImage.setImageDrawable(getResources().getDrawable(R.mipmap.silver));
        }
        if (pigType == 3) {
            pigImage.setImageDrawable(getResources().getDrawable(R.mipmap.golden));
        }
        // Metrics are in pixels for the whole default display; only the height is used later, by
        // the rule panel animations.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        detailWebView.loadUrl("https://cx.dreamapp.example/h5/work/pig_text.html");
        // The stored time is formatted into the pig's message about when it will leave; -1 is what
        // gets formatted if nothing is stored.
        loseTimeText.setText("主人，我将会在" + DisplayUtils.formatDateTime(SpUtils.getLong(this, "loseTime", -1L)) + "离开你~");
    }

    @Override
    public void onClick(View v) {
        // ll_lookRule hides the rule panel and ll_lookRule2 shows it; both the back control and
        // the go-home text just close the screen.
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.ll_lookRule:
                hideRule();
                break;
            case R.id.ll_lookRule2:
                showRule();
                break;
            case R.id.tv_goHome:
                finish();
                break;
            case R.id.iv_pig_getCoin:
                onPigTapped();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending stage messages, so the reward chain does not run against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session is paused here and resumed in onResume, so the two calls stay
        // paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
