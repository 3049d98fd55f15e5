// Stand-in for a signed-in Google account; Parcelable, as it travels back in the sign-in result intent.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in Google account holding only id, ID token, email, display name, photo URI and server
 * auth code, written to and read from a parcel as six strings.
 */
public class GoogleSignInAccount implements Parcelable {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String serverAuthCode;

    /**
     * Unlike Play services, where accounts come only from the sign-in flow, this stub builds one
     * from a public constructor and has no given name, family name or granted scopes.
     */
    public GoogleSignInAccount(String id, String idToken, String email, String displayName, Uri photoUrl,
                               String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(idToken);
        out.writeString(email);
        out.writeString(displayName);
        out.writeString(photoUrl == null ? null : photoUrl.toString());
        out.writeString(serverAuthCode);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String id = in.readString();
            String idToken = in.readString();
            String email = in.readString();
            String displayName = in.readString();
            String photo = in.readString();
            String serverAuthCode = in.readString();
            return new GoogleSignInAccount(id, idToken, email, displayName,
                    photo == null ? null : Uri.parse(photo), serverAuthCode);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
