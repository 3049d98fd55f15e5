// Stand-in for Fresco's SimpleDraweeView: an ImageView that keeps the image URI it is given and
// shows a plain grey placeholder; it does not fetch the image.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    private Uri imageUri;

    public SimpleDraweeView(Context context) {
        super(context);
        showPlaceholder();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPlaceholder();
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null || uriString.length() == 0 ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(Uri uri) {
        imageUri = uri;
        showPlaceholder();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    private void showPlaceholder() {
        setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
    }
}
