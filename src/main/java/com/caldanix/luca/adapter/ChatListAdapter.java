/*
 * Fills a list from a fastjson array of chat messages. getView reads each message's send_from and
 * picks a tip layout, an other-party bubble, an own bubble or a blank View, then puts msg_content
 * into it.
 */
package com.caldanix.luca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;

public class ChatListAdapter extends BaseAdapter {

    private Context context;
    private JSONArray messages;

    public ChatListAdapter(Context context, JSONArray messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever messages are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // convertView is never reused; a new view is inflated on every call.
        View view = null;
        JSONObject message = messages.getJSONObject(i);
        // getIntValue yields 0 when the key is absent, so such a message is drawn with the
        // adapter_chat_you layout.
        int sendFrom = message.getIntValue("send_from");
        if (sendFrom == -1) {
            view = ViewUtils.inflateView(context, R.layout.adapter_chat_tip);

            TextView tipMessage = ViewUtils.findCachedView(view, R.id.tip_message);


            tipMessage.setText(message.getString("msg_content"));

        } else if (sendFrom == 0) {
            view = ViewUtils.inflateView(context, R.layout.adapter_chat_you);
            TextView chatContent = ViewUtils.findCachedView(view, R.id.chat_content);
            chatContent.setText(message.getString("msg_content"));
        } else if (sendFrom == 1) {
            view = ViewUtils.inflateView(context, R.layout.adapter_chat_me);
            TextView chatContent = ViewUtils.findCachedView(view, R.id.chat_content);
            chatContent.setText(message.getString("msg_content"));
        } else {
            // Any other send_from value gives an empty View, so the row stays blank but the
            // position still exists.
            view = new View(context);
        }
        return view;
    }
}
