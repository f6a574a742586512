/*
 * Bitmap helpers for an Android app: they cut bitmaps into oval or circular shapes, scale and
 * JPEG-compress them, decode files at a reduced sample size and read EXIF rotation. They also
 * launch the camera or the image picker with the request codes CALL_CAMERA and CALL_ALBUM. Before
 * launching, the camera methods create an empty file under IMAGE_PATH and return its path, so the
 * caller can later find the captured photo there. Saving goes through storeImage, which writes a
 * JPEG and overwrites it at a lower quality when it exceeds a KB limit. storeImageToGallery then
 * sends a media-scan broadcast after a successful save. Every method except rotateImage is static.
 */
package com.dorrorel.kc.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

	/**
	 * Folder where callCamera and storeImageToGallery create their files; createImageFile makes it
	 * if it is missing.
	 */
	public static final String IMAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "DCIM"
			+ File.separator
			+ "Camera"
			+ File.separator;

	public static final String IMAGE_TEMP_DIR = "images" + File.separator;
	public static final String IMAGE_NORMAL_PREFIX = "image_";
	public static final String IMAGE_SUFFIX = ".jpg";
	public static final String NAME_FORMATE = "yyyyMMdd_HHmmss";

	public static final int WHICH_CAMERA = 0;
	public static final int WHICH_ALBUM = 1;

	/**
	 * Request codes handed to startActivityForResult, so the caller's onActivityResult can tell a
	 * camera result from a picker result.
	 */
	public static final int CALL_CAMERA = 2001;
	public static final int CALL_ALBUM = 2002;

	/**
	 * Held only by deleteImage, around its existence check and delete.
	 */
	private static final Object mDiskCacheLock = new Object();

	public static final int KB = 1024;
	/**
	 * Size limit in KB that storeImageToGallery passes to storeImage.
	 */
	public static final int IMAGE_MAX_LENGTH = 200;

	/**
	 * The oval is drawn first, and the SRC_IN mode is set only afterwards, so the bitmap pixels
	 * are kept only where the oval has alpha; the corners outside it stay transparent. Setting the
	 * mode before drawing the oval would put nothing under the bitmap.
	 */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap target = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		canvas.drawOval(rectF, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);
		return target;
	}

	/**
	 * The output is always 50x50 whatever the input size, and the source is stretched to fill it
	 * without keeping its aspect ratio. The clip circle is centred at 24.5 with radius 25.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 50;
		int targetHeight = 50;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
				Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(),
				sourceBitmap.getHeight()), new Rect(0, 0, targetWidth,
				targetHeight), null);
		return targetBitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// Opaque drawables get RGB_565 at 2 bytes per pixel, since they have no alpha to keep; all
		// others get ARGB_8888 so transparency survives.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Returns null when loading throws an IOException.
	 */
	public static Bitmap getImageFromAlbum(ContentResolver r, Uri imageUri) {

		Bitmap imageBitmap = null;
		try {
			imageBitmap = MediaStore.Images.Media.getBitmap(r, imageUri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imageBitmap;

	}

	/**
	 * scale bitmap to the point bounds
	 *
	 * @param bitmap
	 *            source bitmap
	 * @param pWidth
	 *            point width
	 * @param pHeight
	 *            point height
	 * @param isSquare
	 *            compress to square or not
	 * @return scaled bitmap
	 */
	public static Bitmap compressBoundsBy(Bitmap bitmap, int pWidth,
			int pHeight, boolean isSquare) {
		// A square target uses the smaller bound for both sides; for example, 300x200 becomes
		// 200x200.
		if (isSquare) {
			if (pWidth < pHeight) {
				pHeight = pWidth;
			} else if (pWidth > pHeight) {
				pWidth = pHeight;
			}
		}
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// Scaling happens only when the source is wider than the target, so a narrow but tall
		// bitmap comes back unchanged. Each axis is scaled on its own, so the aspect ratio can
		// change: 800x600 into 400x400 gives scales 0.5 and 0.667 and a 400x400 result.
		if (bWidth > pWidth) {
			float scaleWidth = (float) pWidth / bWidth;
			float scaleHeight = (float) pHeight / bHeight;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix,
					true);
		}
		return bitmap;
	}

	/**
	 * Encodes at quality 100, then drops by 5 while the size is over rLength, stopping at 85. So
	 * at most 100, 95, 90 and 85 are tried, and the result can still be over the limit. The JPEG
	 * bytes are decoded back, so the returned bitmap has the same dimensions but carries the
	 * compression loss.
	 */
	public static Bitmap compressLength(Bitmap bitmap, int rLength) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// Integer division truncates, so 200.9 KB counts as 200 and passes a limit of 200.
		while (baos.toByteArray().length / KB > rLength && options > 85) {
			baos.reset();
			options -= 5;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(bais);
		return bitmap;
	}

	/**
	 * Items come from a string array resource, and the listener receives the index of the tapped
	 * item.
	 */
	public static AlertDialog showSelectDialog(Context context,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setItems(context.getResources().getStringArray(
				R.array.text_select_picture), onClickListener);
		return adb.create();
	}

	public static boolean isCarmeraInside(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);

	}

	/**
	 * True when some app can handle ACTION_IMAGE_CAPTURE, as decided by
	 * CommonUtils.isIntentAvailable.
	 */
	public static boolean isCameraAppInside(Context context) {
		return CommonUtils.isIntentAvailable(context,
				MediaStore.ACTION_IMAGE_CAPTURE);
	}

	public static boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File filesDir) {
		// The comparison is strictly greater, so API level 9 itself takes the getFreeSpace branch.
		long usableSpace = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD ? filesDir
				.getUsableSpace() : filesDir.getFreeSpace();
		return usableSpace;
	}

	/**
	 * The name is IMG_ plus the yyyyMMdd_HHmmss timestamp plus .jpg, so two captures in the same
	 * second share a file; createNewFile leaves an existing file in place. The camera is asked
	 * through EXTRA_OUTPUT to write into that file. Returns null when the activity is null or the
	 * file could not be created, and in that case no camera is started.
	 */
	public static String callCamera(Activity activity) {
		String filePath = null;
		if (activity != null) {
			Intent startCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(NAME_FORMATE);

			String fileName = "IMG_" + dateFormat.format(new Date())
					+ IMAGE_SUFFIX;
			Uri imageUri = null;
			try {
				File imageFile = createImageFile(new File(IMAGE_PATH), fileName);
				imageUri = Uri.fromFile(imageFile);
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (imageUri == null) {
				filePath = null;
			} else {

				startCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				activity.startActivityForResult(startCamera, CALL_CAMERA);
				filePath = imageUri.getPath();
			}
		}

		return filePath;

	}

	/**
	 * Same steps as the Activity overload, but the result is delivered to the fragment's
	 * onActivityResult.
	 */
	public static String callCamera(Fragment fragment) {
		String filePath = null;
		if (fragment != null) {
			Intent startCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(NAME_FORMATE);

			String fileName = "IMG_" + dateFormat.format(new Date())
					+ IMAGE_SUFFIX;
			Uri imageUri = null;
			try {
				File imageFile = createImageFile(new File(IMAGE_PATH), fileName);
				imageUri = Uri.fromFile(imageFile);
			} catch (IOException e) {

				e.printStackTrace();
			}

			if (imageUri == null) {
				filePath = null;
			} else {
				startCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				fragment.startActivityForResult(startCamera, CALL_CAMERA);
				filePath = imageUri.getPath();
			}
		}

		return filePath;

	}

	/**
	 * Starts the picker for any image type; a null activity does nothing. The returned Uri can go
	 * to getImagePath or getImageFromAlbum.
	 */
	public static void callAlbum(Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, CALL_ALBUM);
		}
	}

	public static void callAlbum(Fragment fragment) {
		if (fragment != null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			fragment.startActivityForResult(intent, CALL_ALBUM);
		}
	}

	/**
	 * Returns false when the write throws, when no file exists afterwards, or when the file is
	 * under 1 KB, which is then deleted, so even a valid tiny image counts as a failure. A
	 * successful further compression does not change the true result.
	 */
	public static boolean storeImage(Bitmap bitmap, String path, int rLength) {
		boolean flag = true;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		File file = new File(path);
		if (file.exists()) {

			long fileLength = file.length() / KB;
			if (fileLength > rLength) {
				// The quality is the percentage of the limit the file fits into: a limit of 200 KB
				// and an 800 KB file gives ceil(25.0) = 25. Since fileLength is greater than
				// rLength here, the value stays below 100.
				int ratio = (int) Math.ceil(rLength * 1.0f / fileLength * 100);
				comporessFurther(bitmap, file, ratio);
			} else if (fileLength == 0) {
				file.delete();
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;

	}

	/**
	 * Overwrites the file with a new encoding of the same bitmap at the given quality. Errors are
	 * only printed, so storeImage cannot tell whether this step worked.
	 */
	private static void comporessFurther(Bitmap bitmap, File file, int ratio) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, out);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

	}

	/**
	 * Creates the file in IMAGE_PATH, saves it under the 200 KB limit, and only on success asks
	 * the media scanner to index it, using the application context.
	 */
	public static boolean storeImageToGallery(Bitmap bitmap, String fileName) {
		Uri imageUri = null;
		try {
			File imageFile = createImageFile(new File(IMAGE_PATH), fileName);
			imageUri = Uri.fromFile(imageFile);
		} catch (IOException e) {

			e.printStackTrace();
		}
		if (imageUri == null) {
			return false;
		}

		String path = imageUri.getPath();
		boolean flag = storeImage(bitmap, path, IMAGE_MAX_LENGTH);
		if (flag) {
			addPictureToGallery(KCApplication.getContext(), path);
		}

		return flag;
	}

	/**
	 * get image file path from uri got from album
	 *
	 * @param imageUri
	 *            the image uri
	 */
	public static String getImagePath(ContentResolver resolver, Uri imageUri) {
		// Asks the provider for the DATA column, which holds a file path for media-store image
		// Uris.
		String[] fileParthColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(imageUri, fileParthColumn, null, null,
				null);
		String picPath = null;
		try {
			// An empty result, or a provider without the column, leaves the path null; the finally
			// block always closes the cursor.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(fileParthColumn[0]);
				if (columnIndex != -1) {
					picPath = cursor.getString(columnIndex);
				}
			}
		} finally {
			cursor.close();
		}
		return picPath;
	}

	/**
	 * Returns 1 when the image already fits both bounds. Otherwise it starts from the larger
	 * rounded axis ratio and then raises the factor until the decoded pixel count is at most twice
	 * the target area. For example, 4000x3000 into 800x600 gives ratios 5 and 5, and 12,000,000 /
	 * 25 = 480,000 is within 960,000, so the result is 5.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int pointWidth, int pointHeight) {
		final int originWidth = options.outWidth;
		final int originHeight = options.outHeight;

		int inSampleSize = 1;
		if (originWidth > pointWidth || originHeight > pointHeight) {
			int widthScale = Math.round(((float) originWidth) / pointWidth);
			int heightScale = Math.round(((float) originHeight) / pointHeight);

			inSampleSize = widthScale > heightScale ? widthScale : heightScale;

			float totalOriginalPixelsCap = originWidth * originHeight;
			float totalPointPixelsCap = pointWidth * pointHeight * 2;

			while ((totalOriginalPixelsCap / (inSampleSize * inSampleSize)) > totalPointPixelsCap) {
				inSampleSize++;
			}

		}
		return inSampleSize;
	}

	/**
	 * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight without
	 * allocating pixels, and the second decodes at the computed sample size. The result is null if
	 * the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int pointWidth, int pointHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// read the image bounds only
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, pointWidth,
				pointHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);

	}

	/**
	 * Creates missing parent folders, and keeps an existing file with the same name. It returns
	 * null only when imageDir is null. An IOException from createNewFile, such as when the folder
	 * could not be made, goes to the caller.
	 */
	private static File createImageFile(File imageDir, String fileName)
			throws IOException {
		if (imageDir != null && !imageDir.exists()) {
			imageDir.mkdirs();
		}
		File imageFile = null;
		if (imageDir != null) {
			imageFile = new File(imageDir.getAbsolutePath() + File.separator
					+ fileName);
			imageFile.createNewFile();
		}

		return imageFile;
	}

	/**
	 * A null path is ignored; otherwise a scan broadcast with the file Uri asks the media scanner
	 * to index that file.
	 */
	public static void addPictureToGallery(Context context, String currentPhotoPath) {
		if (currentPhotoPath != null) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(currentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		}
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees 90, 180 or 270. Any other tag value,
	 * including flips, or an unreadable file gives 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// read exif info of the image
			ExifInterface exifInterface = new ExifInterface(path);
			// get orientation info
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns false for a null or empty path or for a directory. Otherwise it returns true, even
	 * when the file was already missing, because the result of delete() is not checked.
	 */
	public static boolean deleteImage(String path) {

		boolean isDeleted = true;

		if (null == path || path.equalsIgnoreCase("")) {
			isDeleted = false;
		} else {
			File file = new File(path);
			synchronized (mDiskCacheLock) {
				if (file.exists()) {
					if (file.isDirectory()) {
						isDeleted = false;
					} else {
						if (file.exists()) {
							file.delete();
						}

					}
				}
			}
		}

		return isDeleted;
	}

	/** get total bytes of bitmap */
	public static int getBytesOfBitmap(Bitmap bitmap) {
		int size = 0;
		// From KitKat on, the allocation size is used, which can be larger than width*height*bytes
		// when a bitmap reuses a bigger buffer. Earlier versions compute it directly: 100x100 at
		// ARGB_8888 is 40,000 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			size = bitmap.getAllocationByteCount();
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int bytesPerPixel = getBytesPerPixel(bitmap.getConfig());
			size = width * height * bytesPerPixel;
		}
		return size;

	}

	/** get bytes per pixel */
	public static int getBytesPerPixel(Bitmap.Config config) {
		// Any config not matched below, including null, counts as 1 byte per pixel.
		int value = 1;
		if (config == Bitmap.Config.ARGB_8888) {
			value = 4;
		} else if (config == Bitmap.Config.RGB_565
				|| config == Bitmap.Config.ARGB_4444) {
			value = 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			value = 1;
		}
		return value;
	}

	/**
	 * Unlike the rest of the class, this is an instance method. Positive degrees rotate clockwise,
	 * matching the values from getBitmapDegree, and 90 or 270 swaps width and height.
	 */
	public Bitmap rotateImage(Bitmap originImage, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap target = Bitmap.createBitmap(originImage, 0, 0,
				originImage.getWidth(), originImage.getHeight(), matrix, true);
		return target;
	}
}
