/*
 * Tests the carport list on the main screen against the carport table and the stub server's
 * violation data. Each test builds its cars either through the car info screen or by storing them
 * directly, starts the app through Carport.start and reads the visible texts. The refresh test
 * changes the server's seed data in place and removes its change in a finally block. The picture
 * test sends a content URI from a local provider to the fragment and checks that the crop screen
 * saves a separate file.
 */
package com.dorrorel.kc.carport;

import com.dorrorel.kc.AlbumProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.fragment.FragmentCarport;
import com.dorrorel.kc.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * My cars: the carport list from the carport table, adding a car, changing and deleting it, its picture, and
 * the refresh by pull.
 */
public class CarportTest extends CarportBase {

	/**
	 * Adds a car through the car info screen, then edits its plate and deletes it, checking the
	 * list and the table after each step.
	 */
	@Test
	public void addChangeAndDeleteACar() {
		Carport.start(app);
		app.tap("ll_carport_add");
		app.settle(300);
		Carport.chooseCar(app, 0, 0, 1);
		Carport.chooseCity(app, "rl_car_info_city", "tv_city_bj");
		Carport.type(app, "et_car_info_plate_num", "a12345");
		Carport.type(app, "et_car_info_engine_num", "en20160815");
		Carport.menu(app, R.id.car_info_save);
		app.settle(1500);
		// The row shows the series, the plate built from the city abbreviation and the upper-cased
		// number, and the violation totals the server returned.
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("安驰云逸", "京A12345", "罚款400元 扣5分")));
		CarPortSet.CarPortInfo car = Carport.stored().get(0);
		assertEquals(89800, car.getCarPrice());
		// The engine number was typed in lower case and is stored upper-cased.
		assertEquals("EN20160815", car.getEngineNumber());

		// a new plate drops the old totals and is queried again
		Carport.tapInRow(app, "lv_carport", 0, "rl_item_carport_info");
		app.settle(300);
		Carport.type(app, "et_car_info_plate_num", "b67890");
		Carport.menu(app, R.id.car_info_save);
		app.settle(1500);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("京B67890", "暂无违章")));
		assertEquals(1, Carport.stored().size());

		Carport.tapInRow(app, "lv_carport", 0, "rl_item_carport_info");
		app.settle(300);
		app.tap("btn_car_info_delete_car");
		// Confirms the delete dialog.
		Carport.dialogButton(DialogInterface.BUTTON_POSITIVE);
		app.settle(500);
		assertEquals(0, Carport.stored().size());
		// With no car left, the add view shows again.
		assertEquals(View.VISIBLE, app.view("ll_carport_add").getVisibility());
	}

	@Test
	public void pullingRefreshesViolationsOnceTheLastQueryIsOld() {
		Carport.store(Carport.car("京", "A12345", "EN20160815"));
		ActivityMain main = Carport.start(app);
		assertTrue(app.texts().toString(), app.texts().contains("罚款400元 扣5分"));

		// a new violation reaches the stand-in, and the last query is six days old
		Map<String, Object> violation = Json.obj("bTime", "2016-12-01 09:00", "bReason", "闯红灯", "bPlace", "建国路",
				"bPaid", 200, "bMark", 6);
		// Takes the violation list of the first seeded vehicle, the plate stored above, so the
		// added entry belongs to that car.
		List<Object> violations = Json.list(Json.maps(Seed.part("carport").get("vehicles")).get(0).get("violations"));
		violations.add(violation);
		try {
			CarPortSet.CarPortInfo car = Carport.stored().get(0);
			// Sets the last query six days back, in seconds: 6 * 24 * 3600 = 518400 before now.
			car.setIllegalQueryTime(System.currentTimeMillis() / 1000 - 6 * 24 * 3600);
			new CarPortDbController().updateForIllegal(car);
			FragmentCarport carport = (FragmentCarport) main.getSupportFragmentManager().findFragmentByTag(FragmentCarport.TAG);
			// Calls the fragment's pull-refresh handler directly.
			carport.onRefreshStarted(app.view("lv_carport"));
			app.settle(1500);
			// The totals now include the new entry: 400 + 200 = 600 yuan and 5 + 6 = 11 points.
			assertTrue(app.texts().toString(), app.texts().contains("罚款600元 扣11分"));
		} finally {
			// Removes the entry from the shared seed so other tests see the original violations.
			violations.remove(violation);
		}
	}

	@Test
	public void theCarPictureComesFromTheAlbumThroughTheCropScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Robolectric.setupContentProvider(AlbumProvider.class, "album.example");
		Carport.store(Carport.car("京", "A12345", "EN20160815"));
		ActivityMain main = Carport.start(app);

		Carport.tapInRow(app, "lv_carport", 0, "iv_item_carport_icon");
		// Chooses the album entry of the picture dialog, which sends an ACTION_PICK intent.
		Carport.dialogItem(ImageUtils.WHICH_ALBUM);
		app.settle(200);
		assertEquals(Intent.ACTION_PICK, app.outside.get(app.outside.size() - 1).getAction());
		// the album answers with its picture
		FragmentCarport carport = (FragmentCarport) main.getSupportFragmentManager().findFragmentByTag(FragmentCarport.TAG);
		// Hands the result to the fragment, which leads on to the crop screen.
		carport.onActivityResult(ImageUtils.CALL_ALBUM, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://album.example/images/" + picture.getPath())));
		app.settle(500);
		app.tap("btn_confirm");
		app.settle(500);
		String local = Carport.stored().get(0).getSeriesImageLocal();
		// The stored local image is a separate file, not the album file itself.
		assertTrue(local, local != null && !local.equals(picture.getPath()) && new File(local).isFile());
	}
}
