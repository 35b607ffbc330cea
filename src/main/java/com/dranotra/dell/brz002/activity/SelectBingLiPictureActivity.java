/*
 * Shows a picture given by path next to a grayscale copy and a black-and-white (binarized) copy,
 * lets the user pick one of the three, and returns the chosen file path to the caller. onCreate
 * names the two output files, renders both copies with ImageOper on a disk-IO thread, then posts
 * refresh to the main thread, which loads the preview and thumbnails through Glide. The click
 * field holds the current choice: onClick updates it, reruns a failed conversion on demand, and
 * maps it to a path when the toolbar confirm button is pressed. graySuccess and blackSuccess are
 * written on the background thread and read in onClick.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.ImageOper;
import com.dranotra.dell.brz002.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import custom.wbr.com.libcommonview.LoadingUtils;

import java.io.File;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.utils.BitmapUtils;
import wbr.com.libbase.utils.ToastUtils;

public class SelectBingLiPictureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Builds the launch intent; onCreate reads the "picPath" extra unconditionally, so callers
     * must set it as done here.
     */
    public static Intent jumpIntent(Activity activity, String picPath){
        Intent intent = new Intent(activity,SelectBingLiPictureActivity.class);
        intent.putExtra("picPath",picPath);
        return intent;
    }


    private RelativeLayout relativeLayout_one , relativeLayout_two , relativeLayout_three;
    private ImageView img_one , img_two , img_three;
    private ImageView cropImageView;
    private File originPic;
    private LoadingUtils mLoadingUtils;
    /**
     * Output files for the converted copies, named once in onCreate inside the app-specific
     * pictures "checklist" directory.
     */
    private File grayPic , blackPic;
    private ImageView mIvToolbarRight;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bingli_picture);
        originPic = new File(getIntent().getExtras().getString("picPath"));
        File targetDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "checklist");
        targetDir.mkdirs();
        // The nanosecond timestamp gives both outputs a shared prefix, for example
        // 123456789_gray.jpg and 123456789_black.jpg, so each launch writes a new pair rather than
        // reusing earlier files.
        long l = SystemClock.elapsedRealtimeNanos();
        grayPic = new File(targetDir , l + "_gray.jpg");
        blackPic = new File(targetDir , l + "_black.jpg");

        bindView();
        setListener();
        mLoadingUtils = LoadingUtils.newBuilder().withCancelable(true).withContext(this).build();
        // This first refresh runs before either copy exists, so the gray and black thumbnails show
        // Glide's error placeholder until the refresh posted after conversion.
        refresh();

        mLoadingUtils.show("正在加载，请稍后...");
        // Both conversions run one after the other in a single background task with show=false, so
        // only the dialog shown above is used; refresh is posted to the main thread because it
        // touches views.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            createGrayPic(false);
            createBlackPic(false);
            mLoadingUtils.hide();
            ArchTaskExecutor.getInstance().postToMainThread(this::refresh);
        });
    }

    // -1: gray picture, 0: original picture, 1: black-and-white picture
    private int click = 0;
    /**
     * Each tap first resets all three option frames to the plain background, then gives the tapped
     * option the highlight drawable. The confirm button maps click -1, 0 or 1 to the gray,
     * original or black path and finishes with result code 500 carrying selectPicPath.
     */
    @Override
    public void onClick(View v) {
        relativeLayout_one.setBackground(getResources().getDrawable(R.drawable.shape_255255255));
        relativeLayout_two.setBackground(getResources().getDrawable(R.drawable.shape_255255255));
        relativeLayout_three.setBackground(getResources().getDrawable(R.drawable.shape_255255255));
        switch (v.getId()){
            case R.id.iv_toolbar_right:
                String selectPicPath = originPic.getAbsolutePath();
                if (click == -1) {
                    selectPicPath = grayPic.getAbsolutePath();
                } else if (click == 1) {
                    selectPicPath = blackPic.getAbsolutePath();
                }
                Intent intent = new Intent(SelectBingLiPictureActivity.this , AddBingLiCheckActivity.class);
                setResult(500 , intent);
                intent.putExtra("selectPicPath",selectPicPath);
                finish();
                break;
            case R.id.relative_one:
                click = -1;
                displayLoadingImage(grayPic.getAbsolutePath(), cropImageView);
                relativeLayout_one.setBackground(getResources().getDrawable(R.drawable.shape_96162245));
                // If the initial gray conversion produced no usable file, tapping the option runs
                // it again with its own loading message, then reloads every image.
                if (!graySuccess) {
                    ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                        createGrayPic(true);
                        ArchTaskExecutor.getInstance().postToMainThread(this::refresh);
                    });
                }
                break;
            case R.id.relative_three:
                click = 1;
                displayLoadingImage(blackPic.getAbsolutePath(), cropImageView);
                relativeLayout_three.setBackground(getResources().getDrawable(R.drawable.shape_96162245));
                if (!blackSuccess) {
                    ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                        createBlackPic(true);
                        ArchTaskExecutor.getInstance().postToMainThread(this::refresh);
                    });
                }
                break;
            case R.id.relative_two:
                click = 0;
                displayLoadingImage(originPic.getAbsolutePath(), cropImageView);
                relativeLayout_two.setBackground(getResources().getDrawable(R.drawable.shape_96162245));
                break;
        }

    }

    /**
     * Must run before setListener and refresh, both of which dereference these views.
     */
    private void bindView() {
        mIvToolbarRight =  findViewById(R.id.iv_toolbar_right);
        mIvToolbarLeft =  findViewById(R.id.iv_toolbar_left);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarRight.setImageResource(R.drawable.ic_baseline_selected);
        mIvToolbarLeft.setVisibility(View.VISIBLE);

        cropImageView = findViewById(R.id.iv_crop);
        relativeLayout_one = findViewById(R.id.relative_one);
        img_one = findViewById(R.id.img_one);
        relativeLayout_two = findViewById(R.id.relative_two);
        img_two = findViewById(R.id.img_two);
        relativeLayout_three = findViewById(R.id.relative_three);
        img_three = findViewById(R.id.img_three);
    }

    /**
     * Set by createBlackPic; it stays false until a conversion leaves a non-empty file, and while
     * it is false onClick starts the conversion again.
     */
    private boolean blackSuccess;
    /**
     * Reads the source dimensions, decodes the source at that size through
     * BitmapUtils.compressBitmap, binarizes it with ImageOper and saves it to blackPic. An
     * exception is only logged, because success is judged afterwards purely by blackPic existing
     * with a nonzero length; on failure a toast is posted to the main thread. The binarized bitmap
     * is recycled once written. The loading dialog is shown and hidden here only when show is
     * true, i.e. for a retry from onClick.
     */
    private boolean createBlackPic(boolean show) {
        boolean success;
        if (show) {
            mLoadingUtils.show("正在加载黑白图片...");
        }
        try {
            int[] bitmapSize = BitmapUtils.getBitmapSize(originPic.getAbsolutePath());
            int width = bitmapSize[0];
            int height = bitmapSize[1];
            Bitmap binaryzationBitmap = ImageOper.getBinaryzationBitmap(BitmapUtils.compressBitmap(originPic.getAbsolutePath(), width, height));
            ImageOper.saveBitmapAsFile(blackPic, binaryzationBitmap);
            if (binaryzationBitmap != null && !binaryzationBitmap.isRecycled()) {
                binaryzationBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        success = blackPic.exists() && blackPic.length() > 0;
        blackSuccess = success;
        if (!success) {
            ArchTaskExecutor.getInstance().postToMainThread(() -> ToastUtils.showToast(SelectBingLiPictureActivity.this, "黑白图片加载失败"));
        }
        if (show) {
            mLoadingUtils.hide();
        }
        return blackSuccess;
    }

    private boolean graySuccess;
    /**
     * Same steps as createBlackPic, but with ImageOper.convertGreyImg and grayPic as the output;
     * success again means grayPic exists and is non-empty, recorded in graySuccess.
     */
    private boolean createGrayPic(boolean show) {
        boolean success;
        if (show) {
            mLoadingUtils.show("正在加载灰度图片...");
        }
        try {
            int[] bitmapSize = BitmapUtils.getBitmapSize(originPic.getAbsolutePath());
            int width = bitmapSize[0];
            int height = bitmapSize[1];
            Bitmap bitmap = ImageOper.convertGreyImg(BitmapUtils.compressBitmap(originPic.getAbsolutePath(), width, height));
            ImageOper.saveBitmapAsFile(grayPic, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        success = grayPic.exists() && grayPic.length() > 0;
        graySuccess = success;
        if (!success) {
            ArchTaskExecutor.getInstance().postToMainThread(() -> ToastUtils.showToast(SelectBingLiPictureActivity.this, "灰度图片加载失败"));
        }
        if (show) {
            mLoadingUtils.hide();
        }
        return graySuccess;
    }

    /**
     * Uses the view's current drawable as the placeholder, so the previous image stays visible
     * while the new one loads instead of flashing the placeholder. Both disk and memory caching
     * are off: a retry rewrites the gray or black file at the same path, and a copy cached by path
     * would show the old content.
     */
    private void displayLoadingImage(String path, ImageView imageView) {
        Drawable oldPic = imageView.getDrawable();
        if (oldPic == null) {
            oldPic = ContextCompat.getDrawable(this , R.drawable.picture_image_placeholder);
        }
        Glide.with(imageView)
                .applyDefaultRequestOptions(new RequestOptions().error(R.drawable.picture_image_placeholder)
                        .placeholder(oldPic)
                        .fallback(R.drawable.picture_image_placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .load(path)
                .into(imageView);
    }

    /**
     * Chooses the preview path from click the same way the confirm button does, reloads the
     * preview and all three thumbnails from their files, and gives the original option's frame the
     * highlight drawable.
     */
    private void refresh(){
        String path = originPic.getAbsolutePath();
        if (click == -1) {
            path = grayPic.getAbsolutePath();
        } else if (click == 1) {
            path = blackPic.getAbsolutePath();
        }
        displayLoadingImage(path, cropImageView);
        displayLoadingImage(grayPic.getAbsolutePath(), img_one);
        displayLoadingImage(originPic.getAbsolutePath(), img_two);
        displayLoadingImage(blackPic.getAbsolutePath(), img_three);
        relativeLayout_two.setBackground(getResources().getDrawable(R.drawable.shape_96162245));
        relativeLayout_one.setBackground(getResources().getDrawable(R.drawable.shape_255255255));
        relativeLayout_three.setBackground(getResources().getDrawable(R.drawable.shape_255255255));
    }


    private void setListener(){
        // The back button finishes without setting a result.
        findViewById(R.id.iv_toolbar_left).setOnClickListener(v -> finish());
        mIvToolbarRight.setOnClickListener(this);
        relativeLayout_one.setOnClickListener(this);
        relativeLayout_two.setOnClickListener(this);
        relativeLayout_three.setOnClickListener(this);
    }
}
