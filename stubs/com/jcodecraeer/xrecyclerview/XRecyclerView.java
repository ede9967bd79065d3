/*
 * Stand-in for com.jcodecraeer:xrecyclerview's XRecyclerView (served by no registry), from its
 * callers: a refresh header and the added headers above the caller's adapter, a load-more footer
 * below. A pull down at the top calls onRefresh; a push up that ends with the last row shown calls
 * onLoadMore unless "no more" is set. Styles are kept; the indicators are plain ProgressBars.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int TYPE_REFRESH_HEADER = 10000, TYPE_FOOTER = 10001, TYPE_HEADER = 10002;
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private final ProgressBar mRefreshProgress, mLoadingMoreProgress;
	private final FrameLayout mRefreshHeader, mFootView;
	private Adapter mAdapter;
	private WrapAdapter mWrapAdapter;
	private LoadingListener mLoadingListener;
	private boolean isRefreshing, isLoadingData, isNoMore, pushedUp;
	private int mRefreshProgressStyle, mLoadingMoreProgressStyle;
	private float mDownY;

	/**
	 * Only onChanged is handled here, so notifyItemInserted, notifyItemRemoved and the other range
	 * notices from the caller's adapter neither update mCount nor reach the list in this stub;
	 * XRecyclerView passes those notices on to its wrapping adapter.
	 */
	private final AdapterDataObserver mObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			mWrapAdapter.mCount = mAdapter.getItemCount();
			mWrapAdapter.notifyDataSetChanged();
		}
	};

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshProgress = new ProgressBar(context);
		mRefreshHeader = frame(mRefreshProgress);
		mLoadingMoreProgress = new ProgressBar(context);
		mFootView = frame(mLoadingMoreProgress);
	}

	// a full-width row, empty while its indicator is hidden
	private FrameLayout frame(ProgressBar progress) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progress.setVisibility(GONE);
		frame.addView(progress);
		return frame;
	}

	public void setLoadingListener(LoadingListener listener) {
		mLoadingListener = listener;
	}

	public void setRefreshProgressStyle(int style) {
		mRefreshProgressStyle = style;
	}

	public void setLoadingMoreProgressStyle(int style) {
		mLoadingMoreProgressStyle = style;
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	public void refreshComplete() {
		isRefreshing = false;
		mRefreshProgress.setVisibility(GONE);
	}

	public void loadMoreComplete() {
		isLoadingData = false;
		mLoadingMoreProgress.setVisibility(GONE);
	}

	public void setIsnomore(boolean noMore) {
		isNoMore = noMore;
		loadMoreComplete();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		adapter.registerAdapterDataObserver(mObserver);
		mWrapAdapter = new WrapAdapter();
		super.setAdapter(mWrapAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			pushedUp = e.getY() < mDownY;
			// the refresh header is laid out only while the list is at its top
			if (e.getY() - mDownY > 60 * getResources().getDisplayMetrics().density && mRefreshHeader.getParent() != null
					&& !isRefreshing && mLoadingListener != null) {
				isRefreshing = true;
				mRefreshProgress.setVisibility(VISIBLE);
				mLoadingListener.onRefresh();
			}
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		LayoutManager lm = getLayoutManager();
		// the last caller row (or the footer) is on screen
		if (state == SCROLL_STATE_IDLE && pushedUp && mLoadingListener != null && !isLoadingData && !isNoMore
				&& !isRefreshing && lm instanceof LinearLayoutManager
				&& ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 2) {
			isLoadingData = true;
			mLoadingMoreProgress.setVisibility(VISIBLE);
			mLoadingListener.onLoadMore();
		}
	}

	private class WrapAdapter extends Adapter<ViewHolder> {

		// the caller's row count at its last change notice, so layouts between see a steady list
		int mCount = mAdapter.getItemCount();

		@Override
		public int getItemCount() {
			return mCount + mHeaderViews.size() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_REFRESH_HEADER : position <= mHeaderViews.size() ? TYPE_HEADER + position - 1
					: position == getItemCount() - 1 ? TYPE_FOOTER : mAdapter.getItemViewType(position - 1 - mHeaderViews.size());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType < TYPE_REFRESH_HEADER) {
				return mAdapter.onCreateViewHolder(parent, viewType);
			}
			View view = viewType == TYPE_REFRESH_HEADER ? mRefreshHeader
					: viewType == TYPE_FOOTER ? mFootView : mHeaderViews.get(viewType - TYPE_HEADER);
			return new ViewHolder(view) {};
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onBindViewHolder(ViewHolder holder, int position) {
			int p = position - 1 - mHeaderViews.size();
			if (p >= 0 && p < mAdapter.getItemCount() && holder.getItemViewType() < TYPE_REFRESH_HEADER) {
				mAdapter.onBindViewHolder(holder, p);
			}
		}
	}
}
