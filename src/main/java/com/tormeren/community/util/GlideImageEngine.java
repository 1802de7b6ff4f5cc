package com.tormeren.community.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.a.a_2;

public class GlideImageEngine implements a_2 {

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // The a and b overloads with a placeholder have identical bodies. Each loads a square
        // image of resize by resize pixels and shows the placeholder until it arrives.
        Glide.b(context)
                .f()
                .a(uri)
                .a(new RequestOptions()
                        .override(resize, resize)
                        .a(placeholder)
                        .e())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.b(context)
                .f()
                .a(uri)
                .a(new RequestOptions()
                        .override(resize, resize)
                        .a(placeholder)
                        .e())
                .a(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Unlike the thumbnail calls, this chain has no f() or g() type selector after b(context).
        // It loads at resizeX by resizeY with HIGH priority.
        Glide.b(context)
                .a(uri)
                .a(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .g())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // This is the same as the other two-size load except for the extra g() call on the request
        // builder.
        Glide.b(context)
                .g()
                .a(uri)
                .a(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .g())
                .a(imageView);
    }
}
