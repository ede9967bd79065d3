/*
 * Shows a document list with pull-to-refresh and load-more. Every fetch runs on a new worker
 * thread, and the result goes back to mHandler on the main thread, which changes listData and the
 * adapter there. The first load sends BEGIN, replaces listData, then sends END. times counts
 * load-more gestures since the last refresh, and from the third one on it decides when "no more"
 * is shown.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mingle.widget.LoadingView;
import com.moutian.adapter.MyAdapter;
import com.moutian.model.Document;
import com.moutian.model.DocumentFactory;
import com.welvevia.kuaiqu.R;

import java.util.ArrayList;

public class MainYinQuanActivity extends Activity implements MyAdapter.MyItemClickListener, MyAdapter.MyItemLongClickListener {
	private static final int LIST_ROWS=5;
	private MyAdapter mAdapter;
	private XRecyclerView mRecyclerView;
	private Button returnBackButton;
    private LoadingView loadingView;
	private static final int FIRST_GET_DOCUMENT_BEGIN=0x00;
	private static final int FIRST_GET_DOCUMENT_END=0x01;
	private static final int LOAD_MORE=0x02;
	private static final int FRESH_END=0x03;
	private ArrayList<Document> listData = new ArrayList<Document>();
	private int times=0;
	/**
	 * Dispatches by message code: BEGIN and END rebuild the adapter, LOAD_MORE appends a page,
	 * FRESH_END replaces the list.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		   if(msg.what == FIRST_GET_DOCUMENT_BEGIN) {
				loadingView.setVisibility(View.VISIBLE);
				// BEGIN builds an adapter over the list as it stands, which is empty on first
				// launch, while the loading view covers it.
				updateRecyclerView(false);
			}else if(msg.what == FIRST_GET_DOCUMENT_END) {
				loadingView.setVisibility(View.GONE);
		    	updateRecyclerView(true);
		    } else if(msg.what==LOAD_MORE) {
		    	// msg.obj is the list returned by getNextDocument; it is appended, and the footer
		    	// is then set to "no more" after every page.
		    	listData.addAll((ArrayList<Document>) msg.obj);
		    	mRecyclerView.loadMoreComplete();
		    	mAdapter.notifyDataSetChanged();
		    	mRecyclerView.setIsnomore(true);
	        }else if(msg.what==FRESH_END) {
	            listData.clear();
	            // A refresh replaces the whole list and turns load-more back on.
	            listData.addAll((ArrayList<Document>) msg.obj);
	        	mRecyclerView.refreshComplete();
	        	mAdapter.notifyDataSetChanged();
			    mRecyclerView.setIsnomore(false);
	        }
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_yin_quan);
		returnBackButton=(Button)findViewById(R.id.return_yinquan);
		mRecyclerView = (XRecyclerView)findViewById(R.id.document_list);
	    loadingView=(LoadingView)findViewById(R.id.loadView);
		returnBackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MainYinQuanActivity.this.finish();
			}
			
		});

        // set layoutManger
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        // The content view is given only so the header gets layout params; it is not attached to
        // that view.
        View header = LayoutInflater.from(this).inflate(R.layout.recycleview_header, (ViewGroup)findViewById(android.R.id.content), false);
        mRecyclerView.addHeaderView(header);
        
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            	// Resetting times lets the next two load-more gestures stop quietly when nothing
            	// is left.
            	times=0;
			    mRecyclerView.setIsnomore(false);
				loadFreshDocuments();
            }

            @Override
            public void onLoadMore() {
	            // Example: gestures 1 and 2 load a page if the factory reports documents left,
	            // else they just stop the spinner. From gesture 3 on, a page is loaded if any
	            // remain, and 1 second later "no more" is shown in every case.
	            if(times<2){
			    	if(DocumentFactory.leftDocumentsTag()>0){
	     		    	loadMoreDocuments();
				    }else {
				    	mRecyclerView.loadMoreComplete();
				    }
		        }else {
				    if(DocumentFactory.leftDocumentsTag()>0){
				    	loadMoreDocuments();
		            }
		            new Handler().postDelayed(new Runnable() {
			            @Override
			            public void run() {
				        mRecyclerView.setIsnomore(true);
				        mAdapter.notifyDataSetChanged();
				       }
		           }, 1000);
			   }
		        times++;
            }
			
           });
        // The first load starts right away, with no pull needed.
        loadFirstDocuments();
	}
@Override
public void onItemClick(View view, int position) {
    startDocumentDetailActivity(position);
}
private void startDocumentDetailActivity(int position){
	String id="";
	String documentTitle="";
	// list positions are offset by the refresh header and the added header view
	int p=position-2;
	Intent intent=new Intent(this, DocumentDetailActivity.class);
	// If the position falls outside the list, such as a header, the detail screen still opens, but
	// without ID or title extras.
	if(p>-1 && p<listData.size()){
		id=listData.get(p).getId();
		documentTitle=listData.get(p).getTitle();
		intent.putExtra("ID", id);
		intent.putExtra("DOCUMENT_TITLE", documentTitle);
	}
	startActivity(intent);
}
@Override
public void onItemLongClick(View view, int position) {
	startDocumentDetailActivity(position);
}
private void loadMoreDocuments(){
	  new Thread(new Runnable(){
		@Override
		public void run() {		
			// The page is added to listData on the main thread, next to the adapter's change notice.
			mHandler.obtainMessage(LOAD_MORE, DocumentFactory.getNextDocument(MainYinQuanActivity.this)).sendToTarget();
		} 
	  }).start();
}
private void loadFreshDocuments(){
	   new Thread(new Runnable(){
		 @Override
		 public void run() {		 
			 // Refresh asks for page "1" with LIST_ROWS (5) rows; only the fourth argument differs
			 // from the first load.
			 mHandler.obtainMessage(FRESH_END, DocumentFactory.getFirstDocuments(MainYinQuanActivity.this, "1", LIST_ROWS+"", true, false)).sendToTarget();
	     }			
	   }).start();
}
private void loadFirstDocuments(){
	   new Thread(new Runnable(){
		@Override
		public void run() {
			sendHandlerMessage(FIRST_GET_DOCUMENT_BEGIN);
		    // listData is replaced on the worker thread before END is sent, so the END handler
		    // builds its adapter over the new list.
		    listData=DocumentFactory.getFirstDocuments(MainYinQuanActivity.this, "1", LIST_ROWS+"", false, false);
		    sendHandlerMessage(FIRST_GET_DOCUMENT_END);
       }			
	   }).start();
}

private void sendHandlerMessage(int what){
	Message message=new Message();
    message.what=what;
    mHandler.sendMessage(message);
}
  /**
   * Each call makes a new adapter over the current listData and registers this activity again for
   * clicks and long clicks.
   */
  private void updateRecyclerView(boolean refresh) {
	    mAdapter = new MyAdapter(listData);
	    mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItemLongClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		if(refresh) {
			 mRecyclerView.refreshComplete();
		 }
	}
}
