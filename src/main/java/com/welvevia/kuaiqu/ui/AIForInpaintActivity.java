/*
 * Lets the user pick an image, paint a mask over it, and send both to a remote repaint service,
 * then shows and saves the returned image. The Process button scales large images, writes the mask
 * and starts a background thread that posts both files and downloads the result. Results travel
 * back through mHandler, which runs on the main thread and swaps the shown bitmap or closes the
 * waiting dialog. picturePath always names the image that Save copies: first the selected picture,
 * then each downloaded result. Saving is free up to a stored count and then needs a logged-in VIP
 * user with the matching rule.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.welvevia.kuaiqu.utils.BitmapUtil;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.MyTimeUtils;
import com.welvevia.kuaiqu.utils.PermissionUtils;
import com.welvevia.kuaiqu.utils.UploadImageUtil;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.AppQuitDialog;
import com.welvevia.kuaiqu.view.PaintMatMaskDrawView;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;
import com.welvevia.manager.LoginUserManager;
import com.welvevia.manager.RulesAccessManager;
import com.welvevia.utils.ImageUtil;
import com.welvevia.utils.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class AIForInpaintActivity extends MyCatchException {

	private String picturePath;
	private Button mPressDealButton;
	private Button mBackButton;
	private Button mSaveButton;
	private Button mSelectPictureButton;
	private Button mPensizeButton;
	private SeekBar mPensizeSeekBar;
	private PaintMatMaskDrawView mPaintMatMaskDrawView;
	private String dealPicturePath;

	/**
	 * Decoded from picturePath on load, and replaced by the downloaded result after each
	 * successful repaint; the Process button refuses to start while it is null.
	 */
	private Bitmap originalBitmap = null;// 待处理的bitmap

	/**
	 * Request code for the picture picker, not a handler message; the other three are message
	 * codes for mHandler, alongside the literal 1 used for an initial image passed in the
	 * launching intent.
	 */
	private int LOAD_FROM_GALLERY = 11;
	private int BEGIN_DEAL_IMG = 13;
	private int UPLOAD_DEAL_IMG = 12;
	private int ERROR_DEAL_IMG=14;
	private Dialog dialog = null;
	private ProgressDialog mWaitingDialog = null;


	static {
		// The native libraries load only if OpenCV initialises, so FindFeatures can be called only
		// after that succeeds.
		if (OpenCVLoader.initDebug()) {
			System.loadLibrary("opencv_java3");
			System.loadLibrary("repaint_bitmap");
		}
	}

	/**
	 * Created on the main thread and bound to its looper, so the upload thread can post here to
	 * touch views and dialogs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				picturePath = (String) msg.obj;
				originalBitmap = BitmapFactory.decodeFile(picturePath);
				mPaintMatMaskDrawView.setBackgroundBitmap(originalBitmap, AbstractDrawView.SHOW_TYPE.SCALE,
						AbstractDrawView.POSITION.CENTER_CENTER);
			} else if (msg.what == UPLOAD_DEAL_IMG) {
				dealUpdateImg((String) msg.obj);
				hideWaitingDialog();
			} else if (msg.what == BEGIN_DEAL_IMG) {
				showWaitingDialog();

			}else if(msg.what == ERROR_DEAL_IMG){
				hideWaitingDialog();

			}
		}
	};

	// 显示处理后的图片
	private void dealUpdateImg(String imagePath) {
		// Reads the file at dealPicturePath, which parserAiResult sets before it sends
		// UPLOAD_DEAL_IMG; the painted mask is cleared so the next repaint starts from an empty
		// mask on the new image.
		originalBitmap = BitmapFactory.decodeFile(dealPicturePath);

		// 图片背景嵌入到画布
		mPaintMatMaskDrawView.clearShowMat();
		mPaintMatMaskDrawView.setBackgroundBitmap(originalBitmap, AbstractDrawView.SHOW_TYPE.SCALE,
				AbstractDrawView.POSITION.CENTER_CENTER);
	}

	public void hideWaitingDialog() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

	// 显示等待窗口
	public void showWaitingDialog() {
		// One ProgressDialog is reused; an existing one is dismissed before it is set up and shown
		// again.
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
		} else {
			mWaitingDialog.dismiss();
		}
		mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitingDialog.setMessage("图片上传服务器,排队处理中...(1分钟内处理完）");
		mWaitingDialog.setIndeterminate(true);
		mWaitingDialog.setCancelable(false);

		// 取消按钮只关闭等待窗口
		mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel_it), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the dialog closes; the upload thread keeps running and its later message
				// still updates the image or hides the dialog.
				mWaitingDialog.dismiss();
				Toast.makeText(AIForInpaintActivity.this, "取消处理任务，稍等...", Toast.LENGTH_SHORT).show();
			}
		});

		mWaitingDialog.show();
	}

	/**
	 * Begin creates waitingProgresDialog, so Success or Error must follow a Begin, or the dismiss
	 * calls find no dialog. Success also refreshes the shared image folder instance.
	 */
	private Handler mSaveHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Begin) {
				waitingProgresDialog = WaitingProgressDialog.createWaitingProgressDialog(AIForInpaintActivity.this,
						"正在保存，请稍等!");
				waitingProgresDialog.show();
			} else if (msg.what == Success) {
				waitingProgresDialog.dismiss();
				Toast.makeText(AIForInpaintActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
				GetImageFolderSingleInstance.Instance(AIForInpaintActivity.this).flashInit();
			} else if (msg.what == Error) {
				waitingProgresDialog.dismiss();
				Toast.makeText(AIForInpaintActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	private int Begin = 0;
	private int Success = 1;
	private int Error = 2;
	private Dialog waitingProgresDialog;

	SeekBar.OnSeekBarChangeListener mPensizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		int current = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress maps straight to pen size, so seek bar 25 gives pen size 25 on every drag
			// step, and the final value is shown in a toast on release.
			current = progress;
			mPaintMatMaskDrawView.setPenSize(current);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Toast.makeText(getApplicationContext(), current + "", Toast.LENGTH_SHORT).show();
			mPaintMatMaskDrawView.setPenSize(current);
		}
	};

	protected void showDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.warm_title));
		builder.setMessage(getResources().getString(R.string.warm_ai_message));
		builder.setBackButton(getResources().getString(R.string.warm_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both dialogs share the dialog field, and each button dismisses it and clears the
				// field.
				AIForInpaintActivity.this.dialog.dismiss();
				AIForInpaintActivity.this.dialog = null;
			}
		});
		dialog = builder.createQuitDialog();
		dialog.show();
	}

	protected void showCommentDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(getResources().getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The comment flag is stored before trying the market link, so it stays set even
				// when no market app handles the intent and the toast is shown instead.
				KuaiquConfig.setInpaintComment(AIForInpaintActivity.this, 1);
				AIForInpaintActivity.this.dialog.dismiss();
				AIForInpaintActivity.this.dialog = null;
				//去应用市场评论
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welvevia.kuaiqu.ui"));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.no_market_installed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setConfirmButton(getResources().getString(R.string.comment_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AIForInpaintActivity.this.dialog.dismiss();
				AIForInpaintActivity.this.dialog = null;
			}
		});
		dialog = builder.createQuitDialog();
		dialog.show();
	}

	// 保存图片
	private void saveAIRepaintBitmap() {
		// picturePath stays null until an image is chosen, so there is nothing to copy yet.
		if (picturePath == null) {
			Toast.makeText(this, "没有内容保存！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The current picture is copied byte for byte into the save folder under APP_TAG plus a
		// timestamp and a .png suffix; any read or write failure shows a toast and skips the
		// success message.
		try (InputStream fIstream = new FileInputStream(picturePath)) {
			byte[] buffer = new byte[fIstream.available()];
			fIstream.read(buffer);
			String savePath = AllConstanceData
					.getNamePath(AllConstanceData.SavePathName)+ File.separator
					+ AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + ".png";
			try (OutputStream outputStream = new FileOutputStream(savePath)) {
				outputStream.write(buffer);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败,没发现文件!", Toast.LENGTH_SHORT).show();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败，读写错误!", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//获取mPaintMatMaskDrawView Width和 height之后的操作;
		mPaintMatMaskDrawView.setViewWidthHeight(mPaintMatMaskDrawView.getWidth(),mPaintMatMaskDrawView.getHeight());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.ai_inpaint_main_activity);
		mPaintMatMaskDrawView = (PaintMatMaskDrawView) this.findViewById(R.id.paintMat);

		mPressDealButton = (Button) this.findViewById(R.id.sure);
		mBackButton = (Button) this.findViewById(R.id.back_inpaint);
		mSaveButton = (Button) this.findViewById(R.id.save_inpaint);
		mSelectPictureButton = (Button) this.findViewById(R.id.select_picture_inpaint);
		mPensizeSeekBar = (SeekBar) this.findViewById(R.id.pensize_seekbar);
		// The listener is registered before setProgress, so the starting progress taken from the
		// view's pen size also passes through onProgressChanged.
		mPensizeSeekBar.setOnSeekBarChangeListener(mPensizeSeekBarListener);
		mPensizeButton = (Button) this.findViewById(R.id.penSize);
		mPensizeSeekBar.setProgress(mPaintMatMaskDrawView.getPenSize());
		mPensizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPensizeSeekBar.getVisibility() == View.INVISIBLE)
					mPensizeSeekBar.setVisibility(View.VISIBLE);
				else
					mPensizeSeekBar.setVisibility(View.INVISIBLE);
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
				if (PermissionUtils.haveWriteRead(AIForInpaintActivity.this, AIForInpaintActivity.this,
						0, false)) {

					// The free count rises before saving, so a save that then fails still uses a
					// slot. Once the count reaches MAX_SAVE_COUNT, only users who pass
					// adjustUserRules can save.
					if (KuaiquConfig.getAIRepaintSaveCount(AIForInpaintActivity.this) < KuaiquConfig.MAX_SAVE_COUNT){
						KuaiquConfig.setAIRepaintSaveCount(AIForInpaintActivity.this,KuaiquConfig.getAIRepaintSaveCount(AIForInpaintActivity.this) + 1);
						saveAIRepaintBitmap();
					} else {

						if (adjustUserRules()){
							saveAIRepaintBitmap();
						}else{
							return;
						}

					}

				} else {
					Toast.makeText(AIForInpaintActivity.this, "没有读写【存储】权限，请到我的授权!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 图片修复
		mPressDealButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!PermissionUtils.haveWriteRead(AIForInpaintActivity.this, AIForInpaintActivity.this,
						0, false)) {

					return;
				}

				// 检验bitmap的有效性和长宽-----------------------------------------------
				if (originalBitmap != null) {

					// The waiting dialog is shown through the handler, and the upload thread later
					// closes it with UPLOAD_DEAL_IMG or ERROR_DEAL_IMG.
					Message msg = new Message();
					msg.what =BEGIN_DEAL_IMG;
					mHandler.sendMessage(msg);

					// 压缩图片一下，避免图片过大
					String imgeFilePath = picturePath;
					double tmpWidth = originalBitmap.getWidth();
					double tmpHeight = originalBitmap.getHeight();

					// The longer side is capped at 1000 while keeping the aspect ratio. For
					// example 2000x1500 gives rate 0.5, so 1000x750 is written as
					// temp_original.png and uploaded. An 800x600 image is left as it is and the
					// original file is sent.
					double bigNumber = Math.max(tmpWidth, tmpHeight);
					if (bigNumber >= 1000) {// 尺寸限制
						double minifyRate = 1000 / bigNumber;
						tmpWidth = minifyRate * tmpWidth;
						tmpHeight = minifyRate * tmpHeight;

						BitmapUtil.zoomImageSave(originalBitmap, tmpWidth, tmpHeight, AllConstanceData.getNamePath(AllConstanceData.TempDirPathName), "temp_original.png");
						imgeFilePath = AllConstanceData.getNamePath(AllConstanceData.TempDirPathName) + File.separator + "temp_original.png";

					}
					// 确定处理修复AI的inpaint修复
					String maskFilePath = mPaintMatMaskDrawView.pressAIRepaintDealMat(AllConstanceData.getNamePath(AllConstanceData.TempDirPathName), tmpWidth, tmpHeight);

					Map<String, String> params = new HashMap<>();
					Map<String, String> files = new HashMap<>();
					files.put("image", imgeFilePath);
					files.put("mask", maskFilePath);

					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								// Runs off the main thread because the post blocks on the network.
								// A null result means the upload failed and only closes the
								// dialog. If post throws IOException, neither a message is sent
								// nor the temp folder cleaned, so the dialog stays up.
								String result = UploadImageUtil.post(KuaiquConfig.getAIRepaintHost(AIForInpaintActivity.this) + "ai_repaint", params, files);
								if (result != null) {
									parserAiResult(result);
								} else {// 上传失败，关闭等待窗口
									Message msg = new Message();
									msg.what = ERROR_DEAL_IMG;
									mHandler.sendMessage(msg);
								}

								// Clears the temp folder after every completed post, successful or
								// not, so temp_original.png does not linger between runs.
								deleteTempDirFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};

					new Thread(runnable).start();

				} else {
					Toast.makeText(AIForInpaintActivity.this, "请先选择图片，不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 选择处理图片
		mSelectPictureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PermissionUtils.haveWriteRead(AIForInpaintActivity.this,
						AIForInpaintActivity.this, 0, false)) {
					Intent in = new Intent(AIForInpaintActivity.this,SelectOriginalPictruesActivity.class);
					in.putExtra("actvity_tag", "findoriginal_activity");
					AIForInpaintActivity.this.startActivityForResult(in, LOAD_FROM_GALLERY);
				} else {
					Toast.makeText(AIForInpaintActivity.this, "没有读写【存储】权限，请到我的授权!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		int openCount = KuaiquConfig.getInpaintOpenTime(AIForInpaintActivity.this);
		// The intro dialog shows while the stored open count is at most 3. A stored 3 becomes 4
		// and shows once more, then later opens skip it.
		if(openCount <= 3){
			openCount ++;
			KuaiquConfig.setInpaintOpenTime(AIForInpaintActivity.this,openCount);
			showDialog();
		}
		// An image path can arrive in the launching intent under bundle "All" and key
		// "AllSelected". It is loaded through the handler after onCreate returns, with a 300 ms
		// delay.
		Bundle budnle = getIntent().getBundleExtra("All");
		if (budnle != null) {
			String filePath = budnle.getString("AllSelected");
			if (filePath != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = filePath;
				mHandler.sendMessageDelayed(msg, 300);
			}
		}
	}

	private void deleteTempDirFile() {
		File dir = new File(AllConstanceData.getNamePath(AllConstanceData.TempDirPathName));
		if( dir.isDirectory()){
			// Deletes only the files directly inside the temp folder; the folder itself is kept.
			for(File file: dir.listFiles()){
				if( file != null && file.exists() ){
					file.delete();
				}
			}
		}
	}

	/**
	 * Runs on the upload thread. It expects JSON with ret, msg and result, where ret 1 means
	 * success and result is a path joined onto the same host used for the upload. Missing keys
	 * throw, are caught and logged, and end in ERROR_DEAL_IMG like any other failure.
	 */
	private void parserAiResult(String result) {
		try {
			JSONObject resultObject = new JSONObject(result);
			int ret = resultObject.getInt("ret");
			String msg = resultObject.getString("msg");
			if (ret == 1) {
				String resultPath = resultObject.getString("result");
				resultPath = KuaiquConfig.getAIRepaintHost(this)+resultPath;

				// A timestamp is put in the name so each result gets its own file in the image
				// temp folder.
				dealPicturePath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)+ File.separator + MyTimeUtils.getNowDateString() + "temp_result.png";
				File newFile = new File(dealPicturePath);
				if(!newFile.exists()) {
					newFile.createNewFile();//新建该文件
				} else {//文件已存在
					newFile.deleteOnExit();
					newFile.createNewFile();
				}
				boolean downloaded = ImageUtil.downloadImgByUrl(resultPath, new File(dealPicturePath));
				if (downloaded){
					// picturePath now points at the downloaded result, so Save copies the
					// repainted image and a later repaint uploads it.
					picturePath = dealPicturePath;
					Message _msg = new Message();
					_msg.what = UPLOAD_DEAL_IMG;
					_msg.obj = resultPath;
					mHandler.sendMessage(_msg);
					return;
				}

			}
		}catch (Exception e){
			L.l("=e:"+e.toString()+e.getStackTrace());
		}
		// 服务器没处理成功或下载失败，关闭等待窗口
		mHandler.sendEmptyMessage(ERROR_DEAL_IMG);
	}
	/**
	 * 调整商店的规则
	 *
	 * @return true 可以保存
	 */
	private boolean adjustUserRules() {
		// Checks run in order (login, then VIP, then a rule decrypted from the user's rules with
		// their web token), and the first check that fails shows its own toast and returns false.
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!LoginUserManager.isVIP()) {
			Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(), LoginUserManager.getLogingUser().getWebToken()))) {
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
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

		// The picker signals a chosen image with result code 1 and the path in "image_path"; other
		// codes, or a null intent, leave the current image in place.
		if (requestCode == LOAD_FROM_GALLERY && resultCode == 1) {
			picturePath = data.getStringExtra("image_path");
			if (picturePath != null) {
				if (PermissionUtils.haveWriteRead(this, this,
						0, false)) {

					originalBitmap = BitmapFactory.decodeFile(picturePath);
					mPaintMatMaskDrawView.setBackgroundBitmap(originalBitmap, AbstractDrawView.SHOW_TYPE.SCALE,
							AbstractDrawView.POSITION.CENTER_CENTER);

				} else {
					Toast.makeText(AIForInpaintActivity.this, "没有读写【存储】权限，请到我的授权!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public native void FindFeatures(long matAddrInput, long matAddrOutput);
}
