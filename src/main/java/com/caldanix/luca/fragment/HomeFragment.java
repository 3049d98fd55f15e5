/*
 * Builds the first tab: a two-column staggered grid of question sections fetched page by page,
 * topped by a header that shows the logged-in user's daily fortune. Pull-to-refresh and load-more
 * both go through loadPage, which shares currentPage and the items list with the adapter. A
 * refresh also calls loadDayFortune, and its reply decides which header panel is visible and
 * whether dayFortune is set for the header click. Tapping a grid entry either opens a section's
 * category or goes through onQuestionClick, which logs analytics and then routes to login, the
 * question intro, or a VIP check in openQuestion.
 */
package com.caldanix.luca.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anim.view.chain.ViewAnimation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.base.BaseFragment;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.DateUtils;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.viewdao.pullload.OnLoadMoreListener;
import com.ixletro.engine.viewdao.pullload.OnRefreshListener;
import com.ixletro.engine.viewdao.pullload.SwipeToLoadLayout;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.analytics.MobclickAgent;
import com.caldanix.luca.LucApplication;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.look.MoreTypeActivity;
import com.caldanix.luca.activity.look.QuestionIntroActivity;
import com.caldanix.luca.activity.look.TipPayActivity;
import com.caldanix.luca.activity.mine.FortuneActivity;
import com.caldanix.luca.activity.pay.ProductVipActivity;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.adapter.QuestionSectionAdapter;
import com.caldanix.luca.section.SectionItem;
import com.caldanix.luca.loginbase.LoginActivity;
import com.caldanix.luca.loginbase.LoginHelper;
import com.caldanix.luca.view.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 看看
 */

public class HomeFragment extends BaseFragment {
    /**
     * The two load kinds passed to loadPage: a refresh restarts from page 1 and replaces the list,
     * and a load-more asks for the next page and appends to it.
     */
    private static final int TYPE_REFRESH = 0;
    private static final int TYPE_LOAD_MORE = 1;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Page index the server last reported, or 1 as soon as a refresh starts; a load-more requests
     * currentPage + 1, so once page 3 has loaded the next request asks for page 4.
     */
    private int currentPage = 0;
    /**
     * Handed to the adapter at creation; loadPage clears this same list and appends to it rather
     * than replacing it, then calls notifyDataSetChanged.
     */
    private ArrayList<SectionItem> items;
    private QuestionSectionAdapter adapter;
    private TextView dateText;
    private RelativeLayout colorLayout;
    private RelativeLayout numberLayout;
    private View colorView;
    private TextView numberText;
    private LinearLayout progressContainer;
    private TextView moreText;
    private View headerView;
    private LinearLayout yunshiLayout;
    private LinearLayout noYunLayout;
    private RelativeLayout tipLoginLayout;
    private Button loginButton;
    private MarqueeView tipMarquee;
    private Tracker tracker;
    /**
     * Set only when loadDayFortune receives a full fortune and null otherwise; the header click
     * reads it to choose between the VIP dialog and the fortune screen.
     */
    private JSONObject dayFortune;
    private ImageView loudouImage;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_look_home;
    }


    @Override
    public void initViews() {
        setTitle(getString(R.string.tab_main_1));

        // Analytics tracker taken from the application object and used later in onQuestionClick.
        tracker = ((LucApplication) getActivity().getApplication()).getTracker();
        initHeaderView();

        recyclerView = ViewUtils.findViewInView(rootView, R.id.swipe_target);
        // Two columns, laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        items = new ArrayList<>();
        adapter = new QuestionSectionAdapter(items);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        refreshLayout = ViewUtils.findViewInView(rootView, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(TYPE_REFRESH);

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(TYPE_LOAD_MORE);

            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked SectionItem is read from the view's tag, not from the position, so
                // each view must carry its item as its tag; isHeader chooses between a category
                // header and a question.
                SectionItem item = (SectionItem) view.getTag();
                if (item.isHeader) {
                    //点击打开种类
                    openMoreType(item.getData());
                } else {
                    //点击打开问题
                    onQuestionClick(item.t);
                }
            }
        });

        // headerView is built in initHeaderView, which therefore has to run before this line.
        adapter.addHeaderView(headerView);
    }

    private void initHeaderView() {

        headerView = ViewUtils.inflateView(getActivity(), R.layout.view_kankan_head);
        dateText = ViewUtils.findViewInView(headerView, R.id.dete_dtr);
        colorLayout = ViewUtils.findViewInView(headerView, R.id.color_rela_relayout);
        numberLayout = ViewUtils.findViewInView(headerView, R.id.number_rela_relayout);
        colorView = ViewUtils.findViewInView(headerView, R.id.color_view);
        numberText = ViewUtils.findViewInView(headerView, R.id.number_text);
        progressContainer = ViewUtils.findViewInView(headerView, R.id.linear_num_pro);
        moreText = ViewUtils.findViewInView(headerView, R.id.button_more);
        yunshiLayout = ViewUtils.findViewInView(headerView, R.id.yunshi_linear);
        noYunLayout = ViewUtils.findViewInView(headerView, R.id.relative_no_yun);
        loudouImage = ViewUtils.findViewInView(headerView, R.id.loudou);
        // repeatCount ValueAnimator.INFINITE keeps loudouImage turning with no end.
        ViewAnimation.animate(new View[]{loudouImage}).repeatCount(ValueAnimator.INFINITE).rotation(180).start();
        yunshiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until loadDayFortune has stored a full fortune. A missing isvip key
                // counts as VIP and opens the fortune screen.
                if (dayFortune != null) {
                    if (dayFortune.containsKey("isvip") && dayFortune.getIntValue("isvip") == 0) {
                        // A non-VIP user gets a dialog whose confirm button opens the VIP purchase
                        // screen; the cancel listener does nothing.
                        MessageDialog.create(getActivity())
                                .setMessage(getString(R.string.pay_vip_luca_message))
                                .setOkButton(getString(R.string.chouzhi), new MessageDialog.OnPositiveClickListener() {
                                    @Override
                                    public void onClick() {
                                        startActivity(new Intent(getActivity(), ProductVipActivity.class));
                                    }
                                })
                                .setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                })
                                .show();
                    } else {
                        Intent intent = new Intent(getActivity(), FortuneActivity.class);
                        // The whole fortune object goes to FortuneActivity as a JSON string under
                        // the YUNSHI extra.
                        intent.putExtra("YUNSHI", dayFortune.toJSONString());
                        startActivity(intent);
                    }
                }
            }
        });
        tipMarquee = ViewUtils.findViewInView(headerView, R.id.tip_content);
        tipMarquee.setVisibility(View.GONE);
        tipLoginLayout = ViewUtils.findViewInView(headerView, R.id.tip_go_login);
        loginButton = ViewUtils.findViewInView(headerView, R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button sits inside tipLoginLayout, whose visibility onResume sets from the
                // login state.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // When logged out, both fortune layouts are hidden. When logged in, their visibility is
        // left to the next loadDayFortune reply.
        if (LoginHelper.isLoggedIn()) {
            tipLoginLayout.setVisibility(View.GONE);
        } else {
            tipLoginLayout.setVisibility(View.VISIBLE);
            yunshiLayout.setVisibility(View.GONE);
            noYunLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        Logger.info("看看执行了加载");
        // Sends no request itself; it only puts the layout into the refreshing state.
        refreshLayout.setRefreshing(true);

    }


    private void loadPage(final int type) {

        // Defaults to the page after the last one loaded; a refresh overrides it with 1.
        int pageIndex = currentPage + 1;
        if (type == TYPE_REFRESH) {
            //刷新 则让playload还原成1
            pageIndex = 1;
            if (LoginHelper.isLoggedIn()) {
                // The daily fortune is fetched only on a refresh and only when logged in,
                // alongside the page request.
                loadDayFortune();
            }

            // currentPage is reset before the reply arrives, so after a failed refresh the next
            // load-more still asks for page 2.
            currentPage = 1;
        }

        // The request body carries the page index to fetch and a fixed section value of 10.
        JSONObject requestJson = new JSONObject();
        requestJson.put("pageindex", pageIndex);
        requestJson.put("section", 10);

        // The same requestJson is handed to lookPage and then posted. Whatever lookPage puts into
        // it reaches the request only because this call comes before OK.signedPost.
        ApiRequests.getInstance().lookPage(requestJson);
        OK.signedPost(ApiRequests.getApiUrl(), requestJson)
                .execute(new OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray array = data.getJSONArray("dataarray");
                        // Only a refresh discards the earlier rows; a load-more appends the new
                        // sections after them.
                        if (type == TYPE_REFRESH) {
                            items.clear();
                        }
                        items.addAll(SectionItem.buildSections(array));
                        adapter.notifyDataSetChanged();

                        // currentPage follows the pageindex the server returns rather than the
                        // index that was requested.
                        currentPage = data.getIntValue("pageindex");
                        int total = data.getIntValue("pagecontent");

                        String titleTip = data.getString("title_tip");

                        // A non-empty title_tip is shown as a scrolling marquee; an empty or
                        // missing one hides the marquee and stops it flipping.
                        if (!StringUtils.isEmpty(titleTip)) {
                            tipMarquee.setVisibility(View.VISIBLE);
                            tipMarquee.startWithText(titleTip);
                            tipMarquee.requestFocus();
                            tipMarquee.startFlipping();
                        } else {
                            tipMarquee.setVisibility(View.GONE);
                            tipMarquee.stopFlipping();
                        }


                        // Load-more stays enabled while the server's pagecontent differs from its
                        // pageindex: pageindex 2 with pagecontent 5 enables it, and pageindex 5
                        // with pagecontent 5 turns it off.
                        updateLoadState((total != currentPage));

                    }

                    @Override
                    public void onError(JSONObject error, String errorMessage) {
                        showError(getString(R.string.request_error));
                        // On failure load-more stays enabled, and for a load-more currentPage is
                        // unchanged, so pulling again retries the same page.
                        updateLoadState(true);
                    }
                });

    }


    private void loadDayFortune() {
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().dayFortune())
                .execute(new OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        Logger.debug(response.toJSONString());
                        JSONObject data = response.getJSONObject("data");
                        // There are three outcomes: no data, a new user, or a full fortune. Only
                        // the last sets dayFortune, so the header click does nothing in the
                        // other two.
                        if (data == null) {
                            //没有用户信息的
                            dayFortune = null;
                            yunshiLayout.setVisibility(View.GONE);
                            noYunLayout.setVisibility(View.VISIBLE);
                        } else {
                            //用户需要确认信息 这里有三种 没有数据，有新手数据，有正常数据
                            if (data.containsKey("newuser") && data.getIntValue("newuser") == 1) {
                                //新人
                                yunshiLayout.setVisibility(View.GONE);
                                noYunLayout.setVisibility(View.VISIBLE);
                                dayFortune = null;
                            } else {
                                //正常的用户
                                dayFortune = data;
                                // day_colors is read without a leading # and one is prepended, so
                                // ff8800 parses as #ff8800; this colour then tints the dot, both
                                // borders, the number and every score row.
                                int color = Color.parseColor("#" + data.getString("day_colors"));
                                GradientDrawable dotDrawable = new GradientDrawable();
                                dotDrawable.setShape(GradientDrawable.OVAL);
                                dotDrawable.setColor(color);
                                // setBackground exists only from API 16 (Jelly Bean), so older
                                // devices use setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    colorView.setBackgroundDrawable(dotDrawable);
                                } else {
                                    colorView.setBackground(dotDrawable);
                                }
                                // A transparent box with rounded corners and a 5 px stroke in the
                                // day colour, used as the border of both the colour box and the
                                // number box.
                                GradientDrawable borderDrawable = new GradientDrawable();
                                borderDrawable.setColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                                borderDrawable.setCornerRadius(15);
                                borderDrawable.setStroke(5, color);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    colorLayout.setBackgroundDrawable(borderDrawable);
                                    numberLayout.setBackgroundDrawable(borderDrawable);
                                } else {
                                    colorLayout.setBackground(borderDrawable);
                                    numberLayout.setBackground(borderDrawable);
                                }
                                numberText.setTextColor(color);
                                numberText.setText(data.getString("day_num"));
                                JSONArray fortuneItems = data.getJSONArray("todayobj");
                                // send_date is in seconds and is multiplied by 1000 to give
                                // milliseconds, so 86400 becomes 86400000.
                                long sendDateMillis = Long.parseLong(data.getString("send_date")) * 1000L;// 获取yunshi 自带的时间
                                DateUtils.formatDate(sendDateMillis);
                                // The header shows send_date's day as yyyy-MM-dd in the default
                                // time zone.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                dateText.setText(dateFormat.format(sendDateMillis));
                                // Earlier rows are removed first, so a repeated refresh rebuilds
                                // the score rows rather than adding more after them.
                                progressContainer.removeAllViews();
                                // One row is inflated for each todayobj entry, showing its
                                // type_title and score.
                                for (int p = 0; p < fortuneItems.size(); p++) {
                                    JSONObject fortuneItem = fortuneItems.getJSONObject(p);
                                    View view = ViewUtils.inflateView(getActivity(), R.layout.item_now_luca_pro);
                                    TextView yunshiName = ViewUtils.findViewInView(view, R.id.yunshi_name);
                                    TextView yunshiNumber = ViewUtils.findViewInView(view, R.id.yunshi_number);
                                    ProgressBar bar = ViewUtils.findViewInView(view, R.id.progress_bar);

                                    yunshiName.setText(fortuneItem.getString("type_title"));
                                    yunshiNumber.setText(fortuneItem.getString("score"));
                                    yunshiNumber.setTextColor(color);
                                    // A left-anchored horizontal ClipDrawable fills the bar in the
                                    // day colour in proportion to its progress.
                                    bar.setProgressDrawable(new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL));
                                    // score arrives as a string and is parsed to an int for the
                                    // bar, so a score of "72" sets progress to 72.
                                    bar.setProgress(Integer.parseInt(fortuneItem.getString("score")));
                                    progressContainer.addView(view);
                                }
                                yunshiLayout.setVisibility(View.VISIBLE);
                                noYunLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(JSONObject error, String errorMessage) {

                        Logger.info(errorMessage);
                        // A failed request is handled like missing data: the empty-state panel
                        // shows and dayFortune is cleared, so header clicks do nothing.
                        yunshiLayout.setVisibility(View.GONE);
                        noYunLayout.setVisibility(View.VISIBLE);
                        dayFortune = null;
                    }
                });

    }


    /**
     * 更新加载状态
     *
     * @param enable
     */
    private void updateLoadState(boolean enable) {
        // Both indicators are stopped, whichever one started the load; enable only controls
        // whether another load-more is allowed.
        refreshLayout.setLoadingMore(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoadMoreEnabled(enable);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public void openMoreType(JSONObject item) {
        Intent intent = new Intent(getActivity(), MoreTypeActivity.class);
        // The category's JSON object is passed under the obj extra.
        intent.putExtra("obj", item);
        startActivity(intent);
    }

    public void onQuestionClick(JSONObject question) {
        // getIntValue yields 0 when ispay is absent, so such a question is handled as free.
        int isPay = question.getIntValue("ispay");
        Map<String, String> values = new HashMap<>();
        values.put("question_id", question.getString("question_id"));
        values.put("question_detail", question.getString("question_detail"));
        values.put("question_name", question.getString("question_name"));
        // Every click is reported to Umeng with the question's id, detail and name, and to Google
        // Analytics with question_detail as the category, before any login or payment check.
        MobclickAgent.onEventValue(getActivity(), "kankan_timu", values, 0);
        tracker.send(new HitBuilders.EventBuilder().setCategory(question.getString("question_detail")).setAction("点击看看").build());
        // A free question needs only a login; a paid one, once the user is logged in, goes through
        // the VIP check in openQuestion.
        if (isPay == 0) {
            //直接打开
            if (LoginHelper.isLoggedIn()) {
                Intent intent = new Intent(getActivity(), QuestionIntroActivity.class);
                intent.putExtra("json", question);
                startActivity(intent);

            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else {
            //需要判断是否购买vip
            if (LoginHelper.isLoggedIn()) {
                //已登录
                openQuestion(question);
            } else {
                //未登录直接跳转登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * Shows the host activity's loading indicator, asks the server for the VIP status, and hides
     * the indicator in both outcomes; is_vip 0 leads to TipPayActivity and any other value opens
     * the question intro with the question JSON. The host activity is cast to BaseActivity.
     */
    private void openQuestion(final JSONObject question) {
        ((BaseActivity) getActivity()).showLoading();
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().vipStatus())
                .execute(new OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        ((BaseActivity) getActivity()).hideProgress();
                        JSONObject data = response.getJSONObject("data");
                        int isVip = data.getIntValue("is_vip");
                        if (isVip == 0) {
                            //没有VIP 请充值
                            startActivity(new Intent(getActivity(), TipPayActivity.class));
                        } else {
                            Intent intent = new Intent(getActivity(), QuestionIntroActivity.class);
                            intent.putExtra("json", question);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(JSONObject error, String errorMessage) {
                        ((BaseActivity) getActivity()).hideProgress();
                        // On error only a toast is shown and nothing is opened.
                        ToastUtils.showToast(getString(R.string.request_error));
                    }
                });
    }
}
