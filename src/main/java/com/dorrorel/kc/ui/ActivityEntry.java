/*
 * Startup screen that makes sure the province, city and district table exists in the local
 * database before moving on. If the "provinces" table already exists, it waits 2000 ms and
 * continues. Otherwise it runs AreasTask to fill the table and continues when that task completes.
 * Both paths go to ActivityIntroduce when IntroduceUtil's flag is set, and otherwise to
 * ActivityMain with FLAG_ACTIVITY_CLEAR_TOP, finishing this screen either way.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProvinceSetSubstance;
import com.dorrorel.kc.task.AreasTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.basic.BasicActionBarActivity;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.preferences.DatabaseUtils;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

public class ActivityEntry extends BasicActionBarActivity {
	private final static String TAG = ActivityEntry.class.getSimpleName();

	/** 获取省市区数据的异步任务. */
	private AreasTask mAreaTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		// The returned instance is discarded; the call only obtains the shared CacheManager at
		// startup.
		CacheManager.getInstance();
		setTitle("启动页");
		getSupportActionBar().hide();
		initializeDatabases();
	}

	/**
	 * 初始化数据.
	 */
	private void initializeDatabases() {
		// 检测是否创建了省市区信息表，如果没有创建，则插入数据.
		initializeAreas();
	}

	/**
	 * 初始化省市区信息.
	 */
	private void initializeAreas() {
		// The existence of the "provinces" table decides whether area data still has to be
		// inserted.
		boolean isTableCreated = DatabaseUtils.isTableCreated(this, "provinces");
		if (!isTableCreated) { // 省市区信息表未建立
			Logger.d(TAG, "省市区信息表未创建,开始创建表!");
			initDatabase();
		} else { // 省市区信息表已经建立
			Logger.d(TAG, "省市区信息表已经创建!");
			goMain();
		}
	}

	/**
	 * 初始化数据库.
	 */
	private void initDatabase() {
		if (mAreaTask != null && !mAreaTask.isCancelled()) {
			mAreaTask.cancel(true);
		}
		// Only completion is handled, so the app moves on only after the task reports that the
		// area data has been inserted.
		mAreaTask = new AreasTask(new SimpleTaskListener<ProvinceSetSubstance>() {
			@Override
			public void onTaskCompleted(String taskTag, ProvinceSetSubstance substance) {
				super.onTaskCompleted(taskTag, substance);
				Logger.i(TAG, "省市区信息插入完毕!");
				if (IntroduceUtil.getIntroduceStae(ActivityEntry.this)) {
					goIntroduce();
				} else {
					Intent i = new Intent(ActivityEntry.this, ActivityMain.class);
					// CLEAR_TOP removes any activities above an existing ActivityMain in the task.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityEntry.this.startActivity(i);
					finish();
				}
			}
		});
		mAreaTask.execute(new String[0]);
	}

	/**
	 * 延迟后进入主页或新手引导.
	 */
	private void goMain() {
		// A main-looper Handler runs the delayed Runnable; a view that is never attached would
		// keep it queued.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (IntroduceUtil.getIntroduceStae(ActivityEntry.this)) {
					goIntroduce();
				} else {
					Intent i = new Intent(ActivityEntry.this, ActivityMain.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityEntry.this.startActivity(i);
					finish();
				}
			}
		}, 2000);
	}

	/**
	 * The entry screen finishes itself so that Back does not return to it.
	 */
	private void goIntroduce() {
		Intent i = new Intent(ActivityEntry.this, ActivityIntroduce.class);
		startActivity(i);
		finish();
	}

}
