/*
 * Static helper that points a Fresco drawee view at an image URL, treating blank URLs as no image.
 */
package com.ixletro.engine.image;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixletro.engine.util.StringUtils;

/**
 * 图片加载
 */
public class ImageLoader {

    /**
     * avoid instantiating
     */
    private ImageLoader() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 给 view 设置图片地址；地址为空时清掉，显示默认图
     */
    public static void loadImage(Context context, SimpleDraweeView view, String url) {
        if (view == null) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            // The cast selects the String overload over the Uri one. Whitespace-only URLs land
            // here too.
            view.setImageURI((String) null);
        } else {
            view.setImageURI(url);
        }
    }
}
