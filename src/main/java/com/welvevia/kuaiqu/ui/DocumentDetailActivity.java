/*
 * Displays a server-hosted document in a WebView. onCreate reads the id and title from the intent,
 * builds the views, then loads the host's get_document_content page for that id. The WebViewClient
 * shows the loading view when a page starts and hides it when the page finishes; at that point it
 * injects a script that resizes every image. It also refuses every navigation the page attempts. A
 * separate background-thread path fetches a DocumentDetail and posts END to a main-thread Handler,
 * which replaces the WebView content with that detail's HTML.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mingle.widget.LoadingView;
import com.moutian.model.DocumentDetail;
import com.moutian.model.DocumentFactory;
import com.moutian.myutils.ScreenUtil;
import com.welvevia.kuaiqu.utils.L;

/**
 * Shows one document in a WebView under a title bar; the id and title come from the intent's
 * "ID" and "DOCUMENT_TITLE" extras, or document 19 when they are absent.
 */
public class DocumentDetailActivity extends Activity implements View.OnClickListener {

	private Button returnBackButton;

	private TextView documentTitleTextView;

	private WebView contentWebView;

	/**
	 * Set by initData from the "ID" extra and appended to the content URL as it stands, with no
	 * encoding.
	 */
	private String documentId = null;

	private String documentTitle = null;

	/**
	 * Written by the loader thread and read by the Handler after END arrives; stays null if the
	 * fetch returns null.
	 */
	private DocumentDetail documentDetail;

	/**
	 * Message codes posted by the loader thread: BEGIN before the fetch and END after it.
	 */
	public static final int BEGIN = 1;

	public static final int END = 2;

	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.activity_app_document_detail);
		// initData must run first, because initView sets the title text from documentTitle and the
		// URL below needs documentId.
		initData();
		initView();
		// Needs contentWebView, which initView assigns; with no "ID" extra this requests id 19.
		contentWebView.loadUrl(DocumentFactory.getHost(this)+"get_document_content/?id="+documentId);
	}

	private void initView() {
		returnBackButton = (Button) findViewById(R.id.return_document_detail);
		documentTitleTextView = (TextView) findViewById(R.id.document_title);
		contentWebView = (WebView) findViewById(R.id.document_content);
		loadingView = (LoadingView) findViewById(R.id.loadView);
		
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setDisplayZoomControls(false);
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		
		contentWebView.getSettings().setSavePassword(false);
		contentWebView.getSettings().setAllowFileAccess(false);
		contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		
		// JavaScript is required for the resizing script injected in onPageFinished and for calls
		// into the image_listener bridge.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
				view.getSettings().setSavePassword(false);
				// The width in the script is the screen width divided by the density, minus 20,
				// cast to int. For example, a width of 1080 with density 3.0 gives 1080/3.0 − 20 =
				// 340.
				view.getSettings().setJavaScriptEnabled(true);
				// Fit every image to the screen width minus a small margin
				view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {objs[i].width ="+(int)(ScreenUtil.getScreenSizeFromDensity(DocumentDetailActivity.this).getWidth()/ScreenUtil.getDensity(DocumentDetailActivity.this)-20)+";objs[i].style.height=\"auto\";}})()");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				L.l("====onLoadRerouces===");
			}

			// Returning true cancels every navigation the page starts, such as a tapped link, so
			// the view keeps showing the document. The String overload below covers older platform
			// versions that call it instead.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				L.l("============shouldOverrideUrlLoading=====");
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				L.l("============onPageStarted=====");
				// Shown for each page that starts loading; onPageFinished hides it again.
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				L.l("=====onPage comitVisible====");
			}

		});
		// Exposes a JavaScript instance to page scripts as the global image_listener object; only
		// methods marked @JavascriptInterface are callable from the page.
		contentWebView.addJavascriptInterface(
			new JavaScript(this),
			"image_listener"
		);
		documentTitleTextView.setText(documentTitle);
		returnBackButton.setOnClickListener(this);
	}

	/**
	 * Constructed with the activity on the main thread, so handleMessage runs there and may touch
	 * the WebView. BEGIN has no action.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BEGIN) {

			}
			if (msg.what == END) {
				if (documentDetail != null)
					contentWebView.loadData(documentDetail.getContent(), "text/html", "UTF-8");
			}
		}
	};

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs the blocking fetch off the main thread and reports through sendMessage. END is posted
	 * whether or not a detail came back, and the Handler checks for null.
	 */
	private void startLoadDocumentDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendMessage(BEGIN);
				documentDetail = DocumentFactory.getDocumentDetailById(documentId);
				if (documentDetail != null) {
					L.l("======result content:" + documentDetail.getContent());
				}
				sendMessage(END);
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.return_document_detail :
				finish();
				break;
			default :
				break;
		}
	}

	private void initData() {
		documentId = getIntent().getStringExtra("ID");
		documentTitle = getIntent().getStringExtra("DOCUMENT_TITLE");
		// Only a missing id triggers the fallback, and the fallback also replaces any title extra.
		if (documentId == null) {
			documentId = "19";
			documentTitle = "人工付费去水印";
		}
	}

	/**
	 * Bridge object handed to the WebView; both methods pass the values the page sends to L.l.
	 */
	class JavaScript {

		private Context context;

		public JavaScript(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void imgSize(int w, int h,int i) {
			L.l("========image width:" + w + "===height:" + h+"===index:"+i);
		}
		
		@JavascriptInterface
		public void openImage(String img) {
			L.l("=======jva script:" + img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
		}
	}

}
