/*
 * Holds one card: its number and an is_up flag. toString labels is_up 0 as 正 and any other value
 * as 逆, so is_up 1 with id 12 prints 逆===12.
 */
package com.caldanix.luca.activity.wenwen;

import java.io.Serializable;

/**
 * 卡牌的bean
 */

public class TaluoBean implements Serializable {

    private int is_up;
    private int taluo_id;

    public void setIs_up(int is_up) {
        this.is_up = is_up;
    }

    public int getIs_up() {
        return is_up;
    }

    public void setTaluo_id(int taluo_id) {
        this.taluo_id = taluo_id;
    }

    public int getTaluo_id() {
        return taluo_id;
    }

    @Override
    public String toString() {
        return (is_up == 0 ? "正===" : "逆===") + taluo_id;
    }
}
