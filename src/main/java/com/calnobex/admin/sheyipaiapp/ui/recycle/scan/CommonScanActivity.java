/*
 * Runs a camera scan screen that hands preview, decoding, torch control and image-file scanning to
 * CaptureManager, and gets the outcomes back through the ScanCallback methods. A non-empty decoded
 * text is returned to the caller under the extra "scanCode" with result code 1003, and then the
 * activity finishes. An empty result shows a toast and, for camera scans only, a rescan button.
 * For the gallery path, the picked image is resolved to a file path and passed to
 * captureManager.scanImage. onResume and onPause forward to the manager.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.scan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.zxing.CaptureManager;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.zxing.ScanCallback;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.zxing.utils.UriPathResolver;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

public final class CommonScanActivity extends Activity implements
        View.OnClickListener, ScanCallback {
    static final String TAG = CommonScanActivity.class.getSimpleName();

    /**
     * 相机预览
     */
    SurfaceView preview = null;
    /**
     * 扫描提示文字
     */
    TextView hintView;
    /**
     * 扫描
     */
    CaptureManager captureManager;
    /**
     * 扫描容器
     */
    View captureContainer;
    /**
     * 扫描截取区域
     */
    View cropView;
    /**
     * 扫描线
     */
    ImageView scanLine;
    /**
     * 扫描模式
     */
    private int scanMode;
    /**
     * 打开图库请求码
     */
    final int pickRequestCode = 1111;
    /**
     * 打开图库
     */
    TextView galleryButton;
    /**
     * 再次扫描
     */
    private TextView rescanButton;
    /**
     * 手电筒
     */
    TextView lightButton;
    /**
     * 显示扫描到的code条形码
     */
    ImageView scanImage;
    private TextView titleName;
    private LinearLayout titleBack;

    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Keeps the display awake while the camera preview is waiting for a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_code);

        scanImage = (ImageView) findViewById(R.id.scan_image);
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleName.setText("邮寄商品");
        hintView = (TextView) findViewById(R.id.scan_hint);
        // Defaults to ScanConstants.MODE_ALL (768) when the caller sets no mode; the value only
        // reaches CaptureManager, since the hint text below does not depend on it.
        scanMode = getIntent().getIntExtra(ScanConstants.KEY_SCAN_MODE, ScanConstants.MODE_ALL);
        // Must run after titleBack and hintView are looked up above, because initViews uses both
        // of them.
        initViews();
    }

    void initViews() {
        hintView.setText(R.string.scan_allcode_hint);
        preview = (SurfaceView) findViewById(R.id.capture_preview);
        captureContainer = findViewById(R.id.capture_container);
        cropView = findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        galleryButton = (TextView) findViewById(R.id.qrcode_g_gallery);

        rescanButton = (TextView) findViewById(R.id.service_register_rescan);
        galleryButton.setOnClickListener(this);

        lightButton = (TextView) findViewById(R.id.iv_light);
        lightButton.setOnClickListener(this);

        titleBack.setOnClickListener(this);
        rescanButton.setOnClickListener(this);

        // Built last so that every view it needs has already been found; the activity is passed as
        // the ScanCallback that receives results and errors.
        captureManager = new CaptureManager(this, preview, captureContainer,
                cropView, scanLine, scanMode, this);
    }

    public void onResume() {
        super.onResume();
        captureManager.onResume();
        // Every resume, including the return from the gallery picker, hides the rescan button and
        // the captured barcode image.
        rescanButton.setVisibility(View.INVISIBLE);
        scanImage.setVisibility(View.GONE);
    }

    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    public void onScanResult(Result rawResult, Bundle bundle) {
        Bitmap barcodeBitmap = null;

        // Only a camera scan puts the frame bytes under "barcode_bitmap". When the bytes are
        // absent, setImageBitmap(null) clears any earlier image.
        if (!captureManager.isScanningImage()) {
            scanImage.setVisibility(View.VISIBLE);
            byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
            if (compressedBitmap != null) {
                barcodeBitmap = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                // Decoded bitmaps can be immutable, so a mutable ARGB_8888 copy is shown instead.
                barcodeBitmap = barcodeBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            scanImage.setImageBitmap(barcodeBitmap);
        }

        scanImage.setVisibility(View.VISIBLE);

        // A null or empty text both count as a failed scan. The rescan button is offered only for
        // camera scans, because after a gallery scan the user can pick another image.
        if (TextUtils.isEmpty(rawResult.getText())) {
            ToastUtils.showToast(this, "扫描结果为空，请再次扫描!");
            if (!captureManager.isScanningImage()) {
                rescanButton.setVisibility(View.VISIBLE);
            }
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("scanCode", rawResult.getText());
            // The caller reads the decoded text from the "scanCode" extra when it receives result
            // code 1003.
            setResult(1003, resultIntent);
            finish();
        }
    }

    void resetScan() {
        // Restarts only while the rescan button is visible, which is only after an empty camera
        // result, so stray clicks never restart an active scan.
        if (rescanButton.getVisibility() == View.VISIBLE) {
            rescanButton.setVisibility(View.INVISIBLE);
            scanImage.setVisibility(View.GONE);
            captureManager.restartScan();
        }
    }

    public void onScanError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        // The null check is required because an exception may have no message. Errors whose
        // message starts with the camera prefix also hide the preview.
        if (e.getMessage() != null && e.getMessage().startsWith("相机")) {
            preview.setVisibility(View.INVISIBLE);
        }
    }

    public void openGallery(int requestCode) {
        Intent innerIntent = new Intent(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        // The chosen image comes back in onActivityResult with this same request code.
        startActivityForResult(innerIntent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. On RESULT_OK the code uses data.getData() without a null
        // check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This compiles as a case label because pickRequestCode is a final int set from a
                // constant, so 1111 matches here.
                case pickRequestCode:
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                    // An empty cursor scans nothing, but the cursor is still closed below.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String photoPath = cursor.getString(columnIndex);
                        // When the media DATA column gives no path, UriPathResolver derives one
                        // from the returned URI.
                        if (photoPath == null) {
                            photoPath = UriPathResolver.getPath(getApplicationContext(), data.getData());
                        }
                        captureManager.scanImage(photoPath);
                    }
                    cursor.close();
                    break;
            }
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_g_gallery:
                openGallery(pickRequestCode);
                break;
            case R.id.iv_light:
                captureManager.switchLight();
                break;
            case R.id.service_register_rescan:
                resetScan();
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }


}
