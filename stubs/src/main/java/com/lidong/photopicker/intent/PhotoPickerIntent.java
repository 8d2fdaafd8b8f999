// Stand-in for the photo picker library's intent com.lidong.photopicker.intent.PhotoPickerIntent:
// starts com.lidong.photopicker.PhotoPickerActivity, which answers with the extra "select_result"
// (ArrayList<String> of file paths).
package com.lidong.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.SelectModel;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model);
    }

    public void setShowCarema(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, total);
    }

    /** 拍照及复制图片存放的目录 */
    public void setCapturePath(String dir) {
        putExtra(PhotoPickerActivity.EXTRA_CAPTURE_PATH, dir);
    }
}
