package com.dorrorel.kc.community;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.db.dao.impl.CommunitySearchHistoryDbController;
import com.dorrorel.kc.db.dao.impl.DraftDbController;
import com.dorrorel.kc.utils.CacheManager;

import org.junit.Before;

/**
 * The app keeps its database helper and cache manager in singletons that outlive a test's application: each
 * community test starts with no cars, drafts, search history or cache.
 */
public abstract class CommunityTestBase extends AppTestBase {

	@Before
	public void startClean() {
		new CarPortDbController().delete(null, null);
		new DraftDbController().deleteAll();
		new CommunitySearchHistoryDbController().deleteAll();
		CacheManager.getInstance().clearCache();
	}
}
