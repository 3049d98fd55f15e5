/*
 * Base fragment that builds the same frame as BaseActivity (title bar, content slot, error panel
 * with reload) once and reuses it when the view is recreated. The first load waits until the
 * fragment is both built and marked visible through setUserVisibleHint, and pendingLoad records
 * that this load is still owed. The back button starts hidden, and setBackButtonVisible applies at
 * once. onResume and onPause report the title text to MobclickAgent, and onDetach clears
 * Fragment's child FragmentManager field by reflection.
 */
package com.ixletro.engine.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletro.engine.StringRes;
import com.ixletro.engine.util.AppConfig;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.viewdao.title.WXTitle;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * Activity中的Fragment的基类
 */

public abstract class BaseFragment extends Fragment {

    protected FragmentManager childFragmentManager;
    protected WXTitle title = null;
    protected View rootView = null;
    protected boolean visibleToUser;
    public boolean pendingLoad = false;
    private LinearLayout rootLayout;
    private View contentView;
    private View errorView;
    private ImageView errorImage;
    private TextView errorText;
    private Button reloadButton;
    private boolean checkNetwork;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // rootView doubles as the built-once flag: it is never cleared, so later calls skip
            // all of this setup.
            rootView = inflater.inflate(StringRes.layout.activity_base, null);
            rootLayout = findView(StringRes.id.root_layout);
            // Unlike BaseActivity, the subclass layout comes from getLayoutId rather than from a
            // setContentView call.
            contentView = inflater.inflate(getLayoutId(), null);
            errorView = findView(StringRes.id.error_view);
            rootLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            childFragmentManager = getChildFragmentManager();
            initTitle();
            // Set before initViews, so a setNetworkCheck(false) there holds for the first load.
            checkNetwork = true;
            initViews();
            // pendingLoad is raised after initViews, and loadDataIfNeeded loads at once only if
            // setUserVisibleHint(true) has already arrived; otherwise the first visible hint
            // triggers the load.
            pendingLoad = true;
            initErrorViews();
            loadDataIfNeeded();
        }
        // A reused view keeps a first load that has not run yet pending until the fragment is shown.
        return rootView;
    }

    private void initErrorViews() {
        errorImage = findView(StringRes.id.image_error);
        errorText = findView(StringRes.id.text_error);
        reloadButton = findView(StringRes.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is restored before the check so a failed check can swap straight back;
                // this reload path ignores both pendingLoad and visibility.
                contentView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                if (checkNetwork) {
                    if (!AppConfig.isNetworkAvailable(getActivity())) {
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
     * showErrorView needs onCreateView to have run.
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
        title = ViewUtils.findViewInView(rootView, StringRes.id.title);
        title.setImage(WXTitle.SLOT_BACK, StringRes.drawable.back_icon);
        // Fragments start with the back button hidden; a later setBackButtonVisible(true) shows it
        // and makes it finish the host activity.
        setBackButtonVisible(false); // Fragment默认不显示返回按钮
    }

    /**
     * title is set in onCreateView, so these title methods need the view to be built first.
     */
    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence text) {
        title.setTitleText(text);
    }

    public void setBackButtonVisible(boolean showBackButton) {
        if (showBackButton) {
            title.getView(WXTitle.SLOT_BACK).setVisibility(View.VISIBLE);
            title.getView(WXTitle.SLOT_BACK).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    }
            );
        } else {
            title.getView(WXTitle.SLOT_BACK).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            // Unlike BaseActivity, an empty title text is reported as it is, and no
            // MobclickAgent.onResume or onPause call is made here.
            MobclickAgent.onPageStart(title.getView(WXTitle.SLOT_TITLE).getText().toString());
        } else {
            MobclickAgent.onPageStart("碎片页");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (title != null) {
            MobclickAgent.onPageEnd(title.getView(WXTitle.SLOT_TITLE).getText().toString());
        } else {
            MobclickAgent.onPageEnd("碎片页");
        }
    }

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始加载数据
     */
    public abstract void loadData();

    public abstract int getLayoutId();

    /**
     * Looks ids up inside rootView, so it works during onCreateView before the view is attached.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return ViewUtils.findViewInView(rootView, id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visible flag is stored even before onCreateView; pendingLoad is then still false by
        // default, so loadDataIfNeeded does nothing.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            loadDataIfNeeded();
        } else {
            visibleToUser = false;
            onUserInvisible();
        }
    }

    protected void loadDataIfNeeded() {
        if (pendingLoad && visibleToUser) {
            // Cleared before the network check, so a first load that fails for lack of network is
            // not retried on later visibility; only the reload button loads again.
            pendingLoad = false;
            if (checkNetwork) {
                if (!AppConfig.isNetworkAvailable(getActivity())) {
                    showError(getString(StringRes.Strings.no_network));
                } else {
                    loadData();
                }
            } else {
                loadData();
            }
        }
    }

    /**
     * Empty hook called on every invisible hint, including hints that arrive before the view
     * exists.
     */
    protected void onUserInvisible() {

    }

    /**
     * rootView is kept across view destruction, which is what lets onCreateView reuse it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空子FragmentManager
        try {
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            // Reflection failures are rethrown unchecked, so if Fragment has no field of that
            // name, every detach throws.
            childFragmentManagerField.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }
}
