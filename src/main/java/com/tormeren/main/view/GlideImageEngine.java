package com.tormeren.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.d_2;
import com.zhihu.matisse.a.a_2;

public class GlideImageEngine implements a_2 {
    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        d_2.b(context).f().a(uri).a(new com.bumptech.glide.request.g().a(resize, resize).a(placeholder).e()).a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        d_2.b(context).f().a(uri).a(new com.bumptech.glide.request.g().a(resize, resize).a(placeholder).e()).a(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        d_2.b(context).a(uri).a(new com.bumptech.glide.request.g().a(resizeX, resizeY).a(Priority.HIGH).g()).a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        d_2.b(context).g().a(uri).a(new com.bumptech.glide.request.g().a(resizeX, resizeY).a(Priority.HIGH).g()).a(imageView);
    }
}
