/*
 * Collects a feedback text and up to six images, uploads the images to an OSS bucket, and then
 * posts the text, app and device details and the comma-joined image names to the feedback
 * endpoint. selectedImages is one list shared by the grid adapter, the picker results in
 * onActivityResult and the upload loop. A commit click goes through submitOpinion. With images, it
 * starts a thread that queues one asynchronous upload per image and counts successes in
 * uploadedCount; only the success that brings the count to the list size calls postOpinion. A
 * successful post shows the loading dialog a little longer through uiHandler, then finishes the
 * activity.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.ImageAdapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetManagerInfo;
import com.calnobex.admin.sheyipaiapp.ui.identify.PeiXunActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GlideImageLoader;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.PrizeDialog;
import com.calnobex.admin.sheyipaiapp.widgets.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OpinionActivity extends BaseActivity implements View.OnClickListener, ImageAdapter.ImageClickListener {
    public static final int REQUEST_PICK_IMAGE = 100; // 从相册获取图片
    public static final int REQUEST_PREVIEW_IMAGE = 101; // 点击图片预览
    public static final int ADD_BUTTON_POSITION = -1; // 点击图片的位置。为-1表示点击的右上角<+>加号。

    private LinearLayout backLayout;
    private ImageView titleRightIcon;
    private TextView titleText;
    private ImageView phoneIcon;
    private LinearLayout consultLayout;
    private EditText opinionEdit;
    private TextView commitButton, wordCountText;
    private LoadingDialog loadingDialog;
    /**
     * Caps the total number of images: the adapter gets it, the picker gets it as its selection
     * limit, and onItemClick uses it to work out how many slots are left.
     */
    private int maxImageCount = 6;
    private ArrayList<ImageItem> selectedImages; // 已选择的图片列表
    private ImageAdapter imageAdapter;
    /**
     * Holds the comma-separated object keys for the current submission. The upload thread rebuilds
     * it, and postOpinion sends it as a request parameter.
     */
    private StringBuilder imageNames = new StringBuilder();
    /**
     * Atomic because the asyncPutObject completion callbacks can arrive concurrently.
     * incrementAndGet gives each success its own count, so only one callback sees the value that
     * equals the list size.
     */
    private AtomicInteger uploadedCount = new AtomicInteger(); // 已上传成功的图片数

    /**
     * 控件初始化
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_opinion);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleRightIcon = (ImageView) findViewById(R.id.iv_title_function1);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        phoneIcon = (ImageView) findViewById(R.id.iv_title_function2);
        phoneIcon.setImageDrawable(getResources().getDrawable(R.mipmap.dianhua2));
        consultLayout = (LinearLayout) findViewById(R.id.ll_title_function2);
        opinionEdit = (EditText) findViewById(R.id.et_opinion);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        wordCountText = (TextView) findViewById(R.id.tv_num);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 新增图片
        selectedImages = new ArrayList<>();
        // The adapter gets the same list instance as selectedImages. onActivityResult changes that
        // list in place and then hands it back through setImages.
        imageAdapter = new ImageAdapter(this, selectedImages, maxImageCount);
        imageAdapter.setOnItemClickListener(this);
        // Lays the thumbnails out in four columns.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);
        backLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        // The prize dialog appears only while the isFirstOpinion preference is true, and it
        // defaults to true. onDestroy sets it to false, so the dialog shows until this screen is
        // destroyed for the first time.
        if (PrefsUtils.getBoolean(CalnoBexApplication.context, "isFirstOpinion", true)) {
            final PrizeDialog dialog = new PrizeDialog(this);
            dialog.setOnPrizeClickListener(new PrizeDialog.PrizeClickListener() {
                @Override
                public void onClose() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        opinionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 350 characters remain. For example, after 12 characters are
                // typed the label reads 338/350.
                wordCountText.setText(350 - s.length() + "/350");
            }
        });
        initImagePicker();
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay in force for later launches.
        // onItemClick overwrites the selection limit with the number of remaining slots each time
        // the add button is tapped.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(maxImageCount);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);    // 矩形
        // 裁剪与输出尺寸，单位像素
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.ll_title_function2:
                callConsultation();  // 打开电话拨打窗口
                break;
            case R.id.tv_commit:// 提交按钮
                // When the user is logged out or offline, a commit tap does nothing and shows no
                // message.
                if (OwnActivity.isLoggedIn() && CommonUtils.isNetworkAvailable()) {
                    submitOpinion();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拨打营修顾问电话
     */
    private void callConsultation() {
        // Dials only when the current time is inside the 10:00 to 21:00 range. Outside it, a
        // dialog with the working hours appears instead.
        if (CommonUtils.isCurrentTimeInRange(10, 0, 21, 0)) {
            PeiXunActivity.callPhone(OpinionActivity.this, "");
        } else {
            new AlertDialog.Builder(OpinionActivity.this).setMessage("您好，我们的工作时间是上午10:00-晚上21:00").setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    // 提交意见
    private void submitOpinion() {
        String token = PrefsUtils.getString(OpinionActivity.this, "token", "");
        String opinion = opinionEdit.getText().toString();
        // TextUtils.isEmpty checks only the length, so text made only of spaces still passes and
        // is submitted.
        if (TextUtils.isEmpty(opinion)) {
            ToastUtils.showToast(CalnoBexApplication.context, "反馈内容为空，不能提交！");
        } else {
            // The TreeMap keeps the parameters sorted by key before postOpinion adds the image
            // names and hands the map to postWithSign.
            final Map<String, String> params = new TreeMap<String, String>();
            params.put("token", token);
            params.put("description", opinion);
            params.put("version", SettingActivity.getVersionName(OpinionActivity.this));
            // Builds the value as Android_ followed by the model, the SDK level and the release,
            // joined by underscores, for example Android_Pixel_28_9.
            params.put("systemVersion", "Android_" + Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE);
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider("", "", "");
            // OSS 客户端配置
            ClientConfiguration config = new ClientConfiguration();
            // Sets a 15 s connect timeout and a 15 s socket timeout, allows at most 5 uploads at
            // once and retries a failed request up to 2 times.
            config.setConnectionTimeout(15 * 1000);
            config.setSocketTimeout(15 * 1000);
            config.setMaxConcurrentRequest(5);
            config.setMaxErrorRetry(2);
            OSSLog.enableLog();
            // A new client is built on every submit, including submits that have no images and
            // never use it.
            final OSSClient ossClient = new OSSClient(getApplicationContext(), "", credentialProvider, config);
            // The dialog stays up until an upload fails, the post fails or returns a non-200 code,
            // the server state is non-zero, or uiHandler finishes the screen.
            loadingDialog.show();
            if (selectedImages.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Resets the names and the counter at the start of every run, so a
                        // resubmit after a failed upload does not add to the old names or count.
                        imageNames.delete(0, imageNames.length());
                        uploadedCount.set(0);
                        for (int i = 0; i < selectedImages.size(); i++) {
                            final int currentIndex = i;
                            // Each name is a formatted timestamp plus the loop index, so images in
                            // the same run get different endings: index 0 and index 1 produce
                            // names ending 0.jpg and 1.jpg.
                            String fileName = "" + CommonUtils.formatTimestamp(new Date().getTime()) + i + ".jpg";
                            PutObjectRequest put = new PutObjectRequest("calnobex", fileName, selectedImages.get(i).path);
                            // Names are added in list order, before any upload finishes, with a
                            // comma after every name except the last. Three images give
                            // a.jpg,b.jpg,c.jpg.
                            imageNames.append(fileName);
                            if (i != selectedImages.size() - 1) {
                                imageNames.append(",");
                            }
                            // 为上传添加进度回调。
                            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                                @Override
                                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                                }
                            });
                            // 调用异步上传
                            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    // With three images the successes count 1, 2 and 3. Only the
                                    // third posts, whichever index it belongs to, so currentIndex
                                    // is the index of the last upload to finish.
                                    if (uploadedCount.incrementAndGet() == selectedImages.size()) { // 全部上传成功后再提交
                                        postOpinion(currentIndex, params);
                                    }
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    // A single failure closes the dialog. The other uploads keep
                                    // running, but the count can no longer reach the list size, so
                                    // postOpinion is never called for this attempt.
                                    loadingDialog.dismiss();
                                    if (clientException != null) {
                                        ToastUtils.showToast(OpinionActivity.this, "");
                                        clientException.printStackTrace(); // 请求异常。
                                    }
                                    if (serviceException != null) {
                                        ToastUtils.showToast(OpinionActivity.this, "");
                                        // 服务异常。
                                        Log.e("ErrorCode", serviceException.getErrorCode());
                                        Log.e("RequestId", serviceException.getRequestId());
                                        Log.e("HostId", serviceException.getHostId());
                                        Log.e("RawMessage", serviceException.getRawMessage());
                                    }
                                }
                            });
                        }
                    }
                }.start();
            } else {
                // With no images, the post happens at once on the calling thread, using whatever
                // imageNames holds at that moment.
                postOpinion(0, params);
            }
        }
    }

    /**
     * 提交用户反馈
     */
    private void postOpinion(int currentIndex, Map<String, String> params) {
        // Adds the image-name string to the map that submitOpinion filled, just before the signed
        // request is sent.
        params.put("", imageNames.toString());
        RequestFactory.postWithSign(this, "https://api.shop.example/app-web/app/personal/userFeedBack", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Success needs four things: HTTP 200, a non-empty body, a non-empty state, and
                // that state parsing to 0. A state that is not a number makes Integer.parseInt
                // throw.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        GetManagerInfo result = GsonUtils.fromJson(response.body(), GetManagerInfo.class);
                        if (!TextUtils.isEmpty(result.state)) {
                            if (Integer.parseInt(result.state) == 0) {
                                loadingDialog.setMessage("");
                                // The 2500 ms delay keeps the loading dialog on screen with its
                                // new message before message 1 closes it and finishes the
                                // activity.
                                uiHandler.sendEmptyMessageDelayed(1, 2500);
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(CalnoBexApplication.context, result.msg);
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

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there. Only message 1 is acted on.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击图片位置。为-1表示点击的右上角<+>加号。
     *
     * @param view     被点击的view.
     * @param position 图片位置
     */
    @Override
    public void onItemClick(View view, int position) {
        // Position -1 is the add button and opens the picker. Any other position opens a preview
        // that can delete images.
        switch (position) {
            case ADD_BUTTON_POSITION:
                // The limit is the number of remaining slots. For example, with 2 images already
                // chosen the picker allows 6 - 2 = 4 more.
                ImagePicker.getInstance().setSelectLimit(maxImageCount - selectedImages.size());
                startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_PICK_IMAGE);
                break;
            default:
                Intent intent = new Intent(this, ImagePreviewDelActivity.class);
                // Sends the adapter's current images along with the tapped index. The
                // extra_from_items flag is passed to the preview screen.
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) imageAdapter.getImages());
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
                break;
        }
    }

    /**
     * Holds the list from the most recent picker or preview result. Only onActivityResult reads or
     * writes it.
     */
    ArrayList<ImageItem> pickedImages = null;

    /**
     * 处理选择图片的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode tells a picker return from a preview return, and requestCode confirms which
        // launch the result belongs to.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) { // 图片选择器返回
            if (data != null && requestCode == REQUEST_PICK_IMAGE) {
                pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (pickedImages != null) {
                    // New picks are added to the images already chosen. The reduced limit set in
                    // onItemClick keeps the total at or below maxImageCount.
                    selectedImages.addAll(pickedImages);
                    imageAdapter.setImages(selectedImages);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {//预览图片返回
            if (data != null && requestCode == REQUEST_PREVIEW_IMAGE) {
                pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (pickedImages != null) {
                    // The preview returns the whole list that is left after any deletions, so the
                    // selection is replaced rather than added to.
                    selectedImages.clear();
                    selectedImages.addAll(pickedImages);
                    imageAdapter.setImages(selectedImages);
                }
            }
        }
    }

    /**
     * 重写返回按钮响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for the back key, so the default back action never runs. Only
        // the confirm button in the dialog closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            showExitConfirm();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回键触发的确认退出提示框
     */
    private void showExitConfirm() {
        final TipDialog tipDialog = new TipDialog(this);
        tipDialog.setContent("");
        tipDialog.setButtonText("", "");
        tipDialog.show();
        tipDialog.setTipDialogListener(new TipDialog.TipDialogListener() {
            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Finishes the activity first and then dismisses the dialog, so the dialog is
                // closed along with the screen.
                finish();
                tipDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics SDK can track this screen's visible
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the first-visit flag that initData checks, so the prize dialog is not shown
        // again.
        PrefsUtils.putBoolean(CalnoBexApplication.context, "isFirstOpinion", false);
    }
}
