/*
 * Drives the image atlas end to end. It builds a three-image AtlasSubstance and passes it to
 * ActivityAtlas under the bundle keys the activity reads: class_name picks FragmentAtlas and
 * args_atlas carries the images. It then checks the page counter as the pager moves, the action
 * bar toggling on taps of the image, and that saving the shown image adds exactly one file under
 * ImageUtils.IMAGE_PATH and raises a toast.
 */
package com.dorrorel.kc.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.bean.AtlasSubstance;
import com.dorrorel.kc.ui.ActivityAtlas;
import com.dorrorel.kc.ui.fragment.FragmentAtlas;
import com.dorrorel.kc.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The image atlas a post opens: pages, full screen on a tap, saving the shown image.
 */
public class AtlasTest extends AppTestBase {

	@Test
	public void pagesFullScreenAndSaveToTheGallery() {
		// Saving writes to external storage, so the state is set to mounted before the activity
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as a post detail opens it
		AtlasSubstance atlas = new AtlasSubstance();
		// Three images make the counter read 1/3 at start and 2/3 once the pager moves to index 1.
		for (int i = 1; i <= 3; i++) {
			atlas.add("http://img.forum.example/bbs/attachment/5000" + i + ".jpg");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAtlas.class);
		Bundle args = new Bundle();
		args.putString("class_name", FragmentAtlas.class.getName());
		args.putSerializable("args_atlas", atlas);
		intent.putExtras(args);
		ActionBarActivity activity = (ActionBarActivity) app.start(ActivityAtlas.class, intent);
		app.settle(800);
		assertEquals("1/3", Shop.text(app, "text_page"));

		((ViewPager) app.view("viewpager")).setCurrentItem(1);
		app.settle(500);
		assertEquals("2/3", Shop.text(app, "text_page"));

		// Each tap on the image toggles the action bar, shown to hidden and back again; the
		// settles let each toggle finish.
		assertTrue(activity.getSupportActionBar().isShowing());
		app.tap("touch_image");
		app.settle(500);
		assertFalse(activity.getSupportActionBar().isShowing());
		app.tap("touch_image");
		app.settle(500);
		assertTrue(activity.getSupportActionBar().isShowing());

		// listFiles gives null while the folder does not exist, so that case counts as zero files;
		// one save must then leave exactly one more, e.g. 0 before and 1 after.
		File[] before = new File(ImageUtils.IMAGE_PATH).listFiles();
		app.tap("btn_save");
		app.settle(1500);
		assertEquals("图片已保存到相册", Shop.toast());
		File[] after = new File(ImageUtils.IMAGE_PATH).listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
	}
}
