/*
 * Holds one history row: its JSON data plus an item type that picks the adapter layout and marks
 * which list the row came from.
 */
package com.caldanix.luca.activity.mine.adapter.bean;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class HistoryBean implements MultiItemEntity, Serializable {
    public final static int SEE = 1;
    public final static int ASK = 2;
    private JSONObject data;
    private int type;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
