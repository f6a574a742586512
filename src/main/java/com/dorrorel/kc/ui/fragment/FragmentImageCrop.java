/*
 * Lets the user view, rotate, crop, delete or confirm one image whose path arrives in the fragment
 * arguments, then reports the outcome to the hosting activity. initReceive reads the type, path
 * and edit flag in onCreate. onActivityCreated then sets the target size for the type, decodes the
 * file at that size and applies its stored rotation. The button handlers and back press all end
 * through passAndFinish or a plain finish. mRestoreBundle is the shared state that collects the
 * result path and deleted flag until passAndFinish copies them into the result intent.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.dorrorel.kc.R;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.WidgetUtils;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 用来裁剪上传图片
 */
public class FragmentImageCrop extends SimpleFragment implements View.OnClickListener {

    public static final String TAG = FragmentImageCrop.class.getSimpleName();
    public static final int IMAGE_PORTRAIT = 1;//头像
    public static final int IMAGE_POST = 2;//验车晒通用
    public static final String IMAGE_NAME_FORMAT = "yyyyMMdd_HHmmss";//图片命名的时间格式
    public static final String IMAGE_PATH_MASK = "%1$s.jpg";//图片后缀名
    public static final int IMAGE_WIDTH_POST = 900;//晒图时图片的最大宽度
    public static final int ROTATE_NINETY_DEGREES = 90;//旋转度数

    private CropImageView mCropImageView;//显示图片的控件
    private Bitmap mRawBitmap;//原始图片
    private Bitmap mSizedBitmap;//要上传的图片
    private int mImageType;//上传类型(1用户头像 2验车晒)
    private String mImagePath;//传进来的图片路径
    /**
     * -1 means not yet known; for post images the height stays -1 until getImage derives it from
     * the file's aspect ratio.
     */
    private int mPointWidth = -1;//缩放最终要到的宽度
    private int mPointHeight = -1;//缩放最终要到的高度
    /**
     * Holds ARGS_IMAGE_DATA and ARGS_IMAGE_DELETED across clicks; nothing leaves the fragment
     * until passAndFinish copies these two keys into the result intent.
     */
    private Bundle mRestoreBundle = new Bundle();//要通过intent传出去的bundle
    private int mRotateDegrees;//图片已经旋转的度数
    private boolean isEditMode;//是否属于编辑模式
    private View mBtnDelete;
    private boolean isImageExists;//图片路径是否有效

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = setContentView(inflater.inflate(R.layout.fragment_image_crop, container, false));
        mCropImageView = (CropImageView) findViewById(R.id.crop_image);
        mBtnDelete = findViewById(R.id.btn_delete);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        // Starts as a fixed 1:1 frame; onActivityCreated keeps it only for portraits.
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(1, 1);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bounds must be set before getImage below, because the decode sample size comes from
        // mPointWidth and mPointHeight. Any type other than IMAGE_PORTRAIT takes the post branch,
        // including the 0 left when no arguments were given.
        if (mImageType == IMAGE_PORTRAIT) {
            setPortriatBounds();
            mCropImageView.setFixedAspectRatio(true);//头像才需要显示裁剪框
        } else {
            setPostBounds();
            mCropImageView.setFixedAspectRatio(false);
            mCropImageView.setCropImageEnableShow(false);
        }

        isImageExists = isImageExists(mImagePath);//编辑模式和新建模式都应当判断
        //编辑模式则显示删除按钮
        if (isEditMode) {
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mBtnDelete.setVisibility(View.GONE);
        }

        if (isImageExists) {
            mRawBitmap = getImage(mImagePath);
            Logger.i(TAG, "imagePath = " + mImagePath);
            // The rotation stored with the file is applied to the view, so a photo saved sideways
            // shows upright before the user rotates it.
            mRotateDegrees = ImageUtils.getBitmapDegree(mImagePath);//此处要兼容新建时该图可能已经旋转的要求
            mCropImageView.setImageBitmap(mRawBitmap);
            mCropImageView.rotateImage(mRotateDegrees);
        } else {
            // A null or missing path is recorded as deleted, so confirm returns at once and cancel
            // or back report a deletion with a null path.
            mRestoreBundle.putBoolean(ARGS_IMAGE_DELETED, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRawBitmap != null && !mRawBitmap.isRecycled()) {
            mRawBitmap.recycle();
        }
        if (mSizedBitmap != null && !mSizedBitmap.isRecycled()) {
            mSizedBitmap.recycle();
        }
    }

    public static final String ARGS_IMAGE_TYPE = "image_type";//头像or验车晒
    public static final String ARGS_IMAGE_DATA = "image_uri";//传进来的是图片路径 传出去是剪切图片路径
    public static final String ARGS_IMAGE_DELETED = "image_deleted";
    public static final String ARGS_MODE_EDIT = "image_edit";//是否属于编辑模式

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // In edit mode with an existing image, cancelling finishes without setting a
                // result, so the caller gets the activity's default canceled result. Otherwise it
                // returns RESULT_OK with whatever the bundle holds so far.
                if (isEditMode && isImageExists) {
                    getActivity().finish();
                } else {
                    passAndFinish();
                }
                break;
            case R.id.btn_delete:
                File file = new File(mImagePath);
                // A file that is already gone counts as deleted; only a failed File.delete reports
                // false.
                boolean deleted = true;
                if (file.exists()) {
                    deleted = file.delete();
                }
                mRestoreBundle.putBoolean(ARGS_IMAGE_DELETED, deleted);
                mRestoreBundle.putString(ARGS_IMAGE_DATA, null);
                // The view is cleared only on a successful delete, but the result is sent either
                // way with the delete outcome and a null path.
                if (deleted) {
                    mCropImageView.setImageBitmap(null);
                    mCropImageView.setFixedAspectRatio(false);
                }
                passAndFinish();
                break;
            case R.id.btn_rotate://该按钮旋转逻辑只在本页面生效，不传出去
                // Tracks the total turn locally, e.g. 270 + 90 = 360 wraps to 0, while the view
                // itself is turned by another 90 each time.
                mRotateDegrees = (mRotateDegrees + ROTATE_NINETY_DEGREES) % 360;
                mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                break;
            case R.id.btn_confirm:
                // Set at start when the path did not exist, or by a delete, so there is nothing to
                // crop.
                if (mRestoreBundle.getBoolean(ARGS_IMAGE_DELETED)) {
                    passAndFinish();//编辑状态下图片已经被删除时
                    break;
                }
                // crop runs before the storage check, so mSizedBitmap is assigned even when the
                // write is abandoned; onDestroy recycles it.
                mSizedBitmap = crop();
                //提示sd卡不可利用
                if (!ImageUtils.isExternalStorageWritable()) {
                    WidgetUtils.toast(getActivity(), R.string.text_external_storege_disabled);
                    break;
                }
                String dateStr = new SimpleDateFormat(IMAGE_NAME_FORMAT).format(System.currentTimeMillis());
                final String cachePath = CacheManager.getImagePath()
                        + "image_"
                        + String.format(IMAGE_PATH_MASK, dateStr);
                String path = cachePath;
                if (isEditMode) {//编辑模式裁剪时覆盖原图片
                    path = mImagePath;
                }

                File dir = new File(CacheManager.getImagePath());
                if (!dir.exists()) {//创建图片文件夹
                    dir.mkdirs();
                }
                boolean result = ImageUtils.storeImage(mSizedBitmap, path, ImageUtils.IMAGE_MAX_LENGTH);
                // On success the stored path becomes the result; on failure a toast is shown and
                // the fragment stays open for another try.
                if (result) {
                    mRestoreBundle.putString(ARGS_IMAGE_DATA, path);
                    passAndFinish();
                } else {
                    WidgetUtils.toast(getActivity(), R.string.text_external_has_not_enough, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isEditMode && isImageExists) {
            getActivity().finish();
        } else {
            passAndFinish();
        }
        // Applies the same logic as the cancel button, so the activity is already finishing when
        // super's result is returned.
        return super.onBackPressed();
    }

    /**
     * 读取传过来的参数
     */
    private void initReceive() {
        Bundle args = getArguments();
        // Without arguments every field keeps its default: type 0, a null path and not edit mode.
        if (args != null) {
            mImageType = args.getInt(ARGS_IMAGE_TYPE);
            mImagePath = args.getString(ARGS_IMAGE_DATA);
            isEditMode = args.getBoolean(ARGS_MODE_EDIT);
        }
    }

    /**
     * 从文件中加载图片
     */
    private Bitmap getImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        // New images are subsampled while decoding; in edit mode the file is decoded with sample
        // size 1.
        if (!isEditMode) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            //压缩时判断宽高问题
            if (mPointHeight == -1) {
                float ratio = (float) options.outWidth / mPointWidth;
                mPointHeight = (int) (options.outHeight / ratio);
            }
            sampleSize = ImageUtils.calculateInSampleSize(options, mPointWidth, mPointHeight);
        }
        // The first decode only filled outWidth and outHeight; turning the flag off makes this
        // second decode return pixels.
        options.inJustDecodeBounds = false;//真正加载图片
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 图片是否存在
     */
    private boolean isImageExists(String imagePath) {
        return imagePath != null && new File(imagePath).exists();
    }

    /**
     * 设置头像时以屏幕短边为图片边长
     */
    private void setPortriatBounds() {
        int width = CommonUtils.getScreenWidth();
        int height = CommonUtils.getScreenHeight();
        // Uses the shorter screen side for both dimensions, e.g. a 1080×1920 screen gives a
        // 1080×1080 target.
        int point = width <= height ? width : height;
        mPointHeight = point;
        mPointWidth = point;
    }

    /**
     * 设置晒图时长宽点
     */
    private void setPostBounds() {
        mPointWidth = IMAGE_WIDTH_POST;
        mPointHeight = -1;
    }

    /**
     * 裁剪图片
     */
    private Bitmap crop() {
        Bitmap b;
        // Portraits take only the region inside the square frame; other types take the whole
        // bitmap because their frame is hidden.
        if (mImageType == IMAGE_PORTRAIT) {
            b = mCropImageView.getCroppedImage();
        } else {
            b = mCropImageView.getRawBitmap();
        }

        // In new mode portraits are first scaled to the screen-based bounds, then every type is
        // compressed to IMAGE_MAX_LENGTH; in edit mode the bitmap is returned as it is.
        if (!isEditMode) { //新建模式才压缩
            if (mImageType == IMAGE_PORTRAIT) {
                b = ImageUtils.compressBoundsBy(b, mPointWidth, mPointHeight, true);
            }
            b = ImageUtils.compressLength(b, ImageUtils.IMAGE_MAX_LENGTH);
        }
        return b;
    }

    /**
     * 传出去。针对任何点击都是关闭
     */
    private void passAndFinish() {
        Intent intent = new Intent();
        // Always reports RESULT_OK; a path never set comes out as null and a deleted flag never
        // set comes out as false.
        intent.putExtra(ARGS_IMAGE_DATA, mRestoreBundle.getString(ARGS_IMAGE_DATA));
        intent.putExtra(ARGS_IMAGE_DELETED, mRestoreBundle.getBoolean(ARGS_IMAGE_DELETED));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
