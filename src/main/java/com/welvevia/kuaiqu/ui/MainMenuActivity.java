/*
 * Main menu screen: each feature tile opens its own screen through one shared click listener, and
 * a write-permission prompt is queued at start when permission is missing and has never been
 * declined. After setup, the image loader is configured and a looping banner carousel is built. A
 * worker thread reads the "open_ai" tag and hands it to mUIHandler, which reveals the
 * find-original tile. Results of the write-permission request with code 101 arrive in onSucceed
 * and onFailed.
 */
package com.welvevia.kuaiqu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.moutian.imageedit.activity.MainEditImageActivity;
import com.welvevia.kuaiqu.R;
import com.welvevia.kuaiqu.ad.MyCatchException;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.model.ADInfo;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.PermissionUtils;
import com.welvevia.kuaiqu.view.CycleViewPager;
import com.welvevia.kuaiqu.view.ViewFactory;
import com.welvevia.manager.LoginUserManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends MyCatchException {
	/**
	 * Message code that reveals the find-original tile; openAIForUI sends the raw tag value as
	 * msg.what, so only a tag value of exactly 1 shows it.
	 */
	private static int OPEN_AI=1;
	private RelativeLayout mWorkLayout, mTechLayout,mAboutMeLayout;
	private RelativeLayout mCoverCropLayout,mSearchOriginalLayout;
	private RelativeLayout mHighLevelLayout,mAutoLayout;
	private RelativeLayout mCropVideoLayout,mRepaintVideoLayout;
	private RelativeLayout mPlatformLayout;
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<>();
    private List<ADInfo> infos = new ArrayList<>();
    /**
     * Banner sources in display order; initializeAds turns each into an ADInfo and an ImageView.
     */
    private String[] imageUrls = {
          "http://cdn.example/uploads/banner/ads3.png",
          "http://cdn.example/uploads/banner/ads2.png",
          "http://cdn.example/uploads/banner/ads1.png"
    };
	
	/**
	 * Any message shows the permission dialog; posting it from onCreate defers the dialog until
	 * the current main-thread work has finished.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showWritePermissionDialog();
		}
	};
	Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other tag value leaves the tile with whatever visibility the layout gives it.
            if(msg.what== OPEN_AI){
                updateUI();
            }
        }
    };
  private void updateUI(){
		mSearchOriginalLayout.setVisibility(View.VISIBLE);
  }
	/**
	 * One listener serves every tile and picks the target screen by view id; an id with no branch
	 * does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cover_crop_layout) {
				Intent intent = new Intent(MainMenuActivity.this,
						MainEditImageActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.find_original_layout) {
				Intent intent = new Intent(MainMenuActivity.this,
						AIForInpaintActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.high_level_layout) {
				Intent intent = new Intent(MainMenuActivity.this,
						InpaintActivity.class);
				startActivity(intent);
	  }else if(v.getId()==R.id.tech_layout){
			  Intent intent=new Intent(MainMenuActivity.this, TechActivity.class);
			  startActivity(intent); 
       }else if(v.getId()==R.id.work_layout){
			  Intent intent=new Intent(MainMenuActivity.this, FinishDealActivity.class);
			  startActivity(intent);
      }else if(v.getId()==R.id.about_me_layout){
    	  Intent intent=new Intent(MainMenuActivity.this, AboutMeActivity.class);
    	  startActivity(intent);
      }else if(v.getId()==R.id.repaint_video_layout){
    	  Intent intent=new Intent(MainMenuActivity.this, MainRepaintVideoActivity.class);
    	  startActivity(intent);
      }else if(v.getId()==R.id.crop_video_layout){
    	  Intent intent=new Intent(MainMenuActivity.this, MainCropVideoActivity.class);
    	  startActivity(intent);
      }else if(v.getId()==R.id.auto_layout){
    	  Intent intent=new Intent(MainMenuActivity.this, DocumentDetailActivity.class);
    	  startActivity(intent);
      }else if(v.getId()==R.id.parser_video_layout){
    	  Intent intent=new Intent(MainMenuActivity.this, DouyinMainActivity.class);
    	  startActivity(intent);
      }
			
		}
	};

	/**
	 * Explains why write access is wanted and lets the user decline or agree; the dialog is
	 * created and shown on each call.
	 */
	private void showWritePermissionDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.alert_write_dialog, null, false);
		TextView tv=(TextView)v.findViewById(R.id.txt_info);
		tv.setText(R.string.msg_privacy_write);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.write_title))
				.setView(v)
				.setNegativeButton("暂不授权",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A stored count of 1 stops onCreate from queuing this dialog
								// again, since it only does so while the count is 0.
								KuaiquConfig.setRejectPermissionCount(MainMenuActivity.this,1);
								Toast.makeText(MainMenuActivity.this, "不授权，不再提示，授权到【我的】设置", Toast.LENGTH_SHORT).show();
							}
						})
				.setPositiveButton("同意授权",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The second argument is true here, unlike the false passed by the
								// check in onCreate.
								haveGetPermissionForWrite(101, true);
							}
						}).create();
		dlg.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.menu_main_activity);
		mWorkLayout = (RelativeLayout) findViewById(R.id.work_layout);
		mTechLayout = (RelativeLayout) findViewById(R.id.tech_layout);
		mAboutMeLayout=(RelativeLayout)findViewById(R.id.about_me_layout);
		mCoverCropLayout = (RelativeLayout) findViewById(R.id.cover_crop_layout);
		mAutoLayout = (RelativeLayout) findViewById(R.id.auto_layout);
		mHighLevelLayout = (RelativeLayout) findViewById(R.id.high_level_layout);
		mSearchOriginalLayout=(RelativeLayout)findViewById(R.id.find_original_layout);
		mCropVideoLayout=(RelativeLayout)findViewById(R.id.crop_video_layout);
		mRepaintVideoLayout=(RelativeLayout)findViewById(R.id.repaint_video_layout);
		mPlatformLayout=(RelativeLayout)findViewById(R.id.parser_video_layout);
		mWorkLayout.setOnClickListener(listener);
		mTechLayout.setOnClickListener(listener);
		mAboutMeLayout.setOnClickListener(listener);
		mCoverCropLayout.setOnClickListener(listener);
		mAutoLayout.setOnClickListener(listener);
		mHighLevelLayout.setOnClickListener(listener);
		mSearchOriginalLayout.setOnClickListener(listener);
		mCropVideoLayout.setOnClickListener(listener);
		mRepaintVideoLayout.setOnClickListener(listener);
		mPlatformLayout.setOnClickListener(listener);
		
		// Screen size is stored before anything else reads it.
		KuaiquConfig.initScreenWidthHeight(this, this);
		// Granted: image folders are loaded at once. Not granted: the prompt is queued only if the
		// user has never declined it.
		if(haveGetPermissionForWrite(101,false)){
			GetImageFolderSingleInstance.Instance(this);
		}else if(KuaiquConfig.getRejectPermissionCount(this)==0){
			mHandler.sendEmptyMessage(0);
		}
		
	    // The image loader is configured before initializeAds creates the carousel image views.
	    configImageLoader();
        initializeAds();
       openAIForUI();
	}
/**
AI开关控制
*/   
  private void openAIForUI(){
	// The tag is read off the main thread, and the result goes back through mUIHandler because
	// updateUI changes a view.
	new Thread(new Runnable() {
		@Override
		public void run() {
			int aiOpen=LoginUserManager.getTagValue("open_ai");
			Message msg=new Message();
			msg.what=aiOpen;
			mUIHandler.sendMessage(msg);
		}
	}).start();
	  
  }
	@Override
	public void onSucceed(int requestCode) {
		// Only request 101 is handled here; the folder is prepared before InitData runs.
		if(requestCode==101){
			prepareKuaiquFolder();
			InitData(0);
		}
	}
	@Override
	public void onFailed(int requestCode) {
		if(requestCode==101){
			// Passes the failure for request 101 to PermissionUtils, which is also given this
			// activity.
			PermissionUtils.adjustWritePermissionFailCount(this, this, 101, false);
		}
	}

	   @Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		/**
		 * The carousel gets one extra view at each end for looping. With the three urls ads3,
		 * ads2, ads1, views becomes ads1, ads3, ads2, ads1, ads3, so there are 5 views for 3
		 * infos.
		 */
		private void initializeAds(){
			cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

			for(int i = 0; i< imageUrls.length;i++){
                ADInfo info = new ADInfo();
                info.setUrl(imageUrls[i]);
                // Label per banner built from its index, so it reads 0, 1 or 2.
                info.setContent("图片-->" + i );
                infos.add(info);
            }
		
            views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));

            for(int i =0;i<infos.size();i++){
                views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
            }

            // The last wrap-around view copies the first banner, just as the view added before the
            // loop copies the last one.
            views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

			// 设置循环，在调用setData方法前调用
			cycleViewPager.setCycle(true);

            // The listener is passed in here, so it must already be set before this call; field
            // initialisers run before onCreate, so it is.
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
			//设置轮播
			cycleViewPager.setWheel(true);

			// 设置轮播时间
			cycleViewPager.setTime(5000);
			//设置圆点指示图标组居中显示
			cycleViewPager.setIndicatorCenter();
		}


		private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

	        @Override
	        public void onImageClick(ADInfo info, int position, View imageView) {
	            if (cycleViewPager.isCycle()) {
	            	
	            }
	        }

	    };

	    /**
		 * ImageLoader图片加载
		 */
		private void configImageLoader(){
			//显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
		    .showStubImage(R.drawable.icon_stub)//在ImageView加载过程中显示图片
			 .showImageForEmptyUri(R.drawable.icon_empty)//默认图片
			.showImageOnFail(R.drawable.icon_error)//加载失败显示的图片
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

			// Loading threads run at priority 3 (NORM_PRIORITY 5 minus 2). The most recent request
			// is served first (LIFO). Disc cache file names are MD5 hashes of the image address.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
			// Sets up the shared ImageLoader singleton; this runs on every onCreate of this
			// activity.
			ImageLoader.getInstance().init(config);
		}
		
}
