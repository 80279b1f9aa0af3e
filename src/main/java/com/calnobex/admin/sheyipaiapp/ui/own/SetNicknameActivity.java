/*
 * Lets the user edit the nickname. The field starts with the value stored in prefs, and save posts
 * the new name with the token to the user-update endpoint. On a state of "0" the same name is
 * pushed to the IM SDK's user profile. Only when that second update reports code 200 is the
 * nickname written back to prefs and the screen closed, so the stored value changes only after
 * both the server and the IM profile accept it.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SetNicknameActivity extends BaseActivity{

    private LinearLayout backLayout;
    private EditText nicknameEdit;
    private TextView saveButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setnickname);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        nicknameEdit = (EditText) findViewById(R.id.et_setnickname);
        saveButton = (TextView) findViewById(R.id.tv_savenickname);
    }

    @Override
    protected void initData() {
        // Defaults to "" when nothing is stored, so the field then starts empty.
        String nickname = PrefsUtils.getString(this,"nickname","");
        nicknameEdit.setText(nickname);
        // Places the cursor after the last character, for example after the fifth for a
        // five-character name.
        nicknameEdit.setSelection(nickname.length());
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the tap does nothing and shows no message.
                if ( CommonUtils.isNetworkAvailable()){
                    submit();
                }
            }
        });
    }

    private void submit() {
        // Read from prefs, "" when absent, and sent unchanged.
        final String token = PrefsUtils.getString(this, "token", "");
        final String nickname = nicknameEdit.getText().toString().trim();
        // CommonUtils.isValidNickname decides; a rejected name shows the digits-or-Chinese/English
        // hint and sends nothing.
        if ( CommonUtils.isValidNickname(nickname)){
            // TreeMap gives sorted key order: nickname, then token.
            Map<String,String> map = new TreeMap<>();
            map.put("token", token);
            map.put("nickname", nickname);
            RequestFactory.postWithSign(this, "https://api.example/app-web/app/user/updateUser", map).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if ( response.code() == 200){
                        if ( !TextUtils.isEmpty(response.body())){
                            Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                            if ( !TextUtils.isEmpty(getcode.state)){
                                if ( Integer.parseInt(getcode.state) == 0){
                                    // The server has accepted the name; the IM profile is updated
                                    // next, and local prefs wait for that result.
                                    updateImNickname(nickname);
                                }
                                else {
                                    // A non-zero state shows the server's msg and leaves both
                                    // prefs and the IM profile untouched.
                                    ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                                }

                            }
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
                }
            });
        }
        else {
            ToastUtils.showToast(this,"请输入数字或中英文");
        }
    }

    /**
     * 更新网易im用户信息
     */
    private void updateImNickname(final String nickname){
        // Capacity 1 because exactly one field, Name, is updated.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(UserInfoFieldEnum.Name, nickname);
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Code 200 is success. Any other code, even after the server has already stored
                // the name, shows the failure toast and keeps the screen open with prefs
                // unchanged.
                if ( code == 200){
                    ToastUtils.showToast(SetNicknameActivity.this, "修改成功");
                    ToastUtils.showToast(SetNicknameActivity.this, "修改成功");
                    // Prefs are updated so the next visit to this screen loads the new name.
                    PrefsUtils.putString(SetNicknameActivity.this, "nickname", nickname);
                    finish();
                }
                else {
                    ToastUtils.showToast(SetNicknameActivity.this, "修改失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 日志收集(开始)
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 日志收集(结束)
        MobclickAgent.onPause(this);
    }
}
