// Stand-in for the Account Kit log-in result that AccountKitActivity hands back in its result intent
// (extra RESULT_KEY): the access token, or an error, or a cancel.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    /**
     * No authorization code is ever given, while the SDK's result also has getAuthorizationCode,
     * which carries the code and leaves the token null for code-response log-ins.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken == null ? null : accessToken.token());
        out.writeString(accessToken == null ? null : accessToken.accountId());
        out.writeString(error == null ? null : error.toString());
        out.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String token = in.readString();
            String accountId = in.readString();
            String error = in.readString();
            boolean cancelled = in.readInt() == 1;
            return new AccountKitLoginResult(token == null ? null : new AccessToken(token, accountId),
                    error == null ? null : new AccountKitError(error), cancelled);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
