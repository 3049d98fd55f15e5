// Stand-in for a Facebook Graph "me" request: answers, on the main thread, with the profile kept in
// the access token, cut to the "fields" parameter when one is set.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answer();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.me == null) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        try {
            if (fields == null) {
                return new JSONObject(accessToken.me.toString());
            }
            // A name the stored profile lacks is skipped; the Graph API answers with an error for
            // a field that does not exist.
            JSONObject out = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (accessToken.me.has(name)) {
                    out.put(name, accessToken.me.get(name));
                }
            }
            return out;
        } catch (JSONException e) {
            return null;
        }
    }
}
