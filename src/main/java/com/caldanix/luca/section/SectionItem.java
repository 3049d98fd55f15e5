/*
 * Flattens a JSON array of groups into the flat list that a sectioned adapter expects. Each group
 * becomes a header carrying its title and group object, followed by one item for each entry of its
 * looklist.
 */
package com.caldanix.luca.section;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.ArrayList;

public class SectionItem extends SectionEntity<JSONObject> {

    /**
     * Only the header constructor and setData set this field. Items built from JSON pass their
     * object to the base class, so here it stays null.
     */
    private JSONObject data;

    public SectionItem(boolean isHeader, String header, JSONObject data) {
        super(isHeader, header);
        this.data = data;
    }

    public SectionItem(JSONObject data) {
        super(data);
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public static ArrayList<SectionItem> buildSections(JSONArray array) {
        ArrayList<SectionItem> sectionItems = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            //插入组别item
            sectionItems.add(new SectionItem(true, array.getJSONObject(i).getString("title"), array.getJSONObject(i)));
            // A group without looklist gives null here, and items.size() then throws. For example,
            // groups A with two entries and B with one give five items: A, its two entries, B, and
            // its one entry.
            JSONArray items = array.getJSONObject(i).getJSONArray("looklist");
            //给组赋item子项数据
            for (int j = 0; j < items.size(); j++) {
                sectionItems.add(new SectionItem(items.getJSONObject(j)));
            }
        }
        return sectionItems;
    }

}
