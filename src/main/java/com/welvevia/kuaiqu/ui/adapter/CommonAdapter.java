/*
 * Base BaseAdapter for lists of files. It inflates mItemLayoutId only for new rows and hands each
 * row and its file to the subclass's convert. It also stores the selected paths and an optional
 * listener, which this class only keeps for subclasses.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表的通用Adapter：每项用mItemLayoutId布局，记录已选图片的路径
 */
public abstract class CommonAdapter extends BaseAdapter {

    public interface AdapterItemListener {
        //已选数量变化
        void onAdapterItemClick(int count);

        //点击拍照
        void onCameraEnter();
    }

    protected Context mContext;
    protected List<File> mDatas;
    protected int mItemLayoutId;
    protected ArrayList<String> mSelectedImage = new ArrayList<>();
    protected AdapterItemListener mAdapterItemListener;

    public CommonAdapter(Context context, List<File> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when mDatas changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is given. convert must reset every
            // field, because a reused row still shows its previous file.
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        }
        convert(convertView, mDatas.get(position));
        return convertView;
    }

    protected abstract void convert(View view, File item);

    public ArrayList<String> getSelectArrayList() {
        // Returns the live list, so callers' changes affect the adapter.
        return mSelectedImage;
    }

    public void setSelectArrayList(ArrayList<String> selected) {
        // Keeps the caller's list itself, not a copy.
        mSelectedImage = selected;
    }

    public void setAdapterItemListener(AdapterItemListener listener) {
        mAdapterItemListener = listener;
    }
}
