/*
 * Hosts three tab fragments in one container and switches between them from a RadioGroup.
 * initViews builds the fragment array once, wires the group's checked-change listener to showTab,
 * then checks the first tab, which fires the listener and shows the first fragment. showTab adds a
 * fragment to the container only the first time it is shown, tracked in the parallel added array.
 * In the same transaction it hides every other fragment already added, then sets user-visible
 * hints so only the chosen fragment reports itself visible.
 */
package com.caldanix.luca;

import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.base.BaseFragment;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.fragment.HomeFragment;
import com.caldanix.luca.fragment.MineFragment;
import com.caldanix.luca.fragment.QuestionFragment;

/**
 * 主页：看看 / 问问 / 我的 三个标签，各是一个 Fragment，显示在 home_content 里
 */
public class HomeActivity extends BaseActivity {

    /**
     * Tab indices double as positions in fragments, added and TAGS, so all of these must stay in
     * the same order.
     */
    private static final int TAB_LOOK = 0;
    private static final int TAB_ASK = 1;
    private static final int TAB_MINE = 2;
    private static final String[] TAGS = {"look", "ask", "mine"};

    private BaseFragment[] fragments;
    private boolean[] added;
    /**
     * -1 means no tab has been shown yet, so the first showTab call, which comes from tabs.check,
     * never returns early.
     */
    private int currentTab = -1;

    @Override
    public void initViews() {
        // 主页没有返回按钮，必须在 setContentView 之前设置
        setBackButtonVisible(false);
        setContentView(R.layout.activity_home);
        // 每个 Fragment 有自己的标题栏、无网络提示和重新加载按钮，所以这里不做网络检查，
        // 主页自己的标题栏只用来记录页面名
        setNetworkCheck(false);
        setTitleText(getString(R.string.app_name));
        hideTitle();

        fragments = new BaseFragment[]{new HomeFragment(), new QuestionFragment(), new MineFragment()};
        added = new boolean[fragments.length];

        RadioGroup tabs = ViewUtils.findViewInActivity(this, R.id.home_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tab_look) {
                    showTab(TAB_LOOK);
                } else if (checkedId == R.id.tab_ask) {
                    showTab(TAB_ASK);
                } else if (checkedId == R.id.tab_mine) {
                    showTab(TAB_MINE);
                }
            }
        });
        // Checking the button from code fires the listener, so this is what shows the first tab. A
        // checked ID matching none of the three branches is ignored.
        tabs.check(R.id.tab_look);
    }

    @Override
    public void loadData() {
        // 数据由各个 Fragment 在第一次显示时自己加载
    }

    /**
     * 显示一个标签：第一次显示时才加入 Fragment；显示的那个标记为用户可见（BaseFragment 的首次加载等它），
     * 其余隐藏并标记为不可见
     */
    private void showTab(int index) {
        // Selecting the current tab again does nothing, so no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!added[index]) {
            transaction.add(R.id.home_content, fragments[index], TAGS[index]);
            added[index] = true;
        }
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else if (added[i]) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        // All other hints are cleared before the chosen one is set, so at most one fragment holds
        // a true hint at a time.
        for (int i = 0; i < fragments.length; i++) {
            if (i != index) {
                fragments[i].setUserVisibleHint(false);
            }
        }
        fragments[index].setUserVisibleHint(true);
    }
}
