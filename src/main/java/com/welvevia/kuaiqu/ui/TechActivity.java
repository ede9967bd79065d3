/*
 * Shows one remote document in a WebView with a progress bar, a back button and a button that
 * opens the same address in an external browser. onCreate reads the ID and DOCUMENT_TITLE extras,
 * sets up the views and the WebViewClient, then loads the fixed url field. When a page finishes
 * loading, an injected script resizes every img to the screen width in dp minus 20 and lets its
 * height follow. Navigation from inside the page is blocked because both shouldOverrideUrlLoading
 * variants return true. A JavaScript bridge named image_listener makes imgSize and openImage
 * callable from page scripts.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvevia.kuaiqu.utils.AndroidScreenUtil;
import com.welvevia.kuaiqu.utils.L;

public class TechActivity extends Activity implements View.OnClickListener {
    private WebView contentWebView ;
    private TextView documentTitleTextView ;
    private ProgressBar loadingProgressBar ;
    /**
     * The address loaded in the WebView and handed to the browser by openUrlByWeb; the ID and
     * title extras do not change it.
     */
    private static  String url = "http://www.vendor-site.example/app/public/index.php/v1/document_factory/get_document_content/?id=21" ;
    private Button returnBackButton ,openUrlButton;
    private String  documentId = null;
    private String documentTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_tech);
        // initView has to run before loadUrl so the WebViewClient, the JavaScript setting and the
        // bridge are in place for the first load.
        initData() ;
        initView() ;
        contentWebView.loadUrl(url);
    }

    /**
     * Hands url to whichever app handles ACTION_VIEW; startActivity throws if no app does.
     */
    public void openUrlByWeb(){
        Intent intent = new Intent() ;
        intent.setAction(Intent.ACTION_VIEW) ;
        intent.setData(Uri.parse(url)) ;
        startActivity(intent);

    }



    private void initView() {
        returnBackButton = (Button)findViewById(R.id.return_document_detail) ;
        openUrlButton = (Button)findViewById(R.id.openUrl);
        documentTitleTextView = (TextView) findViewById(R.id.document_title) ;
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress) ;
        contentWebView = (WebView) findViewById(R.id.document_content);
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Single-column layout and overview mode fit the page to the screen width; JavaScript is
        // needed for the resizing script and the bridge.
        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        contentWebView.getSettings().setDisplayZoomControls(false);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        openUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByWeb();
            }
        });

        contentWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgressBar.setVisibility(View.GONE);
                view.getSettings().setJavaScriptEnabled(true);
                // The width is in CSS pixels: screen width in px divided by density gives dp, then
                // 20 is subtracted; e.g. 1080 px at density 3 gives 360 - 20 = 340.
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++) " +
                        " {objs[i].width ="+(int)(((float) AndroidScreenUtil.getDisplaySize(TechActivity.this).width/AndroidScreenUtil.getDensity(TechActivity.this)-20))+";objs[i].style.height=\"auto\";}" +
                        "})()");


            }

            @Override
            public void onLoadResource(WebView view, String url) {
                L.l("====onLoadRerouces===");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                L.l("============shouldOverrideUrlLoading=====");
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.l("============onPageStarted=====");
                // Shown again on every page start and hidden in onPageFinished.
                loadingProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                L.l("=====onPage comitVisible====");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;//拦截页面内的跳转
            }
        });
        // Page scripts reach the JavaScript object as window.image_listener; only its methods
        // marked @JavascriptInterface can be called.
        contentWebView.addJavascriptInterface(new JavaScript(this), "image_listener");
        returnBackButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.return_document_detail){
            this.finish();
        }
    }

    /**
     * Copies the extras into fields and logs them; a missing extra leaves its field null.
     */
    private void initData() {
        Intent intent = getIntent() ;
        L.l("=======intent:"+intent);
        if(intent!=null){
            documentId = intent.getStringExtra("ID") ;
            documentTitle = intent.getStringExtra("DOCUMENT_TITLE") ;
            L.l("====id:"+documentId+"===document title:"+documentTitle);


        }
    }

    /**
     * Bridge methods are called on a WebView background thread rather than the UI thread, so any
     * UI work from them would have to be posted back.
     */
    class JavaScript{
        private Context context;
        public JavaScript(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void imgSize(int width,int height,int index){
            L.l("========image width:"+width+"===height:"+height+"===index:"+index);
        }

        @JavascriptInterface
        public void openImage(String src){
            L.l("=======jva script:"+src);
            Intent intent = new Intent();
            intent.putExtra("image",src);

        }

    }

}
