/*
 * A demo screen that tries out JSON parsing, local database operations, cache clearing and one
 * HTTP request. The analyse menu item parses the embedded sample into an ImageSetSubstance and
 * lists its id/title pairs. That parsed set is the state the add button needs: add does nothing
 * until analyse has run. Delete, alter and query all go through ExampleDbController, using the id
 * and title typed into the two fields. The clear menu item deletes one cached directory off the UI
 * thread, then resets ProductListTimeController; the favorite button sends a cookie-carrying GET
 * whose outcome is only logged.
 */
package com.dorrorel.kc.example;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.controller.ProductListTimeController;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.MD5Utils;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class ExampleActivity extends BasicSwipeBackActionBarActivity implements View.OnClickListener {

	/**
	 * Fixed sample payload whose "news" array holds ten entries, each with an id, title, link,
	 * image URLs and image heights. It is handed to ImageSetSubstance.analyse, so the list can be
	 * filled without any network request.
	 */
	private static final String JSON = "\n{\"newsLast\":0,\"type\":0,\"news\":[{\"newsId\":\"1518548\",\"newsTitle\":\"\\u5b9d\\u9a6cX3\\/X5\\u6216\\u56fd\\u4ea7 \\u6709\\u671b\\u4eca\\u5e74\\u4e0b\\u534a\\u5e74\\u6295\\u4ea7\",\"createDate\":\"1393227073\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1518548\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/48\\/268_1518548_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/48\\/140_1518548_img.jpg\",\"img_h_big\":\"201\",\"img_h_small\":\"105\",\"typeid\":\"0\",\"comment\":0,\"cmsid\":\"\"},{\"newsId\":\"1518458\",\"newsTitle\":\"\\u82f1\\u83f2\\u5c3c\\u8feaQ70L\\u5b98\\u65b9\\u964d\\u4ef7 \\u552e41.88\\/44.88\\u4e07\",\"createDate\":\"1393225335\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1518458\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/58\\/268_1518458_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/58\\/140_1518458_img.jpg\",\"img_h_big\":\"201\",\"img_h_small\":\"105\",\"typeid\":\"0\",\"comment\":\"1\",\"cmsid\":\"\"},{\"newsId\":\"1518211\",\"newsTitle\":\"\\u6c83\\u5c14\\u6c83\\u65b0\\u6982\\u5ff5\\u8f66\\u6548\\u679c\\u56fe \\u65e5\\u5185\\u74e6\\u8f66\\u5c55\\u53d1\\u5e03\",\"createDate\":\"1393222771\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1518211\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/11\\/268_1518211_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/11\\/140_1518211_img.jpg\",\"img_h_big\":\"161\",\"img_h_small\":\"84\",\"typeid\":\"0\",\"comment\":\"4\",\"cmsid\":\"\"},{\"newsId\":\"1517836\",\"newsTitle\":\"\\u6377\\u8c79XFR-S\\u65c5\\u884c\\u7248\\u7591\\u4f3c\\u5ba3\\u4f20\\u7167 \\u65e5\\u5185\\u74e6\\u53d1\\u5e03\",\"createDate\":\"1393211295\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1517836\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/36\\/268_1517836_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/36\\/140_1517836_img.jpg\",\"img_h_big\":\"175\",\"img_h_small\":\"92\",\"typeid\":\"0\",\"comment\":\"1\",\"cmsid\":\"\"},{\"newsId\":\"1517724\",\"newsTitle\":\"DS 5LS\\u8f66\\u578b\\u4fe1\\u606f 3\\u670828\\u65e5\\u4e0a\\u5e02\\/\\u63a86\\u6b3e\\u8f66\\u578b\",\"createDate\":\"1393207822\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1517724\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/24\\/268_1517724_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/24\\/140_1517724_img.jpg\",\"img_h_big\":\"201\",\"img_h_small\":\"105\",\"typeid\":\"0\",\"comment\":\"7\",\"cmsid\":\"\"},{\"newsId\":\"1517580\",\"newsTitle\":\"\\u56fd\\u4ea7\\u65b0\\u4e00\\u4ee3\\u9a6c\\u81ea\\u8fbe3 \\u5b9a\\u540dAXELA\\u6602\\u514b\\u8d5b\\u62c9\",\"createDate\":\"1393207686\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1517580\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/80\\/268_1517580_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/80\\/140_1517580_img.jpg\",\"img_h_big\":\"201\",\"img_h_small\":\"105\",\"typeid\":\"0\",\"comment\":\"10\",\"cmsid\":\"\"},{\"newsId\":\"1517911\",\"newsTitle\":\"\\u5171\\u8d74\\u5df4\\u897f\\u4e16\\u754c\\u676f \\u51cc\\u6d3e\\u676f\\u4e94\\u4eba\\u8db3\\u7403\\u8d5b\\u5f00\\u542f\",\"createDate\":\"1393204768\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1517911\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/11\\/268_1517911_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/11\\/140_1517911_img.jpg\",\"img_h_big\":\"201\",\"img_h_small\":\"105\",\"typeid\":\"0\",\"comment\":\"1\",\"cmsid\":\"\"},{\"newsId\":\"1516150\",\"newsTitle\":\"\\u773c\\u524d\\u4e00\\u4eae\\u7684\\u8bbe\\u8ba1 \\u7231\\u5361\\u4f53\\u9a8c\\u89c2\\u81f43\\u4e94\\u95e8\\u7248\",\"createDate\":\"1393203300\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1516150\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/50\\/268_1516150_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/50\\/140_1516150_img.jpg\",\"img_h_big\":\"268\",\"img_h_small\":\"140\",\"typeid\":\"0\",\"comment\":\"19\",\"cmsid\":\"\"},{\"newsId\":\"1517138\",\"newsTitle\":\"\\u5b9d\\u9a6cX2\\u6700\\u65b0\\u6d88\\u606f \\u6709\\u671b\\u4e8e2017\\u5e74\\u6b63\\u5f0f\\u4e0a\\u5e02\",\"createDate\":\"1393174057\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1517138\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/38\\/268_1517138_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/38\\/140_1517138_img.jpg\",\"img_h_big\":\"179\",\"img_h_small\":\"93\",\"typeid\":\"0\",\"comment\":\"5\",\"cmsid\":\"\"},{\"newsId\":\"1515874\",\"newsTitle\":\"\\u8d77\\u4e9a\\u5168\\u65b0\\u901f\\u8fc8\\u4eca\\u65e5\\u6b63\\u5f0f\\u4e0a\\u5e02 \\u5171\\u63a86\\u6b3e\\u8f66\\u578b\",\"createDate\":\"1393172471\",\"newsLink\":\"http:\\/\\/wap.autonews.example\\/cms\\/interface\\/5.0\\/iPhone_news.php?id=1515874\",\"newsImg_big\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/74\\/268_1515874_img.jpg\",\"newsImg_small\":\"http:\\/\\/pic.autonews-img.example\\/img\\/news_id\\/74\\/140_1515874_img.jpg\",\"img_h_big\":\"201\",\"img_h_small\":\"105\",\"typeid\":\"0\",\"comment\":\"1\",\"cmsid\":\"\"}]}";
	
	/**
	 * Log tag used by every Logger call here except the cache-clearing task, which logs under
	 * "DEBUG".
	 */
	private static final String TAG = ExampleActivity.class.getSimpleName();
	
	/**
	 * Created in onCreate; every insert, delete, update and query on this screen goes through it.
	 */
	private ExampleDbController mDbController;
	
	/**
	 * Holds the row id for delete and alter, and the optional _id filter in queryByClause; an
	 * empty field means no filter.
	 */
	private EditText mEditTextId;
	
	/**
	 * Holds the title copied onto the ImageSubstance built by delete and alter.
	 */
	private EditText mEditTextTitle;
	
	/**
	 * Shows the parsed list after analyse and the row listing after alter.
	 */
	private TextView mTextContent;
	
	/**
	 * Shows status messages from add and delete, and the listing from query.
	 */
	private TextView mTextResult;
	
	/**
	 * Stays null until analyse parses successfully; a failed parse leaves the previous value in
	 * place.
	 */
	private ImageSetSubstance mImageSetSubstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		// The up arrow is shown, but onOptionsItemSelected does not handle home itself, so that
		// press reaches the superclass.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDbController = new ExampleDbController();
		mEditTextId = (EditText) findViewById(R.id.et_id);
		mEditTextTitle = (EditText) findViewById(R.id.et_title);
		mTextContent = (TextView) findViewById(R.id.text_content);
		mTextResult = (TextView) findViewById(R.id.text_result);
		// All five buttons share this activity as their listener; onClick tells them apart by view
		// id.
		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_alter).setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.btn_favorite).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_example, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// This branch consumes the event by returning true; item_clear breaks instead, so the
		// superclass still receives that item.
		case R.id.item_analyse:
			try {
				// The field is assigned only if analyse returns, because an exception skips the
				// assignment.
				mImageSetSubstance = new ImageSetSubstance().analyse(JSON);
				StringBuilder sb = new StringBuilder();
				// Builds one "id = …,title = …" line for each parsed entry, in the order
				// getCount/get return them.
				for (int i = 0;i < mImageSetSubstance.getCount();i ++) {
					ImageSubstance imageSubstance = mImageSetSubstance.get(i);
					String text = "id = " + imageSubstance.getId() + ",title = " + imageSubstance.getTitle() + "\n";
					sb.append(text);
				}
				mTextContent.setText(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(TAG,"解析失败!Error = " + e.toString());
			}
			return true;
		case R.id.item_clear:
			clearCache();
		break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void clearCache() {
		// The file deletion runs in doInBackground on a worker thread; onPostExecute then runs on
		// the UI thread once it has finished.
		new AsyncTask<Void,Void,Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Logger.i("DEBUG","开始清理缓存");
				CacheManager cacheManager = CacheManager.getInstance();
				String uri = "http://mi.autonews.example/interface/kc/GetBrands.php";
				// The directory name is the MD5 hash of the request URI, so only the cache entry
				// for that one endpoint is targeted, under the image path of the cache root.
				String dir = MD5Utils.MD5(uri);
				cacheManager.clearCache(cacheManager.getCacheRoot(),CacheManager.getImagePath(),dir);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Logger.i("DEBUG","缓存清理结束");
				// Placed in onPostExecute so the time records are cleared only after the cached
				// files have been removed.
				ProductListTimeController.getInstance(ExampleActivity.this).clear();
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_add:
			add();
		break;
		case R.id.btn_delete:
			delete();
		break;
		case R.id.btn_alter:
			alter();
		break;
		case R.id.btn_query:
			query();
		break;
		case R.id.btn_favorite:
			// A new client is built on each click, with the login cookie from LoginInfoUtils added
			// as a header so the request carries the session.
			FinalHttp http = new FinalHttp();
			String cookie = LoginInfoUtils.getCookie();
			http.addHeader("Cookie", cookie);
			http.get("http://mi.autonews.example/interface/kc/GetMyFavoriteList.php", new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
					Logger.i(TAG,"onStart");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The response is only logged; nothing on screen changes on success or
					// failure.
					Logger.i(TAG,"onSuccess" + t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Logger.i(TAG,"onFailure," + strMsg);
				}
				
			});
		break;
		}
	}
	
	private void add() {
		// Without a prior successful analyse there is nothing to insert, so the click is ignored
		// with no message.
		if (mImageSetSubstance == null) {
			return;
		}
		// Inserts every parsed image. The success text that follows is set no matter what insert
		// does, since nothing it returns is checked.
		mDbController.insert(mImageSetSubstance.getImages());
		mTextResult.setText("插入完成!");
	}
	
	private void delete() {
		ImageSubstance imageSubstance = new ImageSubstance();
		try {
			// An empty or non-numeric id, such as "12a", throws NumberFormatException, and the
			// method returns without touching the screen.
			imageSubstance.setId(Long.parseLong(mEditTextId.getText().toString()));
		} catch (NumberFormatException e) {
			return;
		}
		imageSubstance.setTitle(mEditTextTitle.getText().toString());
		// The returned count is treated as the number of rows affected: 1 or more means success, 0
		// means failure.
		int count = mDbController.delete(imageSubstance);
		if (count >= 1) {
			mTextResult.setText("删除成功!");
		}else {
			mTextResult.setText("删除失败!");
		}
	}
	
	private void alter() {
		ImageSubstance imageSubstance = new ImageSubstance();
		try {
			// Same id validation as delete: unparsable input aborts silently.
			imageSubstance.setId(Long.parseLong(mEditTextId.getText().toString()));
		} catch (NumberFormatException e) {
			return;
		}
		imageSubstance.setTitle(mEditTextTitle.getText().toString());
		// Success is judged by the affected-row count, as in delete.
		int count = mDbController.update(imageSubstance);
		StringBuffer sb = new StringBuffer();
		if (count >= 1) {
			sb.append("更新成功!\n");
		}else {
			sb.append("更新失败!\n");
		}
		// Re-queries with the same id filter, so mTextContent shows the row after the change. For
		// example, id 1518548 lists that single row with its new title.
		ArrayList<ImageSubstance> images = queryByClause();
		for (int i = 0;i < images.size();i ++) {
			ImageSubstance image = images.get(i);
			String text = "id = " + image.getId() + ",title = " + image.getTitle() + "\n";
			sb.append(text);
		}
		mTextContent.setText(sb.toString());
	}
	
	private void query() {
		ArrayList<ImageSubstance> images = queryByClause();
		StringBuilder sb = new StringBuilder();
		// Header line with the number of rows, followed by one line per row.
		sb.append("查询结束!" + "Count = " + images.size() + "\n");
		for (int i = 0;i < images.size();i ++) {
			ImageSubstance imageSubstance = images.get(i);
			String text = "id = " + imageSubstance.getId() + ",title = " + imageSubstance.getTitle() + "\n";
			sb.append(text);
		}
		// Unlike alter, the listing goes to mTextResult rather than mTextContent.
		mTextResult.setText(sb.toString());
	}
	
	private ArrayList<ImageSubstance> queryByClause() {
		String [] projection = {"_id","title","url","height"};
		String selection = null;
		// An empty id field leaves selection null, so every row is returned.
		if (!TextUtils.isEmpty(mEditTextId.getText())) {
			selection = "_id=?";
		}
		// The argument array is always built, then dropped when there is no selection. This keeps
		// the argument count matched to the placeholders: one argument for "_id=?", none when
		// selection is null.
		String [] selectionArgs = {mEditTextId.getText().toString()};
		if (TextUtils.isEmpty(selection)) {
			selectionArgs = null;
		}
		// Rows come back in descending _id order, with no grouping, having clause or row limit.
		String groupBy = null,having = null,orderBy = "_id DESC",limit = null;
		return mDbController.queryByClause(projection,selection,selectionArgs,groupBy,having,orderBy,limit);
	}
	
}
