/*
 * Drives the requests of the product detail screen: loading the product (once cached and once for
 * favourite status), setting a favourite, listing and posting comments, and requesting a free
 * assignment. Each request kind has its own task field. A new request first stops a running task
 * of the same kind, and only then is built and started if a callback has been set, so with a null
 * callback the call just stops the previous task and sends nothing. Every task reports to the one
 * ActivityProductDetail.CallBack held by the shared instance, and stopTask halts all six.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.task.GetCommentListTask;
import com.dorrorel.kc.task.GetProductDetailForFravoriteTask;
import com.dorrorel.kc.task.GetProductDetailTask;
import com.dorrorel.kc.task.SetCommentTask;
import com.dorrorel.kc.task.SetFreeAssignTask;
import com.dorrorel.kc.task.SetMyFavoriteTask;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

/**
 * 用品详情页面Controller
 */
public class ProductDetailController {

	private GetProductDetailTask mDetailTask;
	private SetMyFavoriteTask mSetMyFavoriteTask;
	private GetCommentListTask mGetCommentListTask;
	private SetCommentTask mSetCommentTask;
	private SetFreeAssignTask mSetFreeAssignTask;
	/**
	 * Passed to each task when it is built; if it is not set before a request, that request is
	 * skipped.
	 */
	private ActivityProductDetail.CallBack mCallBack;
	private GetProductDetailForFravoriteTask mGetFavoriteStatus;
	
	
	private static final class Holder {

		/**
		 * Built on the first getInstance call; all screens share its task fields and callback.
		 */
		public static final ProductDetailController INSTANCE = new ProductDetailController();

	}

	
	/**
	 * 对外提供ProductDetailController对象的接口
	 * @return Holder.INSTANCE
	 */
	public static ProductDetailController getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * 设置回调接口
	 * @param callBack
	 * @return
	 */
	public ProductDetailController setCallBack(ActivityProductDetail.CallBack callBack) {

		this.mCallBack = callBack;
		return this;
	}
	
	/**
	 * 设置我的收藏的网络请求
	 * 
	 * @param pId
	 * @param pType
	 * @param mFavoriteAction
	 */
	public void setMyFavoriteTask(long pId, int pType, int mFavoriteAction) {
		// 正在执行时先停止
		if (mSetMyFavoriteTask != null && mSetMyFavoriteTask.isInProgress()) {
			// The old task is stopped even when no callback is set, so a later call with a null
			// callback still cancels the previous request.
			mSetMyFavoriteTask.stop();
		}
		// 判定callback接口是否实现
		if(mCallBack!=null){
			// 实例化设置收藏信息的Task
			mSetMyFavoriteTask = new SetMyFavoriteTask("http://mi.autoforum.example/interface/kc/SetMyFavoriteInfo.php", SetMyFavoriteTask.TAG,
					mCallBack);
			// 需要发送cookie
			mSetMyFavoriteTask.addCookie(LoginInfoUtils.getCookie());
	
			// 设置请求参数
			AjaxParams params = new AjaxParams();
			params.put("pId", String.valueOf(pId));
			params.put("pType", String.valueOf(pType));
			// All three values go as decimal strings, e.g. pId 42, pType 1 and action 0 become
			// "42", "1" and "0".
			params.put("action", String.valueOf(mFavoriteAction));
	
			// 开始执行网络请求
			mSetMyFavoriteTask.start(params);
		}
		
	}

	/**
	 * 获取用品的详情信息
	 * 
	 * @param mProductId
	 * @param pcType
	 */
	public void getProductDetailInfoTask(long mProductId, int pcType) {
		// 停止请求对象
		if (mDetailTask != null && mDetailTask.isInProgress()) {
			mDetailTask.stop();
		}
		// 获取网络请求数据
		String url = String.format("http://mi.autoforum.example/interface/kc/GetProductContentById.php?pId=%1$s&pType=%2$s&uId=%3$s&ver=%4$s", mProductId, pcType, LoginInfoUtils.getUid(), KCApplication.getVersionName());
		
		Logger.d("ActivityProductDetail", "用品详情页url："+url);
		
		if(mCallBack!=null){
			// The tag is a literal that differs from the favourite variant's, though both use the
			// same url; only this request turns on the cache.
			mDetailTask = new GetProductDetailTask(url,
					"GetProductDetailTask", mCallBack);
			// 需要添加cookie
			mDetailTask.addCookie(LoginInfoUtils.getCookie());
	
			// 开启缓存
			mDetailTask.setCacheEnabled(true);
	
			// Cookie and cache settings must be applied before start().
			mDetailTask.start();
		}
		
	}
	
	/**
	 * 获取用品详情。此Task是在获取收藏信息的时候需要的。
	 * @param mProductId
	 * @param pcType
	 */
	public void getProductDetailInfoForFavTask(long mProductId, int pcType) {
		// 停止请求对象
		if (mGetFavoriteStatus != null && mGetFavoriteStatus.isInProgress()) {
			mGetFavoriteStatus.stop();
		}
		// 获取网络请求数据
		String url = String.format("http://mi.autoforum.example/interface/kc/GetProductContentById.php?pId=%1$s&pType=%2$s&uId=%3$s&ver=%4$s", mProductId, pcType, LoginInfoUtils.getUid(), KCApplication.getVersionName());
		
		Logger.d("ActivityProductDetail", "用品详情页url："+url);
		if(mCallBack!=null){
			// Same url as the detail request, but setCacheEnabled(true) is not called for this
			// task.
			mGetFavoriteStatus = new GetProductDetailForFravoriteTask(url,
					"GetProductDetailForFravoriteTask", mCallBack);
			// 需要添加cookie
			mGetFavoriteStatus.addCookie(LoginInfoUtils.getCookie());
	
			mGetFavoriteStatus.start();
		}
		
	}

	/**
	 * 获取评论列表的服务器接口
	 * @param mProductId
	 * @param offset
	 * @param limit
	 * @param pType
	 * @param action
	 */
	public void getCommentListTask(long mProductId,int offset,int limit, int pType, String action) {

			// 停止请求对象
			if (mGetCommentListTask != null && mGetCommentListTask.isInProgress()) {
				mGetCommentListTask.stop();
			}
			// 获取网络请求数据
			String url = String.format("http://mi.autoforum.example/interface/kc/GetCommentList.php?pId=%1$s&offset=%2$s&limit=%3$s&pType=%4$s&action=%5$s", mProductId,offset,limit,pType,action) ;
			// Example: mProductId 42, offset 20, limit 10, pType 1 and action "x" give
			// pId=42&offset=20&limit=10&pType=1&action=x; no cookie is sent with this request.
			Logger.d("ActivityProductDetail", "用品详情页评论列表url："+url);
			if(mCallBack!=null){
				mGetCommentListTask = new GetCommentListTask(url,
						GetCommentListTask.TAG, mCallBack);
		
				mGetCommentListTask.start();
			}

	}

	/**
	 * 提交评论
	 * 
	 * @param mProductId
	 * @param pType
	 * @param commentContent
	 */
	public void setCommentTask(long mProductId,int pType,String commentContent) {
		// 停止请求对象
		if (mSetCommentTask != null && mSetCommentTask.isInProgress()) {
			mSetCommentTask.stop();
		}
		if(mCallBack!=null){
			// 网络请求的类
			mSetCommentTask = new SetCommentTask("http://mi.autoforum.example/interface/kc/SetCommentContent.php",
					SetCommentTask.TAG, mCallBack);
			
			// 需要添加cookie
			mSetCommentTask.addHeader("Cookie", LoginInfoUtils.getCookie());
	
			// 设置请求参数
			AjaxParams params = new AjaxParams();
			// The comment text goes as the comContent form field unchanged; the login cookie was
			// set through addHeader rather than addCookie.
			params.put("pId", String.valueOf(mProductId));
			params.put("pType", String.valueOf(pType));
			params.put("comContent", commentContent);
	
			// 开始请求网络
			mSetCommentTask.start(params);
		}

	}

	/**
	 * 提交免费派发请求
	 * 
	 * @param mProductId
	 */
	public void setFreeAssignTask(long mProductId) {
		// 停止请求对象
		if (mSetFreeAssignTask != null && mSetFreeAssignTask.isInProgress()) {
			mSetFreeAssignTask.stop();
		}
		// The product id travels in the query string, and start() is called without form params.
		String url = String.format("http://mi.autoforum.example/interface/kc/setFreeAssign.php?pId=%1$s", mProductId);
		if(mCallBack!=null){
			mSetFreeAssignTask = new SetFreeAssignTask(url,
					SetFreeAssignTask.TAG, mCallBack);
	
			mSetFreeAssignTask.addCookie(LoginInfoUtils.getCookie());
	
			mSetFreeAssignTask.start();
		}

	}
	
	/**
	 * 停止所有正在请求的Task
	 */
	public void stopTask(){
		// 停止请求对象
		if (mSetMyFavoriteTask != null && mSetMyFavoriteTask.isInProgress()) {
			// Stops all six task kinds, including the favourite-status detail task.
			mSetMyFavoriteTask.stop();
		}
		if (mDetailTask != null && mDetailTask.isInProgress()) {
			mDetailTask.stop();
		}
		// 停止请求对象
		if (mGetCommentListTask != null && mGetCommentListTask.isInProgress()) {
			mGetCommentListTask.stop();
		}
		// 停止请求对象
		if (mSetCommentTask != null && mSetCommentTask.isInProgress()) {
			mSetCommentTask.stop();
		}
		// 停止请求对象
		if (mSetFreeAssignTask != null && mSetFreeAssignTask.isInProgress()) {
			mSetFreeAssignTask.stop();
		}
		
		if(mGetFavoriteStatus!=null && mGetFavoriteStatus.isInProgress()){
			mGetFavoriteStatus.stop();
		}
	}
	
	
}
