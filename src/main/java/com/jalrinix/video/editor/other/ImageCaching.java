package com.jalrinix.video.editor.other;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide loads kept in its memory and disk caches. url is joined to base unless it already is a
 * full address.
 */
public class ImageCaching {

    /**
     * A round picture, as for a user's photo.
     */
    public static void loadImage(ImageView imageView, Context context, String url, String base) {
        Glide.with(context).load(Const.joinUrl(url, base)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop().into(imageView);
    }

    public static void loadImageNorm(ImageView imageView, Context context, String url, String base) {
        Glide.with(context).load(Const.joinUrl(url, base)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
