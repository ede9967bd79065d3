/*
 * Runs an image-inpainting screen in which the user marks regions on a picture in a
 * PaintMatMaskDrawView, asks that view to process them, and saves the result. A picture arrives
 * either through the launching intent's bundle, applied via mHander after a short delay, or from
 * the picture-picker activity through onActivityResult. Saving runs on a worker thread, which
 * reports progress to mSaveHandler so the dialog and toasts are handled on the main thread. A
 * stored counter allows a limited number of free saves; after that, saving requires a logged-in
 * VIP user whose decrypted rules pass a check.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.welvevia.kuaiqu.ad.MyCatchException;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.PermissionUtils;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.AppQuitDialog;
import com.welvevia.kuaiqu.view.PaintMatMaskDrawView;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;
import com.welvevia.manager.LoginUserManager;
import com.welvevia.manager.RulesAccessManager;
import com.welvevia.utils.SecurityUtil;

import org.opencv.android.OpenCVLoader;

public class InpaintActivity extends MyCatchException {
	private PaintMatMaskDrawView mPaintMatMaskDrawView;
	private Button mPressDealButton;
	private Button mBackButton;
	private Button mSaveButton;
	private Button mSelectPictureButton;
	private Button mPensizeButton;
	private SeekBar mPensizeSeekBar;
	private Dialog waitingProgresDialog;
	/**
	 * Message codes for mSaveHandler. The worker thread sends Begin first and then exactly one of
	 * Success or Error.
	 */
	private final int Begin = 0;
	private final int Success = 1;
	private final int Error = 2;
	/**
	 * Request code for the picker launch; onActivityResult only acts on results carrying this
	 * code.
	 */
	private int LOAD_FROM_GALLERY = 11;
	static {
		// The two native libraries are loaded only when OpenCV's debug initialisation succeeds, so
		// nothing is loaded if that fails.
		if (OpenCVLoader.initDebug()) {
			System.loadLibrary("opencv_java3");
			System.loadLibrary("repaint_bitmap");

		}
	}
	/**
	 * Posts from onCreate are applied here. Case 1 decodes the file at the given path and shows it
	 * scaled and centred.
	 */
	Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String newImagePath = (String) msg.obj;
				mPaintMatMaskDrawView.setBackgroundBitmap(BitmapFactory.decodeFile(newImagePath),
						AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Builds a dialog with only a back button and keeps it in the shared dialog field, which the
	 * button clears after dismissing.
	 */
	protected void showDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.warm_title));
		builder.setMessage(getResources().getString(R.string.warm_message));
		builder.setBackButton(getResources().getString(R.string.warm_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						InpaintActivity.this.dialog.dismiss();
						InpaintActivity.this.dialog = null;
					}
				});
		dialog = builder.createQuitDialog();
		dialog.show();

	}

	protected void showCommentDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(getResources().getString(R.string.comment_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Records the value 1 in the stored preference before leaving the dialog,
						// so the preference holds it even if opening the store fails below.
						KuaiquConfig.setInpaintComment(InpaintActivity.this, 1);
						InpaintActivity.this.dialog.dismiss();
						InpaintActivity.this.dialog = null;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.welvevia.kuaiqu.ui"));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Thrown when no installed app handles the store intent; a toast is
							// shown instead.
							Toast.makeText(getApplicationContext(), R.string.no_market_installed, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		builder.setConfirmButton(getResources().getString(R.string.comment_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						InpaintActivity.this.dialog.dismiss();
						InpaintActivity.this.dialog = null;
					}
				});
		dialog = builder.createQuitDialog();
		dialog.show();
	}

	private Dialog dialog = null;
	/**
	 * This handler is created as a field while the activity is being constructed, so its messages
	 * are handled on that thread. There the progress dialog can be shown and dismissed. Messages
	 * are handled in the order they were sent, so Begin always creates waitingProgresDialog before
	 * Success or Error dismisses it.
	 */
	private Handler mSaveHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Begin:
				waitingProgresDialog = WaitingProgressDialog.createWaitingProgressDialog(InpaintActivity.this,
						"正在保存，请稍等!");
				waitingProgresDialog.show();
				break;
			case Success:
				waitingProgresDialog.dismiss();
				Toast.makeText(InpaintActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
				// After a successful save, the shared image-folder instance is told to refresh,
				// presumably so the new file is listed.
				GetImageFolderSingleInstance.Instance(InpaintActivity.this).flashInit();
				break;
			case Error:
				waitingProgresDialog.dismiss();
				Toast.makeText(InpaintActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 内部处理方法，将bitmap保存为文件 **/
	private void saveBitmap(final String dirpath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSaveHandler.sendEmptyMessage(Begin);
				// pressSaveMat runs on this background thread. Its boolean result chooses which
				// message is sent.
				if (mPaintMatMaskDrawView.pressSaveMat(dirpath)) {
					mSaveHandler.sendEmptyMessage(Success);
				} else {
					mSaveHandler.sendEmptyMessage(Error);
				}
			}
		}).start();
	}

	public native void FindFeatures(long matAddFrame, long matAddLogo);

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The view's real measured size is passed on once the window gains focus. Layout has
		// finished by then, whereas in onCreate the size would still be zero.
		mPaintMatMaskDrawView.setViewWidthHeight(mPaintMatMaskDrawView.getWidth(), mPaintMatMaskDrawView.getHeight());
	}

	SeekBar.OnSeekBarChangeListener mPensizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		int current = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The final pen size is confirmed in a toast and applied again when the drag ends,
			// although onProgressChanged already applies each value as it changes.
			Toast.makeText(getApplicationContext(), "" + current, Toast.LENGTH_SHORT).show();
			mPaintMatMaskDrawView.setPenSize(current);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			current = progress;
			mPaintMatMaskDrawView.setPenSize(current);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.inpaint_main_activity);
		mPaintMatMaskDrawView = (PaintMatMaskDrawView) findViewById(R.id.paintMat);
		mPressDealButton = (Button) findViewById(R.id.sure);
		mBackButton = (Button) findViewById(R.id.back_inpaint);
		mSaveButton = (Button) findViewById(R.id.save_inpaint);
		mSelectPictureButton = (Button) findViewById(R.id.select_picture_inpaint);
		mPensizeSeekBar = (SeekBar) findViewById(R.id.pensize_seekbar);
		mPensizeSeekBar.setOnSeekBarChangeListener(mPensizeSeekBarListener);
		mPensizeButton = (Button) findViewById(R.id.penSize);
		// Starts the slider at the view's current pen size, so the two agree before any drag.
		mPensizeSeekBar.setProgress(mPaintMatMaskDrawView.getPenSize());
		mPensizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPensizeSeekBar.getVisibility() == View.INVISIBLE) {
					mPensizeSeekBar.setVisibility(View.VISIBLE);
				} else {
					mPensizeSeekBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PermissionUtils.haveWriteRead(InpaintActivity.this, InpaintActivity.this, 0, false)){
					// Free-trial branch. Take a stored count of 2 and a limit of 3: 2 < 3, so the
					// toast reports use 3 and the count becomes 3. The next tap fails this test
					// and goes through adjustUserRules. The count is raised right after the save
					// thread starts, whether or not the save then succeeds.
					if (KuaiquConfig.getInpaintSaveCount(InpaintActivity.this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT){
						int timeToTest = KuaiquConfig.getInpaintSaveCount(InpaintActivity.this) + 1;
						Toast.makeText(InpaintActivity.this, "您有"+ KuaiquConfig.MAX_SAVE_VIDEO_COUNT +"次去图片水印机会，这是第"+ timeToTest +"次试用", Toast.LENGTH_SHORT).show();
						saveBitmap(AllConstanceData.getNamePath(AllConstanceData.SavePathName));
						KuaiquConfig.setInpaintSaveCount(InpaintActivity.this, KuaiquConfig.getInpaintSaveCount(InpaintActivity.this)+1);
					} else {
						// Beyond the free limit, nothing is saved unless every rule check passes.
						// The failing check has already shown its own toast.
						if (!adjustUserRules()){
							return;
						}
						saveBitmap(AllConstanceData.getNamePath(AllConstanceData.SavePathName));
					}
				}else{
					Toast.makeText(InpaintActivity.this, "没有【存储】权限，请先授权。", Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
		});
		mPressDealButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPaintMatMaskDrawView.pressDealMat();
			}
		});
		mSelectPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PermissionUtils.haveWriteRead(InpaintActivity.this, InpaintActivity.this, 0, false)){
					Intent i = new Intent(InpaintActivity.this, SelectOriginalPictruesActivity.class);
	                i.putExtra("actvity_tag", "inpaint_activity");
	                startActivityForResult(i, LOAD_FROM_GALLERY);
				}else{
					Toast.makeText(InpaintActivity.this, "没有【存储】权限，请先授权。", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
		// 前几次打开时弹出提示
		int openTime = KuaiquConfig.getInpaintOpenTime(this);
		// The warning dialog is shown while the stored open count is 3 or less. A stored 3 becomes
		// 4 and shows the dialog once more; after that it no longer appears.
		if (openTime <= 3) {
			KuaiquConfig.setInpaintOpenTime(this, openTime + 1);
			showDialog();
		}
		
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("All");
        if (null != bundle) {
        	String newImagePath = bundle.getString("AllSelected");
        	// A bundle without the expected key ends onCreate here. Nothing follows in the method,
        	// so no setup is skipped.
        	if (newImagePath == null) {
				return;
			}
        	Message msg = new Message();
        	msg.what = 1;
        	msg.obj = newImagePath;
        	// The picture is not set directly but posted with a 300 ms delay, so it is applied
        	// after onCreate has returned.
        	mHander.sendMessageDelayed(msg, 300);
        }
	}
	
	/**
	 * Runs the checks in order: logged in, VIP, then the decrypted rule string. It returns false
	 * at the first failure, after a toast naming that failure. The user's stored web token is used
	 * as the decryption key for the rules.
	 */
	private boolean adjustUserRules(){
		if (!LoginUserManager.isLogin()){
			Toast.makeText(InpaintActivity.this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!LoginUserManager.isVIP()){
			Toast.makeText(InpaintActivity.this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
			return false;
		}
		String rule = SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(), LoginUserManager.getLogingUser().getWebToken());
		if (!RulesAccessManager.hasVipVideoWatermark(rule)){
			Toast.makeText(InpaintActivity.this, R.string.need_to_vip_rules,
					Toast.LENGTH_SHORT).show();				
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Only a result code of exactly 1 from the picker is accepted, not the standard RESULT_OK
		// value. A missing image_path extra leaves the current picture unchanged.
		if (requestCode == LOAD_FROM_GALLERY && resultCode == 1) {
			String newImagePath = data.getStringExtra("image_path");
			if (newImagePath != null) {
				mPaintMatMaskDrawView.setBackgroundBitmap(BitmapFactory.decodeFile(newImagePath),
						AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
			}
		}
	}

}
