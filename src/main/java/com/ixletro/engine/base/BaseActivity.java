/*
 * Base activity that wraps each subclass layout in a shared frame holding a title bar, a content
 * slot and an error panel with a reload button. onCreate installs the frame, locks portrait,
 * registers the activity with AppManager, calls initViews, and then runs either loadData or the
 * no-network error. A subclass setContentView call inside initViews is what fills the slot, sets
 * up the title and error views, and turns on the network check. The reload button and the error
 * helpers switch between content and error panel. onResume and onPause report the page to
 * MobclickAgent, and pausing also closes a showing progress dialog.
 */
package com.ixletro.engine.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletro.engine.StringRes;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.AppConfig;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.viewdao.dialog.ProgressDialog;
import com.ixletro.engine.viewdao.title.WXTitle;
import com.lib.activity.ActivityInitializer;
import com.umeng.analytics.MobclickAgent;

/**
 * 此项目的activity公共基类
 */

public abstract class BaseActivity extends AppCompatActivity {

    protected FragmentManager fragmentManager;
    private ProgressDialog progressDialog;

    protected WXTitle title = null;
    private LinearLayout rootLayout;
    private View contentView;
    private View errorView;
    private ImageView errorImage;
    private TextView errorText;
    private Button reloadButton;
    private boolean checkNetwork;
    private boolean showBackButton = true; // 是否显示返回按钮，默认显示

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始加载数据
     */
    public abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitializer.init(this);
        // super is called so the base frame, not the overriding wrapper, becomes the window
        // content; root_layout, error_view and title must exist in it before any subclass
        // setContentView.
        super.setContentView(StringRes.layout.activity_base);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initManagers();
        // initViews is expected to call setContentView, and without it checkNetwork stays false
        // and loadData runs unchecked. A setNetworkCheck(false) there only holds if made after
        // that call, which sets the flag to true.
        initViews();
        if (checkNetwork) {
            if (!AppConfig.isNetworkAvailable(this)) {
                showError(getString(StringRes.Strings.no_network));
            } else {
                loadData();
            }
        } else {
            loadData();
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflated with no parent, so the layout's own root params are dropped and MATCH_PARENT is
        // applied when it is added to root_layout.
        setContentView(View.inflate(this, layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        rootLayout = findViewById(StringRes.id.root_layout);
        errorView = findViewById(StringRes.id.error_view);
        if (rootLayout != null) {
            rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initTitle();
            initErrorViews();
            // Network checking defaults on whenever a layout is installed, and a later
            // setNetworkCheck call overrides it.
            checkNetwork = true;
        }
    }

    private void initErrorViews() {
        errorImage = findViewById(StringRes.id.image_error);
        errorText = findViewById(StringRes.id.text_error);
        reloadButton = findViewById(StringRes.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is restored before the check so a failed check can swap straight back to
                // the error panel; on success loadData runs again.
                contentView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                if (checkNetwork) {
                    if (!AppConfig.isNetworkAvailable(BaseActivity.this)) {
                        showError(getString(StringRes.Strings.no_network));
                        return;
                    }
                }
                loadData();
            }
        });
    }

    protected void setNetworkCheck(boolean need) {
        this.checkNetwork = need;
    }

    /**
     * The show and set helpers do nothing until initErrorViews has found their views, whereas
     * showErrorView needs contentView and errorView to be set.
     */
    protected void showErrorImage(@DrawableRes int resId) {
        if (errorImage != null) {
            errorImage.setImageResource(resId);
        }
    }

    protected void showErrorText(String error) {
        if (errorText != null) {
            errorText.setText(error);
        }
    }

    protected void setReloadText(String reload) {
        if (reloadButton != null) {
            reloadButton.setText(reload);
        }
    }

    protected void showError(String error) {
        showErrorText(error);
        showErrorView();
    }

    protected void showErrorWithImage(String error, @DrawableRes int res) {
        showErrorText(error);
        showErrorImage(res);
        showErrorView();
    }

    protected void showErrorWithImageAndReload(String error, @DrawableRes int res, String reload) {
        showErrorText(error);
        showErrorImage(res);
        setReloadText(reload);
        showErrorView();
    }

    public void showErrorView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        title = ViewUtils.findViewInActivity(this, StringRes.id.title);
        // SLOT_BACK of the title holds the back icon; SLOT_TITLE is read in onResume and onPause as
        // the page name.
        title.setImage(WXTitle.SLOT_BACK, StringRes.drawable.back_icon);
        // The back button follows showBackButton as it stands at this moment, so
        // setBackButtonVisible must be called before setContentView to take effect.
        initTitleBackButton();
    }

    /**
     * title is assigned only in initTitle, so hideTitle and setTitleText need setContentView to
     * have run.
     */
    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void setTitleText(CharSequence text) {
        title.setTitleText(text);
    }

    private void initTitleBackButton() {
        if (showBackButton) {
            title.getView(WXTitle.SLOT_BACK).setVisibility(View.VISIBLE);
            title.getView(WXTitle.SLOT_BACK).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }
            );
        } else {
            title.getView(WXTitle.SLOT_BACK).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stores the flag; a title that is already shown is not updated.
     */
    public void setBackButtonVisible(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    /**
     * 初始化各个管理器
     */
    private void initManagers() {
        AppManager.getInstance().addActivity(this);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * 主动显示进度对话框
     */
    public void showProgress(String msg) {
        // Created on first use and reused by every later call.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.create(this);
        }
        progressDialog.show();
    }

    public void showLoading() {
        showProgress(getString(StringRes.Strings.loading_ing));
    }

    /**
     * 主动关闭进度对话框
     */
    public void hideProgress() {
        // Only dismisses a dialog that exists and is showing, so calling this twice or before
        // showProgress does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // This activity's pending OK requests are cancelled before it is torn down.
        OK.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            // The page name is the SLOT_TITLE text, falling back to the local class name when that
            // text is empty or no title exists. onPause applies the same rule, so start and end
            // names match while the title text is unchanged.
            String titleText = title.getView(WXTitle.SLOT_TITLE).getText().toString();
            if (StringUtils.isEmpty(titleText)) {
                MobclickAgent.onPageStart(getLocalClassName());
            } else {
                MobclickAgent.onPageStart(titleText);
            }
        } else {
            MobclickAgent.onPageStart(getLocalClassName());
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (title != null) {
            String titleText = title.getView(WXTitle.SLOT_TITLE).getText().toString();
            if (StringUtils.isEmpty(titleText)) {
                MobclickAgent.onPageEnd(getLocalClassName());
            } else {
                MobclickAgent.onPageEnd(titleText);
            }
        } else {
            MobclickAgent.onPageEnd(getLocalClassName());
        }
        MobclickAgent.onPause(this);
        // A showing progress dialog is closed whenever the activity pauses, so it must be shown
        // again after resuming.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
