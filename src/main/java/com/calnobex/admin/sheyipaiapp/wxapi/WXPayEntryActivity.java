/*
 * Shows the WeChat payment result screen and reports the outcome to PayOrderActivity through
 * broadcasts. onCreate inflates the layout, then passes the launching intent to the WeChat API,
 * which calls back onResp with the response. Success broadcasts ACTION_PAY_SUCCESS and closes at
 * once. Cancel and failure first show a dialog, and only broadcast ACTION_PAY_CANCEL and close
 * once it is confirmed. A key press at any time also reports a cancel and closes the screen.
 */
package com.calnobex.admin.sheyipaiapp.wxapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.identify.PayOrderActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private IWXAPI wxApi;
	public static String chargeSuccessAction = "chargesuccess";
	private TextView titleView;
	private TextView tipView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpayresult);
		titleView=(TextView)this.findViewById(R.id.tv_title_name);
		titleView.setText("支付结果");
		tipView=(TextView)this.findViewById(R.id.tv_tip);

		// handleIntent must follow createWXAPI and the view lookups, because it can call onResp,
		// which uses tipView.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}
	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp bResp) {
		// Responses of other types, and pay responses with codes other than 0, -2 and -1, are
		// ignored, leaving the screen open with no broadcast.
		if (bResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 进行支付结果提示
			if (bResp.errCode == 0) {
				sendBroadcast(new Intent(PayOrderActivity.ACTION_PAY_SUCCESS));
				finish();
			} else if (bResp.errCode == -2) {
				new AlertDialog.Builder(this).setMessage("用户取消支付")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The tip text is set just before finish, so it is visible only
								// while the activity is closing.
								tipView.setText("用户取消支付,请返回");
								sendBroadcast(new Intent(PayOrderActivity.ACTION_PAY_CANCEL));
								finish();
							}
						}).setTitle("提示").show();
			} else if (bResp.errCode == -1) {
				new AlertDialog.Builder(this).setMessage("支付失败，请重试!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								tipView.setText("支付失败,请返回");
								sendBroadcast(new Intent(PayOrderActivity.ACTION_PAY_CANCEL));
								finish();
							}
						}).setTitle("提示").show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, reports a cancel and closes the screen, and returning true
		// consumes the event.
		sendBroadcast(new Intent(PayOrderActivity.ACTION_PAY_CANCEL));
		finish();
		return true;
	}

}
