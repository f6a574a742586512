package com.dorrorel.kc;

import com.dorrorel.kc.stubserver.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: the web API stand-in runs in this JVM and the app is routed to it; each test drives
 * the app through an {@link AppDriver}.
 */
@RunWith(KcTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	protected AppDriver app;

	public static void startServer() {
		ApiServer.start();
	}

	@Before
	public void setUpApp() {
		startServer();
		app = new AppDriver();
	}
}
