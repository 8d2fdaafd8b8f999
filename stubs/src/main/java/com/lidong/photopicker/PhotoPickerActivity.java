// Stand-in for the photo picker library's picker screen com.lidong.photopicker.PhotoPickerActivity:
// no own layout; it lets the user pick images with the system picker (ACTION_GET_CONTENT image/*,
// several at once in MULTI mode, up to the max total) or, when the camera is shown, take one with
// the camera, copies them to files in the capture dir (else the cache dir) and returns their paths
// as "select_result". A cancelled pick returns RESULT_CANCELED without data.
package com.lidong.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's own picker screen, which shows its own grid of images, this stub hands the
 * choice to the system picker and the camera app, and returns the paths of copies it makes instead
 * of the paths of the images where they already are.
 */
public class PhotoPickerActivity extends Activity {
    private static final String TAG = "PhotoPicker";

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_select_count";
    public static final String EXTRA_CAPTURE_PATH = "capture_path";
    public static final String EXTRA_RESULT = "select_result";

    private static final int REQUEST_PICK = 1;
    private static final String STATE_CAMERA_URI = "camera_uri";

    /** 相机写入的图片 */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getMaxCount() > 1);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (cameraUri != null) {
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
            }
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<Uri> picked = new ArrayList<Uri>();
        if (resultCode == RESULT_OK) {
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && picked.size() < getMaxCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                picked.add(data.getData());
            } else if (cameraUri != null) {
                // 相机不返回 data, 图片已写入 cameraUri
                picked.add(cameraUri);
            }
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < picked.size(); i++) {
            try {
                paths.add(copyToFile(picked.get(i), i));
            } catch (IOException e) {
                Log.w(TAG, "copy picked image failure: " + picked.get(i), e);
            }
        }
        if (cameraUri != null) {
            // 相机图片已复制 (或未拍), 不留在相册里
            getContentResolver().delete(cameraUri, null, null);
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        }
        finish();
    }

    private int getMaxCount() {
        if (getIntent().getSerializableExtra(EXTRA_SELECT_MODE) != SelectModel.MULTI) {
            return 1;
        }
        return getIntent().getIntExtra(EXTRA_MAX_TOTAL, Integer.MAX_VALUE);
    }

    private String copyToFile(Uri uri, int index) throws IOException {
        String dirPath = getIntent().getStringExtra(EXTRA_CAPTURE_PATH);
        File dir = dirPath != null ? new File(dirPath) : getCacheDir();
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
