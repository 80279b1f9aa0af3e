/*
 * Lets the user rate an appraisal order with stars, optional tags, free text and an anonymity
 * switch, then posts the rating to the server. initView binds the views and sends the clicks of
 * every tag, the anonymity image and the commit button to onClick. initData builds seven tag
 * entries, reads the order and its list position from the Intent, shows the order picture and
 * starts the appraiser request. submitComment reads the shared fields starScore, appraiserUserId,
 * anonymousFlag and the tag selection, so appraiserUserId is still 0 if the appraiser request has
 * not answered before commit. On success it broadcasts EvaluateSuccess, and the handler closes the
 * screen after a delay.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.AppraiserId;
import com.calnobex.admin.sheyipaiapp.bean.GetManagerInfo;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.StarLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 发表评论
 */
public class SendCommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout backLayout;
    private ImageView orderImage;
    private StarLinearLayout starLayout;
    private TextView stateView;
    private TextView tagLabel0;
    private TextView tagLabel1;
    private TextView tagLabel2;
    private TextView tagLabel3;
    private TextView tagLabel4;
    private TextView tagLabel5;
    private TextView tagLabel6;
    /**
     * Holds one entry per tag view, indexed 0 to 6 in the same order as tagLabel0 to tagLabel6.
     * onClick and submitComment both rely on that index match.
     */
    private ArrayList<TagItem> tagItems = new ArrayList<>();
    private EditText contentEdit;
    private ImageView anonymousCheck;
    /**
     * Tracks the anonymity image's checked state and decides which branch toggleAnonymous takes.
     */
    private boolean hidden;//是否匿名
    /**
     * Value sent as the anonymous parameter: 1 when hidden is true, 2 otherwise. It starts at 2 to
     * match hidden starting false.
     */
    private int anonymousFlag = 2;
    private TextView commitView;
    private GetOrderInfo.Data orderData;
    private LoadingDialog loadingDialog;
    /**
     * Starts at 5 to match the five stars the star view shows at start. Only the star listener
     * changes it.
     */
    private int starScore = 5;
    /**
     * Filled from the first entry of the appraiser response. It stays 0 if that request fails or
     * has not answered yet.
     */
    private int appraiserUserId;
    /**
     * List position passed in by the caller, or -1 when absent. It is returned unchanged in the
     * success broadcast so the caller can update that row.
     */
    private int evaluatePosition;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sendcomment);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("");
        orderImage = (ImageView) findViewById(R.id.iv_comment_img);
        starLayout = (StarLinearLayout) findViewById(R.id.sv_comment_star);
        stateView = (TextView) findViewById(R.id.tv_comment_state);
        tagLabel0 = (TextView) findViewById(R.id.tv0);
        tagLabel1 = (TextView) findViewById(R.id.tv1);
        tagLabel2 = (TextView) findViewById(R.id.tv2);
        tagLabel3 = (TextView) findViewById(R.id.tv3);
        tagLabel4 = (TextView) findViewById(R.id.tv4);
        tagLabel5 = (TextView) findViewById(R.id.tv5);
        tagLabel6 = (TextView) findViewById(R.id.tv6);
        contentEdit = (EditText) findViewById(R.id.et_comment_content);
        anonymousCheck = (ImageView) findViewById(R.id.iv_comment_isWantHide);
        commitView = (TextView) findViewById(R.id.tv_comment_commit);


        commitView.setOnClickListener(this);
        anonymousCheck.setOnClickListener(this);
        tagLabel0.setOnClickListener(this);
        tagLabel1.setOnClickListener(this);
        tagLabel2.setOnClickListener(this);
        tagLabel3.setOnClickListener(this);
        tagLabel4.setOnClickListener(this);
        tagLabel5.setOnClickListener(this);
        tagLabel6.setOnClickListener(this);
        anonymousCheck.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Seven tag entries, all unselected at start; the labels shown below come straight from
        // these entries.
        tagItems.add(new TagItem(0, false, ""));
        tagItems.add(new TagItem(1, false, ""));
        tagItems.add(new TagItem(2, false, ""));
        tagItems.add(new TagItem(3, false, ""));
        tagItems.add(new TagItem(4, false, ""));
        tagItems.add(new TagItem(5, false, ""));
        tagItems.add(new TagItem(6, false, ""));
        tagLabel0.setText(tagItems.get(0).label);
        tagLabel1.setText(tagItems.get(1).label);
        tagLabel2.setText(tagItems.get(2).label);
        tagLabel3.setText(tagItems.get(3).label);
        tagLabel4.setText(tagItems.get(4).label);
        tagLabel5.setText(tagItems.get(5).label);
        tagLabel6.setText(tagItems.get(6).label);

        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        // Read before any network call, because both requests need orderData.orderid and the
        // success broadcast needs this position.
        evaluatePosition = intent.getIntExtra("evaluatePosition", -1);
        orderData = (GetOrderInfo.Data) intent.getSerializableExtra("getOrderInfo");

        // The picture is loaded only when the order has one. Both branches pass the value to
        // CommonUtils.loadImage.
        if (!TextUtils.isEmpty(orderData.orderpic)) {
            if (orderData.orderpic.contains("http")) {
                CommonUtils.loadImage(orderData.orderpic, orderImage);
            } else {
                CommonUtils.loadImage("" + orderData.orderpic, orderImage);
            }
        }

        //初始显示5颗星，回调评星数
        starLayout.setScore(5.0f);
        // The listener stores the picked star count, which submitComment later sends as the star
        // parameter.
        starLayout.setChangeListener(new StarLinearLayout.OnScoreSelectedListener() {
            @Override
            public void onScoreSelected(int position) {
                starScore = position;
            }
        });


        loadAppraiser();
    }

    //获取鉴定师
    private void loadAppraiser() {
        // Posts the token and order id as a signed request and keeps the appraiser's user id for
        // the later comment submission.
        String token = PrefsUtils.getString(this, "token", "");
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("orderId", orderData.orderid);

        RequestFactory.postWithSign(this, "https://api.service.example/app-web/app/dispatch/getAppraiserByOrderId", map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A 200 response with an empty body is ignored, leaving appraiserUserId at 0.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        AppraiserId appraiserId = GsonUtils.fromJson(response.body(), AppraiserId.class);
                        if (!TextUtils.isEmpty(appraiserId.state)) {
                            // State 0 means success; only then is the first data entry read. Any
                            // other state shows the server message.
                            if (Integer.parseInt(appraiserId.state) == 0) {
                                appraiserUserId = appraiserId.data.get(0).appraiseUserId;
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, appraiserId.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                        }
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }


    //切换是否匿名发表评论
    private void toggleAnonymous() {
        // Flips the checked image, the hidden flag and the sent value together, so the three
        // always agree: checked gives 1, unchecked gives 2.
        if (!hidden) {
            anonymousCheck.setImageDrawable(getResources().getDrawable(R.mipmap.xuanz));
            hidden = true;
            anonymousFlag = 1;
        } else {
            anonymousCheck.setImageDrawable(getResources().getDrawable(R.mipmap.weixuanz));
            hidden = false;
            anonymousFlag = 2;
        }
    }


    @Override
    public void onClick(View v) {
        // Each tag case passes its own index, current state and view to updateTagState, so a tap
        // on tv3 toggles tagItems entry 3.
        switch (v.getId()) {
            case R.id.tv0:
                updateTagState(0, tagItems.get(0).isSelected(), tagLabel0);
                break;
            case R.id.tv1:
                updateTagState(1, tagItems.get(1).isSelected(), tagLabel1);
                break;
            case R.id.tv2:
                updateTagState(2, tagItems.get(2).isSelected(), tagLabel2);
                break;
            case R.id.tv3:
                updateTagState(3, tagItems.get(3).isSelected(), tagLabel3);
                break;
            case R.id.tv4:
                updateTagState(4, tagItems.get(4).isSelected(), tagLabel4);
                break;
            case R.id.tv5:
                updateTagState(5, tagItems.get(5).isSelected(), tagLabel5);
                break;
            case R.id.tv6:
                updateTagState(6, tagItems.get(6).isSelected(), tagLabel6);
                break;
            case R.id.iv_comment_isWantHide:
                toggleAnonymous();
                break;
            case R.id.tv_comment_commit:
                // The commit tap submits only when CommonUtils.canClick() allows it, which keeps
                // repeated taps from sending several requests.
                if (CommonUtils.canClick()) {
                    submitComment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The caller passes the state before the tap. A tag that was unselected gets the gray-gray
     * background and becomes selected; a selected one gets white-gray and becomes unselected.
     */
    private void updateTagState(int position, boolean isSelected, TextView targetView) {
        if (!isSelected) {
            targetView.setBackground(getResources().getDrawable(R.drawable.round_gray_gray));
        } else {
            targetView.setBackground(getResources().getDrawable(R.drawable.round_white_gray));
        }
        // The stored state is flipped after the background change, so the next tap takes the other
        // branch.
        tagItems.get(position).setSelected(!isSelected);
    }

    //提交评论
    private void submitComment() {
        // Joins the labels of the selected tags in index order. A comma follows each selected
        // label except the one at index 6, so tags 2 and 6 give label2,label6, while tags 2 and 4
        // end with a comma.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.tagItems.size(); i++) {
            if (this.tagItems.get(i).isSelected()) {
                sb.append(this.tagItems.get(i).label);
                if (i != this.tagItems.size() - 1) {
                    sb.append(",");
                }
            }
        }
        // The dialog is shown only while the activity is not finishing, because showing a dialog
        // on a finishing activity can fail.
        if (!isFinishing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage("");
        String token = PrefsUtils.getString(this, "token", "");
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        // Sends the id kept by loadAppraiser, or 0 if it never arrived.
        map.put("appraiseUserId", "" + appraiserUserId);
        map.put("orderId", orderData.orderid);
        map.put("star", "" + starScore);
        map.put("evaluationTag", sb.toString());
        // The comment text is trimmed, so a body of spaces alone is sent as an empty string.
        map.put("evaluation", contentEdit.getText().toString().trim());
        map.put("anonymous", "" + anonymousFlag);

        // Posts the rating as a signed request. Every failure path dismisses the loading dialog;
        // success keeps it visible until the handler closes the screen.
        RequestFactory.postWithSign(this, "https://api.service.example/app-web/app/dispatch/commentAppraiser", map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        GetManagerInfo getManagerInfo = GsonUtils.fromJson(response.body(), GetManagerInfo.class);
                        if (!TextUtils.isEmpty(getManagerInfo.state)) {
                            if (Integer.parseInt(getManagerInfo.state) == 0) {
                                loadingDialog.setMessage("");
                                // Tells listeners for EvaluateSuccess which list position was
                                // rated.
                                Intent intent = new Intent("EvaluateSuccess");
                                intent.putExtra("evaluatePosition", evaluatePosition);
                                sendBroadcast(intent);
                                // Waits 1.5 seconds before the handler dismisses the dialog and
                                // finishes, so the dialog stays visible briefly.
                                handler.sendEmptyMessageDelayed(1, 1500);
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(CalnoBexApplication.context, getManagerInfo.msg);
                            }
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }

    /**
     * Bound to the thread that creates the activity. Message 1 is the only one handled, and it is
     * sent after a successful submit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    SendCommentActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * One selectable tag: its index, whether it is selected, and the label text that is shown and
     * sent.
     */
    class TagItem {
        int tagId;
        boolean selected;
        String label;

        public TagItem(int tagId, boolean selected, String label) {
            this.tagId = tagId;
            this.selected = selected;
            this.label = label;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library can measure time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
