package com.dorrorel.kc.carport;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.db.KcDbHelper;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the carport tests: starts each test with no car and no query rules, as a fresh install would (the app's
 * database helper is a singleton that keeps the first test's database), with the rules still to be checked in this
 * run, and leaves no car for the tests of others.
 */
public abstract class CarportBase extends AppTestBase {

	@Before
	public void freshCarport() {
		new CarPortDbController().delete(null, null);
		KcDbHelper.getInstance().getWritableDatabase().delete("engine_frame_query", null, null);
		KCApplication.isUpdateDb = false;
	}

	@After
	public void leaveNoCarport() {
		new CarPortDbController().delete(null, null);
	}
}
