/*
 * Shows a paged list of goods loaded from the server, with a banner header above it. initViews
 * builds the list and adds the banner header, then initData shows a loading dialog, binds
 * GoodsAdapter to the shared goodsList and starts two requests: loadGoods for the first page and
 * loadHomePage for the banner pictures. Pull-to-refresh reloads page pageNo and replaces the list,
 * while load-more appends page loadMorePageNo, which moves forward only after a page arrives.
 * Tapping a row opens the detail screen once until onResume re-arms canClick, and tapping a
 * rolling banner picture opens a full-screen pager over all banner URLs.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.DreamGoods;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.HomePage;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.share.ImagePagerActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Dream_QuickGoodsActivity extends BaseActivity {

    private LinearLayout backLayout;
    private TextView titleView;
    private ListView listView;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Same list instance the adapter reads; loadGoods clears or appends to it and then notifies
     * the adapter, so it must be mutated in place and never reassigned.
     */
    private ArrayList<DreamGoods.Data> goodsList = new ArrayList<>();
    private GoodsAdapter goodsAdapter;
    /**
     * pageNo is never changed here, so a refresh always requests the first page; loadMorePageNo is
     * the next page to append and starts one past it.
     */
    private int pageSize = 20;
    private int pageNo = 1;
    private int loadMorePageNo = 2;
    private RelativeLayout emptyLayout;
    private RollPagerView bannerView;
    private ImageView bannerImageView;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Created in initData and dismissed by both request callbacks, so whichever request finishes
     * first hides it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Guards against opening the detail screen twice from quick repeated taps; cleared on the
     * first tap and set again in onResume.
     */
    private boolean canClick = true;

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_quickgoods);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_refreshLayout);
        listView = (ListView) findViewById(R.id.lv_dreamRecord_list);
        // The header is part of the list, so it scrolls away with the goods rows and is added
        // before setAdapter is called in initData.
        View headerView = View.inflate(this, R.layout.quick_header, null);
        bannerView = (RollPagerView) headerView.findViewById(R.id.rp_dream_banner);
        bannerImageView = (ImageView) headerView.findViewById(R.id.iv_dream_bannerOne);
        listView.addHeaderView(headerView);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_record_nothing);
        // Enables the load-more gesture that triggers onRefreshLoadMore below.
        refreshLayout.setLoadMore(true);
    }

    /**
     * 打开轮播图片浏览页
     *
     * @param position  position of current image
     * @param imageUrls image urls
     */
    public void openImagePager(int position, String[] imageUrls) {
        // The receiving screen reads the full URL array and the starting index from these two
        // extras.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Shown before both requests start; each request's success and failure paths dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter keeps a reference to goodsList rather than a copy, so loadGoods only needs
        // notifyDataSetChanged after changing the list.
        goodsAdapter = new GoodsAdapter(goodsList);
        listView.setAdapter(goodsAdapter);

        loadGoods(pageNo, pageSize, false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts paging: with pageNo at 1, loadMorePageNo goes back to 2, so
                // the next load-more after a refresh requests page 2 again.
                loadMorePageNo = pageNo + 1;
                loadGoods(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Uses the current loadMorePageNo without advancing it; loadGoods increments it
                // only when the page is accepted.
                loadGoods(loadMorePageNo, pageSize, true);
            }
        });

        loadHomePage();
    }

    /**
     * 加载商品列表
     *
     * @param pageNo   页号
     * @param pageSize 页大小
     * @param isLoad   是否加载更多
     */
    private void loadGoods(int pageNo, int pageSize, final boolean isLoad) {
        // The token saved at login is sent with each page request; if none is stored, an empty
        // token is sent.
        final String token = SpUtils.getString(this, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("orderType", "3");
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/goods/quickGoods", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // On a failed request the callback ends whichever animation started this load, the
                // refresh one or the load-more one, and hides the loading dialog.
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "");
                if (isLoad) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only an HTTP 200 with a non-empty body is parsed; other replies skip straight to
                // stopping the animation below.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        DreamGoods dreamGoods = JsonUtils.fromJson(response.body(), DreamGoods.class);
                        if (!TextUtils.isEmpty(dreamGoods.state)) {
                            // The state field is numeric text, and zero means the server accepted
                            // the request; other states show the server's msg.
                            if (Integer.parseInt(dreamGoods.state) == 0) {
                                // Only a refresh replaces the list and decides between the empty
                                // view and the list; a load-more that returns no rows leaves
                                // visibility as it was.
                                if (!isLoad) {
                                    goodsList.clear();
                                    if (dreamGoods.data.size() > 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                }
                                goodsList.addAll(dreamGoods.data);
                                goodsAdapter.notifyDataSetChanged();
                                // Example: after a refresh loadMorePageNo is 2; a successful
                                // load-more appends page 2 and makes it 3, while a failed one
                                // keeps 2 so the next swipe retries the same page.
                                if (isLoad) loadMorePageNo++; //只在这一页加载成功后翻到下一页
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, dreamGoods.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, "");
                        }
                    }
                }
                // Runs for every success outcome, including non-200 codes and rejected states, so
                // the pull animation always stops.
                if (isLoad) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Binds each DreamGoods.Data to a row showing name, first picture, prices, sold progress, join
     * count and win time.
     */
    public class GoodsAdapter extends BaseAdapter {
        private ArrayList<DreamGoods.Data> goodsList;

        public GoodsAdapter(ArrayList<DreamGoods.Data> goodsList) {
            this.goodsList = goodsList;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from goodsList by position in getView rather than through
            // this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a recycled row and its ViewHolder when one is passed in, so findViewById runs
            // only when a new row is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(Dream_QuickGoodsActivity.this, R.layout.dream_item_home2, null);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_View);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_listName);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_listImg);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_nowPrice);
                viewHolder.oldPriceView = (TextView) convertView.findViewById(R.id.tv_oldPrice);
                viewHolder.progressBar = (BGAProgressBar) convertView.findViewById(R.id.pb_rate);
                viewHolder.rateView = (TextView) convertView.findViewById(R.id.tv_rate);
                viewHolder.needNumView = (TextView) convertView.findViewById(R.id.tv_needNum);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_createTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DreamGoods.Data goods = goodsList.get(position);
            viewHolder.nameView.setText(goods.goodsName);
            // picUrl holds a comma-separated list and the thumbnail is its first entry; a value
            // with no comma still yields one entry.
            String urls[] = goods.picUrl.split(",");
            if (urls[0].contains("http")) {
                DisplayUtils.loadImage(urls[0], viewHolder.imageView);
            } else {
                DisplayUtils.loadImage("" + urls[0], viewHolder.imageView);
            }
            viewHolder.priceView.setText("" + DisplayUtils.formatPrice(goods.price));
            // An origPrice of zero means there is no original price to show, so the old-price text
            // is cleared for a recycled row.
            if (goods.origPrice != 0) {
                viewHolder.oldPriceView.setText("" + goods.origPrice);
                viewHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // setFlags replaces all paint flags, so this second call is the one that takes
                // effect, giving anti-aliased strike-through text.
                viewHolder.oldPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.oldPriceView.setText("");
            }
            // Sold count is total minus remaining stock; e.g. totalAmount 1000 and goodstock 250
            // give 750, so the bar fills to 750 of 1000 and the rate is formatPrice of 75.0
            // followed by %.
            int sold = (goods.totalAmount - goods.goodstock);
            viewHolder.progressBar.setMax(goods.totalAmount);
            viewHolder.progressBar.setProgress(sold);
            // A small but nonzero share below one ten-thousandth is shown as 0.01% rather than as
            // zero; e.g. totalAmount 100000 and sold 5 gives 5 < 10, so 0.01% is shown. When
            // totalAmount is zero, the division is skipped.
            if (sold > 0 && sold < goods.totalAmount * 0.0001) {
                viewHolder.rateView.setText("0.01%");
            } else if (goods.totalAmount != 0) {
                viewHolder.rateView.setText(DisplayUtils.formatPrice(((((double) sold) / goods.totalAmount)) * 100) + "%");
            }
            viewHolder.needNumView.setText(goods.joinCount + "");
            // A win time is shown only once stock reaches zero; otherwise the text is cleared for
            // a recycled row.
            if (goods.goodstock == 0) {
                viewHolder.timeView.setText(DisplayUtils.formatTime(goods.winTime));
            } else {
                viewHolder.timeView.setText("");
            }
            // The listener is set on every bind so it captures the goods now shown in this
            // recycled row.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClick) {
                        Intent intent = new Intent(Dream_QuickGoodsActivity.this, DreamDetailActivity.class);
                        intent.putExtra("goodsissueid", goods.goodsissueId);
                        startActivity(intent);
                        // Blocks further row taps until onResume runs again after returning from
                        // the detail screen.
                        canClick = false;
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameView, priceView, oldPriceView, rateView, needNumView, timeView;
            ImageView imageView;
            BGAProgressBar progressBar;
            LinearLayout layout;
        }
    }

    /**
     * 加载首页数据
     */
    private void loadHomePage() {
        Map<String, String> params = new TreeMap<>();
        // Requests banner data; the callbacks share the loading dialog with loadGoods.
        params.put("type", "2");
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/common/homepage", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        HomePage homePage = JsonUtils.fromJson(response.body(), HomePage.class);
                        // Only a numeric state of zero leads to showBanner; any other state shows
                        // the server's msg instead.
                        if (!TextUtils.isEmpty(homePage.state) && Integer.parseInt(homePage.state) == 0) {
                            showBanner(homePage);
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, homePage.msg);
                        }
                    }
                } else {
                    // A non-200 reply is only logged, and no message is shown to the user.
                    LogUtils.logDebug("App-error", response.code() + "");
                }
                // Dismissed on every success path, whether or not a banner was shown.
                loadingDialog.dismiss();
            }
        });
    }

    private void showBanner(HomePage homePage) {
        // More than one picture uses the rolling pager; exactly one is shown in the static image
        // view; with none or null data, the static view is shown but nothing is loaded into it.
        if (homePage.data != null && homePage.data.size() > 1) {
            bannerView.setVisibility(View.VISIBLE);
            bannerImageView.setVisibility(View.GONE);
            ArrayList<String> homeList = new ArrayList<>();
            // Collects each entry's homepagepic in server order, so pager index i matches data
            // index i.
            for (int i = 0; i < homePage.data.size(); ++i) {
                homeList.add(homePage.data.get(i).homepagepic);
            }
            bannerAdapter = new BannerPagerAdapter(bannerView, homeList);
            bannerView.setAdapter(bannerAdapter);
        } else {
            bannerView.setVisibility(View.GONE);
            bannerImageView.setVisibility(View.VISIBLE);
            if (homePage.data != null && homePage.data.size() > 0) {
                if (homePage.data.get(0).homepagepic.contains("http")) {
                    DisplayUtils.loadImage(homePage.data.get(0).homepagepic, bannerImageView);
                } else {
                    DisplayUtils.loadImage("" + homePage.data.get(0).homepagepic, bannerImageView);
                }
            }
        }
        bannerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Supplies banner pages to the looping pager; getRealCount gives the number of real pictures,
     * and getView builds one page for each.
     */
    class BannerPagerAdapter extends LoopPagerAdapter {
        private ArrayList<String> urlList;
        /**
         * Built once in the constructor at the same indexes as urlList and passed whole to the
         * image pager, so a click at position i opens picture i.
         */
        private String[] urlArray;

        public BannerPagerAdapter(RollPagerView viewPager, ArrayList<String> urlList) {
            super(viewPager);
            this.urlList = urlList;
            urlArray = new String[urlList.size()];
            for (int i = 0; i < urlList.size(); ++i) {
                if (!urlList.get(i).contains("http")) {
                    urlArray[i] = "" + urlList.get(i);
                } else {
                    urlArray[i] = urlList.get(i);
                }
            }
        }

        @Override
        public int getRealCount() {
            return urlList.size();
        }

        @Override
        public View getView(ViewGroup viewGroup, final int position) {
            // Each page gets a new full-size, center-cropped ImageView rather than a recycled one.
            ImageView imageView = new ImageView(viewGroup.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (urlList.get(position).contains("http")) {
                DisplayUtils.loadImage(urlList.get(position), imageView);
            } else {
                DisplayUtils.loadImage("" + urlList.get(position), imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePager(position, urlArray);
                }
            });
            return imageView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session for this screen; paired with the onResume call below.
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-arms row clicks after returning from the detail screen opened from a row.
        canClick = true;
    }

}
