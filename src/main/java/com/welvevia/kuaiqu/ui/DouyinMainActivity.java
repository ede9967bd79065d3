/*
 * Downloads a video from text taken from the clipboard. The input field is filled with the
 * clipboard text on create and on every resume. Once the user passes the login, VIP and rules
 * checks, the search button runs an AnalyzerTask on that text. The analyzed Video arrives in
 * onAnalyzed, which resets the shared DownloadQueue and queues one file unless that file already
 * exists. Queue callbacks drive the progress bar. Each finished video gets a thumbnail and a file
 * scan, and a finished queue opens FinishDealActivity.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fly.video.downloader.util.content.analyzer.AnalyzerTask;
import com.fly.video.downloader.util.content.analyzer.app.DouyinV2;
import com.fly.video.downloader.util.io.FileStorage;
import com.fly.video.downloader.util.model.Video;
import com.fly.video.downloader.util.network.DownloadQueue;
import com.fly.video.downloader.util.network.Downloader;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.view.AppQuitDialog;
import com.welvevia.manager.LoginUserManager;
import com.welvevia.manager.RulesAccessManager;
import com.welvevia.utils.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DouyinMainActivity extends Activity
		implements
			AnalyzerTask.AnalyzeListener,
			DownloadQueue.QueueListener {

	protected EditText inputEditText;

	protected Button searchButton;

	protected Button backButton;

	protected ImageButton clearButton;

	protected ProgressBar progressBar;

	/**
	 * Last analyzed item; onAnalyzed compares it by reference and ignores a repeat of the same
	 * object.
	 */
	public Video video = null;

	/**
	 * Shared by every analysis: each onAnalyzed call clears it before queuing, and this activity
	 * is its listener.
	 */
	protected DownloadQueue downloadQueue = new DownloadQueue();
	/**
	 * Holds the rating dialog while it shows; both buttons dismiss it through this field and then
	 * set the field to null.
	 */
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.douyin_main_activity);
		searchButton = (Button) findViewById(R.id.search_button);
		inputEditText = (EditText) findViewById(R.id.video_search_editor);
		backButton = (Button) findViewById(R.id.return_douyin);
		clearButton = (ImageButton) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEditText.setText("");
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progress);
		inputEditText.clearFocus();
		// onResume repeats this, so any typed text is replaced whenever the activity returns to
		// the foreground.
		inputEditText.setText(getClipContent(this));
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analyzer method constant is passed as a string, as the task's second
				// parameter after the input text.
				startSearch(DouyinV2.METHOD3 + "");
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void showCommentDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(getResources().getString(R.string.comment_sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				KuaiquConfig.setInpaintComment(DouyinMainActivity.this, 1);
				DouyinMainActivity.this.dialog.dismiss();
				DouyinMainActivity.this.dialog = null;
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
				DouyinMainActivity.this.dialog.dismiss();
				DouyinMainActivity.this.dialog = null;
			}
		});
		dialog = builder.createQuitDialog();
		dialog.show();
	}
	
	/**
	 * Returns the first clip item's text, or "" when there is no clipboard service, no clip, no
	 * items, or no text (getText is null for non-text items), so it never returns null.
	 */
	public static String getClipContent(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
			CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
			if (!TextUtils.isEmpty(text)) {
				return text.toString();
			}
		}
		return "";
	}

	/**
	 * When a check fails, only the toast from adjustUserRules appears. Otherwise the analyzer runs
	 * asynchronously and its results arrive in the AnalyzeListener callbacks.
	 */
	protected void startSearch(String type) {
		if (!adjustUserRules()) {
			return;
		}
		Toast.makeText(this, "开始下载...",Toast.LENGTH_SHORT).show();
		new AnalyzerTask(this, this).execute(inputEditText.getText().toString(), type);
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast.
	 * getLogingUser is reached only after isLogin passes, and the rules are decrypted only for VIP
	 * users.
	 */
	private boolean adjustUserRules() {
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!LoginUserManager.isVIP()) {
			Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The user's rules are stored encrypted with the web token
		if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(
				LoginUserManager.getLogingUser().getRules(), LoginUserManager.getLogingUser().getWebToken()))) {
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Values of 100 or more show as 0, so a finished queue leaves the bar empty: 100 becomes 0,
	 * while 99 stays 99.
	 */
	public void setMainProgress(int value) {
		value = value >= 100 ? 0 : value;
		progressBar.setProgress(value);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		inputEditText.setText(getClipContent(this));
	}

	@Override
	public void onAnalyzed(Video item) {
		onAnalyzed(item, false);
	}

	@Override
	public void onAnalyzeCanceled() {
		L.l("===11==cancel=====");
	}

	@Override
	public void onAnalyzeError(Exception e) {
	}

	/**
	 * Synchronized on the activity so two results cannot reset the queue at the same time. The
	 * file name is the prefix, the item id and ".mp4"; if that file already exists, only a toast
	 * is shown and the queue starts without it. The tag "video-<id>" built here is what
	 * onDownloaded splits to recognise a video.
	 */
	public void onAnalyzed(Video item, boolean force) {
		synchronized (DouyinMainActivity.this) {
			if (DouyinMainActivity.this.video == item)
				return;

			DouyinMainActivity.this.video = item;

			downloadQueue.clear();
			downloadQueue.setQueueListener(this);
			L.l("=============url:" + item.getUrl());
			
			String fileName = "快去水印-" + item.getId() + ".mp4";

			Downloader downloader = new Downloader(item.getUrl()).setFileAsDCIM(FileStorage.TYPE.VIDEO,fileName);
			downloader.setShortFileName(fileName);
			if(downloader.getFile().exists()){
				Toast.makeText(this, "已经存在！", Toast.LENGTH_SHORT).show();
			}else {
				downloadQueue.add("video-" + item.getId(), downloader);
			}

			try {
				// An exception from start is printed and not passed on.
				downloadQueue.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onDownloadProgress(String tag, Downloader downloader, long downloaded, long total) {
	}

	@Override
	public void onDownloadCanceled(String tag, Downloader downloader) {
	}

	@Override
	public void onDownloadError(String tag, Downloader downloader, Exception e) {
	}

	@Override
	public void onDownloaded(String tag, Downloader downloader) {
		// Tags have the form "<type>-<id>"
		String[] tagParts = tag.split("-");
		// Only tagParts[0] is read, so an id containing '-' still matches "video".
		switch (tagParts[0]) {
			case "video" :
				saveFinishVideoThumbnail(downloader.getFile().getAbsolutePath(), downloader.getShortFileName());
				ImageUtils.fileScan(this, downloader.getFile().getAbsolutePath());
				Toast.makeText(this, "已下载到我的作品！", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Opens the finish screen whatever the error list contains.
	 */
	@Override
	public void onQueueDownloaded(DownloadQueue queue, ArrayList<String> errors) {
		startActivity(new Intent(this, FinishDealActivity.class));
	}

	@Override
	public void onQueueProgress(DownloadQueue queue, long progress, long total) {
		// A zero or negative total shows 0 instead of dividing by zero. Otherwise the percentage
		// uses long arithmetic; for example, 512 of 2048 gives 25.
		if (total <= 0) {
			setMainProgress(0);
		} else {
			setMainProgress((int) (100 * progress / total));
		}
	}
	
	/**
	 * The image path is the video directory plus the file name without its extension, so
	 * "<prefix>-42.mp4" becomes "<dir>/<prefix>-42" with no extension. A failed mkdirs only shows
	 * a toast, and the save is still attempted.
	 */
	private void saveFinishVideoThumbnail(String videoPath,String fileName) {
		File videoDir = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
		if (!videoDir.exists()) {
			if (!videoDir.mkdirs()) {
				Toast.makeText(this, "创建保存目录不成功!", Toast.LENGTH_SHORT).show();
			}
		}
		String imgPath = videoDir.getAbsolutePath() + File.separator + fileName.substring(0,fileName.lastIndexOf("."));
		Bitmap bit = getVideoBitmap(videoPath);
		saveCurrentBitmap(bit, imgPath);
	}
	
	/**
	 * Returns "" when the bitmap is null, or when the temp image directory is missing and cannot
	 * be created. Otherwise it writes a PNG (lossless, so the 100 quality setting has no effect)
	 * and returns imgPath, even after an IOException was caught and printed.
	 */
	public String saveCurrentBitmap(Bitmap bitmap, String imgPath) {
		if (bitmap == null) {
			return "";
		}
		File file = new File(imgPath);
		File tempDir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
		if (!tempDir.exists()) {
			if (!tempDir.mkdirs()) {
				return "";
			}
		}
		try {
			file.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgPath;
	}
	
	/**
	 * Returns null for an empty path; otherwise returns the frame MediaMetadataRetriever picks
	 * when given no time. release is wrapped because newer platform versions declare it as
	 * throwing IOException.
	 */
	private Bitmap getVideoBitmap(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		Uri uri = Uri.fromFile(new File(url));
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(this, uri);
		Bitmap bitmap = media.getFrameAtTime();
		try {
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
