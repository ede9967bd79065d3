/*
 * Popup that lists image folders as name-and-count rows in the ListView found inside the given
 * content view. A tapped row's folder is reported to the listener set through
 * setOnImageDirSelected.
 */
package com.welvevia.kuaiqu.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welvevia.kuaiqu.data.ImageFolder;
import com.welvevia.kuaiqu.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片文件夹的弹出列表
 */
public class ListImageDirPopupwindow extends PopupWindow {

    public interface OnImageDirSelected {
        void selected(ImageFolder folder);

        void updateDir();
    }

    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupwindow(int width, int height, final List<ImageFolder> folders, View contentView) {
        // The true argument makes the popup focusable; together with the background drawable and
        // setOutsideTouchable, a tap outside it dismisses it.
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        List<String> names = new ArrayList<>();
        for (ImageFolder folder : folders) {
            // Rows are built in the same order as folders, so the clicked position indexes folders
            // directly.
            names.add(folder.getName() + "（" + folder.getCount() + "）");
        }
        ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new ArrayAdapter<>(contentView.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before a listener is set are ignored.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(folders.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected listener) {
        mImageDirSelected = listener;
    }
}
