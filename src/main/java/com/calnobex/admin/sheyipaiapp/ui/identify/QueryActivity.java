/*
 * Looks up a certificate by the number the user types and shows its image in an overlay.
 * queryCertificate posts the number, and the callback chooses a handler message: 1 shows a
 * not-found toast, and 2 opens the overlay and loads the image from a URL built from the same
 * number. Both messages close the loading dialog that the query button opened. A long press on the
 * image copies the view into a bitmap and saves it as a JPEG in external storage for the gallery,
 * and a tap hides the overlay.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBack;
    private EditText queryNumEdit;
    private TextView queryButton;
    /**
     * Shown when a query starts and dismissed by handler messages 1 and 2.
     */
    private LoadingDialog2 loadingDialog;
    private RelativeLayout certificateLayout;
    private ImageView certificateImage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_query);
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        queryNumEdit = (EditText) findViewById(R.id.et_queryNum);
        queryButton = (TextView) findViewById(R.id.tv_nowQuery);
        certificateLayout = (RelativeLayout) findViewById(R.id.ll_zhengshu);
        certificateImage = (ImageView) findViewById(R.id.iv_zhengshu);

        titleBack.setOnClickListener(this);
        queryButton.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage("正在查询");

        certificateImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A null capture consumes the long press without saving anything.
                Bitmap bitmap = captureView(certificateImage);//截屏
                if (bitmap == null) return true;
                // Puts the captured copy back into the view before saving it.
                certificateImage.setImageBitmap(bitmap);
                saveBitmap(QueryActivity.this, bitmap, "acme");
                return true;
            }
        });

        certificateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certificateLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nowQuery://查询按钮
                // The request is asynchronous, so the dialog is already showing before any
                // callback can dismiss it.
                queryCertificate();
                loadingDialog.show();
                break;
            case R.id.ll_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void queryCertificate() {
        Map<String, String> params = new TreeMap<>();
        // The number is trimmed here, and the handler trims the field again when it builds the
        // image URL, so editing the field before a result arrives changes which image loads.
        params.put("bh", queryNumEdit.getText().toString().trim());

        RequestFactory.postWithSign(QueryActivity.this, "https://cx.acme.example/h5/cx/data/index.php", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (!TextUtils.isEmpty(response.body())) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // getInt throws JSONException when rel is missing or not an int,
                                // which leads to message 2 after 1000 ms. rel 0 leads to message 1
                                // after 800 ms, and any other int sends no message.
                                int rel = jsonObject.getInt("rel");
                                if (rel == 0) {
                                    messageHandler.sendEmptyMessageDelayed(1, 800);
                                }
                            } catch (JSONException e) {
                                messageHandler.sendEmptyMessageDelayed(2, 1000);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
    }

    /**
     * Runs on the looper of the thread that created the activity, so the dialog and views are
     * updated from there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(QueryActivity.this, "未查询到证书");
                    loadingDialog.dismiss();
                    break;
                case 2:
                    loadingDialog.dismiss();
                    certificateLayout.setVisibility(View.VISIBLE);
                    // The URL is the fixed image path plus the trimmed number plus ".jpeg";
                    // entering " 123 " requests 123.jpeg.
                    String certificateUrl = "https://cx.acme.example/h5/cx/img/" + queryNumEdit.getText().toString().trim() + ".jpeg";
                    CommonUtils.loadImage(certificateUrl, certificateImage);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 截取View的图像
     * **/
    public static Bitmap captureView(View view) {
        // Renders the view into its drawing cache. The copy is made before the cache is switched
        // off, because turning the cache off releases the cached bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        if(null == bitmap){
            return null;
        }else{
            Bitmap copy = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
            return copy;
        }

    }

    /**
     * 图片保存到相册
     * **/
    public boolean saveBitmap(Context context, Bitmap bitmap, String imageName) {
        // Files go to a fixed folder at the external storage root. mkdir creates only this last
        // directory level.
        String filePath = Environment.getExternalStorageDirectory() + "/acme_zhengshu/";
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        Long currentTime = Calendar.getInstance().getTimeInMillis();
        String suffix = String.valueOf(currentTime);
        // Keeps the last five digits of the current milliseconds, so a time ending in 12345 gives
        // acme12345.jpg. Names repeat every 100 seconds.
        suffix = suffix.substring(suffix.length() - 5, suffix.length());

        File file = new File(filePath + imageName + suffix + ".jpg");
        // If a file with the same name already exists, nothing is written, no toast is shown, and
        // the method returns false.
        if (!file.exists()) {
            FileOutputStream fos = null;
            try {
                // Writes only when external storage reports MEDIA_MOUNTED; otherwise the user gets
                // a toast and false is returned.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    fos = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The media scanner broadcast makes the new file appear in the gallery.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    Toast.makeText(context, "不能读取到SD卡", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned for an existing file, unmounted storage, or a failed write.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(QueryActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
