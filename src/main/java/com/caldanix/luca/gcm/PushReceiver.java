/*
 * Handles broadcasts from the JPush client. On registration or connection change it calls
 * PushRegistrar.register, which saves the id, uploads it when needed and rebuilds the subscribed
 * tags. When a notification is opened it reads the "type" field from the EXTRA JSON and starts
 * either HomeActivity alone or HomeActivity with a target screen on top, so Back leads home. Other
 * actions are only logged. showNotification posts a local notification whose tap target follows
 * the same type scheme, with ids taken from a counter kept in DataPrefs.
 */
package com.caldanix.luca.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.util.DataPrefs;
import com.caldanix.luca.HomeActivity;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.look.QuestionIntroActivity;
import com.caldanix.luca.activity.mine.FortuneActivity;
import com.caldanix.luca.activity.web.WebActivity;
import com.caldanix.luca.activity.wenwen.AskDetailActivity;

public class PushReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The registration, message, notification and rich-push branches read from this bundle, so
        // those actions need the intent to carry extras.
        Bundle bundle = intent.getExtras();

        //JPush用户注册，登陆推送服务器后，自动生成id
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // The id is only logged here; register reads the id again itself through
            // JPushInterface.getRegistrationID.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

            // register saves the id under GCM_PUSH_TOKEN and uploads it while logged in if it
            // differs from the saved one. It then clears the static tag list, re-adds the all and
            // login tags and asks the server for VIP status before setting tags.
            new PushRegistrar().register(context);

            Log.i(LOG_TAG, "[PushReceiver] 接收Registeration Id : " + regId);

            //JPush Connection连接状态改变状态
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Running register again after a connection change lets an upload that failed earlier
            // be retried, since a failed upload clears the saved id. It also rebuilds the tags
            // from the current login state.
            new PushRegistrar().register(context);

            //JPush 用来接收透传(Data Messages)消息的Action
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.i(LOG_TAG, "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            //用来接收通知栏信息的Action
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.i(LOG_TAG, "[PushReceiver] 接收到推送下来的通知");
            // Bundle.getInt returns 0 when the key is absent; the id is only logged.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.i(LOG_TAG, "[PushReceiver] 接收到推送下来的通知的ID: " + notificationId);

            //用户点击打开了通知
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.i(LOG_TAG, "[PushReceiver] 用户点击打开了通知");

            JSONObject typedata;
            // fastjson parses the extra, and malformed JSON throws JSONException out of onReceive.
            if(bundle.getString("cn.jpush.android.EXTRA")!=null){
                typedata=JSON.parseObject(bundle.getString("cn.jpush.android.EXTRA"));
            }else{
                typedata=null;
            }
            // Type comes from the "type" field of the EXTRA JSON. With no extra or no type field the
            // type is 0, which opens HomeActivity alone. A non-numeric type makes getIntValue throw
            // NumberFormatException out of onReceive.
            final int type = typedata == null ? 0 : typedata.getIntValue("type");
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK. This
            // intent is used only when intents stays null, that is for type 0 or any value outside
            // 1 to 4.
            Intent homeIntent = new Intent(context, HomeActivity.class);//自定义打开的界面
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null array means a single launch of homeIntent, and a filled array means a back
            // stack launched with startActivities.
            Intent[] intents = null;
            switch (type){
                case 0:
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 1:
                    //跳到网页
                    intents=new Intent[2];
                    intents[0]=new Intent(context, HomeActivity.class);
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents[1] = new Intent(context,WebActivity.class);
                    // A missing title or url field in the extra puts a null extra.
                    intents[1].putExtra("title",typedata.getString("title"));
                    intents[1].putExtra("url",typedata.getString("url"));
                    break;
                case 2:
                    //跳到问签
                    intents=new Intent[2];
                    intents[0]=new Intent(context, HomeActivity.class);
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents[1] = new Intent(context,QuestionIntroActivity.class);
                    intents[1].putExtra("id",typedata.getString("id"));
                    break;
                case 3:
                    //跳到问问详情
                    intents=new Intent[2];
                    intents[0]=new Intent(context, HomeActivity.class);
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents[1] = new Intent(context,AskDetailActivity.class);
                    // The id travels as a string in the JSON but as an int extra here. For example
                    // "id":"42" gives 42, while a missing or non-numeric id throws
                    // NumberFormatException.
                    intents[1].putExtra("ISOK",true);
                    intents[1].putExtra("ID",Integer.parseInt(typedata.getString("id")));
                    break;
                case 4:
                    //跳到运势
                    intents=new Intent[2];
                    intents[0]=new Intent(context, HomeActivity.class);
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The fortune screen gets no extras.
                    intents[1] = new Intent(context,FortuneActivity.class);
                    break;
                // For example type 7 ends up here and opens HomeActivity alone.
                default:
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
            }
            if(intents==null)
                context.startActivity(homeIntent);
            else
                context.startActivities(intents);

            //用户收到到RICH PUSH CALLBACK
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.i(LOG_TAG, "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.i(LOG_TAG, "[PushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.i(LOG_TAG, "[PushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Unlike onReceive, this reads the type from a "typedata" JSON string and takes title and body
     * straight from the bundle.
     */
    private void showNotification(Context context, Bundle bundle) {
        JSONObject typedata;
        if(bundle.getString("typedata")!=null){
            typedata= JSON.parseObject(bundle.getString("typedata"));
        }else{
            typedata=null;
        }
        final int type = typedata == null ? 0 : typedata.getIntValue("type");
        PendingIntent pendingIntent;
        Intent homeIntent = new Intent(context, HomeActivity.class);//自定义打开的界面
        // The array is always allocated, but it is filled and used only for types 1 to 4.
        Intent[] intents = new Intent[2];
        switch (type){
            case 0:
                // No NEW_TASK is added here because a PendingIntent launch supplies the task.
                // FLAG_ONE_SHOT lets the PendingIntent fire only once.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_ONE_SHOT);
                break;
            case 1:
                //跳到网页
                intents[0]=new Intent(context, HomeActivity.class);
                intents[1] = new Intent(context,WebActivity.class);
                // The title comes from the bundle, while the url comes from typedata.
                intents[1].putExtra("title",bundle.getString("title"));
                intents[1].putExtra("url",typedata.getString("url"));
                pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_ONE_SHOT);
                break;
            case 2:
                //跳到问签
                intents[0]=new Intent(context, HomeActivity.class);
                intents[1] = new Intent(context,QuestionIntroActivity.class);
                intents[1].putExtra("id",typedata.getString("id"));
                pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_ONE_SHOT);
                break;
            case 3:
                //跳到问问详情
                intents[0]=new Intent(context, HomeActivity.class);
                intents[1] = new Intent(context,AskDetailActivity.class);
                intents[1].putExtra("ISOK",true);
                // A missing or non-numeric id throws NumberFormatException here, before any
                // notification is built.
                intents[1].putExtra("ID",Integer.parseInt(typedata.getString("id")));
                pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_ONE_SHOT);
                break;
            case 4:
                //跳到运势
                intents[0]=new Intent(context, HomeActivity.class);
                intents[1] = new Intent(context,FortuneActivity.class);
                pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_ONE_SHOT);
                break;
            default:
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_ONE_SHOT);
                break;
        }


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // For type 4 the title and text come from the app_name and yunshi_push resources instead
        // of the bundle. setAutoCancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(type == 4?context.getString(R.string.app_name):bundle.getString("title")).setContentText(type == 4?context.getString(R.string.yunshi_push):bundle.getString("body"))
                .setAutoCancel(true).setSound(soundUri).setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each posted notification gets the next counter value, so it adds a new entry instead of
        // replacing an earlier one. For example the first notification gets 0 and stores 1, and
        // the next gets 1. The cast assumes that an Integer is stored under this key.
        int notificationId = (Integer) DataPrefs.getData("NOTIFICATIONID", 0);
        manager.notify(notificationId,
                builder.build());
        DataPrefs.putData("NOTIFICATIONID", notificationId + 1);
    }
}
