/*
 * Full-screen viewer for one image whose address arrives in the "imageUrl" intent extra. onCreate
 * binds the views, hides the title bar and starts loading, and both the back button and a tap on
 * the image close the screen.
 */
package com.taltevik.b2c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.scaleView.PhotoAttacher;
import com.taltevik.b2c.view.scaleView.ScaleView;

/**
 * <p/>
 * 图片展示界面
 */
public class LargeImageActivity extends TopBarActivity implements PhotoAttacher.OnViewTapListener {

    @BindView(R.id.scale_pic)
    ScaleView scale_pic;
    @BindView(R.id.ivBack)
    ImageView ivBack;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_large_image);
        ButterKnife.bind(this);
        hideTitleBar();
        loadImage();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadImage() {
        // Read from the intent, so a missing extra yields null, which is passed to
        // ImageLoaderHelper unchanged.
        String imageUrl = getIntent().getStringExtra("imageUrl");
        scale_pic.setOnViewTapListener(this);
        ImageLoaderHelper.displayLoading(scale_pic, imageUrl);
    }

    /**
     * Tap coordinates are ignored, so any tap on the image finishes the activity.
     */
    @Override
    public void onViewTap(View view, float v, float v1) {
        finish();
    }

}
