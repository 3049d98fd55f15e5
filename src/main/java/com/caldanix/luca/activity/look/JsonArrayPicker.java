/*
 * Picks one JSONObject from a JSONArray. The given array is shuffled in place, so the caller sees
 * its order change. A rotated copy is then built at a random split point, and one element is taken
 * from that copy.
 */
package com.caldanix.luca.activity.look;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Random;

/**
 * JsonArray 选择随机取数
 */

public class JsonArrayPicker {


    public static JSONObject pickRandom(JSONArray array) {
        shuffle(array);
        array = rotateAt(array);
        return pickOne(array);
    }

    private static JSONObject pickOne(JSONArray array) {
        // More than 7 items always gives index 6 (size 10 → seventh element); otherwise a random
        // index in [0, size).
        int index = array.size() > 7 ? 6 : new Random().nextInt(array.size());
        return array.getJSONObject(index);
    }

    private static void shuffle(JSONArray array) {
        Collections.shuffle(array);
    }

    private static JSONArray rotateAt(JSONArray array) {
        // nextInt needs a positive bound, so an empty array throws here.
        int splitIndex = new Random().nextInt(array.size());
        JSONArray oldPart = new JSONArray();
        for (int i = 0; i < splitIndex; i++) {
            oldPart.fluentAdd(array.getJSONObject(i));
        }
        JSONArray newPart = new JSONArray();
        for (int i = splitIndex; i < array.size(); i++) {
            newPart.fluentAdd(array.getJSONObject(i));
        }
        // Example: [a,b,c,d] with split 1 becomes [b,c,d,a].
        return newPart.fluentAddAll(oldPart);
    }

}
