/*
 * Demo screen that lets the user pick a portrait from the camera or the album, sends the chosen
 * file to ActivityImageCrop, and shows the cropped result in mImageView. Tapping the image sets
 * mImageType to 1 and opens a selection dialog. The dialog's choice checks device support and
 * storage before calling ImageUtils.callCamera or callAlbum. onActivityResult chains the steps: a
 * camera or album result forwards the path and type to the crop screen, and the crop result is
 * decoded into the view and its file deleted. mPicturePath and mImageType are saved and restored
 * across recreation.
 */
package com.dorrorel.kc.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.ui.ActivityImageCrop;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.WidgetUtils;

import java.io.File;

public class ExampleImageCrop extends BasicSwipeBackActionBarActivity implements View.OnClickListener, DialogInterface.OnClickListener{
	
	/**
	 * Kept so a dialog that is still showing can be dismissed before a new one is created.
	 */
	private AlertDialog mDialog;
	/**
	 * Path returned by callCamera, or the album image path; the camera branch of onActivityResult
	 * depends on it, so it must survive the activity being recreated.
	 */
	private String mPicturePath;
	private ImageView mImageView;
	private LinearLayout mContainer;
	/**
	 * Passed to the crop screen and checked when it returns; only type 1, set by tapping the
	 * portrait, puts the result into mImageView.
	 */
	private int mImageType;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Restoring here means a camera result that arrives after the activity was recreated still
		// finds the photo path.
		if(savedInstanceState != null){
			mPicturePath = savedInstanceState.getString("picture_path");
			mImageType = savedInstanceState.getInt("image_type");
		}
		setContentView(R.layout.example_image_crop);
		mImageView = (ImageView) findViewById(R.id.image_portrait);
		mContainer = (LinearLayout) findViewById(R.id.image_container);
		findViewById(R.id.button_multi).setOnClickListener(this);
		findViewById(R.id.image_portrait).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("picture_path", mPicturePath);
		outState.putInt("image_type", mImageType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch uses the path stored when the camera was launched rather than the
		// result Intent, and does nothing if that path is null.
		if(requestCode == ImageUtils.CALL_CAMERA && resultCode == Activity.RESULT_OK){//拍照
			if(mPicturePath != null){
				Bundle bundle = new Bundle();
				bundle.putInt("image_type", mImageType);
				bundle.putString("image_uri", mPicturePath);
				Intent intent = new Intent(this, ActivityImageCrop.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP);
				// Registers the captured photo with the gallery after the crop screen has been
				// started.
				ImageUtils.addPictureToGallery(this, mPicturePath);
			}
		}else if(requestCode == ImageUtils.CALL_ALBUM && resultCode == Activity.RESULT_OK){//相册
			ContentResolver resolver = this.getContentResolver();
			// The album returns a content Uri, which ImageUtils.getImagePath turns into a file
			// path that replaces mPicturePath.
			Uri photoUri = data.getData();
			mPicturePath = ImageUtils.getImagePath(resolver, photoUri);
			Bundle bundle = new Bundle();
			bundle.putInt("image_type", mImageType);
			bundle.putString("image_uri", mPicturePath);
			Intent intent = new Intent(this, ActivityImageCrop.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP);
		}else if(requestCode == Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP && resultCode == Activity.RESULT_OK){//裁剪
			if(mImageType == 1){
				if(data != null){
					String imagePath = data.getStringExtra("image_uri");
					if(imagePath != null){
						File file = new File(imagePath);
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
						mImageView.setImageBitmap(bitmap);
						// The decoded bitmap is already held in memory, so the cropped file is
						// removed once it has been shown.
						if(file.exists())
							file.delete();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.image_portrait:
				// Set before the dialog opens so the crop result is later matched to this view.
				mImageType = 1;
				// Dismissing an open dialog first prevents two selection dialogs from being shown
				// at once.
				if(mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				mDialog = ImageUtils.showSelectDialog(this, this);
				mDialog.show();
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		switch(which){
			case ImageUtils.WHICH_CAMERA:
				// Checks run in order and the first failure shows a toast and returns without
				// launching the camera.
				if(!ImageUtils.isCarmeraInside(ExampleImageCrop.this)){//是否支持照相机 
					WidgetUtils.toast(ExampleImageCrop.this, R.string.text_camera_hardware_missing);
					return;
				}
				if(!ImageUtils.isCameraAppInside(ExampleImageCrop.this)){//是否有照相的应用程序 	
					WidgetUtils.toast(ExampleImageCrop.this, R.string.text_camera_software_missing);
					return;
				}
				if(!ImageUtils.isExternalStorageWritable()){//是否有SD卡可用并且有创建的权限
					WidgetUtils.toast(ExampleImageCrop.this, R.string.text_external_storege_disabled);
					return;
				}
				// The returned path is stored because onActivityResult needs it when the camera
				// returns.
				mPicturePath = ImageUtils.callCamera(this);
				break;
			case ImageUtils.WHICH_ALBUM:
				// The album path needs only the storage check, not the camera checks.
				if(!ImageUtils.isExternalStorageWritable()){//是否有SD卡可用并且有创建的权限
					WidgetUtils.toast(ExampleImageCrop.this, R.string.text_external_storege_disabled);
					return;
				}
				ImageUtils.callAlbum(this);
				break;
		}	
	}

}
