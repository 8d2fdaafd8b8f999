/*
 * Lets the user view and edit their profile: nickname, gender, birthday and avatar. On create it
 * loads the profile from the server into the form, and only after that succeeds does it show a
 * top-right button that submits the edited values. Gender is tracked in the sex field through the
 * radio group's listener, and the birthday comes from a date picker. The avatar goes from camera
 * or gallery to a 160-pixel square crop and then to upload, with each step started from
 * onActivityResult. The uploaded image's URL is only stored in avatarUrl and shown; it reaches the
 * server when the profile is submitted.
 */
package com.taltevik.b2c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.common.AppPaths;
import com.taltevik.b2c.model.UserProfileResult;
import com.taltevik.b2c.net.ImageUploadRequest;
import com.taltevik.b2c.net.UpdateProfileRequest;
import com.taltevik.b2c.net.UserProfileRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.ImageCompressor;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StorageUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe: 编辑用户资料
 */
public class UserProfileActivity extends NetworkActivity {
    public static final String TAG = UserProfileActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult. handleActivityResult switches on them to
     * chain camera or gallery into crop, and crop into upload.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1000;
    private static final int PHOTO_REQUEST_GALLERY = 1001;
    private static final int PHOTO_REQUEST_CUT = 1002;

    @BindView(R.id.sex_radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.tv_select_birthday)
    TextView tvBirthday;
    /**
     * 从相机或相册返回的二进制图片存在该路径
     */
    private File cameraFile, cropFile;

    /**
     * 用户头像链接
     */
    private String avatarUrl;
    /**
     * 性别 0:男 1:女
     */
    private String sex;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Binding must follow setContentView so the ids are in the hierarchy. setTitle must also
        // come after it, because TopBarActivity's title view is only looked up when the content
        // view is set.
        ButterKnife.bind(this);

        setTitle(R.string.user_edit_title);
        initSexRadioGroup();
        loadProfile();
    }

    private void initSexRadioGroup() {
        // Checking a button, whether by a tap or by fillProfile calling setChecked, fires this
        // listener, so sex follows the checked button. Ids other than the two buttons leave sex
        // unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_male:
                        setSex("0");
                        break;
                    case R.id.rb_female:
                        setSex("1");
                        break;
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // Implements StateViewController.RetryListener by running the load again from the start,
        // loading view included.
        loadProfile();
    }

    /**
     * 加载个人信息
     */
    private void loadProfile() {
        showLoading();
        new UserProfileRequest(this)
                .setListener(new ApiTask.ResultListener() {
                    @Override
                    public void onResult(ApiTask task, Object result) {
                        hideAll();
                        // A nonzero resultCode and a null result both show the error view. The
                        // submit action is attached to the right button only on success.
                        if (task.resultCode != 0 || result == null) {
                            showNetError();
                        } else {
                            UserProfileResult profileResult = (UserProfileResult) result;
                            fillProfile(profileResult);

                            setRightText(R.string.feedback_right_btn, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitProfile();
                                }
                            });
                        }
                    }
                })
                .start();
    }

    /**
     * 填充个人信息
     */
    private void fillProfile(UserProfileResult result) {
        // Empty values from the server leave the matching view as laid out rather than blanking
        // it. avatarUrl stays unset when no avatar is returned.
        if (StringUtils.isNotEmpty(result.getAvatar())) {
            setAvatar(result.getAvatar());
        }
        if (StringUtils.isNotEmpty(result.getUsername())) {
            tvUsername.setText(result.getUsername());
        }
        if (StringUtils.isNotEmpty(result.getNickname())) {
            etNickname.setText(result.getNickname());
            // 将光标置于获取字符串的末尾
            etNickname.setSelection(etNickname.getText().length());
        }
        // sex is stored before the emptiness check, so an empty or missing value is kept and sent
        // back on submit. For "1", rbMale is unchecked and rbFemale checked, and the group
        // listener then sets sex to "1" again.
        sex = result.getSex();
        if (StringUtils.isNotEmpty(sex)) {
            rbMale.setChecked("0".equals(sex));
            rbFemale.setChecked("1".equals(sex));
        }
        if (StringUtils.isNotEmpty(result.getBirthday())) {
            tvBirthday.setText(result.getBirthday());
        }
    }

    /**
     * 提交个人信息
     */
    private void submitProfile() {
        // The nickname is trimmed but the birthday is taken as displayed. sex and avatarUrl come
        // from the fields kept by the radio listener and setAvatar, so an avatar uploaded on this
        // screen is saved only here.
        String nickName = etNickname.getText().toString().trim();
        String birthday = tvBirthday.getText().toString();

        new UpdateProfileRequest(this, nickName, avatarUrl, sex, birthday)
                .setListener(new ApiTask.ResultListener() {
                    @Override
                    public void onResult(ApiTask task, Object result) {
                        // The page closes only when resultCode is 0 and the result is non-null. A
                        // zero code with a null result shows nothing and leaves the page open.
                        if (task.resultCode != 0) {
                            Toaster.showToastResId(R.string.network_error);
                        } else if (result != null) {
                            Toaster.showToastResId(R.string.user_edit_update_success);
                            finish();
                        }
                    }
                })
                .start();
    }

    @OnClick({R.id.tv_select_birthday, R.id.img_avatar, R.id.tv_modify_avatar})
    public void onClick(View v) {
        // The avatar image and tv_modify_avatar open the same menu. The birthday text opens a date
        // picker whose chosen string is written straight into tvBirthday, where submitProfile
        // reads it.
        switch (v.getId()) {
            case R.id.img_avatar:
            case R.id.tv_modify_avatar:
                showAvatarDialog();
                break;
            case R.id.tv_select_birthday:
                AppUtil.showDatePicker(getActivity(), new AppUtil.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        tvBirthday.setText(date);
                    }
                });
                break;
        }
    }

    /**
     * 设置用户性别
     *
     * @param sexValue 性别 0:男 1:女
     */
    private void setSex(String sexValue) {
        sex = sexValue;
    }

    /**
     * 显示头像选择菜单
     */
    private void showAvatarDialog() {
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.mine_user_avatar_dialog_title)
                .setItems(R.array.user_avatar_pick, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in the user_avatar_pick array: 0 takes a photo, 1
                        // picks from the gallery, and any other position does nothing.
                        switch (which) {
                            case 0: {
                                takePhoto();
                                break;
                            }
                            case 1: {
                                pickFromGallery();
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.mine_user_avatar_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * 拍照修改头像
     */
    private void takePhoto() {
        // The camera writes its picture to cameraFile through EXTRA_OUTPUT. handleActivityResult
        // reads the file back from this field rather than from the result intent.
        if (!StorageUtils.isSdCardMounted()) {
            Toaster.showToastResId(R.string.toast_sdcard_unmounted);
        } else {
            String pathName = AppPaths.getInstance().getPhotoDir();

            cameraFile = new File(pathName, ImageCompressor.createFileName());

            // 跳转到调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        }
    }

    /**
     * 从本地相册选择图片
     */
    private void pickFromGallery() {
        // The chosen image's content URI comes back as the result intent's data, which
        // handleActivityResult passes to cropImage.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

        "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 截取图片
     */
    private void cropImage(Uri uri, int size) {
        // Crops to a 1:1 square of size by size pixels, e.g. 160 by 160 from both callers. Because
        // return-data is false, the crop is written to a new file in the cache dir instead of
        // being returned in the intent; uploadAvatar later reads cropFile.
        cropFile = new File(ImageCompressor.getCacheDir(),
                ImageCompressor.createFileName());

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 上传修改后的头像
     */
    private void uploadAvatar() {
        Logger.logVerbose(TAG, "requestModifyAvatar, file size is "
                + cropFile.length());
        List<String> filePaths = new ArrayList<>();
        filePaths.add(cropFile.getAbsolutePath());

        ImageUploadRequest imageUploadRequest = new ImageUploadRequest(
                getActivity(), filePaths);
        imageUploadRequest.setRequestMethod(2);
        imageUploadRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.prompt_upload_image_error);
                } else {
                    // The server's answer is read as data.fileList, and its first entry becomes
                    // the new avatar URL through setAvatar.
                    JSONObject resObj = (JSONObject) result;
                    JSONArray dataArr = resObj.optJSONObject("data").optJSONArray("fileList");
                    setAvatar(dataArr.optString(0));
                }
            }
        });
        imageUploadRequest.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logVerbose(TAG, "MineFragment onActivityResult: requestCode= " + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the chain stops at that step. On success the
        // camera photo is compressed in place and cropped, the gallery URI is cropped, and a
        // finished crop is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA: {
                    ImageCompressor.compressImage(cameraFile.getPath());
                    cropImage(Uri.fromFile(cameraFile), 160);
                    break;
                }

                case PHOTO_REQUEST_GALLERY: {
                    cropImage(data.getData(), 160);
                    break;
                }

                case PHOTO_REQUEST_CUT: {
                    uploadAvatar();
                    break;
                }
            }
            // Every successful step also sets this activity's own result to RESULT_OK with the
            // intent just received; getActivity returns this activity.
            getActivity().setResult(resultCode, data);
        }
    }


    /**
     * 记录用户头像链接并设置头像信息
     *
     * @param url 头像链接
     */
    private void setAvatar(String url) {
        // avatarUrl is what submitProfile sends, so storing it here is what makes an uploaded
        // avatar persist once the profile is submitted.
        avatarUrl = url;
        // 先让图片显示出来
        ImageLoaderHelper.displayAvatar(getActivity(), imgAvatar, url);
    }
}
