/*
 * Lets the user pick one video, play it in a view sized to the screen with a rectangle-drawing
 * overlay, choose a time range, and write a cropped, trimmed or delogo-filtered copy by running an
 * FFmpegCmd argument list on a worker thread. A picker result sets mCurrentVideoPath and loads
 * mVideoView; onPrepared scales the view and posts UPDATE_COVER_PAINT to myHandler, which sizes
 * coverPaintView to the video view. Saving maps the drawn boxes from view pixels to video pixels,
 * builds a filter, and starts the worker thread. The worker reports back through mHandler, which
 * shows the waiting dialog, and mProcessHandler, which polls native progress and handles finish or
 * error. The crop time range lives in KuaiquConfig: the range listener and updateCoverPaintView
 * write it, and the command builders and adjustVideoTime read it.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.welvevia.kuaiqu.crop.util.FileUtils;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.model.Rect;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.MyVideoView;
import com.welvevia.kuaiqu.view.RangeSeekBar;
import com.welvevia.kuaiqu.view.drawtool.DrawTool;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;
import com.welvevia.manager.LoginUserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MainCropVideoActivity extends Activity {
    private static final String TAG = "MainCropVideoActivity";

    private static final boolean DEBUG = true;
    /**
     * Request code for a result that carries a path under KEY_PATH; REQUEST_MEDIA_SELECT_VIDEO is
     * the code passed to MediaPickerActivity.open, and both are told apart in onActivityResult.
     */
    private static final int LOAD_FROM_VIDEO = 100;
    private static final int REQUEST_MEDIA_SELECT_VIDEO = 101;

    /**
     * Playback position in the units of getCurrentPosition; onPause stores it, onResume seeks back
     * to it, and loading a new video resets it to 0.
     */
    private int mPlayedTime = 0; // 已经播放的时间

    // All the views in photo page
    private static TextView mPlayedTextView;
    /**
     * These static view fields are reassigned by initViews on every onCreate, so they point at the
     * views of the latest instance.
     */
    private static TextView mDurationTextView;
    private ImageButton mCutBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private ImageButton mPlaySelectBtn = null;

    private CoverPaintDrawView coverPaintView;

    private Button mCropButton;
    private static SeekBar mSeekBar;

    /**
     * Flipped by doPlayOrPause to choose between start and pause; onResume sets it back to false
     * because it restarts playback.
     */
    private boolean isPaused = false;
    /**
     * setCoverPaintViewAbout configures the overlay only while this is true, and clears it even
     * when the video view still has width 0, leaving that case to UPDATE_COVER_PAINT.
     */
    private boolean firstTimeTag = true;

    public static final String SHARED_PREFERENCE_NAME = "caijianqie_android";

    /**
     * Intent extra key read in onCreate for the starting video and in LOAD_FROM_VIDEO results.
     */
    public static final String KEY_PATH = "file_path";

    private ProgressDialog mWaitingDialog = null;
    private static final int TIME = 5000;
    /**
     * What values go to myHandler: PROGRESS_CHANGED drives the played-time loop and the three
     * cover-paint codes below resize or reset the overlay.
     */
    private static final int PROGRESS_CHANGED = 0x0;
    /**
     * Sent to mHandler from the worker thread so that the ProgressDialog is built and shown on the
     * main thread.
     */
    private static final int PROGRESS_BEGIN = 19;

    private static final int UPDATE_COVER_PAINT = 0x1;
    private static final int SHOW_COVER_PAINT = 0x2;
    private static final int DEFAULT_COVER_PAINT = 0x3;

    private List<MediaItem> mMediaSelectedList;

    /**
     * Codes for mProcessHandler; MSG_UPDATE has the same value as UPDATE_COVER_PAINT, but each
     * goes to a different handler, so they never meet.
     */
    private int MSG_UPDATE = 1;
    private int MSG_FINISH = 2;
    private int MSG_ERROR = 3;
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;
    private static int mScreenHeight;//屏幕高度
    private static int mScreenWidth;//屏幕宽度

    /**
     * Handles the progress of a running ffmpeg job on the main thread; each branch first removes
     * pending MSG_UPDATE so at most one poll is queued.
     */
    private Handler mProcessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_UPDATE) {
                removeMessages(MSG_UPDATE);
                // Example: nativeGetCurrTime 30000 and duration 120000 give 30000*100/120000 = 25.
                // While the value is strictly between 0 and 100 it is shown and the next poll is
                // one second later; otherwise polling continues every 100 ms.
                int percent = FFmpegCmd.nativeGetCurrTime() * 100 / mVideoView.getDuration();
                if (percent > 0 && percent < 100 && mVideoView.getDuration() > 0) {
                    mWaitingDialog.setMessage("当前处理进度:" + percent + "%");
                    sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                } else
                    sendEmptyMessageDelayed(MSG_UPDATE, 100);
            } else if (msg.what == MSG_FINISH) {
                // Stops the poll loop before the dialog goes away, then opens FinishDealActivity
                // for the saved result.
                removeMessages(MSG_UPDATE);

                hideWaitingDialog();
                Toast.makeText(MainCropVideoActivity.this, "恭喜!处理视频成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainCropVideoActivity.this, FinishDealActivity.class);
                startActivity(intent);
            } else if (msg.what == MSG_ERROR) {
                // Reached when the run returns 1, which includes a job stopped through the
                // dialog's cancel button.
                removeMessages(MSG_UPDATE);
                Toast.makeText(MainCropVideoActivity.this, "已取消处理任务操作!", Toast.LENGTH_SHORT).show();
                hideWaitingDialog();
            }
        }

    };
    /**
     * Created on the main thread, so the worker's PROGRESS_BEGIN is handled there and the dialog
     * is built on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_BEGIN) {
                showWaitingDialog();
            }
        }

    };
    /**
     * Sets the start and end of the trim range; its listener stores them in KuaiquConfig as whole
     * seconds.
     */
    private RangeSeekBar mVideoRangeSeekBar;
    private TextView showVideoTimeTitle;
    private ImageButton mDrawBackButton;
    private ImageButton mDrawTowardButton;
    private ImageButton mDrawClearButton;
    /**
     * Source of the video size for pixel mapping and of the duration for the range and progress.
     */
    private static MyVideoView mVideoView;
    private RelativeLayout mTimeSettingLayout;
    private LinearLayout bottomSettingLayout;
    private ImageButton mDownTimeLayout;
    /**
     * Rebuilt on each showSaveMethodPopupWindow call; kept in a field so both decode buttons can
     * dismiss it.
     */
    private PopupWindow hardDecodePopupWindow;
    private RelativeLayout titleMenuLayout;

    /**
     * The starting path comes from the KEY_PATH extra and may be null; in that case initViews
     * leaves the player empty and the picker opened after 300 ms supplies the video.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_main_crop_video);

        titleMenuLayout = (RelativeLayout) findViewById(R.id.title_layout);
        bottomSettingLayout = (LinearLayout) findViewById(R.id.bottom_setting_layout);
        Intent intent = getIntent();
        mCurrentVideoPath = intent.getStringExtra(KEY_PATH);

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainCropVideoActivity.this.finish();
            }
        });
        // The hint appears only while the stored trial count is below MAX_SAVE_VIDEO_COUNT.
        if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
            Toast.makeText(this, "画面裁剪请先选择视频然后进行操作。", Toast.LENGTH_LONG).show();
        }

        initViews();
    }

    /**
     * 隐藏转码的等待动画
     */
    public void hideWaitingDialog() {
        // Only dismisses; the instance stays in mWaitingDialog so showWaitingDialog can reuse it.
        if (null != mWaitingDialog) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * 显示转码的等待动画
     */
    public void showWaitingDialog() {
        // Reuses the existing dialog when there is one, dismissing it first so it is set up again
        // and shown once. Its cancel button calls nativeStopSave; the worker thread then posts the
        // message that matches the value FFmpegCmd.run returns.
        ProgressDialog dialog = mWaitingDialog;
        if (null == dialog) {
            dialog = new ProgressDialog(this);
        } else {
            dialog.dismiss();
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("稍等,正在处理视频中...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_it), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainCropVideoActivity.this, "取消处理任务，稍等...", Toast.LENGTH_SHORT).show();
                FFmpegCmd.nativeStopSave();
            }
        });
        dialog.show();
        mWaitingDialog = dialog;
    }

    //处理视频名称空格
    private String dealVideoSpacePath(String oldFile, String newFile) {
        // Works in two modes. Called with newFile null, a path containing a space is renamed to
        // the same path with spaces removed, and the path is returned unchanged if it has no
        // space. Called with both paths after a job, it renames the working file back to the
        // original name. Example: "/sdcard/My Video.mp4" becomes "/sdcard/MyVideo.mp4" before the
        // run and is renamed back afterwards.
        if (oldFile != null && (oldFile.contains(" ") || oldFile.contains(" "))) {
            newFile = oldFile.replaceAll(" ", "");
        } else {
            if (newFile == null) {
                return oldFile;
            }
        }
        File orgFile = new File(oldFile);
        File tempFile = new File(newFile);
        boolean result = false;
        // When the target is missing, an empty file is created first and then replaced by the
        // rename; on an exception result stays false and the old path is returned.
        if (tempFile.exists()) {
            result = orgFile.renameTo(tempFile);
        } else {
            try {
                tempFile.createNewFile();
                result = orgFile.renameTo(tempFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result) {
            newFile = tempFile.getAbsolutePath();
            return newFile;
        } else {
            // Not renamed (a folder name with a space has no de-spaced twin), so the file keeps its path.
            return oldFile;
        }
    }

    /**
     * True when the stored range differs from the whole clip. Example: a 95.4 s video has duration
     * 95 in whole seconds, so a range of 0 to 95 gives false and 10 to 95 gives true.
     */
    private boolean adjustVideoTime() {
        if (KuaiquConfig.getCropVideoTimeMin(this) != 0 || KuaiquConfig.getCropVideoTimeMax(this) != getCurrentVideoDurationSecond()) {
            return true;
        }
        return false;
    }

    //选择硬解码处理视频
    private void hwDealVideoRepaint(String path, String filter, boolean hwDecode, boolean noCrop) {
        // Everything below runs off the main thread: it builds one of six argument lists, blocks
        // in FFmpegCmd.run, and reports only through the two handlers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The output goes into the SavePathName folder under a generated name; the
                // thumbnail later reuses the same name without its extension.
                String fileName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
                String outFileName = AllConstanceData.getNamePath(AllConstanceData.SavePathName) + File.separator + fileName;
                String srcPath = dealVideoSpacePath(path, null);
                String[] command = null;
                // The range is whole seconds from KuaiquConfig, formatted HH:MM:SS, so 75 becomes
                // "00:01:15".
                int videoStartTime = KuaiquConfig.getCropVideoTimeMin(MainCropVideoActivity.this);
                int videoEndTime = KuaiquConfig.getCropVideoTimeMax(MainCropVideoActivity.this);
                String startTime = getFormatVideoTime(videoStartTime);
                String endTime = getFormatVideoTime(videoEndTime);
                // On the hardware path "-vcodec h264_mediacodec" comes before "-i", so it selects
                // the input decoder, and a yuv420p format step is put before the crop filter. When
                // the range is the whole clip, no "-ss"/"-to" pair is added.
                if (hwDecode) {
                    if (!adjustVideoTime()) {
                        command = new String[]{"ffmpeg", "-vcodec", "h264_mediacodec", "-y", "-i", srcPath, "-vf", "format=pix_fmts=yuv420p," + filter, "-y", outFileName};
                    } else {
                        if (noCrop) {
                            // Here "-ss" and "-to" come after "-i", so in ffmpeg they apply to the
                            // output: the input is decoded from the start and frames outside the
                            // range are dropped. With noCrop set there is no crop, so only the
                            // pixel-format filter is kept.
                            command = new String[]{"ffmpeg", "-vcodec", "h264_mediacodec", "-y", "-i", srcPath, "-ss", startTime, "-to", endTime, "-vf", "format=pix_fmts=yuv420p", "-y", outFileName};
                        } else
                            command = new String[]{"ffmpeg", "-vcodec", "h264_mediacodec", "-y", "-i", srcPath, "-ss", startTime, "-to", endTime, "-vf", "format=pix_fmts=yuv420p," + filter, "-y", outFileName};
                    }
                } else {
                    // On the software path "-vcodec libx264" comes after "-i", so it names the
                    // output encoder; with noCrop there is no "-vf" at all.
                    if (!adjustVideoTime()) {
                        command = new String[]{"ffmpeg", "-y", "-i", srcPath, "-vf", filter, "-vcodec", "libx264", "-y", outFileName};
                    } else {
                        if (noCrop) {
                            command = new String[]{"ffmpeg", "-y", "-i", srcPath, "-ss", startTime, "-to", endTime, "-vcodec", "libx264", "-y", outFileName};
                        } else
                            command = new String[]{"ffmpeg", "-y", "-i", srcPath, "-ss", startTime, "-to", endTime, "-vf", filter, "-vcodec", "libx264", "-y", outFileName};
                    }
                }

                // Both handlers run on the main looper and are queued in send order, so the dialog
                // exists before the first poll is handled, and both are posted before run blocks
                // this thread.
                mHandler.sendEmptyMessage(PROGRESS_BEGIN);

                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                // Only the return values 100 and 1 lead to a message; 100 is handled as success
                // and 1 as error.
                int result = FFmpegCmd.run(command);

                // On success the thumbnail is written and the output is given to the media
                // scanner; the source name is restored before MSG_FINISH opens the next screen.
                if (result == 100) {
                    saveFinishVideoThumbnail(outFileName, fileName);
                    ImageUtils.fileScan(MainCropVideoActivity.this, outFileName);
                    dealVideoSpacePath(srcPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);

                } else if (result == 1) {
                    //has error
                    dealVideoSpacePath(srcPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Applies a delogo filter chain to the whole clip without time trimming or encoder options.
     * The trial count is increased while it is below the maximum; after that, a save needs
     * adjustUserRules to pass.
     */
    private void dealVideoRepaint(String path, String filter) {
        if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
            KuaiquConfig.getRepaintVideoSaveCount(this);
            KuaiquConfig.setRepaintVideoSaveCount(this, KuaiquConfig.getRepaintVideoSaveCount(this) + 1);
        } else {
            if (!adjustUserRules()) {
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same output naming and space handling as hwDealVideoRepaint, so both write into
                // the same folder.
                String fileName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
                String outFileName = AllConstanceData.getNamePath(AllConstanceData.SavePathName) + File.separator + fileName;

                //处理视频中的空格
                String srcPath = dealVideoSpacePath(path, null);

                // An argument list, so a source path that keeps a space stays one argument.
                String[] cmdline = {"ffmpeg", "-y", "-i", srcPath, "-vf", filter, outFileName};

                mHandler.sendEmptyMessage(PROGRESS_BEGIN);

                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                int result = FFmpegCmd.run(cmdline);

                if (result == 100) {
                    //finish success
                    saveFinishVideoThumbnail(outFileName, fileName);
                    ImageUtils.fileScan(MainCropVideoActivity.this, outFileName);
                    //处理视频源中的空格
                    dealVideoSpacePath(srcPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else if (result == 1) {
                    //has error
                    //处理视频源中的空格
                    dealVideoSpacePath(srcPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }

            }
        }).start();
    }

    /**
     * Example: fileName "abc.mp4" gives a thumbnail path ending in "abc" under the VideoPathName
     * folder, with no extension added.
     */
    private void saveFinishVideoThumbnail(String videoPath, String fileName) {
        String savePathVideo = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + fileName.substring(0, fileName.lastIndexOf("."));
        saveCurrentBitmap(getVideoBitmap(videoPath), savePathVideo);
    }

    /**
     * Returns "" for a null bitmap or when the ImageTempPathName directory cannot be made;
     * otherwise it writes a PNG, for which the quality value 100 is ignored, and returns imagePath
     * even if the write threw.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public String saveCurrentBitmap(Bitmap bitmap, String imagePath) {
        if (bitmap == null) {
            return "";
        }
        File imageFile = new File(imagePath);
        File saveImageDirs = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));  //保存图片文件根目录

        FileOutputStream outStream;

        if (!saveImageDirs.exists()) {
            if (!saveImageDirs.mkdirs()) {
                return "";
            }
        }

        try {
            imageFile.createNewFile();
            outStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    /**
     * Returns null for an empty path; getFrameAtTime with no argument picks a representative
     * frame, and the retriever is released before returning.
     */
    private Bitmap getVideoBitmap(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        Uri videoUri = Uri.fromFile(new File(videoPath));
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, videoUri);
        Bitmap bitmap = mmr.getFrameAtTime();
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Binds views and listeners, loads the starting video if there is one, and schedules the
     * picker; it runs once from onCreate.
     */
    private void initViews() {

        mDurationTextView = (TextView) findViewById(R.id.duration);
        mPlayedTextView = (TextView) findViewById(R.id.has_played);

        mCutBtn = (ImageButton) findViewById(R.id.cut);
        mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause);
        mPlaySelectBtn = (ImageButton) findViewById(R.id.play_select);
        mCropButton = (Button) findViewById(R.id.saveButton);

        coverPaintView = (CoverPaintDrawView) findViewById(R.id.cover_paint);

        mVideoView = (MyVideoView) findViewById(R.id.vv);
        mTimeSettingLayout = (RelativeLayout) findViewById(R.id.bottom_time_layout);

        mDrawBackButton = (ImageButton) findViewById(R.id.draw_back);
        mDrawTowardButton = (ImageButton) findViewById(R.id.draw_toward);
        mDrawClearButton = (ImageButton) findViewById(R.id.draw_clear);

        mDownTimeLayout = (ImageButton) findViewById(R.id.down_time_layout);

        // A separate MyDrawListener instance per view; a click on mTimeSettingLayout matches none
        // of its branches and does nothing.
        mDrawBackButton.setOnClickListener(new MyDrawListener());
        mDrawTowardButton.setOnClickListener(new MyDrawListener());
        mDrawClearButton.setOnClickListener(new MyDrawListener());
        mTimeSettingLayout.setOnClickListener(new MyDrawListener());

        // The path is set only when getVideoHeight reports 0; the button shows the stop icon
        // because onPrepared starts playback.
        if (!TextUtils.isEmpty(mCurrentVideoPath)) {
            if (mVideoView.getVideoHeight() == 0) {
                mVideoView.setVideoPath(mCurrentVideoPath);
            }
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        } else {
            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
        }
        mPlaySelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaOptions options = new MediaOptions.Builder()
                        .selectVideo()
                        .canSelectMultiVideo(false)
                        .build();
                MediaPickerActivity.open(MainCropVideoActivity.this, REQUEST_MEDIA_SELECT_VIDEO, options);
            }
        });

        mVideoRangeSeekBar = (RangeSeekBar) findViewById(R.id.video_setting_time_range);
        showVideoTimeTitle = (TextView) findViewById(R.id.show_video_title);
        mVideoRangeSeekBar.setCurrentVideoDuration(getCurrentVideoDurationSecond());
        mVideoRangeSeekBar.setProgressColor(Color.parseColor("#d58596"));
        // Turns the bar's percentages into whole seconds and stores them for the next save.
        mVideoRangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChange(double startPercent, double endPercent) {
                //秒数
                float start = (int) startPercent * getCurrentVideoDurationSecond() / 100;
                // The int cast applies to the percentage before multiplying, and the product is
                // int-divided; startPercent 25.7 with an 80 s clip gives 25*80/100 = 20.
                float end = (int) endPercent * getCurrentVideoDurationSecond() / 100;
                String currentRangeTxt = "时间裁剪:从第" + start + "秒到第" + end + "秒";
                showVideoTimeTitle.setText(currentRangeTxt);
                KuaiquConfig.setCropVideoTimeMin(MainCropVideoActivity.this, (int) start);
                KuaiquConfig.setCropVideoTimeMax(MainCropVideoActivity.this, (int) end);
                L.l("=======2222====video long:" + end);
            }
        });

        // This button and mCutBtn swap the same two layouts, one showing the time bar and the
        // other the bottom settings.
        mDownTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSettingLayout.setVisibility(View.VISIBLE);
                mTimeSettingLayout.setVisibility(View.INVISIBLE);

            }
        });


        mCutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSettingLayout.setVisibility(View.INVISIBLE);
                mTimeSettingLayout.setVisibility(View.VISIBLE);
            }
        });

        mCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHDCropVideo();
            }
        });

        mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlayOrPause();
            }
        });

        // Its max is set to the duration in onPrepared, so progress is a position passed straight
        // to seekTo.
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress set by myHandler has fromUser false, so the update loop never seeks.
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }
        });

        // Runs each time a video is prepared: it fits the view to the screen, shows the duration,
        // starts playback and begins the played-time loop.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                setVideoScale(SCREEN_DEFAULT);

                int total = mVideoView.getDuration();
                Log.d("onCompletion", total + "");
                mSeekBar.setMax(total);
                // Example: total 3725000 gives 3725 s, 62 min and 1 h, shown as "01:02:05".
                int seconds = total / 1000;
                int minutes = seconds / 60;
                int hours = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;
                mDurationTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                mVideoView.start();
                mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);

            }
        });
        // Returning true takes every touch on the video view, so taps there do not reach it.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        // The picker opens 300 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openSelectMedia();
            }
        }, 300);
    }

    /**
     * Opens the picker for a single video; the result arrives in onActivityResult under
     * REQUEST_MEDIA_SELECT_VIDEO.
     */
    public void openSelectMedia() {
        MediaPickerActivity.open(this, REQUEST_MEDIA_SELECT_VIDEO, new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
    }


    /**
     * Whole seconds, truncated: 95400 gives 95. This is the same unit as the stored crop range.
     */
    private int getCurrentVideoDurationSecond() {
        return mVideoView.getDuration() / 1000;
    }

    //获取视频的时分秒
    private String getFormatVideoTime(int video_s) {
        //视频长度
        int seconds = video_s;
        // Hours are not wrapped, so the first field can run past two digits; 3725 gives
        // "01:02:05".
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    /**
     * Builds one delogo filter for each drawn box and joins them with commas. The scale is video
     * pixels per view pixel: a 1920-wide video shown 960 wide gives 2, so a box edge at view x 100
     * maps to 200.
     */
    public void saveRepaintVideo() {
        ArrayList<DrawTool> list = coverPaintView.getAllDrawToolsList();
        StringBuffer sBuffer = new StringBuffer();
        float scale_w = (float) mVideoView.getVideoWidth() / mVideoView.getWidth();
        float scale_h = (float) mVideoView.getVideoHeight() / mVideoView.getHeight();

        L.l("===============repaint scale width:" + scale_w + "=====scale height:" + scale_h);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int left = (int) list.get(i).startX;
            int top = (int) list.get(i).startY;
            int right = (int) list.get(i).endX;
            int bottom = (int) list.get(i).endY;

            Rect rect = getRealRect(left, top, right, bottom);
            // x and y are held at 1 or more, and the width and height are cut so the box ends
            // before the last pixel: x 1800 with w 200 in a 1920 frame gives w = 1920 - 1800 - 1 =
            // 119.
            int realX = Max((int) (rect.x * scale_w), 1);
            int realY = Max((int) (rect.y * scale_h), 1);
            int realW = (int) (rect.width * scale_w);
            int realH = (int) (rect.height * scale_h);
            if (realX + realW >= mVideoView.getVideoWidth()) {
                realW = mVideoView.getVideoWidth() - realX - 1;
            }
            if (realY + realH >= mVideoView.getVideoHeight()) {
                realH = mVideoView.getVideoHeight() - realY - 1;
            }
            // A comma after every filter except the last makes the filters run one after another
            // on the same frames.
            String filter_string = "delogo=" + "x=" + realX + ":" + "y=" + realY + ":w=" + realW + ":h=" + realH + ((i == size - 1) ? "" : ",");

            sBuffer.append(filter_string);

        }


        // Without any box no job is started and the user is asked to draw one.
        if (size > 0) {
            dealVideoRepaint(mCurrentVideoPath, sBuffer.toString());
        } else {
            Toast.makeText(this, "没有处理的地方,请先在水印上画一个标记框!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Puts the corners in order so dragging in any direction gives a positive width and height;
     * e.g. (300,50) to (100,200) gives x 100, y 50, w 200, h 150.
     */
    public Rect getRealRect(int x1, int y1, int x2, int y2) {
        Rect rect = new Rect();
        int xtemp1 = Min(x1, x2);
        int xtemp2 = Max(x1, x2);
        int ytemp1 = Min(y1, y2);
        int ytemp2 = Max(y1, y2);
        rect.x = xtemp1;
        rect.y = ytemp1;
        rect.width = xtemp2 - xtemp1;
        rect.height = ytemp2 - ytemp1;
        return rect;
    }



    /**
     * Picks the job from the number of boxes: one box crops and trims, none only trims when the
     * range has changed, and more than one is refused. The trial count is increased before the
     * boxes are checked, so a save refused below still uses one.
     */
    public void saveHDCropVideo() {
        ArrayList<DrawTool> list = coverPaintView.getAllDrawToolsList();
        if (list == null) {
            Toast.makeText(this, "请先画框标记裁剪区域!", Toast.LENGTH_SHORT).show();
            return;
        }
        int size = list.size();
        //处理画面裁剪和模糊水印
        StringBuffer sBuffer = new StringBuffer();
        // Same view-to-video scale as saveRepaintVideo; it needs the video view to have a nonzero
        // width and height.
        float scale_w = (float) mVideoView.getVideoWidth() / mVideoView.getWidth();
        float scale_h = (float) mVideoView.getVideoHeight() / mVideoView.getHeight();
        if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
            int saveCount = KuaiquConfig.getRepaintVideoSaveCount(this) + 1;
            Toast.makeText(this, "您有" + KuaiquConfig.MAX_SAVE_VIDEO_COUNT + "次试用机会，这是第" + saveCount + "次试用，画框区域为视频裁剪保留区域及模糊水印区域。", Toast.LENGTH_LONG).show();
            KuaiquConfig.setRepaintVideoSaveCount(this, saveCount);
        } else {
            if (!adjustUserRules()) {
                return;
            }
        }
        // Example: a 1920x1080 video shown at 960x540 gives scale 2, so a box at (50,40) sized
        // 400x300 becomes "crop=800:600:100:80" in ffmpeg's w:h:x:y order.
        if (size == 1) {//only one crop area
            // The corners are sorted, so a box dragged either way gives the same crop.
            Rect rect = getRealRect((int) list.get(0).startX, (int) list.get(0).startY, (int) list.get(0).endX, (int) list.get(0).endY);
            int left = Max((int) (rect.x * scale_w), 1);
            int top = Max((int) (rect.y * scale_h), 1);
            int cutWidth = (int) (rect.width * scale_w);
            int cutHeight = (int) (rect.height * scale_h);
            if (left + cutWidth >= mVideoView.getVideoWidth()) {
                cutWidth = mVideoView.getVideoWidth() - left - 1;
            }
            if (top + cutHeight >= mVideoView.getVideoHeight()) {
                cutHeight = mVideoView.getVideoHeight() - top - 1;
            }
            String filter_string = "crop=" + cutWidth + ":" + cutHeight + ":" + left + ":" + top;
            sBuffer.append(filter_string);

            // Both sides must be more than 100 video pixels; the check comes after the clamping,
            // so a box pushed against the edge can fail it.
            if (cutWidth <= 100 || cutHeight <= 100) {//设置最小裁剪区域
                Toast.makeText(this, "选框区域太小(" + cutWidth + "*" + cutHeight + "),请重新清除再画框！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Always the hardware-decode path here; the software path is reached only from
            // showSaveMethodPopupWindow.
            hwDealVideoRepaint(mCurrentVideoPath, sBuffer.toString(), true, false);
        } else if (size > 1) {
            Toast.makeText(this, "裁剪视频只能画一个区域。请看道场里的教程如何操作！", Toast.LENGTH_SHORT).show();
        } else {
            // With no box the filter string stays empty and noCrop is true, so only the time range
            // is applied.
            if (adjustVideoTime()) {
                hwDealVideoRepaint(mCurrentVideoPath, sBuffer.toString(), true, true);
            } else {
                Toast.makeText(this, "没有裁剪或时间区域,请先画框标识裁剪或时间保留区域。请看道场里的教程如何操作！", Toast.LENGTH_LONG).show();
            }
        }

    }

    //展示选择保存ffmpeg解码方式
    public void showSaveMethodPopupWindow(Context context, View parent, final String command, final boolean noCrop) {
        // Offers a choice of software or hardware decoding for the same filter and noCrop flag;
        // each button dismisses the popup and then starts hwDealVideoRepaint.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_decode_menu, null);

        Button softDecodeButton = (Button) view.findViewById(R.id.soft_decode);
        Button hardDecodeButton = (Button) view.findViewById(R.id.hard_decode);

        softDecodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hardDecodePopupWindow.isShowing() && hardDecodePopupWindow != null) {
                    hardDecodePopupWindow.dismiss();
                }
                //use software decode
                hwDealVideoRepaint(mCurrentVideoPath, command, false, noCrop);
            }
        });

        hardDecodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hardDecodePopupWindow.isShowing() && hardDecodePopupWindow != null) {
                    hardDecodePopupWindow.dismiss();
                }
                //use hardware decode
                hwDealVideoRepaint(mCurrentVideoPath, command, true, noCrop);

            }
        });

        hardDecodePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        hardDecodePopupWindow.setTouchable(true);
        hardDecodePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框

        hardDecodePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));
        hardDecodePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Kept in a field only while showMenuPopupWindow is building it; each call replaces it.
     */
    private PopupWindow popupWindow;

    //底部菜单
    public void showMenuPopupWindow(Context context, View parent) {
        // A popup with the same three drawing actions as MyDrawListener: clear all boxes,
        // setRebackDraw(true) and setRebackDraw(false).
        View view = LayoutInflater.from(context).inflate(R.layout.popup_repaint_video_menu, null);

        Button clearButton = (Button) view.findViewById(R.id.clear);
        Button backDrawButton = (Button) view.findViewById(R.id.back_draw);
        Button recoverButton = (Button) view.findViewById(R.id.recover);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.clearDrawTool();

            }
        });

        backDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(true);

            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(false);

            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    //adjust member
    private boolean adjustUserRules() {

        // Once the trial count is used up, a save goes ahead only for a logged-in VIP user; each
        // failed check shows its own message and returns false.
        if (!LoginUserManager.isLogin()) {
            Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();

            return false;
        }
        if (!LoginUserManager.isVIP()) {
            Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Tells the buttons apart by comparing the clicked view with the fields, so the fields must be
     * bound before any click.
     */
    class MyDrawListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == mDrawBackButton) {
                coverPaintView.setRebackDraw(true);
            } else if (v == mDrawClearButton) {
                coverPaintView.clearDrawTool();
            } else if (v == mDrawTowardButton) {
                coverPaintView.setRebackDraw(false);
            }
        }
    }

    /**
     * PROGRESS_CHANGED posts itself again after 200 ms, so the played-time display updates until
     * onDestroy removes it.
     */
    private Handler myHandler = new Handler() {
        // Besides the played-time loop, these cases resize or reset the drawing overlay on the
        // main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    int currentProgress = mVideoView.getCurrentPosition();
                    mSeekBar.setProgress(currentProgress);
                    int seconds = currentProgress / 1000;
                    int minutes = seconds / 60;
                    int hours = minutes / 60;
                    seconds = seconds % 60;
                    minutes = minutes % 60;
                    mPlayedTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 200);
                    break;
                // Posted by setVideoScale after the view is resized; it matches the overlay to the
                // view and resets the time range without adding a default box.
                case UPDATE_COVER_PAINT:
                    mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                    updateCoverPaintView(false);
                    break;
                case SHOW_COVER_PAINT:
                    setCoverPaintViewAbout();
                    break;
                // Posted 200 ms after a new video is picked, so the overlay is rebuilt with a
                // default box for that video.
                case DEFAULT_COVER_PAINT:
                    updateCoverPaintView(true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Acts only on RESULT_OK. Choosing the same path again just shows the play icon; a new,
     * non-empty path reloads the player from the start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOAD_FROM_VIDEO: {
                    logd("=====from video======");
                    if (data != null) {
                        String path = data.getStringExtra(KEY_PATH);
                        if (TextUtils.equals(mCurrentVideoPath, path)) {
                            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                        } else if (!TextUtils.isEmpty(path)) {
                            mCurrentVideoPath = path;
                            mVideoView.setVideoPath(path);
                            mPlayedTime = 0;
                            mVideoView.seekTo(0);
                            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                        }
                    }
                    break;
                }
                case REQUEST_MEDIA_SELECT_VIDEO:
                    // The picker was opened with single selection, but each returned item is
                    // handled in turn; the last new path is the one kept.
                    mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
                    if (mMediaSelectedList != null) {
                        for (MediaItem item : mMediaSelectedList) {
                            String path = item.getPathOrigin(this);

                            if (TextUtils.equals(mCurrentVideoPath, path)) {
                                mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                            } else if (!TextUtils.isEmpty(path)) {
                                mCurrentVideoPath = path;
                                mVideoView.setVideoPath(path);
                                mPlayedTime = 0;
                                mVideoView.seekTo(0);
                                showVideoTimeTitle.setText("裁剪时间尚未设置");
                                // Old boxes are cleared at once; the range is reset when
                                // DEFAULT_COVER_PAINT runs updateCoverPaintView.
                                coverPaintView.clearDrawTool();
                                //重新画框
                                myHandler.sendEmptyMessageDelayed(DEFAULT_COVER_PAINT, 200);

                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the overlay at the video view's current size with an ALPHA_8 bitmap, which keeps
     * only alpha at one byte per pixel, and a rectangle tool at alpha 80. Bitmap.createBitmap
     * rejects a width or height of 0, so the view must be laid out first. The crop range is reset
     * to the whole clip, 0 to the duration in seconds.
     */
    private void updateCoverPaintView(boolean isDefaultPaint) {
        coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
        coverPaintView.setBackgroundBitmap(bitmap, AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
        coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(MainCropVideoActivity.this, DrawToolFactory.RECTANGLE));
        coverPaintView.setDrawToolAlpha(80);
        if (isDefaultPaint) {
            coverPaintView.addDefaultCropVideoDrawTool();
        }
        KuaiquConfig.setCropVideoTimeMin(this, 0);
        L.l("===========video long:" + getCurrentVideoDurationSecond());
        KuaiquConfig.setCropVideoTimeMax(this, getCurrentVideoDurationSecond());
    }


    /**
     * Posts on every focus change, but setCoverPaintViewAbout acts only the first time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        logd("=============onWindowFocus======");
        myHandler.sendEmptyMessage(SHOW_COVER_PAINT);
    }

    /**
     * Uses the name up to the first dot: "clip.v2.mp4" with 3 and 8 gives "clip-3-8", and a name
     * without a dot gives "gif-3-8".
     */
    private String generateGifName(String path, int begin, int end) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.indexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        } else {
            name = "gif";
        }
        return name + "-" + begin + "-" + end;
    }

    /**
     * Uses isPaused, not the player state, to decide, and then flips it.
     */
    private void doPlayOrPause() {
        if (isPaused) {
            mVideoView.start();
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        } else {
            mVideoView.pause();
            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
        }
        isPaused = !isPaused;
    }

    /**
     * Sets up the overlay once, on the first window focus; if the width is still 0 the setup is
     * skipped and not tried again.
     */
    private void setCoverPaintViewAbout() {
        if (firstTimeTag) {
            if (mVideoView.getWidth() > 0) {

                coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
                coverPaintView.setBackgroundBitmap(bitmap, AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(MainCropVideoActivity.this, DrawToolFactory.RECTANGLE));
                coverPaintView.setDrawToolAlpha(80);
            }

            firstTimeTag = false;
        }
    }

    /**
     * The video that saves work on; set from the intent, a LOAD_FROM_VIDEO result or the picker,
     * and null until then.
     */
    private String mCurrentVideoPath;

    /**
     * Stores the position before pausing so onResume can seek back to it.
     */
    @Override
    protected void onPause() {
        mPlayedTime = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
        super.onPause();
    }

    /**
     * getScreenSize runs first because setVideoScale, called from onPrepared, reads the screen
     * size; the stop icon is shown only once a video has a height.
     */
    @Override
    protected void onResume() {
        //测试屏幕高度
        getScreenSize();

        mVideoView.seekTo(mPlayedTime);
        mVideoView.start();
        isPaused = false;
        if (mVideoView.getVideoHeight() != 0) {
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        }
        super.onResume();
    }

    /**
     * Stops the played-time loop so it no longer reads the player after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        myHandler.removeMessages(PROGRESS_CHANGED);
        super.onDestroy();
    }

    //测试屏幕高度
    private void getScreenSize() {
        // Stores the full display size in the static fields that setVideoScale uses.
        Display display = getWindowManager().getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();//全屏
    }

    /**
     * 根据屏幕大小，对视频进行调整
     */
    private void setVideoScale(int flag) {
        //视频播放控制
        if (flag == SCREEN_DEFAULT) {
            //默认
            //根据视频比例设置宽高
            int vWidth = mVideoView.getVideoWidth();
            // Fits the video into the area between the title and bottom layouts while keeping its
            // aspect ratio, then posts UPDATE_COVER_PAINT so the overlay follows the new size.
            int vHeight = mVideoView.getVideoHeight();
            int width = mScreenWidth;
            int height = mScreenHeight -
                    titleMenuLayout.getHeight() - bottomSettingLayout.getHeight();
            // Example: a 1080x1920 screen with bars of 150 and 300 leaves 1080x1470; a 1920x1080
            // video gives 1080*1080 < 1470*1920, so the height becomes 1080*1080/1920 = 607.
            if (vWidth > 0 && vHeight > 0) {
                if (width * vHeight > height * vWidth) {
                    width = height * vWidth / vHeight;
                } else if (width * vHeight < height * vWidth) {
                    height = width * vHeight / vWidth;
                }
            }
            mVideoView.setVideoScale(width, height);
            L.l("size: [" + width + ", " + height + "]");
            myHandler.sendEmptyMessage(UPDATE_COVER_PAINT);
        }
    }
    
    /**
     * Logging goes through L only while DEBUG is true.
     */
    private void logd(String msg) {
        if (DEBUG) L.l(msg);
    }

    /**
     * Min and Max are used for ordering box corners and for the 1-pixel minimum on crop and delogo
     * offsets.
     */
    private int Max(int i, int j) {
        return i <= j ? j : i;
    }

    private int Min(int i, int j) {
        return i <= j ? i : j;
    }
}
