/*
 * Shows one identification report built from a GetOrderInfo.Data passed as the "reportInfo" extra:
 * product image, name, a conclusion chosen by answer, and the order id. Tapping the report area
 * toggles the title bar. Long-pressing it captures that layout as a bitmap, previews it in
 * testImage and writes it as a JPEG into a calnobex folder on external storage. A media-scanner
 * broadcast then makes the file visible to the gallery.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 新鉴定报告单
 */
public class NewReportActivity extends BaseActivity {
    private RelativeLayout titleBar;
    private RelativeLayout reportBg;
    private LinearLayout titleBack;
    private ImageView testImage;
    private ImageView reportImage;
    private TextView brandText;
    private TextView conclusionText;
    private TextView numText;

    /**
     * Starts false to match the GONE state set in initView; the click listener flips it after each
     * toggle.
     */
    private boolean isTitleVisible = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_newreport);
        reportBg = (RelativeLayout) findViewById(R.id.rl_reportBg);
        reportImage = (ImageView) findViewById(R.id.iv_report_img);
        brandText = (TextView) findViewById(R.id.tv_report_brand);
        conclusionText = (TextView) findViewById(R.id.tv_report_conclusion);
        numText = (TextView) findViewById(R.id.tv_report_num);
        testImage = (ImageView) findViewById(R.id.iv_test);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        titleBar.setVisibility(View.GONE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The caller must supply reportInfo, because its fields are read below without a null
        // check.
        GetOrderInfo.Data reportInfo = (GetOrderInfo.Data) getIntent().getSerializableExtra("reportInfo");

        if(!TextUtils.isEmpty(reportInfo.orderpic)){
            if (reportInfo.orderpic.contains("http")) {
                CommonUtils.loadImage(reportInfo.orderpic, reportImage);
            } else {
                CommonUtils.loadImage("" + reportInfo.orderpic, reportImage);
            }
        }

        brandText.setText(reportInfo.ordername);

        // Only answer == 1 takes the first branch; every other value, including 0, takes the
        // second.
        if(reportInfo.answer==1){
            conclusionText.setText("");
        }else{
            conclusionText.setText("");
        }

        numText.setText(reportInfo.orderid);

        // Returns true in every case, which consumes the long press so the click listener on the
        // same view does not also toggle the title bar.
        reportBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bitmap bitmap = captureView(reportBg);
                if (bitmap == null) return true;
                testImage.setImageBitmap(bitmap);
                saveBitmapToGallery(NewReportActivity.this, bitmap, "calnobex");
                return true;
            }
        });

        reportBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTitleVisible) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
                isTitleVisible = !isTitleVisible;
            }
        });

    }

    /**
     * Copies the drawing cache into a new bitmap so the copy survives when the cache is disabled.
     * It returns null if the view produced no cache, for example when it has not been laid out
     * yet.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = null;
        if (cache != null) {
            bitmap = Bitmap.createBitmap(cache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    public boolean saveBitmapToGallery(Context context,Bitmap bitmap, String prefix) {
        boolean saved = false;
        // Saves into a calnobex folder at the external storage root; mkdir creates only that one
        // level.
        String path = Environment.getExternalStorageDirectory() + "/calnobex/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        // 以当前时间的后五位来命名图片
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        // Example: a time of 1234567890123 ms gives the suffix 90123, so with prefix calnobex the
        // file is calnobex90123.jpg. Names repeat every 100000 ms, and if a file with that name
        // already exists the method writes nothing and returns false.
        String suffix = String.valueOf(currentTime).substring(String.valueOf(currentTime).length()-5, String.valueOf(currentTime).length());
        File file = new File(path + prefix + suffix + ".jpg");
        if (!file.exists()) {
            try {
                // Writes only when external storage is mounted; otherwise it shows a toast and
                // returns false.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    FileOutputStream fos = new FileOutputStream(file);

                    // Quality 100 is the highest JPEG setting, so the file is as large as the
                    // encoder makes it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    // The scan broadcast asks the media scanner to index the new file so gallery
                    // apps can list it.
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                    saved = true;

                } else {
                    Toast.makeText(context, "不能读取到SD卡", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                // I/O failures are only logged, so saved stays false.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
