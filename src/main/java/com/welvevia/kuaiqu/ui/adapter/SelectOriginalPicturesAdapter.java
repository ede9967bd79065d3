/*
 * Binds each File in the picture grid to one cell view. The entry whose path is exactly "capture"
 * shows the camera icon, hides its check box and sends clicks to onCameraEnter. Every other entry
 * shows a downsampled thumbnail. Clicking it toggles its absolute path in the inherited
 * mSelectedImage collection and reports the new selection size through onAdapterItemClick.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.welvevia.kuaiqu.ui.R;

import java.io.File;
import java.util.List;

/**
 * 选图的网格：名为capture的一项是拍照入口，其余点击选中或取消
 */
public class SelectOriginalPicturesAdapter extends CommonAdapter {
    private static final int THUMB_SIZE = 200;

    public SelectOriginalPicturesAdapter(Context context, List<File> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    protected void convert(View view, File item) {
        ImageView image = (ImageView) view.findViewById(R.id.id_item_image);
        final CheckBox select = (CheckBox) view.findViewById(R.id.id_item_select);
        // Compares the raw path, so only a File built from the bare string "capture" takes this
        // branch; the return skips thumbnail decoding and selection state for it.
        if ("capture".equals(item.getPath())) {
            image.setImageResource(android.R.drawable.ic_menu_camera);
            select.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterItemListener != null) {
                        mAdapterItemListener.onCameraEnter();
                    }
                }
            });
            return;
        }
        final String path = item.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes twice: the first pass only reads the size, then the sample size is the longer
        // side divided by THUMB_SIZE, floored and at least 1. A 4000x3000 image gives 4000/200 =
        // 20; an unreadable file reports -1 sizes and falls back to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        image.setImageBitmap(BitmapFactory.decodeFile(path, options));
        select.setVisibility(View.VISIBLE);
        select.setChecked(mSelectedImage.contains(path));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the path was not selected, so one click either
                // deselects it or adds it. The check box is then set from the collection rather
                // than flipped, so it always matches mSelectedImage.
                if (!mSelectedImage.remove(path)) {
                    mSelectedImage.add(path);
                }
                select.setChecked(mSelectedImage.contains(path));
                if (mAdapterItemListener != null) {
                    mAdapterItemListener.onAdapterItemClick(mSelectedImage.size());
                }
            }
        });
    }
}
