/*
 * Lets the user pick a picture from the device's image folders or take a new one with the camera,
 * then either returns the chosen path to the caller or opens an editing screen. InitData overrides
 * a base-class hook. It puts a placeholder File named capture at index 0 of mGridViewDataList as
 * the camera tile, builds the grid adapter, restores any preselected paths and puts an
 * all-pictures entry first in mImageFolders for the folder popup. The adapter's selection list is
 * the shared state: item clicks report its size through onAdapterItemClick, the preview screen can
 * replace it, and the done button returns its first entry. Choosing a folder swaps in a new
 * adapter, and a camera capture starts in onCameraEnter and returns in onActivityResult.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.data.ImageFolder;
import com.welvevia.kuaiqu.ui.adapter.CommonAdapter;
import com.welvevia.kuaiqu.ui.adapter.SelectOriginalPicturesAdapter;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.PermissionUtils;
import com.welvevia.kuaiqu.view.ListImageDirPopupwindow;

import java.io.File;
import java.util.List;

/**
 * Acts as the folder popup's selection callback and as the grid adapter's item listener, so both
 * report back into this activity.
 */
public class SelectOriginalPictruesActivity extends CommonGridViewActivity implements ListImageDirPopupwindow.OnImageDirSelected, CommonAdapter.AdapterItemListener {

    protected RelativeLayout mBottomLy;
    protected TextView btnChooseDir; //不是Button
    protected ListImageDirPopupwindow mListImageDirPopupWindow;
    protected Button btnReviewImages, btnSure;
    protected RelativeLayout all_pics_layout;
    protected Button mBackButton;
    /**
     * Request code for the camera capture; onActivityResult matches it to find the photo written
     * to m_strCameraImgPathName.
     */
    protected int RESULT_CAMERA_IMAGE = 101;
    /**
     * Request code for the preview screen, whose result replaces the current selection.
     */
    protected int RESULT_PREVIEW = 2;
    /**
     * Set from the actvity_tag extra in InitData, and null there when the intent lacks that extra;
     * onActivityResult treats null as a request to return the photo path to the caller.
     */
    protected String activity_tag = "";
    /**
     * Path the camera is told to write to. It is set in onCameraEnter before the capture starts
     * and read again when the result arrives, so it must hold the same value between the two.
     */
    protected String m_strCameraImgPathName;

    @Override
    public void initView() {
        L.title_white(this);
        setContentView(R.layout.activity_select_original_picture_main);

        btnSure = (Button) findViewById(R.id.picture_sure);
        mBackButton = (Button) findViewById(R.id.back_multimg);
        mGridView = (GridView) findViewById(R.id.id_gridView);
        all_pics_layout = (RelativeLayout) findViewById(R.id.all_pics_layout);
        btnChooseDir = (TextView) findViewById(R.id.btn_choose_dir);
        btnReviewImages = (Button) findViewById(R.id.btn_review_images);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        myBackgroundLayout = (RelativeLayout) findViewById(R.id.original_layout);
        mBackButton.setOnClickListener(this);
        btnReviewImages.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        all_pics_layout.setOnClickListener(this);
    }

    /**
     * @Description ****点击事件处理****
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_multimg) {
            this.finish();
        } else if (v.getId() == R.id.picture_sure) {
            // Only the first selected path is returned, under image_path with result code 1, even
            // when more are selected; a null or empty list shows a toast and keeps the screen
            // open.
            if (((CommonAdapter) mAdapter).getSelectArrayList() != null) {
                if (((CommonAdapter) mAdapter).getSelectArrayList().size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("image_path", ((CommonAdapter) mAdapter).getSelectArrayList().get(0));
                    setResult(1, intent);
                    this.finish();
                }else{
                    Toast.makeText(this, "没有选择任何内容", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "没有选择任何内容", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_review_images) {
            // Sends the current selection to the preview screen inside a bundle; the answer comes
            // back under RESULT_PREVIEW in onActivityResult.
            Intent intent = new Intent(SelectOriginalPictruesActivity.this, MultiImagePreviewActivity.class);
            Bundle bd = new Bundle();
            bd.putStringArrayList("AllSelected", ((CommonAdapter) mAdapter).getSelectArrayList());
            intent.putExtra("All_Select", bd);
            startActivityForResult(intent, RESULT_PREVIEW);

        } else if (v.getId() == R.id.all_pics_layout) {
            // The popup is built in InitData, so until then a click on the folder bar does
            // nothing.
            if (mListImageDirPopupWindow != null) {
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                //设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                // Dims the window while the popup is shown; the popup's dismiss listener restores
                // it.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        }

    }

    @Override
    protected void InitData() {
        super.InitData();
        Intent data = getIntent();
        if (data != null) {
            activity_tag = data.getStringExtra("actvity_tag");
        }
        L.l("======activity_tag:"+activity_tag);
        // Placeholder File, not a real image, that the adapter shows as the camera tile at
        // position 0; code that counts or reads real images starts from index 1.
        File cameraTile = new File("capture");
        mGridViewDataList.add(0, cameraTile);
        mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList,
                R.layout.common_grid_view);

        ((CommonAdapter) mAdapter).setAdapterItemListener(this);

// 恢复传入的已选图片
        if (data != null) {
            Bundle bd = data.getBundleExtra("IMG");
            if (bd != null)
                ((CommonAdapter) mAdapter).setSelectArrayList(bd.getStringArrayList("IMGLIST"));
        }
        ImageFolder imageFolder = new ImageFolder();
        imageFolder.setName(getResources().getString(R.string.all_pictures));
        // 第0项是拍照占位，不算进全部图片
        imageFolder.setCount(mGridViewDataList.size() - 1);
        // With only the placeholder present there is no first image, so no cover path is set; e.g.
        // 5 entries give a count of 4 and a cover taken from index 1.
        if (mGridViewDataList.size() > 1) {
            imageFolder.setFirstImagePath(mGridViewDataList.get(1).getAbsolutePath());
        }
        // The all-pictures entry goes first so the popup lists it above the real folders;
        // selected() recognises it by its name.
        mImageFolders.add(0, imageFolder);
        mGridView.setAdapter(mAdapter);
        // The popup fills the width and 70% of the screen height reported by KuaiquConfig; e.g. a
        // 2000 px screen gives 1400 px.
        mListImageDirPopupWindow = new ListImageDirPopupwindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.7 * KuaiquConfig.getScreenHeight(SelectOriginalPictruesActivity.this)),
                mImageFolders, LayoutInflater.from(this).inflate(R.layout.list_dir, null));
        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Undoes the 0.3 dimming applied when the popup was shown.
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
// 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
        // Reflects a restored selection: e.g. two preselected paths put (2) after the done label
        // and enable preview.
        if (((CommonAdapter) mAdapter).getSelectArrayList().size() > 0) {

            btnSure.setText(getResources().getString(R.string.done_name) + "(" + ((CommonAdapter) mAdapter).getSelectArrayList().size() + ")");
            btnReviewImages.setEnabled(true);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAdapterItemClick(int selectItemCount) {
        // Receives the new selection size; zero resets the label without a count and disables
        // preview, so preview cannot open with nothing selected.
        if (selectItemCount > 0) {

            btnSure.setText(getResources().getString(R.string.done_name) + "(" + selectItemCount + ")");
            btnReviewImages.setEnabled(true);

        } else {

            btnSure.setText(getResources().getString(R.string.done_name));
            btnReviewImages.setEnabled(false);

        }
    }

    @Override
    public void selected(ImageFolder folder) {
        // The all-pictures entry is matched by name, ignoring case, and reuses mGridViewDataList;
        // any other folder gets a list built from its directory, sorted the same way.
        if (folder.getName().equalsIgnoreCase(getResources().getString(R.string.all_pictures))) {
            collectionsSort(mGridViewDataList);
            mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.common_grid_view);
        } else {
            List<File> folderFiles = getArrayListFromDirPath(folder.getDir());
            collectionsSort(folderFiles);
            mAdapter = new SelectOriginalPicturesAdapter(SelectOriginalPictruesActivity.this, folderFiles, R.layout.common_grid_view);
        }
        // A new adapter replaces the old one on every choice, which is why the item listener is
        // attached again right after.
        mGridView.setAdapter(mAdapter);
        btnChooseDir.setText(folder.getName());
        ((CommonAdapter) mAdapter).setAdapterItemListener(this);
        mListImageDirPopupWindow.dismiss();
    }


    @Override
    public void updateDir() {
        L.l("==========click====update");
    }

    @Override
    public void onCameraEnter() {
        // Needs camera permission first and then read/write permission; if either is missing a
        // toast explains and no capture starts.
        if (haveGetPermissionForCamera(100, true)) {
            if (!PermissionUtils.haveWriteRead(SelectOriginalPictruesActivity.this, SelectOriginalPictruesActivity.this, 0, false)) {
                Toast.makeText(SelectOriginalPictruesActivity.this, "请先授权读写权限，才能保存图片", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A millisecond timestamp followed by _img.jpg in the temp image folder gives each
            // capture its own name.
            m_strCameraImgPathName = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) +
                    File.separator + System.currentTimeMillis() + "_img.jpg";
            File f = new File(m_strCameraImgPathName);
            if (f.exists()) {
                f.deleteOnExit();
            } else {

                // Creates the empty file before the capture so a Uri can be resolved for it; a
                // failure here is ignored.
                try {
                    f.createNewFile();

                } catch (Exception e) {
                }
            }
            Uri uriPath ;
            // From Android N on, file Uris cannot be handed to another app, so a content Uri from
            // getImageContentUri is used there; older versions pass the file Uri directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriPath = getImageContentUri(SelectOriginalPictruesActivity.this, f);
            } else {
                uriPath = Uri.fromFile(f);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
            // Lets the camera app write to the Uri it is given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, RESULT_CAMERA_IMAGE);
        }else {
            Toast.makeText(this, "请先授权相机权限，否则无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSucceed(int what) {
        // Runs the camera entry point again when onSucceed is called, so the capture resumes
        // through the same permission checks.
        onCameraEnter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                GetImageFolderSingleInstance.Instance(SelectOriginalPictruesActivity.this).flashInit();
                ((CommonAdapter) mAdapter).getSelectArrayList().add(m_strCameraImgPathName);
                // 没有传tag的调用者（封面裁剪）像点完成一样拿回拍的照片
                if (activity_tag == null) {
                    setResult(1, new Intent().putExtra("image_path", m_strCameraImgPathName));
                    finish();
                    return;
                }
                // With a tag, the photo goes straight to an editing screen: AIForInpaintActivity
                // for the findoriginal_activity tag (ignoring case), otherwise InpaintActivity.
                // The path travels in a bundle under All, keyed AllSelected.
                Intent it = new Intent(SelectOriginalPictruesActivity.this, InpaintActivity.class);
                if("findoriginal_activity".equalsIgnoreCase(activity_tag)){
                    it =  new Intent(SelectOriginalPictruesActivity.this, AIForInpaintActivity.class);
                }
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bd = new Bundle();
                bd.putString("AllSelected", m_strCameraImgPathName);
                it.putExtra("All", bd);
                startActivity(it);

            }
        }else if(requestCode == RESULT_PREVIEW ){
            // A RESULT_OK from preview carries the paths still selected under Left_Select; the
            // grid is redrawn and the button state is recomputed through onAdapterItemClick.
            if (resultCode == Activity.RESULT_OK&&data!=null) {
                Bundle bd = data.getBundleExtra("All");
                if(bd!=null){
                    ((CommonAdapter) mAdapter).setSelectArrayList(bd.getStringArrayList("Left_Select"));
                    mAdapter.notifyDataSetChanged();
                    onAdapterItemClick(((CommonAdapter) mAdapter).getSelectArrayList().size());

                }

            }
        }
        // Every result is also passed to the base class after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
