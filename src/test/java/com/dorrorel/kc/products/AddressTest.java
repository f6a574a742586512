/*
 * Checks delivery addresses for several seeded users. The manager, reached from the selector's
 * menu, sets the default and deletes an address, and the selector reloads its list afterwards. A
 * user already at the limit cannot add an eleventh address. The add form refuses bad fields one at
 * a time, saves the area picked in the three spinners, and opens again for editing from the
 * manager. The last test records the scheme of the address request and restores the product
 * handlers afterwards. addressesOf reads the shop data directly, so each step can be checked on
 * the server side as well as on the screen.
 */
package com.dorrorel.kc.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.stubserver.ApiResponse;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.ProductsApi;
import com.dorrorel.kc.ui.ActivityAddAddress;
import com.dorrorel.kc.ui.ActivityAddressManager;
import com.dorrorel.kc.ui.ActivityAddressSelector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Delivery addresses: managing them (default, delete, at most ten), adding and editing them with the area
 * spinners and the field checks.
 */
public class AddressTest extends AppTestBase {

	/**
	 * Keeps the stored order and returns an empty list when the user has no address.
	 */
	private List<Map<String, Object>> addressesOf(String uid) {
		List<Map<String, Object>> out = new java.util.ArrayList<>();
		for (Map<String, Object> a : Json.maps(Shop.data().get("addresses"))) {
			if (uid.equals(a.get("uid"))) {
				out.add(a);
			}
		}
		return out;
	}

	/** The address selector as the order screen opens it, then its manage menu. */
	private ListView openManager() {
		app.start(ActivityAddressSelector.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAddressSelector.class));
		app.settle(800);
		Shop.clickMenu(app.top(), R.id.action_manage);
		// until waits up to 3000 ms for the manager to become the top activity before the list is
		// read.
		Shop.until(app, ActivityAddressManager.class, 3000);
		app.settle(800);
		return (ListView) app.view("enhanced_listview");
	}

	@Test
	public void managerSetsTheDefaultAndDeletes() throws Exception {
		Shop.login("10001");
		Shop.start(app);
		ListView list = openManager();
		// User 10001 is seeded with two addresses.
		assertEquals(2, list.getCount());

		// Ticking row 1 makes it the default and clears the flag on row 0; the fallback -1 makes a
		// missing flag fail both checks.
		list.getChildAt(1).findViewById(R.id.checkbox).performClick();
		app.settle(800);
		assertEquals(1, Json.num(addressesOf("10001").get(1).get("isDefault"), -1));
		assertEquals(0, Json.num(addressesOf("10001").get(0).get("isDefault"), -1));

		// Delete asks for a confirm; only the positive button removes the address from the server
		// and the list.
		list.getChildAt(0).findViewById(R.id.button_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle(800);
		assertEquals(1, addressesOf("10001").size());
		assertEquals(1, list.getCount());

		// back in the selector the list is loaded again
		app.tap("back");
		Shop.until(app, ActivityAddressSelector.class, 3000);
		app.settle(800);
		assertEquals(1, ((ListView) app.view("enhanced_listview")).getCount());
	}

	@Test
	public void atMostTenAddresses() throws Exception {
		// User 10003 is expected to have ten addresses already, so adding is refused and the
		// manager stays on top.
		Shop.login("10003");
		openManager();
		Shop.clickMenu(app.top(), R.id.action_add);
		app.settle(300);
		assertEquals("最多只能添加10个收货地址", Shop.toast());
		assertTrue(app.top() instanceof ActivityAddressManager);
	}

	@Test
	public void addWithTheAreaSpinnersAfterTheFieldChecksThenEdit() throws Exception {
		Shop.login("10002");
		Shop.start(app);
		app.start(ActivityAddAddress.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAddAddress.class));
		app.settle(800);
		Activity form = app.top();
		// Eight provinces; the picks at positions 5, 2 and 1 are saved as province 6, city 322 and
		// area 32202.
		assertEquals(8, ((Spinner) app.view("spinner_province")).getCount());
		((Spinner) app.view("spinner_province")).setSelection(5);
		app.settle(500);
		((Spinner) app.view("spinner_city")).setSelection(2);
		app.settle(500);
		((Spinner) app.view("spinner_area")).setSelection(1);
		app.settle(300);

		// Each row holds name, phone, zip code, detail and the expected toast, with one field
		// broken: a 1-character and a 9-character name, a 7-digit phone, a 4-digit zip code, a
		// 3-character and an over-30-character detail.
		String[][] refused = {
				{"李", "13900002222", "210000", "姑苏路18号", "姓名不能少于2个字"},
				{"李雨李雨李雨李雨李", "13900002222", "210000", "姑苏路18号", "姓名不能超过8个字"},
				{"李雨", "1390000", "210000", "姑苏路18号", "请输入正确的手机号码"},
				{"李雨", "13900002222", "2100", "姑苏路18号", "请输入正确的邮政编码"},
				{"李雨", "13900002222", "210000", "姑苏路", "详细地址不能少于5个字"},
				{"李雨", "13900002222", "210000", "姑苏路十八号院子里面左手边第三个单元门进去以后上楼右转第二家就是", "详细地址不能超过30个字"}};
		for (String[] fields : refused) {
			fill(fields);
			Shop.clickMenu(form, R.id.action_done);
			app.settle(200);
			assertEquals(fields[4], Shop.toast());
			// A refused form must send nothing, so the user still has no address.
			assertTrue(addressesOf("10002").isEmpty());
		}

		// Valid values: a 2-character name, 11-digit phone, 6-digit zip code and a 6-character
		// detail.
		fill(new String[]{"李雨", "13900002222", "215000", "姑苏路18号"});
		Shop.clickMenu(form, R.id.action_done);
		app.settle(800);
		assertTrue(form.isFinishing());
		Map<String, Object> saved = addressesOf("10002").get(0);
		assertEquals(6L, saved.get("province"));
		assertEquals(322L, saved.get("city"));
		assertEquals(32202L, saved.get("area"));
		assertEquals("姑苏路18号", saved.get("addr"));

		// the manager opens it for editing with its fields and areas
		ListView list = openManager();
		// Row 0 opens the form with the name and the area restored, so the area spinner shows 吴中区.
		app.tap("enhanced_listview#0");
		Shop.until(app, ActivityAddAddress.class, 3000);
		app.settle(800);
		assertEquals("李雨", ((EditText) app.view("edit_name")).getText().toString());
		assertEquals("吴中区", ((com.dorrorel.kc.bean.AreaSubstance) ((Spinner) app.view("spinner_area")).getSelectedItem()).getName());
		((EditText) app.view("text_address_detail")).setText("东吴北路99号");
		Shop.clickMenu(app.top(), R.id.action_done);
		Shop.until(app, ActivityAddressManager.class, 3000);
		app.settle(800);
		// Only the detail is changed; the saved area must stay 32202.
		assertEquals("东吴北路99号", addressesOf("10002").get(0).get("addr"));
		assertEquals(32202L, addressesOf("10002").get(0).get("area"));
		// The list's texts are the failure message, so a failing run shows what was displayed.
		assertTrue(app.texts().toString(), app.texts().contains("江苏苏州吴中区东吴北路99号"));
	}

	@Test
	public void addressesGoOverHttps() throws Exception {
		ApiServer server = ApiServer.instance();
		List<String> schemes = new ArrayList<>();
		// Records the scheme of each address request and answers 500 whatever the scheme.
		server.get("/interface/kc/GetUserAddress.php", request -> {
			schemes.add(request.scheme());
			return ApiResponse.status(500, "down");
		});
		try {
			Shop.login("10001");
			Shop.start(app);
			app.start(ActivityAddressSelector.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAddressSelector.class));
			app.settle(800);
			assertFalse(schemes.isEmpty());
			assertFalse(schemes.contains("http"));
		} finally {
			// Registers the product handlers again on the shared server, replacing the recording
			// handler.
			new ProductsApi().register(server);
		}
	}

	/**
	 * Fills the four input fields in order; a fifth element, such as the expected toast, is
	 * ignored.
	 */
	private void fill(String[] fields) {
		((EditText) app.view("edit_name")).setText(fields[0]);
		((EditText) app.view("edit_phone")).setText(fields[1]);
		((EditText) app.view("edit_zip_code")).setText(fields[2]);
		((EditText) app.view("text_address_detail")).setText(fields[3]);
	}
}
