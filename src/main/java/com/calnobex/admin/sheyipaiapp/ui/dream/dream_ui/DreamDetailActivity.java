/*
 * Shows the detail page for one goods issue, whose id comes from the launching intent. Each
 * onResume fetches the goods record, fills the price, progress, winner and banner views, and
 * builds one or two pager fragments depending on whether the item is a quick-buy item. initData
 * shows a loading dialog, which the goods fetch dismisses. It also loads the user balance when
 * logged in, and loads a list of recent purchases that the Handler cycles through a
 * slide-out/slide-back banner by posting messages 1, 3 and 2 in turn. Buying goes either straight
 * to the order screen or through a count popup that clamps the count against stock and the user's
 * remaining allowance. Pull-to-refresh refreshes the current fragment and reloads the goods
 * record.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.melrodex.ScrollableLayout;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.DreamGood;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.SlidingInfo;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.UserBalance;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.share.ImagePagerActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.DreamDetailJoinFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.DreamDetailPicFragment;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.BuyNumPopup;
import com.calnobex.admin.sheyipaiapp.widgets.CircleImageView;
import com.calnobex.admin.sheyipaiapp.widgets.ConfirmDialog;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * 功能：商品详情界面
 */
public class DreamDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PtrHandler
{

	/**
	 * Static, so it is shared by every instance: onResume sets it true and onPause sets it false,
	 * and it holds whichever instance changed state last.
	 */
	public static boolean isResumed         = false;
	public static String  payTypeIntentKey  = "PayTypeIntent";

	//标题部分控件
	private TextView        titleText;
	private LinearLayout    backLayout;
	//图片及商品信息部分
	private RollPagerView   rollPager;
	private BannerAdapter   bannerAdapter;
	private ImageView       bannerImage;
	private TextView        listNameText;
	private TextView        nowPriceText;
	private TextView        oldPriceText;
	private BGAProgressBar  progressBar;
	private TextView        hadCountText;
	private TextView        restTimeText;
	private TextView        turnGetNumButton;       //抢
	private TextView        preWinnerText;
	private TextView        hopeText;
	private ImageView       winnerHeadImage;
	private TextView        winNumText;
	private TextView        winTimeText;
	private LinearLayout    winnerLayout;
	private LinearLayout    recoverLayout;
	private TextView        recyclePriceText;
	private ImageView       problemImage;
	private LinearLayout    noQuickLayout;
	private LinearLayout    quickLayout;
	private LinearLayout    restTimeLayout;
	//滑动响应
	private RelativeLayout  slingLayout;
	private CircleImageView slingWinnerHead;
	private TextView        slingDescText;
	private TextView        slingUserNameText;
	private TextView        slingTimeText;
	//下拉刷新部分
	private PtrClassicFrameLayout ptrFrame;
	private ScrollableLayout      scrollLayout;
	private ViewPager             viewPager;
	private TextView              listDescText;
	//图文详情及购买记录切换
	private RelativeLayout page1Layout;
	private TextView       page1Text;
	private TextView       page1ExpandText;
	private RelativeLayout page2Layout;
	private TextView       page2Text;
	private TextView       page2ExpandText;

	//购买Popup内部控件
	private TextView  quickNum1Text;
	private TextView  quickNum2Text;
	private TextView  quickNum3Text;
	private TextView  maxNumText;
	private TextView  canBuyCountText;
	private EditText  numEdit;
	private LoadingDialog loadingDialog;
	private BuyNumPopup   buyNumPopup;

	/**
	 * Selected tab index, 0 or 1. Tab clicks set it, and refreshCurrentPage moves the pager back
	 * to it.
	 */
	private int currentPage;

	/**
	 * Read from the "goodsissueid" intent extra in initData; it is -1 when the extra is missing.
	 */
	private int     goodsIssueId;//商品期刊id
	private boolean isQuickGoods;//是否快抢商品
	private int     stock;//剩余库存
	private int     maxAmount;//最多抢购数量
	/**
	 * Set in loadDreamGood as maxAmount minus the amount already bought, e.g. 50 - 12 = 38.
	 * goToOrder and the popup's pay button both check against it.
	 */
	private int     canBuyAmount;//用户可抢购数量
	/**
	 * Filled from the balance response and forwarded unchanged as the "password" extra to the
	 * order screen. It stays 0 when the user is not logged in, because the balance is then never
	 * loaded.
	 */
	private int     payPassword;
	/**
	 * Filled from the balance response. The order screen receives it as a string extra.
	 */
	private long    ownBalance;

	/**
	 * 支付后经过的时间
	 */
	private long days;//天
	/**
	 * These fields are recomputed on every message 1 from elapsedMillis. They are fields rather
	 * than locals, so a failed parse reuses the previous values.
	 */
	private long hours;//小时
	private long minutes;//分钟
	private long seconds;//秒
	private long elapsedMillis;//毫秒
	/**
	 * Keeps the last successfully parsed pay time. A record whose time fails to parse is therefore
	 * shown with the previous record's elapsed time.
	 */
	private Date payDate;

	//滑动响应
	private ArrayList<SlidingInfo.Data> slidingList  = new ArrayList<>();
	private int                         slidingIndex = 0;
	/**
	 * Measured when message 3 arrives, so it reflects the laid-out width. The slide-back animation
	 * reuses it.
	 */
	private int                         slidingWidth = 0;

	/**
	 * 滑动响应
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (isDestroyed())
			{
				return; // 页面已销毁：睡眠线程之后才发来的消息不再续起轮播
			}
			switch (msg.what)
			{
				case 1:
				{
					if (slidingList.size() == 0)
					{
						return; // 集合为空时，直接返回, 否则下面的数组下标越界
					}
					//数据轮番显示
					slingUserNameText.setText(slidingList.get(slidingIndex % slidingList.size()).nickName);
					slingDescText.setText("" + slidingList.get(slidingIndex % slidingList.size()).orderName);

					//轮训设置时间
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try
					{
						// The pay time must match "yyyy-MM-dd HH:mm:ss". If parsing throws,
						// payDate keeps its previous value.
						payDate = format.parse(slidingList.get(slidingIndex % slidingList.size()).payTime);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (payDate != null)
					{
						// While payDate is still null, for example when the first parse fails,
						// elapsedMillis stays at its previous value, which starts at 0.
						elapsedMillis = System.currentTimeMillis() - payDate.getTime();
					}

					// The elapsed milliseconds are split into whole days, hours, minutes and
					// seconds. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
					// second. Each later line subtracts the larger units before dividing.
					days = elapsedMillis / (1000 * 60 * 60 * 24);
					hours = (elapsedMillis - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
					minutes = (elapsedMillis - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
					seconds = (elapsedMillis - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)) - (minutes * (1000 * 60))) / 1000;

					// Picks the first non-zero unit among hours, minutes and seconds; days are not
					// displayed. When all three are zero, slingTimeText keeps its previous text.
					if (!("" + hours).equals("0"))
					{
						slingTimeText.setText(hours + "" + minutes + "" + seconds + "");
					}
					else if (!("" + minutes).equals("0"))
					{
						slingTimeText.setText(minutes + "" + seconds + "");
					}
					else if (!("" + seconds).equals("0"))
					{
						slingTimeText.setText(seconds + "");
					}
					// Moves to the next record for the following cycle.
					slidingIndex++;
					// Shows the new texts for two seconds before message 3 slides the panel out.
					handler.sendEmptyMessageDelayed(3, 2000);
				}
				break;
				case 2:
				{
					slideBackAnimation();
				}
				break;
				case 3:
				{
					slidingWidth = slingLayout.getWidth();
					startSlidingAnimation(slidingWidth);
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * 滑动界面显示
	 *
	 * @param width
	 */
	private void startSlidingAnimation(float width)
	{
		// Key frames 0, width+10, width+10: the panel moves right by its own width plus 10 px
		// during the first part of the 2000 ms and then holds there.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(
				slingLayout,           //被执行的对象
				"translationX", //属性，根据其类型变化
				new float[] {0, width+10, width+10});//变化过程
		translationX.setDuration(2000);                //动画时间
		translationX.start();                        //开始
		// A background thread sleeps 3 s and then posts message 2 with a further 1 s delay, so the
		// slide-back starts about 4 s after this animation began.
		new Thread()
		{
			@Override
			public void run()
			{
				SystemClock.sleep(3000);
				handler.sendEmptyMessageDelayed(2, 1000);
				super.run();
			}
		}.start();
	}

	/**
	 * 滑动响应消失
	 */
	private void slideBackAnimation()
	{
		// Animates the panel from just past its width back to 0 over 1500 ms, returning it to its
		// original position.
		ObjectAnimator slideBack = ObjectAnimator.ofFloat(
				slingLayout,           //被执行的对象
				"translationX", //属性，根据其类型变化
				new float[] {slidingWidth+13, 0, 0});//变化过程
		slideBack.setDuration(1500);                //动画时间
		slideBack.start();
		// Sleeps 2 s and posts message 1 after another 2 s, so the next record is filled in about
		// 4 s after the slide-back started.
		new Thread()
		{
			@Override
			public void run()
			{
				SystemClock.sleep(2000);
				handler.sendEmptyMessageDelayed(1, 2000);
				super.run();
			}
		}.start();
	}

	/**
	 * 加载详细数据
	 *
	 * @param goodsIssueId
	 */
	private void loadDreamGood(int goodsIssueId)
	{
		// Parameters go in a TreeMap, so they are ordered by key. The token is added only when
		// logged in, and guests can still load the page.
		TreeMap<String, String> params = new TreeMap<>();
		params.put("goodsissueId", "" + goodsIssueId);
		if (OwnActivity.isLoggedIn())
		{
			params.put("token", SpUtils.getString(this, "token", ""));
		}
		HttpUtils.buildRequest(this, "https://203.0.113.1:8888/dream-app-web/app/goods/dreamGood", params).execute(new StringCallback()
		{
			@Override
			public void onError(Response<String> response)
			{
				super.onError(response);
				// On a network error only the loading dialog is closed, and the views keep what
				// they showed before.
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(Response<String> response)
			{
				// Only a 200 response with a non-empty body is parsed. The dialog is dismissed at
				// the end of this branch, whether the data or the server message was shown.
				if (response.code() == 200 && !TextUtils.isEmpty(response.body()))
				{
					DreamGood dreamGood = JsonUtils.fromJson(response.body(), DreamGood.class);
					// A state of "0" means success; any other state shows the server's msg as a
					// toast.
					if (!TextUtils.isEmpty(dreamGood.state) && Integer.parseInt(dreamGood.state) == 0)
					{
						// Only the first element of data is used.
						DreamGood.Data data = dreamGood.data.get(0);
						isQuickGoods = data.quickGoods;
						//设置界面适配器
						DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
						//如果是快抢商品，则直接加载！！！！
						if (data.quickGoods)
						{
							noQuickLayout.setVisibility(View.GONE);
							quickLayout.setVisibility(View.VISIBLE);
							recoverLayout.setVisibility(View.GONE);
							listDescText.setVisibility(View.VISIBLE);
							// A quick item gets a single purchase-record fragment. The isEmpty
							// check stops repeated loads from onResume or pull-to-refresh adding
							// it again.
							if (fragments.isEmpty()) fragments.add(DreamDetailJoinFragment.newInstance().setGoodsIssueId(goodsIssueId));
						}
						else
						{
							noQuickLayout.setVisibility(View.VISIBLE);
							quickLayout.setVisibility(View.GONE);
							listDescText.setVisibility(View.GONE);
							//有回收价时显示
							if (data.recoverPrice > 0)
							{
								recoverLayout.setVisibility(View.VISIBLE);
								recyclePriceText.setText("" + DisplayUtils.formatPrice(data.recoverPrice));
							}
							//加载图文
							if (fragments.size() < 2) fragments.add(DreamDetailPicFragment.newInstance().setUrl("https://h5.example/h5/works/demo.html?infoPic=" + data.hfiveUrl + "" + data.picUrl));
							if (fragments.size() < 2) fragments.add(DreamDetailJoinFragment.newInstance().setGoodsIssueId(goodsIssueId));
						}
						viewPager.setAdapter(adapter);viewPager.addOnPageChangeListener(DreamDetailActivity.this);
						// Tells the scrollable layout which child decides whether the inner
						// content is scrolled. onPageSelected updates it when the tab changes.
						scrollLayout.getHelper().setCurrentScrollableContainer(fragments.get(0));
						// maxAmount is taken from the maxPrice field. The popup's quick picks and
						// its maximum button derive from it.
						maxAmount = data.maxPrice;
						stock = data.goodstock;
						// A sold-out item hides the buy button. No code in this class shows it
						// again.
						if (stock == 0)
						{
							turnGetNumButton.setVisibility(View.GONE);
						}
						//最多可买
						canBuyAmount = maxAmount - data.buyAmount;
						//名字
						listNameText.setText(data.goodsName);
						//当前价格
						nowPriceText.setText("" + DisplayUtils.formatPrice(data.price));
						//原始价格
						if (data.origPrice > 0)
						{
							oldPriceText.setVisibility(View.VISIBLE);
							oldPriceText.setText("" + DisplayUtils.formatPrice(data.origPrice));
						}
						else
						{
							oldPriceText.setVisibility(View.GONE);
						}
						// setFlags replaces all paint flags, so after the second call the price is
						// struck through and anti-aliased.
						oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						//进度条设置
						progressBar.setMax(data.totalAmount);
						// Progress is skipped when the total is 0.
						if (data.totalAmount != 0)
						{
							progressBar.setProgress(data.totalAmount - data.goodstock);
						}
						//已有多少(总：库存)
						hadCountText.setText("" + (data.totalAmount - data.goodstock));
						//剩余时间
						restTimeText.setText(DisplayUtils.formatRestTime(data.winTime));
						//库存为0时显示剩余时间
						if (data.goodstock == 0)
						{
							restTimeText.setText(DisplayUtils.formatRestTime(data.winTime));
						}
						else
						{
							restTimeText.setText("");
						}
						//主图加载
						if (!TextUtils.isEmpty(data.picUrl))
						{
							// picUrl is a comma-separated list. Two or more entries, e.g.
							// "a.jpg,b.jpg", use the looping banner; a single entry uses the
							// static image.
							String[] urls = data.picUrl.split(",");
							if (urls.length > 1)
							{
								rollPager.setVisibility(View.VISIBLE);
								bannerImage.setVisibility(View.GONE);
								bannerAdapter = new BannerAdapter(rollPager,urls);
								rollPager.setAdapter(bannerAdapter);
							}
							else
							{
								rollPager.setVisibility(View.GONE);
								bannerImage.setVisibility(View.VISIBLE);
								if (urls[0].contains("http"))
								{
									DisplayUtils.loadImage(urls[0], bannerImage);
								}
								else
								{
									DisplayUtils.loadImage("" + urls[0], bannerImage);
								}
							}
						}
						//如果是没有中奖者
						if (TextUtils.isEmpty(data.nickName))
						{
							winnerLayout.setVisibility(View.GONE);
							restTimeLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							winnerLayout.setVisibility(View.VISIBLE);
							restTimeLayout.setVisibility(View.GONE);
							preWinnerText.setText(data.nickName);
							winNumText.setText("" + data.buyTotal);

							if (!TextUtils.isEmpty(data.headUrl))
							{
								if (data.headUrl.contains("http"))
								{
									DisplayUtils.loadImage(data.headUrl, winnerHeadImage);
								}
								else
								{
									DisplayUtils.loadImage("" + data.headUrl, winnerHeadImage);
								}
							}
							winTimeText.setText(DisplayUtils.formatDate(data.winTime));
							hopeText.setText(data.dreamWord);
						}
					}
					else ToastUtils.showToast(CalnoBexApplication.context, dreamGood.msg);
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 加载滑动控件数据
	 */
	private void loadBarrage()
	{
		// The barrage request sends no parameters.
		TreeMap<String, String> params = new TreeMap<>();
		HttpUtils.buildRequest(this, "https://203.0.113.1:8888/dream-app-web/app/common/barrage", params).execute(new StringCallback()
		{
			@Override
			public void onError(Response<String> response)
			{
				super.onError(response);
				ToastUtils.showToast(CalnoBexApplication.context, "");
			}

			@Override
			public void onSuccess(Response<String> response)
			{
				if (!TextUtils.isEmpty(response.body()))
				{
					SlidingInfo slidingInfo = JsonUtils.fromJson(response.body(), SlidingInfo.class);
					if (response.code() == 200)
					{
						if (!TextUtils.isEmpty(slidingInfo.state))
						{
							if (Integer.parseInt(slidingInfo.state) == 0)
							{
								if (slidingInfo.data.size() > 0)
								{
									slingLayout.setVisibility(View.VISIBLE);
									// Appends rather than replaces, then starts the cycle with
									// message 1 two seconds later. Each successful response posts
									// another message 1.
									slidingList.addAll(slidingInfo.data);
									handler.sendEmptyMessageDelayed(1, 2000);
								}
								else slingLayout.setVisibility(View.GONE);
							}
							else
							{
								ToastUtils.showToast(CalnoBexApplication.context, slidingInfo.msg);
							}
						}
						else
						{
							ToastUtils.showToast(CalnoBexApplication.context, "");
						}
					}
				}
			}
		});
	}

	/**
	 * 加载用户余额
	 */
	private void loadUserBalance()
	{
		// The token comes from preferences and defaults to "" when absent.
		String token = SpUtils.getString(this, "token", "");
		TreeMap<String, String> params = new TreeMap<>();
		params.put("token", token);
		HttpUtils.buildRequest(this, "https://203.0.113.1:8888/dream-app-web/app/custompay/getUserBalance", params).execute(new StringCallback()
		{
			@Override
			public void onError(Response<String> response)
			{
				super.onError(response);
				ToastUtils.showToast(CalnoBexApplication.context, "");
			}

			@Override
			public void onSuccess(Response<String> response)
			{
				if (response.code() == 200 && !TextUtils.isEmpty(response.body()))
				{
					UserBalance userBalance = JsonUtils.fromJson(response.body(), UserBalance.class);
					if (!TextUtils.isEmpty(userBalance.state))
					{
						if (Integer.parseInt(userBalance.state) == 0)
						{
							// Only the first entry is read. If data is empty, payPassword and
							// ownBalance keep their previous values.
							if (userBalance.data.size() > 0)
							{
								payPassword = userBalance.data.get(0).paypassword;
								ownBalance = (long) userBalance.data.get(0).balance;
							}
						}
						else ToastUtils.showToast(CalnoBexApplication.context, userBalance.msg);
					}
					else ToastUtils.showToast(CalnoBexApplication.context, "");
				}
			}
		});
	}

	/**
	 * 进入订单界面
	 */
	private void goToOrder()
	{
		// A logged-out user is sent to the login screen instead of the order screen.
		if (OwnActivity.isLoggedIn())
		{
			if (canBuyAmount > 0)
			{
				// For quick items the whole remaining allowance is sent as "buyAmount", and no
				// count is chosen. Every extra except "password" is passed as a string.
				Intent intent = new Intent(this, DreamOrderActivity.class);
				intent.putExtra("goodsissueid", goodsIssueId + "");
				intent.putExtra("buyAmount", canBuyAmount + "");
				intent.putExtra("password", payPassword);
				intent.putExtra("ownBalance", ownBalance + "");
				startActivity(intent);
			}
			else
			{
				ToastUtils.showToast(this, "您可购买份数已达上限!");
			}

		}
		else
		{
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * 购买份数Popup
	 */
	private void showBuyPopup()
	{
		// A new popup is built on each call, and the popup view fields are rebound to it, so the
		// click listener always acts on the latest popup.
		buyNumPopup = new BuyNumPopup(this, buyClickListener);
		numEdit = (EditText) buyNumPopup.contentView.findViewById(R.id.tv_getNum_num);
		// Limits the count field to 10 characters.
		numEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
		numEdit.setSelection(numEdit.getText().toString().length());//光标默认在末尾
		quickNum1Text = (TextView) buyNumPopup.contentView.findViewById(R.id.tv_getNum_1);
		quickNum2Text = (TextView) buyNumPopup.contentView.findViewById(R.id.tv_getNum_2);
		quickNum3Text = (TextView) buyNumPopup.contentView.findViewById(R.id.tv_getNum_3);
		maxNumText = (TextView) buyNumPopup.contentView.findViewById(R.id.tv_getNum_zui);
		canBuyCountText = (TextView) buyNumPopup.contentView.findViewById(R.id.tv_canByCount);
		// The quick picks are 10%, 20% and 50% of maxAmount, using integer division. For example,
		// 95 gives 9, 18 and 45, and any maxAmount below 10 gives 0 for all three.
		quickNum1Text.setText("" + (maxAmount / 10) * 1);
		quickNum2Text.setText("" + (maxAmount / 10) * 2);
		quickNum3Text.setText("" + (maxAmount / 10) * 5);
		canBuyCountText.setText("" + maxAmount);
		buyNumPopup.showAtLocation((View) buyNumPopup.contentView.findViewById(R.id.rl_addbill), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private View.OnClickListener buyClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// The minus button sets any value of 1 or less to 1 and decrements values up to
				// stock. A value above stock is left unchanged.
				case R.id.ll_getNum_reduce://降低
				{
					if (!TextUtils.isEmpty(numEdit.getText().toString()))
					{
						if (Integer.parseInt(numEdit.getText().toString()) <= 1)
						{
							numEdit.setText("1");
						}
						else if (Integer.parseInt(numEdit.getText().toString()) <= stock)
						{
							numEdit.setText(String.valueOf(Integer.parseInt(numEdit.getText().toString()) - 1));
						}
					}
				}
				break;
				// The plus button clamps to stock first and then to canBuyAmount. For example,
				// with stock 20, canBuyAmount 5 and text "5", the next value 6 exceeds
				// canBuyAmount, so a toast is shown and the text is set back to 5.
				case R.id.ll_getNum_plus://增加
				{

					if (!TextUtils.isEmpty(numEdit.getText().toString()))
					{
						int num = Integer.parseInt(numEdit.getText().toString()) + 1;
						if (num > stock)
						{
							numEdit.setText("" + stock);
						}
						else if (num > canBuyAmount)
						{
							ToastUtils.showToast(DreamDetailActivity.this, "已超过您可购买总份数");
							numEdit.setText(String.valueOf(canBuyAmount));
						}
						else
						{
							numEdit.setText(String.valueOf(num));
						}
					}
				}
				break;
				case R.id.tv_getNum_1://设置份数1
				{
					numEdit.setText(quickNum1Text.getText().toString());
				}
				break;
				case R.id.tv_getNum_2://设置份数2
				{
					numEdit.setText(quickNum2Text.getText().toString());
				}
				break;
				case R.id.tv_getNum_3://设置份数3
				{
					numEdit.setText(quickNum3Text.getText().toString());
				}
				break;
				// Fills in maxAmount itself. The pay button still rejects it if it exceeds
				// canBuyAmount.
				case R.id.tv_getNum_zui://设置最大份数
				{
					numEdit.setText("" + maxAmount);
				}
				break;
				// The count is parsed as a long. It must be greater than 0 and no more than
				// canBuyAmount before the trimmed text is sent as "buyAmount". The popup is
				// dismissed on every path, including the login redirect.
				case R.id.tv_turnPay://转付款并且参与此次购买   未登录跳转登录
				{
					if (OwnActivity.isLoggedIn())
					{
						String count = numEdit.getText().toString().trim();
						if (TextUtils.isEmpty(count) || Long.parseLong(count) <= 0)
						{
							ToastUtils.showToast(DreamDetailActivity.this, "请输入购买份数");
						}
						else if (Long.parseLong(count) <= canBuyAmount)
						{
							Intent intent = new Intent(DreamDetailActivity.this, DreamOrderActivity.class);
							intent.putExtra("goodsissueid", goodsIssueId + "");
							intent.putExtra("buyAmount", numEdit.getText().toString().trim() + "");
							intent.putExtra("password", payPassword);
							intent.putExtra("ownBalance", ownBalance + "");
							startActivity(intent);
						}
						else
						{
							ToastUtils.showToast(DreamDetailActivity.this, "已超过您可购买总份数");
						}
					}
					else
					{
						startActivity(new Intent(DreamDetailActivity.this, LoginActivity.class));
					}
					buyNumPopup.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * 标题跟着推荐布局 加载ViewPager
	 */
	class DetailPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * FragmentPagerAdapter keeps each created fragment in the fragment manager by position and
		 * asks getItem only for positions not yet attached.
		 */
		public DetailPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			return null == fragments ? 0 : fragments.size();
		}

		/**
		 * 返回具体位置的Fragment
		 *
		 * @param position
		 * @return
		 */
		@Override
		public Fragment getItem(int position)
		{
			// Returns null for a position past the end of the fragments list.
			return getCount() > position ? fragments.get(position) : null;
		}
	}

	/**
	 * banner适配器
	 */
	class BannerAdapter extends LoopPagerAdapter
	{
		/**
		 * This is the same array the caller split from picUrl. The click handler passes it whole
		 * to the image pager.
		 */
		private String[] imageUrls;

		public BannerAdapter(RollPagerView viewPager, String[] imageUrls)
		{
			super(viewPager);
			this.imageUrls = imageUrls;
			for (int i = 0; i < imageUrls.length; i++)
			{
				if (!imageUrls[i].contains("http"))
				{
					imageUrls[i] = "" + imageUrls[i];
				}
			}
		}

		@Override
		public int getRealCount()
		{
			// LoopPagerAdapter loops over this real count, so position in getView always indexes
			// into imageUrls.
			return imageUrls.length;
		}

		@Override
		public View getView(final ViewGroup viewGroup, final int position)
		{
			// A fresh full-size, center-cropped ImageView is created for each page.
			final ImageView imageView = new ImageView(viewGroup.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT));
			//根据字符串是否包含http加载图片
			if (imageUrls[position].contains("http"))
			{
				DisplayUtils.loadImage(imageUrls[position], imageView);
			}
			else
			{
				DisplayUtils.loadImage("" + imageUrls[position], imageView);
			}
			// Tapping a banner page opens the image pager at that page's index.
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openImagePager(position, imageUrls);
				}
			});
			return imageView;
		}

	}

	/**
	 * Passes the URL array as "image_urls" and the starting index as "image_index".
	 */
	public void openImagePager(int position, String[] remoteUrls)
	{
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", remoteUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}



	/**
	 * 下拉刷新
	 *
	 * @param framelayout
	 */
	@Override
	public void onRefreshBegin(PtrFrameLayout framelayout)
	{
		// The guard covers a pull that happens before the first load has filled the fragments
		// list.
		if (fragments.size() > viewPager.getCurrentItem())
		{
			fragments.get(viewPager.getCurrentItem()).refresh();
		}

		// The goods record is reloaded together with the fragment. The pull state itself is ended
		// in refreshCurrentPage.
		loadDreamGood(goodsIssueId);
	}

	/**
	 * 头部在顶部且内容可下拉时才允许刷新
	 */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout framelayout, View content, View header)
	{
		// Refresh is allowed only when the scrollable layout reports it can pull and the content
		// is at its top.
		return scrollLayout.canPtr() ? PtrDefaultHandler.checkContentCanBePulledDown(framelayout, content, header) : false;
	}

	/**
	 * Shared by the pager adapter, pull-to-refresh and onPageSelected. loadDreamGood fills it,
	 * with at most two entries.
	 */
	private final ArrayList<BaseFragment> fragments = new ArrayList<>();

	@Override
	protected void initViews()
	{
		setContentView(R.layout.dream_activity_detail);
		//标题部分控件
		titleText = (TextView) findViewById(R.id.tv_title_name);
		titleText.setText("");
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		//图片及商品信息部分
		rollPager = (RollPagerView) findViewById(R.id.rp_dream_banner);
		bannerImage = (ImageView) findViewById(R.id.iv_banner_one);
		listNameText = (TextView) findViewById(R.id.tv_dream_listName);
		nowPriceText = (TextView) findViewById(R.id.tv_dream_nowPrice);
		oldPriceText = (TextView) findViewById(R.id.tv_dream_oldPrice);
		progressBar = (BGAProgressBar) findViewById(R.id.pb_dream_rate);
		hadCountText = (TextView) findViewById(R.id.tv_dream_had);
		restTimeLayout = (LinearLayout) findViewById(R.id.ll_restTime);
		restTimeText = (TextView) findViewById(R.id.tv_dream_resttime);
		preWinnerText = (TextView) findViewById(R.id.tv_dream_preWinner);
		hopeText = (TextView) findViewById(R.id.tv_dream_hope);
		winnerHeadImage = (ImageView) findViewById(R.id.iv_winner);
		winNumText = (TextView) findViewById(R.id.tv_dream_winNum);
		winTimeText = (TextView) findViewById(R.id.tv_dream_winTime);
		turnGetNumButton = (TextView) findViewById(R.id.tv_turnGetNum);
		winnerLayout = (LinearLayout) findViewById(R.id.ll_show_winner);
		recoverLayout = (LinearLayout) findViewById(R.id.ll_recover);
		recyclePriceText = (TextView) findViewById(R.id.tv_dream_recyclePrice);
		problemImage = (ImageView) findViewById(R.id.iv_problem_recycle);
		listDescText = (TextView) findViewById(R.id.tv_dream_listDes);
		noQuickLayout = (LinearLayout) findViewById(R.id.ll_no_quick);
		quickLayout = (LinearLayout) findViewById(R.id.ll_quick);
		slingLayout = (RelativeLayout) findViewById(R.id.rl_sling);
		slingWinnerHead = (CircleImageView) findViewById(R.id.iv_sling_winnerHead);
		slingDescText = (TextView) findViewById(R.id.tv_sling_desc);
		slingUserNameText = (TextView) findViewById(R.id.tv_sling_userName);
		slingTimeText = (TextView) findViewById(R.id.tv_sling_time);
		//下拉刷新部分
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.pfl_root);
		scrollLayout = (ScrollableLayout) findViewById(R.id.sl_root);
		viewPager = (ViewPager) findViewById(R.id.vp_scroll);
		//图文_购买记录PagerPK
		page1Layout = (RelativeLayout) findViewById(R.id.ly_page1);
		page1Text = (TextView) findViewById(R.id.tv_page1);
		page1Text.setText("");
		page2Layout = (RelativeLayout) findViewById(R.id.ly_page2);
		page2Text = (TextView) findViewById(R.id.tv_page2);
		page2Text.setText("");
		page1ExpandText = (TextView) findViewById(R.id.tv_page1_expand);
		page2ExpandText = (TextView) findViewById(R.id.tv_page2_expand);
		//下拉刷新设置
		ptrFrame.setEnabledNextPtrAtOnce(true);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(this);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		MaterialHeader header = new MaterialHeader(this);
		header.setPadding(0, 15, 0, 10);
		header.setPtrFrameLayout(ptrFrame);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		//监听
		page1Layout.setOnClickListener(this);
		page2Layout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		turnGetNumButton.setOnClickListener(this);    //抢
	}

	@Override
	protected void initData()
	{
		// The dialog shown here is dismissed only by the loadDreamGood callbacks.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		goodsIssueId = getIntent().getIntExtra("goodsissueid", -1);
		rollPager.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
			}
		});
		bannerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		// The question icon opens a dialog showing a tip image. Both of its buttons only close it.
		problemImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final ConfirmDialog dialog = new ConfirmDialog(DreamDetailActivity.this);
				dialog.setImageResource(R.mipmap.problem_tip);
				dialog.setListener(new ConfirmDialog.ConfirmDialogListener()
				{
					@Override
					public void onConfirm()
					{
						dialog.dismiss();
					}

					@Override
					public void onCancel()
					{dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// The balance is fetched only for a logged-in user. Guests keep payPassword and ownBalance
		// at 0.
		if (OwnActivity.isLoggedIn())
			loadUserBalance();
		loadBarrage();
	}

	/**
	 * Ends the pull-to-refresh state and moves the pager back to the tab stored in currentPage.
	 * The null check covers a call made before initViews has bound ptrFrame.
	 */
	public void refreshCurrentPage()
	{
		if (ptrFrame != null)
		{
			ptrFrame.refreshComplete();
		}
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			//返回
			case R.id.ll_title_back:
				finish();
				break;
			//抢购
			case R.id.tv_turnGetNum:
				// Quick items skip the count popup and go straight to goToOrder with the full
				// remaining allowance.
				if (isQuickGoods)
				{
					goToOrder();
				}
				else
				{
					showBuyPopup();
				}
				break;
			//图文
			case R.id.ly_page1:

				// currentPage is stored so refreshCurrentPage can return to this tab. The tab
				// styling changes in onPageSelected.
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				break;
			//购买记录
			case R.id.ly_page2:

				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending banner messages. A sleeper thread can still post later, and the
		// isDestroyed check in handleMessage ignores such messages.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Position indexes the fragments list directly, so it must stay within the one or two
		// fragments loaded.
		scrollLayout.getHelper().setCurrentScrollableContainer(fragments.get(position));
		if (position == 0)
		{
			page1ExpandText.setVisibility(View.VISIBLE);
			page1Text.setTextColor(getResources().getColor(R.color.black));
			page2ExpandText.setVisibility(View.GONE);
			page2Text.setTextColor(getResources().getColor(R.color.gray));
		}
		else
		{
			page1ExpandText.setVisibility(View.GONE);
			page1Text.setTextColor(getResources().getColor(R.color.gray));
			page2ExpandText.setVisibility(View.VISIBLE);
			page2Text.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isResumed = false;
		// Pauses the analytics session for this activity. onResume resumes it.
		MobclickAgent.onPause(DreamDetailActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(DreamDetailActivity.this);
		isResumed = true;
		// The goods record is reloaded on every resume, so stock, progress and allowance are
		// fetched again, for example after returning from the order screen.
		loadDreamGood(goodsIssueId);
	}
}
