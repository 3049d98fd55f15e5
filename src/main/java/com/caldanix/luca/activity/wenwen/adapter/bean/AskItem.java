/*
 * Holds one chat message, an int type and its text, and serves both as a multi-type list entry and
 * as a value read from JSON.
 */
package com.caldanix.luca.activity.wenwen.adapter.bean;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class AskItem implements MultiItemEntity, Serializable {

    private String msg;
    private int type ;// USER 1  miguel 2
    public static final int USER = 1 ;
    public static final int MIGUEL = 2;
    public static final int TIP = 3;
    public AskItem(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    /**
     * Reads "type" and "msg" from a JSON object. fastjson's getIntValue gives 0 for a missing
     * type, and 0 matches none of the three constants.
     */
    public static AskItem makeAsk(JSONObject object){
        return new AskItem(object.getIntValue("type"),object.getString("msg"));
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
