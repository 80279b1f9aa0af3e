/*
 * Shows a paged list of media reports fetched from a signed POST endpoint, with a banner header
 * above the list. Each response is split by its isbanner flag: entries with 1 feed the banner
 * header and entries with 0 feed the list rows. Pull-to-refresh reloads page 1 and replaces both
 * sets. Load-more appends the next page, using the footer view to mark an empty page. Tapping a
 * row or a banner opens TeamActivity with that entry's hfiveurl and title.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jude.rollviewpager.RollPagerView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetTv;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.TreeMap;

public class TVActivity extends BaseActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private TVListAdapter adapter;
    private View footerView;
    private RollPagerView bannerPager;
    private ImageView bannerImage;
    private BannerAdapter bannerAdapter;
    private LinearLayout functionLayout;
    private ImageView functionImage;
    /**
     * Backing list for the rows; the adapter holds this same ArrayList, so it is cleared and
     * filled in place and each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<GetTv.Data> items = new ArrayList<>();
    /**
     * Banner entries gathered across responses; cleared only on a refresh, so load-more pages add
     * to it.
     */
    private ArrayList<GetTv.Data> bannerItems = new ArrayList<>();
    private int startPageNo = 1;
    /**
     * Next page for load-more; it stays one ahead of the last page requested, so it starts at
     * startPageNo + 1.
     */
    private int loadPageNo = 2;
    private int pageSize = 20;

    @Override
    protected void initViews() {
        this.setContentView(R.layout.activity_tv);
        this.backLayout = (LinearLayout)this.findViewById(R.id.ll_title_back);
        this.titleView = (TextView)this.findViewById(R.id.tv_title_name);
        this.titleView.setText("");
        this.functionLayout = (LinearLayout)this.findViewById(R.id.ll_title_function2);
        this.functionImage = (ImageView)this.findViewById(R.id.iv_title_function2);
        this.refreshLayout = (MaterialRefreshLayout)this.findViewById(R.id.mrl_refreshLayout);
        this.refreshLayout.setLoadMore(true);
        this.listView = (ListView)this.findViewById(R.id.ls_tv);
        // The banner header is inflated once and added as a non-selectable header, so it occupies
        // list position 0 and shifts every row by one.
        View view = View.inflate(this, R.layout.quick_header, null);
        this.bannerPager = (RollPagerView)view.findViewById(R.id.rp_dream_banner);
        this.bannerImage = (ImageView)view.findViewById(R.id.iv_dream_bannerOne);
        this.listView.addHeaderView(view, null, false);
        // The footer is only inflated here; loadData adds it when a load-more page comes back
        // empty.
        this.footerView = View.inflate(this, R.layout.list_footerview, null);
    }

    @Override
    protected void initListeners() {
        this.backLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TVActivity.this.finish();
            }
        });
        // Only callers that pass turnNum 100 get the call button in the title bar; for any other
        // value the function area keeps no click listener.
        int turnNum = this.getIntent().getIntExtra("turnNum", -1);
        if(100 == turnNum) {
            this.functionImage.setImageDrawable(this.getResources().getDrawable(R.mipmap.pop_call));
            this.functionLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Within the 10:00 to 21:00 window a call is placed; outside it, a dialog
                    // states the working hours instead.
                    if(CommonUtils.isCurrentTimeInRange(10, 0, 21, 0)) {
                        PeiXunActivity.callPhone(TVActivity.this, "");
                    } else {
                        new AlertDialog.Builder(TVActivity.this).setMessage("您好，我们的工作时间是上午10:00-晚上21:00").setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }

                }
            });
        }

        this.adapter = new TVListAdapter(this.items);
        this.listView.setAdapter(this.adapter);
        // Initial load of page 1 as a refresh, so the lists are cleared before they are filled.
        this.loadData(this.startPageNo, this.pageSize, false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header row (banners) always takes position 0
                int bannerNum;
                if(TVActivity.this.listView.getHeaderViewsCount() > 0) {
                    bannerNum = 1;
                } else {
                    bannerNum = 0;
                }

                Intent intent = new Intent(TVActivity.this, TeamActivity.class);
                intent.putExtra("showid", 2);
                // Example: with the header present, tapping the first row reports position 1,
                // which maps to items index 0.
                intent.putExtra("url", TVActivity.this.items.get(position - bannerNum).hfiveurl);
                intent.putExtra("title", TVActivity.this.items.get(position - bannerNum).title);
                TVActivity.this.startActivity(intent);
            }
        });
        this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts paging, so the next load-more asks for page 2 again.
                TVActivity.this.loadPageNo = TVActivity.this.startPageNo + 1;
                TVActivity.this.loadData(TVActivity.this.startPageNo, TVActivity.this.pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page is requested before the counter moves; the response arrives later, so
                // onError can undo the increment if the request fails.
                TVActivity.this.loadData(TVActivity.this.loadPageNo, TVActivity.this.pageSize, true);
                ++TVActivity.this.loadPageNo;
            }
        });
    }

    private void loadData(int pageNo, int pageSize, final boolean isLoadMore) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        // The TreeMap orders the parameters by key (pageNo, then pageSize) before they are handed
        // to postWithSign.
        dataMap.put("pageNo", "" + pageNo);
        dataMap.put("pageSize", "" + pageSize);
        RequestFactory.postWithSign(this, "https://api.example/app-web/app/user/mediaReport", dataMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(!TextUtils.isEmpty(response.body())) {
                    GetTv getTv = GsonUtils.fromJson(response.body(), GetTv.class);
                    if(!TextUtils.isEmpty(getTv.state)) {
                        // A state of "0" means success; any other number shows the server's msg. A
                        // state that does not parse as an integer throws NumberFormatException
                        // here.
                        if(Integer.parseInt(getTv.state) == 0) {
                            if(getTv.data != null) {
                                // Banners are reset only on refresh; showBanners then rebuilds the
                                // header from the accumulated list.
                                if(!isLoadMore) TVActivity.this.bannerItems.clear();
                                TVActivity.this.showBanners(getTv);
                                // On refresh the rows are replaced, and any "no more" footer left
                                // from an earlier empty load-more is removed.
                                if(!isLoadMore) {
                                    TVActivity.this.items.clear();
                                    if(TVActivity.this.footerView.isShown()) {
                                        TVActivity.this.listView.removeFooterView(TVActivity.this.footerView);
                                    }
                                } else if(getTv.data.size() == 0) {
                                    TVActivity.this.listView.addFooterView(TVActivity.this.footerView);
                                } else {
                                    TVActivity.this.listView.removeFooterView(TVActivity.this.footerView);
                                }

                                // Only entries with isbanner 0 become rows; banner entries were
                                // taken by showBanners above.
                                for(int i = 0; i < getTv.data.size(); ++i) {
                                    if(getTv.data.get(i).isbanner == 0) {
                                        TVActivity.this.items.add(getTv.data.get(i));
                                    }
                                }

                                TVActivity.this.adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, getTv.msg);
                        }

                        // The indicator that matches the request type is closed whether the state
                        // was 0 or not.
                        if(isLoadMore) {
                            TVActivity.this.refreshLayout.finishRefreshLoadMore();
                        } else {
                            TVActivity.this.refreshLayout.finishRefresh();
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, "");
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(isLoadMore) {
                    // Example: loadPageNo was 2, the load-more asked for page 2 and moved it to 3;
                    // the failure puts it back to 2, so the next pull retries the same page.
                    --TVActivity.this.loadPageNo;
                    TVActivity.this.refreshLayout.finishRefreshLoadMore();
                } else {
                    TVActivity.this.refreshLayout.finishRefresh();
                }
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }
        });
    }

    /**
     * Collects the isbanner 1 entries of a response into bannerItems and chooses the header form.
     * Two or more banners use the looping pager, exactly one uses the static image, and none hides
     * both. An empty response leaves the header as it was.
     */
    private void showBanners(GetTv getTv) {
        if(getTv.data.size() > 0) {
            for(int i = 0; i < getTv.data.size(); ++i) {
                if(getTv.data.get(i).isbanner == 1) {
                    this.bannerItems.add(getTv.data.get(i));
                }
            }

            if(this.bannerItems.size() > 1) {
                this.bannerPager.setVisibility(View.VISIBLE);
                this.bannerImage.setVisibility(View.GONE);
                ArrayList<String> bannerUrls = new ArrayList<>();

                for(int i = 0; i < this.bannerItems.size(); ++i) {
                    bannerUrls.add(this.bannerItems.get(i).mediapic);
                }

                // A new adapter is built on each call because bannerItems may have grown; the URL
                // list keeps bannerItems order, so pager positions match bannerItems indexes.
                this.bannerAdapter = new BannerAdapter(this.bannerPager, bannerUrls);
                this.bannerPager.setAdapter(this.bannerAdapter);
            } else {
                this.bannerPager.setVisibility(View.GONE);
                // With no banners the image is hidden too, so the header shows nothing.
                this.bannerImage.setVisibility(this.bannerItems.size() > 0 ? View.VISIBLE : View.GONE);
                if(this.bannerItems.size() > 0) {
                    if(this.bannerItems.get(0).mediapic.contains("http")) {
                        CommonUtils.loadImage(this.bannerItems.get(0).mediapic, this.bannerImage);
                    } else {
                        CommonUtils.loadImage("" + this.bannerItems.get(0).mediapic, this.bannerImage);
                    }
                }
            }
        }

        // Both listeners are set again on every call; they read bannerItems when tapped, so they
        // follow whatever the list holds at that time. Neither sets a showid extra, so
        // TeamActivity loads the given url.
        this.bannerPager.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TVActivity.this, TeamActivity.class);
                intent.putExtra("url", TVActivity.this.bannerItems.get(position).hfiveurl);
                intent.putExtra("title", TVActivity.this.bannerItems.get(position).title);
                TVActivity.this.startActivity(intent);
            }
        });
        this.bannerImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TVActivity.this, TeamActivity.class);
                intent.putExtra("url", TVActivity.this.bannerItems.get(0).hfiveurl);
                intent.putExtra("title", TVActivity.this.bannerItems.get(0).title);
                TVActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs its onResume and onPause calls paired with the activity's
        // own.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Feeds the looping banner pager. getRealCount reports the actual number of banner URLs, and
     * getView builds a page for each real position.
     */
    class BannerAdapter extends com.jude.rollviewpager.adapter.LoopPagerAdapter {
        private ArrayList<String> imageUrls;
        private String[] fullImageUrls;

        public BannerAdapter(RollPagerView rollPagerView, ArrayList<String> list) {
            super(rollPagerView);
            this.imageUrls = list;
            this.fullImageUrls = new String[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                if(!list.get(i).contains("http")) {
                    this.fullImageUrls[i] = "" + this.fullImageUrls[i];
                } else {
                    this.fullImageUrls[i] = list.get(i);
                }
            }

        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A fresh ImageView is made for each page, center-cropped to fill the whole pager
            // area.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if(this.imageUrls.get(position).contains("http")) {
                CommonUtils.loadImage(this.imageUrls.get(position), imageView);
            } else {
                CommonUtils.loadImage("" + this.imageUrls.get(position), imageView);
            }

            return imageView;
        }

        @Override
        public int getRealCount() {
            return this.imageUrls.size();
        }
    }

    /**
     * Adapter over the same list object TVActivity fills, so it holds no copy; item ids are simply
     * positions.
     */
    class TVListAdapter extends BaseAdapter {
        private ArrayList<GetTv.Data> items;

        public Object getItem(int position) {
            return this.getDataAt(position);
        }

        private TVListAdapter(ArrayList<GetTv.Data> items) {
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public GetTv.Data getDataAt(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: child views are looked up only when a row is first
            // inflated and are then read back from the tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TVActivity.this, R.layout.item_tv, null);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_TVimg);
                holder.title = (TextView)convertView.findViewById(R.id.tv_TVtitle);
                holder.description = (TextView)convertView.findViewById(R.id.tv_TVdes);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            GetTv.Data dataAt = this.getDataAt(position);
            holder.title.setText(dataAt.title);
            // The second text line shows the entry's createtime after CommonUtils.formatTime, not
            // a description field.
            holder.description.setText(CommonUtils.formatTime(dataAt.createtime));
            CommonUtils.loadImage(dataAt.mediapic, holder.icon);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
    }
}
