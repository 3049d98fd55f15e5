/*
 * Displays a plain message page whose title and body text come from the "title" and "message"
 * intent extras, with the base activity's network check turned off.
 */
package com.caldanix.luca.activity.mine;

import android.widget.TextView;

import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;

public class MotherActivity extends BaseActivity {

    private String pageTitle, messageText;
    private TextView messageView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_mother);
        pageTitle = getIntent().getStringExtra("title");
        messageText = getIntent().getStringExtra("message");
        setTitleText(pageTitle);
        setNetworkCheck(false);
        messageView = ViewUtils.findViewInActivity(this, R.id.message);
        messageView.setText(messageText);
    }

    /**
     * Empty, because all content comes from the intent.
     */
    @Override
    public void loadData() {

    }
}
