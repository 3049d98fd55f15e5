/*
 * Upgrade prompt that the question intro opens when the user lacks access; its one button opens
 * ProductVipActivity.
 */
package com.caldanix.luca.activity.look;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.pay.ProductVipActivity;

public class TipPayActivity extends BaseActivity {

    private Button payButton;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_tip_pay);
        setTitleText(getString(R.string.tip_pay_vip));
        payButton = ViewUtils.findViewInActivity(this, R.id.btn_shengji);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipPayActivity.this, ProductVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Nothing is fetched; the screen shows only fixed layout content.
     */
    @Override
    public void loadData() {

    }
}
