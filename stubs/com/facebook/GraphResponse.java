// Stand-in for a Facebook Graph response: the object answered (null when the request failed).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    /**
     * No getter is given here, unlike the SDK's GraphResponse, which has getJSONObject and
     * getError.
     */
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
