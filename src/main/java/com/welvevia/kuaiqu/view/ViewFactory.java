/*
 * Builds a center-cropped ImageView and asks the shared ImageLoader to display the image at url in
 * it.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {

    //轮播用的图片，用ImageLoader加载url
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
