/*
 * Shows the recycling screen: two two-page image carousels that flip together every 5 seconds, a
 * count of recycling users from the server, and a sign button that opens a chat with a recycling
 * manager. initView must run before initData, because initData uses the views it looks up. Each
 * onResume fetches the manager contact and the user count again. The contact ends up in
 * recycleContact and in preferences, and the sign button reads it later. A Handler runs the
 * carousel flips and is cleared in onDestroy.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleManagerInfo;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class RecycleActivity extends BaseActivity {
	private TextView signView;
	private ViewPager bannerPager;
	private TextView userNumView;
	private ViewPager thingsPager;
	private ImageView dotView;

	/**
	 * Starts empty, so a tap before the manager info arrives falls back to the fixed contact in
	 * openContact.
	 */
	private String recycleContact = "";

	private ArrayList<View> bannerViews = new ArrayList<View>();
	private ArrayList<View> thingsViews = new ArrayList<View>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recycle);
		signView = (TextView) findViewById(R.id.tv_sign);
		signView.setVisibility(View.VISIBLE);
		bannerPager = (ViewPager) findViewById(R.id.vp_recycleBanner);
		userNumView = (TextView) findViewById(R.id.tv_userNum);
		thingsPager = (ViewPager) findViewById(R.id.vp_recycleThings);
		dotView = (ImageView) findViewById(R.id.iv_dot);
	}

	@Override
	protected void initData() {
		// Starts the flip cycle that the handler keeps alive; the first switch to page 1 comes
		// after 5000 ms.
		handler.sendEmptyMessageDelayed(1, 5000);

		signView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断工作时间
				boolean isWithinWorkHours = CommonUtils.isCurrentTimeInRange(10, 0, 22, 0);
				if (isWithinWorkHours) {
					// 判断有没有登录
					if (OwnActivity.isLoggedIn()) {
						openContact(recycleContact);
					} else {
						startActivity(new Intent(RecycleActivity.this, LoginActivity.class));
					}
				} else {
					new AlertDialog.Builder(RecycleActivity.this).setMessage("您好，我们的工作时间是上午10:00-晚上22:00").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			}
		});
	
		// One params object is shared by all four image views so that each fills its pager.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		ImageView banner01 = new ImageView(RecycleActivity.this);
		banner01.setImageDrawable(getResources().getDrawable(R.mipmap.banner01));
		banner01.setLayoutParams(params);

		ImageView banner02 = new ImageView(RecycleActivity.this);
		banner02.setImageDrawable(getResources().getDrawable(R.mipmap.banner02));
		banner02.setLayoutParams(params);

		bannerViews.add(banner01);
		bannerViews.add(banner02);

		bannerPager.setAdapter(new PagerViewAdapter(bannerViews));
		bannerPager.setCurrentItem(0);
		// Index 0 marks the banner pager, whose page changes leave the dot indicator untouched.
		bannerPager.setOnPageChangeListener(new DotPageChangeListener(0));

		ImageView things01 = new ImageView(RecycleActivity.this);
		things01.setImageDrawable(getResources().getDrawable(R.mipmap.case01));
		things01.setLayoutParams(params);

		ImageView things02 = new ImageView(RecycleActivity.this);
		things02.setImageDrawable(getResources().getDrawable(R.mipmap.case02));
		things02.setLayoutParams(params);

		thingsViews.add(things01);
		thingsViews.add(things02);

		thingsPager.setAdapter(new PagerViewAdapter(thingsViews));
		thingsPager.setCurrentItem(0);
		// Index 1 marks the things pager, the only one whose page changes redraw the dot
		// indicator.
		thingsPager.setOnPageChangeListener(new DotPageChangeListener(1));
	}

	/**
	 * 加载回收人数
	 */
	private void loadUserNum() {
		// Left empty: the signed request carries no parameters.
		TreeMap<String, String> map = new TreeMap<>();
		RequestFactory.postWithSign(this, "https://api.recycle.example/app-web/app/recover/recoveryNum", map).execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// A non-200 code or an empty body leaves the count as it was, and no message is
				// shown.
				if (response.code() == 200) {
					if (!TextUtils.isEmpty(response.body())) {
						Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
						// A state that parses to 0 means success. The first element of data is
						// then shown as the count; any other state shows the server message.
						if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
							userNumView.setText(getcode.data.get(0) + "");
						} else {
							ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
						}
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * Makes the pagers alternate: message 1 shows page 1 and schedules message 2, and message 2
	 * shows page 0 and schedules message 1, each 5000 ms later. Since each message posts the next,
	 * only one is pending at a time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					bannerPager.setCurrentItem(1);
					thingsPager.setCurrentItem(1);
					handler.sendEmptyMessageDelayed(2, 5000);
					break;
				case 2:
					bannerPager.setCurrentItem(0);
					thingsPager.setCurrentItem(0);
					handler.sendEmptyMessageDelayed(1, 5000);
					break;
			}
		}
	};

	/**
	 * Takes the pager index in its constructor so that one listener class can serve both pagers.
	 */
	public class DotPageChangeListener implements ViewPager.OnPageChangeListener {
		private int pagerIndex;

		public DotPageChangeListener(int pagerIndex) {
			this.pagerIndex = pagerIndex;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (pagerIndex == 1) {
				switch (position) {
					// Page 0 shows dot02 and page 1 shows dot01; other positions leave the dot as
					// it is.
					case 0:
						dotView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.dot02));
						break;
					case 1:
						dotView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.dot01));
						break;
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Serves the same View instances every time instead of creating new ones. Each view is its own
	 * page key, which is why isViewFromObject compares identity.
	 */
	public class PagerViewAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public PagerViewAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view so that instantiateItem can add the same instance again later
			// without it already having a parent.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return this.views.get(position);
		}

		@Override
		public int getCount() {
			return this.views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void loadManagerInfo() {
		// Sends an empty token when none is stored.
		String token = PrefsUtils.getString(CalnoBexApplication.context, "token", "");
		Map<String, String> map = new TreeMap<>();
		map.put("token", token);
		RequestFactory.postWithSign(this, "https://api.recycle.example/app-web/app/personal/getManageInfo", map).execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				if (!TextUtils.isEmpty(response.body())) {
					GetRecycleManagerInfo managerInfo = GsonUtils.fromJson(response.body(), GetRecycleManagerInfo.class);
					if (!TextUtils.isEmpty(managerInfo.state)) {
						if (Integer.parseInt(managerInfo.state) == 0) {
							// Scans every entry and keeps the phone of those whose service is 2.
							// If several match, the last one wins, and each match is also saved
							// under "RecycleContact".
							for (int j = 0; j < managerInfo.data.size(); j++) {
								if (managerInfo.data.get(j).service == 2) {
									recycleContact = managerInfo.data.get(j).phone;
									PrefsUtils.putString(RecycleActivity.this, "RecycleContact", recycleContact);
								}
							}
						} else {
							// A non-zero state only shows the server message; an empty body or
							// state does nothing.
							ToastUtils.showToast(CalnoBexApplication.context, managerInfo.msg);
						}
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				// Network failures show a general error toast and leave recycleContact unchanged.
				ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
			}
		});
	}

	private void openContact(String contact) {
		// With no contact loaded yet, the chat opens with a fixed fallback number. Either way, the
		// number used is written to preferences under "RecycleContact", the same key
		// loadManagerInfo writes.
		if (TextUtils.isEmpty(contact)) {
			RecycleContactActivity.start(this, "13800000000", new DefaultP2PSessionCustomization(), null, "");
			PrefsUtils.putString(RecycleActivity.this, "RecycleContact", "13800000000");
		} else {
			RecycleContactActivity.start(this, contact, new DefaultP2PSessionCustomization(), null, "");
			PrefsUtils.putString(RecycleActivity.this, "RecycleContact", contact);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so the contact and the count are refreshed after
		// returning from login or chat.
		loadManagerInfo();
		loadUserNum();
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
		// Drops the pending flip message so that the self-rescheduling loop stops and no longer
		// touches the pagers after destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
