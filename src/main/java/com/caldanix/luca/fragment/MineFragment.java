/*
 * Builds the account tab, switching on each resume between a logged-in panel filled from the
 * user-profile request and a logged-out panel. Each of the two requests stores the terms and about
 * URLs as tags on their rows, and onClick reads those tags later to open WebActivity, so those
 * rows do nothing until a reply has arrived. All clickable views share this fragment as their
 * listener and are told apart by view id. A saved NEWMESSGE flag drives the new-message dot.
 */
package com.caldanix.luca.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseFragment;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.mine.FeedbackActivity;
import com.caldanix.luca.activity.mine.HistoryActivity;
import com.caldanix.luca.activity.pay.ProductLubiActivity;
import com.caldanix.luca.activity.pay.ProductVipActivity;
import com.caldanix.luca.activity.web.WebActivity;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.loginbase.LoginActivity;
import com.caldanix.luca.loginbase.LoginHelper;

/**
 * 我的
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The instance is needed for logout; the login state itself is checked through the static
     * isLoggedIn.
     */
    private LoginHelper loginHelper;
    private LinearLayout loginLayout;
    private LinearLayout noLoginLayout;
    private TextView nickText;
    private TextView loginButton;
    private TextView logoutButton;
    private RelativeLayout historyLayout;
    private TextView vipTipText;
    private TextView lubiText;
    private TextView buyVipButton;
    private TextView buyLubiButton;
    private RelativeLayout feedbackLayout;
    private RelativeLayout termsLayout;
    private RelativeLayout aboutLayout;
    private View messageTip;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_look_mine;
    }


    @Override
    public void initViews() {
        setTitle(getString(R.string.tab_main_3));
        loginHelper = new LoginHelper(getActivity());
        loginLayout = ViewUtils.findViewInView(rootView, R.id.login_ok);
        noLoginLayout = ViewUtils.findViewInView(rootView, R.id.login_no);

        loginButton = ViewUtils.findViewInView(rootView, R.id.login_go);
        // This fragment is registered as the click listener of each row and button, and onClick
        // dispatches on the view id.
        loginButton.setOnClickListener(this);

        nickText = ViewUtils.findViewInView(rootView, R.id.user_nick);

        logoutButton = ViewUtils.findViewInView(rootView, R.id.login_out);

        messageTip = ViewUtils.findViewInView(rootView, R.id.tip_message);
        logoutButton.setOnClickListener(this);

        historyLayout = ViewUtils.findViewInView(rootView, R.id.guowang);
        historyLayout.setOnClickListener(this);

        vipTipText = ViewUtils.findViewInView(rootView, R.id.vip_tip);
        buyVipButton = ViewUtils.findViewInView(rootView, R.id.buy_kankan);
        buyVipButton.setOnClickListener(this);

        lubiText = ViewUtils.findViewInView(rootView, R.id.lubi);
        buyLubiButton = ViewUtils.findViewInView(rootView, R.id.buy_lubi);
        buyLubiButton.setOnClickListener(this);

        termsLayout = ViewUtils.findViewInView(rootView, R.id.shiyong_tiaokuan);
        termsLayout.setOnClickListener(this);
        feedbackLayout = ViewUtils.findViewInView(rootView, R.id.shiyong_yijianfankui);
        feedbackLayout.setOnClickListener(this);
        aboutLayout = ViewUtils.findViewInView(rootView, R.id.about_luca);
        aboutLayout.setOnClickListener(this);
    }


    @Override
    public void loadData() {
        Logger.info("我的执行了加载");
    }

    @Override
    protected void loadDataIfNeeded() {
        super.loadDataIfNeeded();
        // The null check lets this run without failing before initViews has looked up messageTip.
        if (messageTip != null) {
            // The dot is shown only when the NEWMESSGE setting is true; an unset value counts as
            // false.
            messageTip.setVisibility(((boolean) SettingPrefs.getSetting("NEWMESSGE", false)) ? View.VISIBLE : View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The dot is refreshed on every resume as well, so it follows the setting after the user
        // returns from another screen.
        messageTip.setVisibility(((boolean) SettingPrefs.getSetting("NEWMESSGE", false)) ? View.VISIBLE : View.GONE);
        if (LoginHelper.isLoggedIn()) {
            loginLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            // Logged-in users get the profile request, which also supplies the page URLs;
            // logged-out users get only the link request.
            loadUserProfile();
        } else {
            loginLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            loadAppLinks();
        }

    }

    private void loadAppLinks() {
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().appLinks())
                .execute(new OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        JSONObject data = response.getJSONObject("data");
                        String about = data.getString("about");
                        String terms = data.getString("terms");
                        // The URLs are kept as view tags for onClick; on error the tags stay as
                        // they were, so the rows stay inert if no URL was ever stored.
                        aboutLayout.setTag(about);
                        termsLayout.setTag(terms);
                    }

                    @Override
                    public void onError(JSONObject error, String errorMessage) {

                    }
                });

    }

    private void loadUserProfile() {
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().userProfile())
                .execute(new OK.ResultCallback() {
                    @SuppressLint("StringFormatMatches")
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        JSONObject data = response.getJSONObject("data");
                        nickText.setText(data.getString("username"));
                        // The username is also saved under USER_NICK in the settings.
                        SettingPrefs.putSetting("USER_NICK", data.getString("username"));
                        String vipDateLabel = getString(R.string.look_date);
                        String vipTime = data.getString("look_vip_date");
                        // An empty look_vip_date means no VIP, and the button invites a purchase;
                        // otherwise the label, two spaces and the date are shown, and the button
                        // offers to extend.
                        if (StringUtils.isEmpty(vipTime)) {
                            buyVipButton.setText(getString(R.string.buy_kankan));
                            vipTipText.setText(getString(R.string.look_no));
                        } else {
                            vipTipText.setText(vipDateLabel + "  " + vipTime);
                            buyVipButton.setText(getString(R.string.yanchang));
                        }
                        int balance = data.getIntValue("luca_bi");
                        // Balances of zero or below are shown as 0, so -3 displays the same as 0.
                        if (balance > 0) {
                            lubiText.setText(String.format(getString(R.string.luca_no), balance));
                        } else {
                            lubiText.setText(String.format(getString(R.string.luca_no), 0));
                        }

                        termsLayout.setTag(data.getString("terms_url"));
                        aboutLayout.setTag(data.getString("about_url"));
                    }

                    @Override
                    public void onError(JSONObject error, String errorMessage) {
                        ToastUtils.showToast(getString(R.string.request_error));
                    }
                });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_out:
                //退出 跳转到登录页面
                loginHelper.logout();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.guowang:
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case R.id.buy_kankan:
                startActivity(new Intent(getActivity(), ProductVipActivity.class));
                break;
            case R.id.buy_lubi:
                startActivity(new Intent(getActivity(), ProductLubiActivity.class));
                break;
            case R.id.login_go:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.shiyong_yijianfankui:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.shiyong_tiaokuan:
                // Terms and about open only once a request has stored a non-empty URL in the row's
                // tag; until then the tap is ignored.
                if (termsLayout.getTag() != null) {
                    String url = termsLayout.getTag().toString();
                    if (!StringUtils.isEmpty(url)) {
                        openWebPage(getString(R.string.shiyong), url);
                    }
                }
                break;
            case R.id.about_luca:
                if (aboutLayout.getTag() != null) {
                    String url = aboutLayout.getTag().toString();
                    if (!StringUtils.isEmpty(url)) {
                        openWebPage(getString(R.string.about_my), url);
                    }
                }
                break;

        }
    }

    /**
     * Passes the title and the URL to WebActivity under the title and url extras.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
