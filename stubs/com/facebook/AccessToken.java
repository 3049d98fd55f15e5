// Stand-in for the Facebook access token: the token text, and the Graph profile of the user it was
// issued for (which GraphRequest answers "me" with).
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    /**
     * The SDK's token holds no profile; this one keeps the profile that GraphRequest answers with.
     */
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    public String getToken() {
        return token;
    }
}
