/*
 * Profile screen that shows the avatar, nickname and description from preferences and lets the
 * user change them. Nickname and description each open their own editing activity; on return
 * onResume calls refreshUserInfo, which rereads the preferences. Tapping the avatar opens a
 * cropping image picker with request code 101. Each returned path is checked on disk, uploaded as
 * "headpic" with the token to updateUser, saved as "headurl" and pushed to the chat service's
 * avatar field, after which the view refreshes. An "exit" receiver registered in initData and
 * unregistered in onDestroy refreshes the view after logout.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.UpdateIcon;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GlideImageLoader;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.CircleImageView;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView avatarView;
    private RelativeLayout nicknameLayout;
    private TextView nicknameView;
    private RelativeLayout desLayout;
    private TextView desView;
    private LinearLayout backLayout;
    private ImageView backIcon;


    /**
     * Shown when an upload starts; dismissed on upload failure paths or after the chat avatar
     * update reports back.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * 图片选择器实例
     */
    private ImagePicker imagePicker;
    /**
     * 选中图片内容
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * 图片路径
     */
    private String imagePath;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_userinfo);
        backLayout = findViewById(R.id.ll_title_back);
        avatarView = findViewById(R.id.ci_userIcon);
        nicknameLayout = findViewById(R.id.rl_if_nickname);
        nicknameView = findViewById(R.id.tv_if_nickname);
        desLayout = findViewById(R.id.rl_if_des);
        desView = findViewById(R.id.tv_if_userDes);

        backLayout.setOnClickListener(this);
        desLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Registration here is paired with unregisterReceiver in onDestroy, so each instance
        // registers exactly once.
        registerExitReceiver();
        // Fills the view at startup; onResume calls refreshUserInfo again, so the data is also
        // loaded when returning from the edit screens.
        refreshUserInfo();
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage("");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ci_userIcon:
                pickImage();
                break;
            case R.id.rl_if_nickname:
                startActivity(new Intent(this, SetNicknameActivity.class));
                break;
            case R.id.rl_if_des:
                startActivity(new Intent(this, SetPersonDesActivity.class));
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }


    private void pickImage() {
        // 配置图片选择器后打开选图页面
        ImagePicker picker = ImagePicker.getInstance();
        picker.setImageLoader(new GlideImageLoader());
        picker.setMultiMode(false);
        picker.setShowCamera(true);
        picker.setCrop(true);
        picker.setFocusWidth(800);
        picker.setFocusHeight(800);
        picker.setStyle(CropImageView.Style.RECTANGLE);
        Intent intent = new Intent(UserInfoActivity.this, ImageGridActivity.class);
        // Request code 101 must match the check in onActivityResult or the result is ignored.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's own result code continues; cancelling or any other result returns
        // without changes.
        if (resultCode != ImagePicker.RESULT_CODE_ITEMS) {
            return;
        }
        if (data != null && requestCode == 101) {
            // The extra is cast unchecked to ArrayList of ImageItem; a null or empty list does
            // nothing.
            selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (selectedImages != null && selectedImages.size() > 0) {
                StringBuilder sb = new StringBuilder();
                String s = "";
                for (int i = 0; i < selectedImages.size(); i++) {
                    if (i == selectedImages.size() - 1) {
                        sb.append(s).append(i + 1).append("").append(selectedImages.get(i).path);
                    } else {
                        sb.append(s).append(i + 1).append("").append(selectedImages.get(i).path).append("\n");
                    }
                    // Each selected path is handled in turn, so every returned image starts its
                    // own upload.
                    handleImagePath(selectedImages.get(i).path);
                }
            }
        }
    }

    /**
     * 处理图片路径
     *
     * @param imagePath 图片路径
     */
    protected void handleImagePath(String imagePath) {
        // 直接传原图
        this.imagePath = imagePath;
        // The picked path is checked on disk; a missing file shows a centered toast and nothing is
        // uploaded.
        File sdcardTempFile = new File(this.imagePath);
        if (!sdcardTempFile.exists()) {
            Toast toast = Toast.makeText(this, "找不到此张图片", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // 这里调用上传接口
            uploadAvatar(sdcardTempFile);
        }
    }

    private void uploadAvatar(File file) {
        // The dialog is shown before the request and stays up until the server or chat-service
        // callback dismisses it.
        loadingDialog.show();
        final String token = PrefsUtils.getString(this, "token", "");
        // Same sorted-map pattern as the description update; the image goes as a separate file
        // part, not in this map.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        List<File> files = new ArrayList<>();
        files.add(file);

        // Uses the same updateUser endpoint as the description screen, adding the avatar as the
        // "headpic" file part.
        RequestFactory.postWithSign(this, "https://api.example/app-web/app/user/updateUser", params)
                .addFileParams("headpic", files)// 上传图片
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                            UpdateIcon icon = GsonUtils.fromJson(response.body(), UpdateIcon.class);
                            if (!TextUtils.isEmpty(icon.state)) {
                                if (Integer.parseInt(icon.state) == 0) {
                                    // The first element of data is taken as the new avatar URL and
                                    // saved before the chat update, so the later refreshUserInfo
                                    // reads it.
                                    PrefsUtils.putString(UserInfoActivity.this, "headurl", icon.data.get(0));
                                    updateNimAvatar(icon.data.get(0));
                                } else {
                                    loadingDialog.dismiss();
                                    ToastUtils.showToast(CalnoBexApplication.context, icon.msg);
                                }
                            }
                        } else {
                            // A non-200 or empty response only dismisses the dialog, with no
                            // message to the user.
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, "");
                    }
                });
    }

    private void updateNimAvatar(String url) {
        // Only the AVATAR field is sent, so the map is sized for one entry.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(UserInfoFieldEnum.AVATAR, "" + url);
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Code 200 means the chat profile accepted the avatar; the view then reloads from
                // preferences. The dialog is dismissed in both branches below.
                if (code == 200) {
                    ToastUtils.showToast(UserInfoActivity.this, "");
                    refreshUserInfo();
                } else {
                    ToastUtils.showToast(UserInfoActivity.this, "");
                }
                loadingDialog.dismiss();
            }
        });
    }


    private void refreshUserInfo() {
        String nickName = PrefsUtils.getString(this, "nickname", "");
        String personalInfo = PrefsUtils.getString(this, "personalinformation", "");
        String url = PrefsUtils.getString(this, "headurl", "");
        // Empty values fall back to placeholders; the description shows "暂无个人简介" when nothing is
        // stored.
        if (TextUtils.isEmpty(nickName)) {
            nicknameView.setText("");
        } else {
            nicknameView.setText(nickName);
        }
        if (TextUtils.isEmpty(personalInfo)) {
            desView.setText("暂无个人简介");
        } else {
            desView.setText(personalInfo);
        }
        // With no stored URL the avatar view keeps whatever image it already shows.
        if (!TextUtils.isEmpty(url)) {
            // Branches on whether the stored value contains "http"; values without it go through
            // the prefixed branch.
            if (url.contains("http")) {
                CommonUtils.loadImage(url, avatarView);
            } else {
                CommonUtils.loadImage("" + url, avatarView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here shows edits saved by SetNicknameActivity or SetPersonDesActivity as soon
        // as the user returns.
        refreshUserInfo();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 退出登录广播
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After SettingActivity broadcasts "exit" the preferences are already cleared, so the
            // refresh shows the placeholders.
            if (action.equals("exit")) {
                // 退出登录
                UserInfoActivity.this.refreshUserInfo();
            }
        }
    };

    /**
     * 注册退出登录广播
     */
    public void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit");
        // Registers with an IntentFilter for the single "exit" action.
        registerReceiver(exitReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData; it must not be unregistered twice.
        unregisterReceiver(exitReceiver);
    }
}
