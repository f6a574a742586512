/*
 * Builds a paged post-list URL from the type, offset and forum id that setParams stores, then runs
 * it as a cache-enabled task that reports to the callback. setParams and setCallBack must be
 * called before start, because both the URL and the callback are read when start creates the task.
 * Each start stops any running task and builds a new one. Unlike the other controllers here, this
 * class is not a singleton and is created with its default constructor.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.PostSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.GetPostSetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import net.tsz.afinal.http.AjaxParams;

/**
 * 超大杯社区话题内容Controller 负责加载话题内容，暂停加载和唤醒加载功能。
 */
public class CommunityContentController implements BasicController<PostSetSubstance> {
	public static final String TAG = CommunityContentController.class.getSimpleName();
	public static final int LIMIT = Constants.LOAD_DATA_LIMIT_20;
	private GetPostSetTask mTask;
	private boolean isPaused;
	private String mForumId;
	private String mType;
	private BasicTaskInterface<String, Integer, Boolean, PostSetSubstance> mCallBack;
	private String mOffset;
	private AjaxParams mAjaxParams;

	@Override
	public CommunityContentController setCallBack(BasicTaskInterface<String, Integer, Boolean, PostSetSubstance> callBack) {
		mCallBack = callBack;
		return this;

	}

	@Override
	public BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack() {

		return mCallBack;
	}

	@Override
	public CommunityContentController setAjaxParams(AjaxParams params) {
		mAjaxParams = params;
		return this;
	}

	@Override
	public AjaxParams getAjaxParams() {
		return mAjaxParams;
	}

	/**
	 * Every call creates a new task from the current fields, so changing the parameters and
	 * calling start again issues a fresh request.
	 */
	public void start() {
		mTask = createTask();
		mTask.setCacheEnabled(true);
		mTask.start();
	}

	@Override
	public void resume() {
		// start runs before the flag is cleared and reads the fields as they are now, so
		// parameters changed after pause apply to the resumed request.
		if (isPaused) {
			start();
			isPaused = false;
		}
	}

	@Override
	public void pause() {
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
			isPaused = true;
		}
	}

	@Override
	public void stop() {
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
	}

	/**
	 * 设置请求参数
	 * 
	 * @param type
	 *            请求的类型
	 * @param offset
	 *            请求的起点
	 * @param forumId
	 *            所请求的论坛编号
	 * @return 支持链式编程，返回当前CommunityContentController
	 */
	public CommunityContentController setParams(String type, String offset, String forumId) {
		this.mType = type;
		this.mOffset = offset;
		this.mForumId = forumId;

		return this;
	}

	private GetPostSetTask createTask() {
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
		mTask = new GetPostSetTask(getUrl(), mCallBack);

		return mTask;
	}

	private String getUrl() {

		// Example: type "1", offset "40", forumId "12" give ?type=1&limit= followed by LIMIT, then
		// &offset=40&forumId=12; String.format writes a null field as the text "null".
		return String.format("http://hezuo.autoforum.example/iphone/kc/bbsGetPostsByForumId.php?type=%1$s&limit=%2$s&offset=%3$s&forumId=%4$s", mType, LIMIT, mOffset,
				mForumId);
	}
}
