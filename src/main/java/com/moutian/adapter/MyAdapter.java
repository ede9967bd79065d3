/*
 * Shows one title per Document in a RecyclerView and reports taps and long presses to listeners
 * set by the owner. Each ViewHolder installs its click handlers once, when it is created. The
 * handlers read the adapter's listener fields at tap time, so listeners can be set before or after
 * the list is shown.
 */
package com.moutian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.moutian.model.Document;
import com.welvevia.kuaiqu.R;

import java.util.ArrayList;

/**
 * 文档列表，一行一个标题；点击给出该行在RecyclerView里的布局位置（含列表头部）
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

	public interface MyItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface MyItemLongClickListener {
		void onItemLongClick(View view, int position);
	}

	/**
	 * Held by reference, not copied. After changing this list the owner must notify the adapter,
	 * because getItemCount and onBindViewHolder read it directly.
	 */
	private ArrayList<Document> datas;
	private MyItemClickListener mItemClickListener;
	private MyItemLongClickListener mItemLongClickListener;

	public MyAdapter(ArrayList<Document> datas) {
		this.datas = datas;
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnItemLongClickListener(MyItemLongClickListener listener) {
		mItemLongClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.title.setText(datas.get(position).getTitle());
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView title;

		ViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.document_item_title);
			view.setOnClickListener(v -> {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(v, getLayoutPosition());
				}
			});
			view.setOnLongClickListener(v -> {
				if (mItemLongClickListener != null) {
					mItemLongClickListener.onItemLongClick(v, getLayoutPosition());
				}
				// Always returns true, so a long press is consumed even with no listener set and
				// never also fires the normal click.
				return true;
			});
		}
	}
}
