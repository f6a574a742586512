/*
 * Shows one product's detail page. It starts from the product id and type in the launching intent
 * and asks the shared ProductDetailController for the details. The CallBack routes each finished
 * task by its tag string into the methods that fill the image pager, price block, buy or grab
 * button, favorite icons and comment list. Favoriting, commenting and grabbing a free slot send a
 * logged-out user to a login screen, and onActivityResult reloads or resubmits on return.
 * isFavorited keeps the favorite state as loaded; finish compares it with the checkbox to report a
 * change to the caller and send the favorite request. A pull on the scroll view stretches the
 * image header, and onRelease animates it back to the sizes set by initLayoutSize.
 */
package com.dorrorel.kc.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CommentSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.ProductDetailInfo;
import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.bean.SetFreeAssignInfo;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.ProductDetailController;
import com.dorrorel.kc.controller.SetMyFavoriteController;
import com.dorrorel.kc.interfaces.InterfaceProductDetail;
import com.dorrorel.kc.task.GetCommentListTask;
import com.dorrorel.kc.task.SetCommentTask;
import com.dorrorel.kc.task.SetFreeAssignTask;
import com.dorrorel.kc.task.SetMyFavoriteTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.CycleImageAdapter;
import com.dorrorel.kc.ui.adapter.IconsAdapter;
import com.dorrorel.kc.ui.adapter.ProductDetailCommentAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.FragmentImageView;
import com.dorrorel.kc.ui.fragment.FragmentLogin;
import com.dorrorel.kc.ui.fragment.FragmentMine;
import com.dorrorel.kc.ui.fragment.FragmentProductComment;
import com.dorrorel.kc.ui.fragment.FragmentProducts;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.NumberUtils;
import com.dorrorel.kc.utils.SimplePagerListener;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.anim.SimpleAnimationAdapter;
import com.dorrorel.kc.view.CustomScrollView;
import com.dorrorel.kc.view.KCLinearLayout;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 机型详情
 */
public class ActivityProductDetail extends BasicSwipeBackActionBarActivity
        implements View.OnClickListener, TextWatcher, InterfaceProductDetail,
        AdapterView.OnItemClickListener, IconsAdapter.FavoriteListener,
        FragmentImageView.DoubleClickListener, CustomScrollView.PullListener {
    /**
     * Tag passed to Logger for every log line written by this activity.
     */
    public static final String TAG = "ActivityProductDetail";

    /**
     * Key in mRestoreBundle: login() stores ACTION_LOGIN under it, and onResume reads it and then
     * overwrites it with -1.
     */
    public static final String ACTION = "action_login";
    public static final int ACTION_LOGIN = 1;
    /**
     * Result-extra keys written by finish(): a boolean telling whether the favorite state changed,
     * and the serialized product carrying the new favorite flag and adjusted count.
     */
    public static final String ARGS_FAVORITE_CHANGED = "pc_favorited_change";
    public static final String ARGS_PRODUCT = "product";

    /**
     * 大图的初始偏移量
     */
    private static final int MAX_OFFSET = 45;

    /**
     * ViewPager：图片轮播
     */
    private ViewPager mViewPager;
    /**
     * 轮播的指示点布局
     */
    private RadioGroup mViewIndicator;

    /**
     * 轮播的指示点底部Margin
     */
    private int mIndicatorBottomMargin;
    /**
     * 轮播文字标题Margin
     */
    private int mTitleMargin;

    /**
     * 布局根目录
     */
    private LinearLayout mLlRoot;
    /**
     * "轮播"下面的矩形色块
     */
    private View mViewLargeImage;
    /**
     * 机型名称
     */
    private TextView mTvPcName;
    /**
     * 机型介绍
     */
    private TextView mTvPcIntro;
    /**
     * 加载数据界面
     */
    private View mProgress;
    /**
     * 数据刷新界面
     */
    private View mRefreshLayout;

    // Data
    /**
     * 机型ID
     */
    private long mProductId;
    /**
     * 机型类型
     */
    private int mProductType;

    /**
     * 收藏实现
     */
    private CheckBox mCbFavorite;
    /**
     * 已收藏用户头像列表
     */
    private LinearLayout mIconContainer;
    /**
     * 收藏屏蔽层
     */
    private View mFavoriteMask;
    /**
     * 收藏标识的ImageView
     */
    private View mViewFavoriteImage;

    /**
     * 点击收藏ImageButton
     */
    private View mViewFavorite;
    /**
     * 收藏布局
     */
    private LinearLayout mIconLayout;
    /**
     * 购买/抢购布局
     */
    private Button mBtnBuy;
    /**
     * 抢购按钮背景
     */
    private RelativeLayout mBtnGrab;
    /**
     * 购买/抢购Text
     */
    private TextView mBtnPcRob;
    /**
     * 抢购进度条
     */
    private ProgressBar mProgressBarRob;
    /**
     * 在售价格
     */
    private TextView mTextPriceForSale;
    /**
     * 限量类价格
     */
    private TextView mTextPriceForFree;
    /**
     * 剩余名额
     */
    private TextView mTextNumForFree;
    /**
     * 机型已不存在
     */
    private TextView mTextProductDeleted;
    /**
     * 在售更新日期
     */
    private TextView mTextDateForSale;
    /**
     * 机型收藏数量
     */
    private TextView mTextFavoriteNum;

    /**
     * ViewPager的Adapter(带FragmentManager)
     */
    private CycleImageAdapter mCyclePagerAdapter;

    /**
     * 统筹收藏图标加载完成后控制界面的适配器
     */
    private IconsAdapter mIconsAdapter;

    /**
     * 滚动框
     */
    private CustomScrollView mScrollView;

    /**
     * 发表评论
     */
    private TextView mTvPublish;
    /**
     * 评论输入框
     */
    private EditText mEtComment;
    /**
     * EditText输入法管理器
     */
    private InputMethodManager mInputMethodManager;
    /**
     * 发表评论进度条
     */
    private ProgressBar mProgressPublish;

    /**
     * 评论列表
     */
    private KCLinearLayout mKcLinearLayout;
    /**
     * 评论数量
     */
    private TextView mTvCommentCount;

    /**
     * 查看更多评论
     */
    private TextView mTvCommentMore;

    /**
     * Spinner for the comment list, shown in CallBack.onTaskStart for the list task and hidden
     * again on success or failure.
     */
    private ProgressBar mProgressBarCommentList;
    /**
     * 查看更多评论的底部线条
     */
    private View mViewCommentMoreLine;
    /**
     * 评论总数图标
     */
    private ImageView mIvCommentCountIcon;
    /**
     * 评论的布局
     */
    private RelativeLayout mRlCommentLayout;
    /**
     * 评论开始的布局
     */
    private LinearLayout mLlCommentStart;
    /**
     * 评论按钮
     */
    private Button mBtnComment;
    /**
     * 查看更多评论半透明遮罩标识
     */
    private ImageView mIvCommentMark;

    /**
     * 查看更多评论布局（包含黑色遮罩）
     */
    private LinearLayout mLlCommentContent;

    /**
     * The single listener handed to the controller; createCallBack builds it once and every later
     * request reuses the same instance.
     */
    private CallBack mCallBack;
    /**
     * Set just before a posted comment is merged into the list, so the next getCommentListSuccess
     * scrolls to the bottom once and clears the flag.
     */
    private boolean isCommentSuccessful;

    /**
     * Only computed in finish(), as the difference between the loaded favorite state and the
     * checkbox.
     */
    private boolean isFavoriteChanged;
    /**
     * Favorite state as last reported by the server (detail load or the post-login reload).
     * onFavorite and finish measure the checkbox against this baseline.
     */
    private boolean isFavorited;

    /**
     * Last comment page received; locally posted comments are appended to it instead of fetching
     * the list again.
     */
    private CommentSet mCommentSet;
    /**
     * Product details from the last successful load; null until then. Many click and result
     * handlers read it.
     */
    private ProductDetailInfo mDetailInfo;

    /**
     * True only after a comment-list request failed; it lets a tap on the comment count retry the
     * request once.
     */
    private boolean mIsLoadCommentAgain;

    /**
     * 数量为0/购买时商品已下架dialog
     */
    private AlertDialog mOutOfStockWarning;
    /**
     * Static, so it is shared by every instance of this activity and outlives any single one; it
     * carries the login marker from login() to the next onResume.
     */
    private static final Bundle mRestoreBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.text_product_detail_title);
        getSupportActionBar().setTitle(R.string.text_product_detail_title);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_product_detail);

        // Order matters: initData reads the product type that initView uses to choose the price
        // block and button, and initLayoutSize resizes views that initView has just found.
        initData();
        initView();
        initLayoutSize();

        // Cached for showInput; hideInput fetches its own manager instead.
        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // First detail request. The reply comes back through CallBack.onTaskCompleted, which is
        // where the hidden root layout is finally shown.
        ProductDetailController.getInstance().setCallBack(createCallBack())
                .getProductDetailInfoTask(mProductId, mProductType);

    }

    /**
     * 配置布局大小
     */
    private void initLayoutSize() {
        // Both margins come from the same dimension. They are also the resting values that
        // initLayoutSize restores after a pull and that onPull compares against.
        mIndicatorBottomMargin = mTitleMargin = (int)getResources().getDimension(R.dimen.size_10);
        /**
         * 设置轮播控件尺寸
         */
        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
        // A missing LayoutParams is replaced so the height below can still be set.
        if (pagerParams == null) {
            pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The header is a square of screen width less 90 px; for a 720 px wide screen the pager is
        // 630 px tall. onRelease uses the same formula as its target height.
        pagerParams.height = CommonUtils.getScreenWidth() - 90;
        mViewPager.setLayoutParams(pagerParams);

        LinearLayout.LayoutParams largeImageLayoutParams = (LinearLayout.LayoutParams)mViewLargeImage
                .getLayoutParams();
        // Negative margins of MAX_OFFSET pull the colour block up under the pager and pull the
        // following view up over the block. onPull shrinks these toward zero while the user drags.
        largeImageLayoutParams.topMargin = -MAX_OFFSET;
        largeImageLayoutParams.bottomMargin = -MAX_OFFSET;
        mViewLargeImage.setLayoutParams(largeImageLayoutParams);

        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)mTvPcName.getLayoutParams();
        if (textParams == null) {
            textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The title is pushed down by MAX_OFFSET to compensate for the overlap, so with a 20 px
        // dimension its top margin starts at 65 px. onPull reduces it while it stays above
        // mTitleMargin.
        textParams.topMargin = mTitleMargin + MAX_OFFSET;
        mTvPcName.setLayoutParams(textParams);

        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams)mViewIndicator
                .getLayoutParams();
        if (indicatorParams == null) {
            indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Indicator dots sit mIndicatorBottomMargin above the pager bottom; onPull raises this
        // margin as the pager grows.
        indicatorParams.bottomMargin = mIndicatorBottomMargin;
        mViewIndicator.setLayoutParams(indicatorParams);

    }

    /**
     * 获取传递过来的数据
     */
    private void initData() {
        // Precondition: the launching intent carries extras with a long "pc_id" and an int
        // "pc_type". A missing key reads as 0, which matches no product type branch in initView.
        Bundle mBundle = getIntent().getExtras();
        mProductId = mBundle.getLong("pc_id");
        mProductType = mBundle.getInt("pc_type");
        Logger.d(TAG, "mProductId:" + mProductId);
    }

    /**
     * 加载控件
     */
    private void initView() {
        /** ViewPager相关控件 **/
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mViewIndicator = (RadioGroup)findViewById(R.id.pager_indicator);

        mProgress = findViewById(R.id.view_progress);
        mLlRoot = (LinearLayout)findViewById(R.id.ll_product_detail_layout);
        mTvPcName = (TextView)findViewById(R.id.text_pro_name);
        mTvPcIntro = (TextView)findViewById(R.id.tv_product_detail_intro);
        mTextFavoriteNum = (TextView)findViewById(R.id.text_num_of_favorite);
        mCbFavorite = (CheckBox)findViewById(R.id.checkbox_favorite);
        mBtnBuy = (Button)findViewById(R.id.btn_product_detail_buy);
        mBtnPcRob = (TextView)findViewById(R.id.btn_product_detail_rob);
        mTextProductDeleted = (TextView)findViewById(R.id.tv_product_detail_tip);
        mIconContainer = (LinearLayout)findViewById(R.id.icon_container);

        mFavoriteMask = findViewById(R.id.favorite_mask);
        mViewFavoriteImage = findViewById(R.id.view_favorite_image);
        mViewLargeImage = findViewById(R.id.view_large_image);

        RelativeLayout viewForFree = (RelativeLayout)findViewById(R.id.view_for_free);
        View viewForSale = findViewById(R.id.view_for_sale);
        mTextPriceForFree = (TextView)findViewById(R.id.text_price_for_free);
        mTextPriceForSale = (TextView)findViewById(R.id.text_price_for_sale);
        mTextNumForFree = (TextView)findViewById(R.id.text_num_for_free);
        mTextDateForSale = (TextView)findViewById(R.id.text_date_for_sale);
        mViewFavorite = findViewById(R.id.view_favorite);
        mIconLayout = (LinearLayout)findViewById(R.id.ll_product_detail_favorite_show_layout);

        mRefreshLayout = findViewById(R.id.refresh_product_detail);

        mEtComment = (EditText)findViewById(R.id.et_pc_detail_comment);
        mTvPublish = (TextView)findViewById(R.id.btn_pc_detail_publish);

        mProgressPublish = (ProgressBar)findViewById(R.id.pb_product_detail_publish);

        // The publish spinner gets a smooth indeterminate drawable with an accelerate-decelerate
        // curve instead of the default one.
        mProgressPublish.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(this)
                .interpolator(new AccelerateDecelerateInterpolator()).build());

        /** 滚动框 **/
        mScrollView = (CustomScrollView)findViewById(R.id.sv_product_detail);
        mBtnGrab = (RelativeLayout)findViewById(R.id.rl_product_detail_rob);
        mProgressBarRob = (ProgressBar)findViewById(R.id.pb_product_detail_rob);

        /**评论相关控件**/

        mTvCommentCount = (TextView)findViewById(R.id.tv_pc_detail_comment_count);
        mTvCommentMore = (TextView)findViewById(R.id.tv_pc_detail_comment_more);

        mViewCommentMoreLine = findViewById(R.id.view_product_detail_comment_more_line);

        mProgressBarCommentList = (ProgressBar)findViewById(R.id.pb_product_detail_comment);
        // 获取评论列表布局
        mKcLinearLayout = (KCLinearLayout)findViewById(R.id.ll_pc_detail_comment_content);

        // 评论总数图标
        mIvCommentCountIcon = (ImageView)findViewById(R.id.iv_pc_detail_comment_count_icon);

        mRlCommentLayout = (RelativeLayout)findViewById(R.id.rl_pc_detail_comment);
        mLlCommentStart = (LinearLayout)findViewById(R.id.ll_comment_start);
        mBtnComment = (Button)findViewById(R.id.btn_comment_more);
        // The comment input row stays hidden until the comment button is pressed;
        // invalidateFragment hides it again on back.
        mRlCommentLayout.setVisibility(View.GONE);

        mIvCommentMark = (ImageView)findViewById(R.id.iv_comment_mark);

        // 评论遮罩布局
        mLlCommentContent = (LinearLayout)findViewById(R.id.ll_comment_more_content);

        // All these views route to onClick, which tells them apart by identity comparison.
        mViewFavorite.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
        mBtnGrab.setOnClickListener(this);
        mTvPublish.setOnClickListener(this);
        mEtComment.addTextChangedListener(this);
        mRefreshLayout.setOnClickListener(this);
        mTvCommentMore.setOnClickListener(this);
        mTvCommentCount.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mIvCommentMark.setOnClickListener(this);

        // Publishing stays disabled until onTextChanged sees text in the box.
        mTvPublish.setClickable(false);
        // The whole content stays hidden until productIsActive has filled it from a successful
        // load.
        mLlRoot.setVisibility(View.GONE);

        // The product type picks the sale block and buy button or the free block and grab button.
        // Any other type value leaves both in their layout defaults.
        if (mProductType == Constants.PRODUCT_KEY_AND_TYPE.PRODUCT_TYPE_NORMAL) {
            viewForFree.setVisibility(View.GONE);
            mBtnGrab.setVisibility(View.GONE);
            viewForSale.setVisibility(View.VISIBLE);
            mBtnBuy.setVisibility(View.VISIBLE);
        } else if (mProductType == Constants.PRODUCT_KEY_AND_TYPE.PRODUCT_TYPE_FREE) {
            viewForFree.setVisibility(View.VISIBLE);
            mBtnGrab.setVisibility(View.VISIBLE);
            viewForSale.setVisibility(View.GONE);
            mBtnBuy.setVisibility(View.GONE);
        }

        // The large heart stays hidden until animateToFavorite makes it visible for its run.
        mViewFavoriteImage.setVisibility(View.GONE);
        // Pull and release events from the scroll view arrive at onPull and onRelease.
        mScrollView.setPullListener(this);

    }

    /**
     * Lazily created, so all requests from this activity share one listener.
     */
    private CallBack createCallBack() {
        if (mCallBack == null)
            mCallBack = new CallBack();
        return mCallBack;
    }

    /**
     * 接收不同跳转模块回传过来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a login started by the favorite button or by a double tap on an image. The
        // page is reloaded only when the login succeeded; a cancelled login changes nothing.
        if (requestCode == Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_FAVORITE) {
            Logger.d(TAG, "喜爱---登录返回-----");
            if (LoginInfoUtils.isLoggedIn()) {
                ProductDetailController.getInstance().setCallBack(createCallBack())
                        .getProductDetailInfoTask(mProductId, mProductType);
            }
        } else if (requestCode == Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_COMMENT) {
            Logger.d(TAG, "评论---登录返回-----");
            if (LoginInfoUtils.isLoggedIn()) {
                // The comment typed before login is still in the box, so it is posted now,
                // followed by a reload of the details.
                ProductDetailController.getInstance().setCallBack(createCallBack())
                        .setCommentTask(mProductId, mProductType, mEtComment.getText().toString());
                ProductDetailController.getInstance().setCallBack(createCallBack())
                        .getProductDetailInfoTask(mProductId, mProductType);
            }
        } else if (requestCode == Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_ROB) {
            if (LoginInfoUtils.isLoggedIn()) {
                // Back from a login started by the grab button; a reload brings the logged-in grab
                // state.
                ProductDetailController.getInstance().setCallBack(createCallBack())
                        .getProductDetailInfoTask(mProductId, mProductType);
            }
        } else if (requestCode == Constants.CODE.REQUEST_CODE_DETAIL_TO_SUBMIT) {
            // Result from the task submission page. 1 means the grab completed: the button turns
            // into the finished state and can no longer be pressed. 2 means it is still waiting
            // for submission: the button stays pressable and the grab status is set to 1.
            if (data != null) {
                if (data.getIntExtra("submit_back", 0) == 1) {
                    mBtnPcRob.setText(getString(R.string.text_product_rob_succeed));
                    mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_7bbb29));
                    mBtnGrab.setClickable(false);
                    // Unless the grab status is already 1 (a slot already counted), the remaining
                    // count shows one fewer than loaded; with 10 left of 50 it reads 9 of 50. The
                    // stored remaining number itself is not changed.
                    if (mDetailInfo.getPcRobStatus() != 1) {
                        String remainNum = String.format(
                                getResources().getString(R.string.text_product_detail_remain_num),
                                mDetailInfo.getPcRemainNum() - 1, mDetailInfo.getPcTotalNum());
                        mTextNumForFree.setText(remainNum);
                    }

                } else if (data.getIntExtra("submit_back", 0) == 2) {
                    mBtnPcRob.setText(getString(R.string.text_product_rob_wait));
                    mBtnGrab.setBackgroundResource(R.drawable.drawable_blue_selector);
                    mBtnGrab.setClickable(true);
                    if (mDetailInfo.getPcRobStatus() != 1) {
                        String remainNum = String.format(
                                getResources().getString(R.string.text_product_detail_remain_num),
                                mDetailInfo.getPcRemainNum() - 1, mDetailInfo.getPcTotalNum());
                        mTextNumForFree.setText(remainNum);
                    }
                    // Marking status 1 stops a later submission result from taking the remaining
                    // count down a second time.
                    mDetailInfo.setPcRobStatus(1);
                }
            } else {
                // No result data, for example when the submission page was left with back, so the
                // details are reloaded to show the real state.
                ProductDetailController.getInstance().setCallBack(createCallBack())
                        .getProductDetailInfoTask(mProductId, mProductType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mViewFavorite) {
            // Analytics event for a favorite-button tap, sent whether or not the user is logged
            // in.
            MobclickAgent.onEvent(this, "chanpinxihuan");
            if (LoginInfoUtils.isLoggedIn()) {

                Logger.d(TAG, "用户icon：" + LoginInfoUtils.getUIcon());
                // Without an icons adapter (details not loaded yet) the tap does nothing. The
                // checkbox state decides the direction: a checked box animates removal, an
                // unchecked one animates adding.
                if (mIconsAdapter != null) {
                    /** 执行收藏动画 **/
                    if (mCbFavorite.isChecked()) {
                        mIconsAdapter.animateToDelete();
                    } else {
                        mIconsAdapter.animateToAdd();
                    }
                    // The button stays disabled until onFavorite re-enables it, so a second tap
                    // cannot start another animation mid-way.
                    mViewFavorite.setClickable(false);
                }

            } else {
                login(Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_FAVORITE);
            }

        } else if (v == mBtnBuy) {
            // 代码加判断 在售状态窗口
            MobclickAgent.onEvent(this, "baojiaanniu");
            // Before the details load the buy tap is ignored. An out-of-stock product shows the
            // warning dialog; otherwise the buy URL opens in the in-app web view with the product
            // name as title.
            if (mDetailInfo != null) {
                if (mDetailInfo.getPcSaleStatus() == ProductDetailInfo.SALE_STATUS_OUT_OF_STOCKS) {
                    outOfStockWarning();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mDetailInfo.getPcBuyUrl());
                    bundle.putInt("type", Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_TYPE_BUY);
                    bundle.putString("title", mDetailInfo.getPcName());
                    intent.putExtras(bundle);
                    intent.setClass(ActivityProductDetail.this, ActivityWebView.class);
                    startActivity(intent);
                }
            }
        } else if (v == mBtnGrab) {
            MobclickAgent.onEvent(this, "lijiqianganniu");
            // 代码加判断 在售状态窗口
            if (mDetailInfo.getPcSaleStatus() == ProductDetailInfo.SALE_STATUS_OUT_OF_STOCKS) {
                outOfStockWarning();
            } else {
                if (LoginInfoUtils.isLoggedIn()) {
                    ProductDetailController.getInstance().setCallBack(createCallBack())
                            .setFreeAssignTask(mProductId);
                } else {
                    login(Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_ROB);
                }
            }

        } else if (v == mTvCommentMore) {
            // The keyboard is closed first so it does not cover the overlay that ShowMoreComment
            // opens.
            hideInput();
            ShowMoreComment();
        } else if (v == mTvCommentCount) {
            // The tap only acts after a failed list load; the flag is cleared at once so repeated
            // taps send one request.
            if (mIsLoadCommentAgain) {
                // Same comment request that productIsActive sends after the details load.
                ProductDetailController
                        .getInstance()
                        .setCallBack(createCallBack())
                        .getCommentListTask(mProductId, 0,
                                5, mProductType,
                                "notTotal");
                mIsLoadCommentAgain = false;
            }
        } else if (v == mIvCommentMark) {
            // The mask only takes taps while it is visible; a tap closes the open overlay through
            // ShowMoreComment.
            if (mIvCommentMark.getVisibility() == View.VISIBLE) {
                ShowMoreComment();
            }
        } else if (v == mBtnComment) {
            // Replaces the comment start row with the input row and gives the box focus before
            // asking for the keyboard, since the keyboard only opens for a focused view.
            mLlCommentStart.setVisibility(View.GONE);
            mRlCommentLayout.setVisibility(View.VISIBLE);
            mEtComment.setFocusable(true);
            mEtComment.setFocusableInTouchMode(true);
            mEtComment.requestFocus();
            showInput();
        } else if (v == mTvPublish) {
            MobclickAgent.onEvent(this, "yongpinpinglun");
            // A blank or whitespace-only comment is refused with a toast.
            if (mEtComment.getText().toString().trim().equalsIgnoreCase("")) {
                WidgetUtils.toast(ActivityProductDetail.this,
                        getString(R.string.text_product_comment_publish_none));
            } else if (mEtComment.getText().toString().length() > 200) {
                WidgetUtils.toast(ActivityProductDetail.this,
                        getString(R.string.text_product_comment_publish_limit));
            } else {
                if (LoginInfoUtils.isLoggedIn()) {
                    ProductDetailController.getInstance().setCallBack(createCallBack())
                            .setCommentTask(mProductId, mProductType, mEtComment.getText().toString());
                } else {
                    login(Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_COMMENT);
                }
            }
        }
        // 重新加载机型数据
        else if (v == mRefreshLayout) {
            // Retry from the refresh view that appears after a failed detail load.
            ProductDetailController.getInstance().setCallBack(createCallBack())
                    .getProductDetailInfoTask(mProductId, mProductType);
        }

    }

    /**
     * 跳转登录页面
     */
    private void login(int requestCode) {
        // Opens the login fragment inside the container activity, marked as a login coming from
        // this page. The request code tells onActivityResult which action to resume.
        Intent intent = new Intent(ActivityProductDetail.this, ActivityFragmentContainer.class);
        final String className = FragmentLogin.class.getName();
        intent.putExtra("class_name", className);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL);
        intent.putExtras(bundle);
        // CLEAR_TOP removes any activities above an existing container instance before it is
        // shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        // Recorded so the next onResume rebuilds the favorite icons for the new login state.
        mRestoreBundle.putInt(ACTION, ACTION_LOGIN);
    }

    /**
     * 开启输入法
     */
    private void showInput() {
        Logger.d("键盘", "显示键盘");
        // Does nothing if the manager was never obtained. SHOW_IMPLICIT is a soft request that the
        // system may decline.
        if (mInputMethodManager != null)
            mInputMethodManager.showSoftInput(mEtComment, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏输入法
     */
    private void hideInput() {
        Logger.d("键盘", "隐藏键盘");
        // The window token of the comment box identifies the window whose keyboard is closed.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // The home button first closes the comment overlay or input row if one is open. Only when
        // neither is open does it finish(); control then runs on into the default branch, which
        // returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (invalidateFragment()) {
                    consumed = true;
                    break;
                }

                finish();
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * TextWatcher *
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an empty box disables publishing; whitespace-only text enables it, and onClick
        // rejects it with a toast instead.
        if (mEtComment.getText().toString().equalsIgnoreCase("")) {
            // One colour for the disabled state here, another for the enabled state below.
            mTvPublish.setTextColor(Color.parseColor("#989898"));
            mTvPublish.setClickable(false);
        } else {
            /**
             * 发表评论 按钮颜色蓝色
             */
            mTvPublish.setTextColor(Color.parseColor("#3ba1d9"));
            mTvPublish.setClickable(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /** OnItemClickListener **/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MobclickAgent.onEvent(this, "yongpinchakanyonghu");
        // The tapped item is read as a FavoriteInfo, the user behind one favorite icon.
        ProductDetailInfo.FavoriteInfo info = (ProductDetailInfo.FavoriteInfo)adapterView.getItemAtPosition(position);
        Intent intent = new Intent(ActivityProductDetail.this, ActivityFragmentContainerSimple.class);
        String className = FragmentMine.class.getName();
        intent.putExtra("class_name", className);
        Bundle bundle = new Bundle();
        // The tapped user's id is compared as text with the logged-in user's id to open the
        // profile either as the user's own page or as someone else's.
        if (LoginInfoUtils.getUid().equalsIgnoreCase(String.valueOf(info.getuId()))) {
            bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
        } else {
            bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_OTHER);
        }

        bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, String.valueOf(info.getuId()));
        intent.putExtras(bundle);
        // CLEAR_TOP clears anything above an existing instance of the container activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** InterfaceProductDetail **/
    @Override
    public void onFavorite(boolean mIsFavorite) {
        // The checkbox takes the new state reported after the icon animation.
        mCbFavorite.setChecked(mIsFavorite);
        // The shown count is the loaded count adjusted by the change from the loaded state. With
        // 12 loaded: not favorited before and now favorited shows 13; favorited before and now not
        // shows 11; unchanged shows 12.
        int number = mDetailInfo.getPcFavoriteNum();
        if (mIsFavorite && isFavorited) {
            mTextFavoriteNum.setText(getString(R.string.text_product_favorite_num, String.valueOf(number)));
        }
        if (mIsFavorite && !isFavorited) {
            mTextFavoriteNum.setText(getString(R.string.text_product_favorite_num,
                    String.valueOf(number + 1)));
        }
        if (!mIsFavorite && !isFavorited) {
            mTextFavoriteNum.setText(getString(R.string.text_product_favorite_num, String.valueOf(number)));
        }
        if (!mIsFavorite && isFavorited) {
            mTextFavoriteNum.setText(getString(R.string.text_product_favorite_num,
                    String.valueOf(number - 1)));
        }

        // Re-enables the favorite button that onClick disabled when the animation began.
        mViewFavorite.setClickable(true);
    }

    /**
     * 抢购结果
     * 
     * @param data
     */
    private void setFreeAssignSucceed(SimpleSubstance data) {
        mProgressBarRob.setVisibility(View.GONE);
        // The grab reply must be a SetFreeAssignInfo. Status 1 means a slot is held: the remaining
        // time, place id and product id go to the submission page, whose answer returns through
        // onActivityResult.
        SetFreeAssignInfo setFreeAssignInfo = (SetFreeAssignInfo)data;
        // 剩名额，跳转到任务提交页面
        if (setFreeAssignInfo.getStatus() == 1) {
            Intent intent = new Intent(this, ActivitySubmit.class);
            intent.putExtra("remainTime", setFreeAssignInfo.getRemainTime());
            intent.putExtra("placeId", setFreeAssignInfo.getPlaceId());
            intent.putExtra("pc_id", mProductId);
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_DETAIL_TO_SUBMIT);
        } else if (setFreeAssignInfo.getStatus() == 2) {
            // Status 2: the user already has a slot, so the button turns into the finished,
            // unpressable state and a toast explains why.
            mBtnPcRob.setText(getString(R.string.text_product_rob_succeed));
            mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_7bbb29));
            mBtnGrab.setClickable(false);

            WidgetUtils.toast(this.getApplicationContext(),
                    getResources().getString(R.string.text_product_rob_already));
        } else if (setFreeAssignInfo.getStatus() == 0) {
            // Status 0: no slots left, so the button is disabled and the count shows 0 of the
            // total. Any other status only hides the spinner.
            mBtnPcRob.setText(getString(R.string.text_product_rob_none));
            mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_bababa));
            mBtnGrab.setClickable(false);

            String remainNum = String.format(getResources().getString(R.string.text_product_detail_remain_num), "0",
                    mDetailInfo.getPcTotalNum());
            mTextNumForFree.setText(remainNum);

            WidgetUtils.toast(this.getApplicationContext(), getResources().getString(R.string.text_product_rob_all),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 评论结果
     * 
     * @param data
     */

    private void commentSucceed(SimpleSubstance data) {
        // The spinner is hidden first, so a null reply still ends the progress state without a
        // toast.
        mProgressPublish.setVisibility(View.GONE);
        if (data != null) {
            if (data.getStatus() == 1) {
                WidgetUtils.toast(ActivityProductDetail.this, "评论成功！", Toast.LENGTH_SHORT);
                // Status 1: the new comment is built locally from the login info and the box text
                // instead of fetching the list again.
                CommentSet.CommentInfo info = new CommentSet().new CommentInfo();
                // Integer.valueOf throws on a user id that is not numeric text, so the stored id
                // must be digits.
                info.setmUId(Integer.valueOf(LoginInfoUtils.getUid()));
                info.setmUName(LoginInfoUtils.getUname());
                info.setmCommentContent(mEtComment.getText().toString());

                // The timestamp is the device's current time in the same year-month-day
                // hour:minute:second form as the other comments.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                info.setmCommentTime(sdf.format(new Date()));
                info.setmUIcon(LoginInfoUtils.getUIcon());

                // Set before the re-render so getCommentListSuccess scrolls the new comment into
                // view.
                isCommentSuccessful = true;

                /**
                 * 当评论成功后，不需要重新请求评论列表了
                 */
                if (mCommentSet == null)
                    mCommentSet = new CommentSet();
                mCommentSet.add(info);
                mCommentSet.sort();
                mCommentSet.setmCommentNum(mCommentSet.getmCommentNum() + 1);
                getCommentListSuccess(mCommentSet);
                // The box is cleared only after the comment is shown, since the text was read from
                // it above.
                mEtComment.setText(null);
            } else if (data.getStatus() == 0) {
                // Status 0 shows the message the server sent; any other status shows a generic
                // failure toast.
                WidgetUtils.toast(ActivityProductDetail.this, data.getMessage(),
                        Toast.LENGTH_SHORT);
            } else {
                WidgetUtils.toast(ActivityProductDetail.this, "评论失败！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 
     * setViewShowOrHiden 设置控件隐藏/显示
     * 
     * @param view
     * @param isShow
     */
    private void setViewShowOrHiden(View view, boolean isShow) {
        // A null view is ignored; hidden views use GONE, so they take no space.
        if (view != null) {
            if (isShow)
                view.setVisibility(View.VISIBLE);
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 
     * getPriceString 处理价格数字
     * 
     * @param priceDouble
     * @return
     */
    private String getPriceString(double priceDouble) {
        // An exact zero is written as plain "0"; every other price is rounded to two places by
        // NumberUtils.
        if (priceDouble == 0.0) {
            return 0 + "";
        } else
            return NumberUtils.getRoundString(getPriceFloat(priceDouble), 2);

    }

    /**
     * 
     * getPriceFloat 处理价格数字
     * 
     * @param priceDouble
     * @return
     */
    private float getPriceFloat(double priceDouble) {
        // Rounds to two decimal places through NumberUtils and narrows to float.
        return NumberUtils.getRoundFloat(priceDouble, 2);
    }

    /**
     * 获取详情数据
     */
    private void getDetailDataSuccess(SimpleSubstance data) {
        // Both the loading view and the refresh view are hidden before the data is checked, so
        // after a null reply neither is visible and only the error toast remains.
        setViewShowOrHiden(mProgress, false);
        setViewShowOrHiden(mRefreshLayout, false);
        if (data != null) {
            // Stored before branching so the later handlers and finish() can read it.
            mDetailInfo = (ProductDetailInfo)data;
            int saleStatus = ((ProductDetailInfo)data).getPcSaleStatus();
            // 正在售卖
            if (saleStatus == ProductDetailInfo.SALE_STATUS_NORMAL) {
                // Normal and out-of-stock products are both displayed; the out-of-stock case
                // differs only in how the buy or grab button looks.
                productIsActive(ProductDetailInfo.SALE_STATUS_NORMAL);
                mTextProductDeleted.setVisibility(View.GONE);
            }
            // 停止售卖
            else if (saleStatus == ProductDetailInfo.SALE_STATUS_OUT_OF_STOCKS) {
                productIsActive(ProductDetailInfo.SALE_STATUS_OUT_OF_STOCKS);
                mTextProductDeleted.setVisibility(View.GONE);
            } else {
                // Any other sale status means the product no longer exists: the notice is shown
                // and the scroll view, with all content, is hidden.
                mTextProductDeleted.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }
        } else {
            WidgetUtils.toast(getApplicationContext(), getString(R.string.text_net_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * product在售
     * 
     * @param saleStatus
     */
    private void productIsActive(int saleStatus) {
        // Fills the visible page from mDetailInfo. The pager gets a cycling adapter, then title,
        // intro, favorite count and checkbox are set, then the type-specific block and icons. Only
        // after that is the root shown and the first comment page requested.
        mCyclePagerAdapter = new CycleImageAdapter(getSupportFragmentManager(), mDetailInfo.getPcImageUrl());
        mCyclePagerAdapter.setOnDoubleClick(this);
        mViewPager.setAdapter(mCyclePagerAdapter);
        // The listener maps each pager position back to a real image index to check the matching
        // dot.
        mViewPager.setOnPageChangeListener(new LocalPagerListener());
        buildIndicator(mCyclePagerAdapter);
        // The pager starts at the adapter's middle position instead of 0.
        mViewPager.setCurrentItem(mCyclePagerAdapter.getMidCount());
        /**
         * 车型名称
         */
        mTvPcName.setText(mDetailInfo.getPcName());

        /**
         * 车型介绍
         */
        mTvPcIntro.setText(mDetailInfo.getPcIntro());

        /**
         * （被）收藏数量
         */
        mTextFavoriteNum.setText(getString(R.string.text_product_favorite_num, mDetailInfo.getPcFavoriteNum()));

        /**
         * 收藏状态判断
         */
        isFavorited = mDetailInfo.isFavorite();
        // isFavorited, set just above, becomes the baseline that onFavorite and finish compare the
        // checkbox with.
        if (isFavorited) {
            mCbFavorite.setChecked(true);
        } else {
            mCbFavorite.setChecked(false);

        }
        /**
         * 在售车型 & prizeForSale 产品详情页
         */
        if (mProductType == Constants.PRODUCT_KEY_AND_TYPE.PRODUCT_TYPE_NORMAL) {
            // Normal products show the sale price and date; free products show the grab state.
            // Other types fill neither block.
            initViewForSale(saleStatus);
        } // 抢购车型 & prizeForFree产品详情页
        else if (mProductType == Constants.PRODUCT_KEY_AND_TYPE.PRODUCT_TYPE_FREE) {
            initViewForFree(mDetailInfo);
        }

        /**
         * 初始化icon图像
         */
        initIcons();
        /**
         * 详情操作步骤获取成功后将最外层根布局显示出来
         */
        mLlRoot.setVisibility(View.VISIBLE);

        /**
         * 拉取评论列表
         */
        ProductDetailController.getInstance().setCallBack(createCallBack())
                .getCommentListTask(mProductId, 0, 5, mProductType, "notTotal");
    }

    /**
     * 在售车型
     * 
     * @param saleStatus
     */
    private void initViewForSale(int saleStatus) {
        // Price text goes through getPriceString, so 0.0 shows as "0".
        mTextPriceForSale.setText(getString(R.string.text_price_mask,
                getPriceString(mDetailInfo.getPcPrice())));
        initDateForSale();
        // Out of stock only changes the button colour and label; the button stays pressable and
        // onClick shows the warning dialog.
        if (saleStatus == ProductDetailInfo.SALE_STATUS_OUT_OF_STOCKS) {
            mBtnBuy.setBackgroundColor(getResources().getColor(R.color.color_b3b3b3));
            mBtnBuy.setText(R.string.label_product_is_out_of_stocks);
        }

    }

    /**
     * 已下架警告弹框
     */
    private void outOfStockWarning() {
        // The dialog is built once and reused, and it is not shown twice while already open.
        if (mOutOfStockWarning != null) {
            if (!mOutOfStockWarning.isShowing()) {
                mOutOfStockWarning.show();
            }
        } else {
            // A null listener on the positive button just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.label_product_is_out_of_stocks).setPositiveButton(R.string.text_sure,
                    null);
            mOutOfStockWarning = builder.create();
            // The message view is looked up after show(), when the dialog's views exist, and
            // centred.
            mOutOfStockWarning.show();
            // 居中显示
            ((TextView)mOutOfStockWarning.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }
    }

    /**
     * 处理日期
     */
    private void initDateForSale() {
        // Assumes the date text starts "year-month-day" and has a space after the day. An empty
        // string skips the date; text without '-' or ' ' would make substring throw.
        if (mDetailInfo.getPcPriceDate().length() > 0) {
            /**
             * 车型价格更新日期
             */
            String year = mDetailInfo.getPcPriceDate().substring(0,
                    mDetailInfo.getPcPriceDate().indexOf("-"));
            String month = mDetailInfo.getPcPriceDate().substring(
                    mDetailInfo.getPcPriceDate().indexOf("-") + 1,
                    mDetailInfo.getPcPriceDate().lastIndexOf("-"));
            String day = mDetailInfo.getPcPriceDate().substring(
                    mDetailInfo.getPcPriceDate().lastIndexOf("-") + 1,
                    mDetailInfo.getPcPriceDate().lastIndexOf(" "));

            // 与当前系统时间的年份比较
            Calendar c1 = Calendar.getInstance();
            Date date = new Date();
            c1.setTime(date);

            // Leading zeros are dropped, so "03" becomes "3" while "10" stays "10".
            if (month.startsWith("0"))
                month = month.substring(1);
            if (day.startsWith("0"))
                day = day.substring(1);

            // Inside the current year only month and day are shown; a price dated in another year
            // also shows the year.
            if (c1.get(Calendar.YEAR) == Integer.valueOf(year)) {
                mTextDateForSale.setText(String.format(getString(R.string.text_product_date), month, day));
            } else {
                mTextDateForSale.setText(String.format(getString(R.string.text_product_date_year), year, month,
                        day));
            }
        }

    }

    /**
     * 收藏的用户icon
     */
    private void initIcons() {
        // Rebuilds the favorite-icon row. With users the row gets the size_52 height; with none it
        // collapses to height 0 but still gets an adapter, so the favorite animations have
        // something to drive.
        LinkedList<ProductDetailInfo.FavoriteInfo> users = mDetailInfo.getFavoriteInfos();
        if (null != users && users.size() > 0) {
            // 显示
            float height = getResources().getDimension(R.dimen.size_52);
            ViewGroup.LayoutParams layoutParmas = mIconLayout.getLayoutParams();
            if (layoutParmas == null) {
                layoutParmas = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)height);
            }

            // The height is set on existing params too, so the row recovers from a collapsed
            // height after a reload.
            layoutParmas.height = (int)height;
            mIconLayout.setLayoutParams(layoutParmas);
            mIconsAdapter = new IconsAdapter(this, mIconContainer, users);

        } else {
            ViewGroup.LayoutParams layoutParmas = mIconLayout.getLayoutParams();
            if (layoutParmas == null) {
                layoutParmas = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            layoutParmas.height = 0;
            mIconLayout.setLayoutParams(layoutParmas);
            // An empty list instead of null keeps the adapter working when nobody has favorited
            // the product.
            mIconsAdapter = new IconsAdapter(this, mIconContainer,
                    new ArrayList<ProductDetailInfo.FavoriteInfo>());
        }
        // The adapter starts from the checkbox state that productIsActive has just set, and gets
        // the button, mask, row and this activity as its favorite listener before init() runs.
        mIconsAdapter.setFavorite(mCbFavorite.isChecked());
        mIconsAdapter.setFavoriteView(mViewFavorite);
        mIconsAdapter.setFavoriteMask(mFavoriteMask);
        mIconsAdapter.setContainerLayout(mIconLayout);
        mIconsAdapter.setFavoriteListener(this);

        mIconsAdapter.init();

    }

    /**
     * product抢购车型
     * 
     * @param detailinfo
     */
    private void initViewForFree(ProductDetailInfo detailinfo) {

        // Sets the grab block from the given info; the post-login reload also calls it with fresh
        // data.
        mTextPriceForFree.setText(String.format(getResources().getString(R.string.text_price_mask),
                getPriceString(detailinfo.getPcPrice())));
        String remainNum;
        // An end result of 1 means the event has ended: remaining shows 0, the button shows
        // success only if this user's grab status is 2 and "none left" otherwise, and it cannot be
        // pressed.
        if (detailinfo.getPcEndResult() == 1) {
            remainNum = String.format(getResources().getString(R.string.text_product_detail_remain_num), "0",
                    detailinfo.getPcTotalNum());
            // 已抢购成功
            if (detailinfo.getPcRobStatus() == 2) {
                mBtnPcRob.setText(getString(R.string.text_product_rob_succeed));
                mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_7bbb29));
            }
            // 未抢购使用空灰色
            else {
                mBtnPcRob.setText(getString(R.string.text_product_rob_none));
                mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_bababa));
            }

            mBtnGrab.setClickable(false);

        } else {
            // While the event runs, grab status picks the button: 0 (not grabbed) is pressable
            // unless no slots remain, 1 (grabbed, waiting for submission) stays pressable, and any
            // other value is finished and locked.
            remainNum = String.format(getResources().getString(R.string.text_product_detail_remain_num),
                    detailinfo.getPcRemainNum(), detailinfo.getPcTotalNum());
            // 未抢购
            if (detailinfo.getPcRobStatus() == 0) {
                // With status 0 and zero remaining the button is locked in the grey "none left"
                // state.
                if (detailinfo.getPcRemainNum() == 0) {
                    mBtnPcRob.setText(getString(R.string.text_product_rob_none));
                    mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_bababa));
                    mBtnGrab.setClickable(false);
                } else {
                    // Grab available: the button text says grab and it gets a pressable
                    // background.
                    mBtnPcRob.setText(getString(R.string.text_product_rob));
                    mBtnGrab.setBackgroundResource(R.drawable.drawable_btn_f18c71_sel);
                    mBtnGrab.setClickable(true);
                }

            } else if (detailinfo.getPcRobStatus() == 1) {
                // 已抢购待提交
                mBtnPcRob.setText(getString(R.string.text_product_rob_wait));
                // Pressing again sends another grab request; status 1 in the reply opens the
                // submission page.
                mBtnGrab.setBackgroundResource(R.drawable.drawable_blue_selector);
                mBtnGrab.setClickable(true);
            } else {
                // 已抢购完成（无法再参与）
                mBtnPcRob.setText(getString(R.string.text_product_rob_succeed));
                mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_7bbb29));
                mBtnGrab.setClickable(false);
            }
        }
        // One remaining-count line serves both branches: "0 of total" after the event and the live
        // count while it runs.
        mTextNumForFree.setText(remainNum);

        // Out of stock overrides only colour and label set above, not clickability; onClick then
        // shows the warning instead of grabbing.
        if (detailinfo.getPcSaleStatus() == ProductDetailInfo.SALE_STATUS_OUT_OF_STOCKS) {
            mBtnGrab.setBackgroundColor(getResources().getColor(R.color.color_b3b3b3));
            mBtnPcRob.setText(R.string.label_product_is_out_of_stocks);
        }
    }

    /**
     * 获取评论列表
     */
    private void getCommentListSuccess(CommentSet data) {
        // A null list is ignored, leaving the loading state from onTaskStart in place.
        if (data != null) {

            // 隐藏进度条
            mProgressBarCommentList.setVisibility(View.GONE);
            // 显示评论图标
            mIvCommentCountIcon.setVisibility(View.VISIBLE);
            // 显示评论列表
            mKcLinearLayout.setVisibility(View.VISIBLE);
            // 设置评论总数目
            mTvCommentCount.setText(String.format(getString(R.string.text_product_comment_count),
                    data.getmCommentNum()));

            // With no entries, the count line is replaced by the "no comments" text and the
            // previous adapter is left as it was.
            if (data.getCommentInfos() == null || data.getCommentInfos().size() <= 0) {
                mTvCommentCount.setText(getString(R.string.text_product_comment_none));
            } else {
                // 评论适配器
                ProductDetailCommentAdapter mCommentAdapter = new ProductDetailCommentAdapter(
                        ActivityProductDetail.this, data.getCommentInfos());
                mKcLinearLayout.setCommentAdapter(mCommentAdapter);
            }

            // 修改显示方式
            mKcLinearLayout.setVerticalGravity(View.VISIBLE);

            // The scroll is posted so it runs after the list has been laid out with the new
            // comment; scrolling at once would use the old height.
            if (isCommentSuccessful) {
                isCommentSuccessful = false;
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
            // 如果有五条以上的评论
            if (data.getmCommentNum() > 5) {
                mTvCommentMore.setVisibility(View.VISIBLE);
                mViewCommentMoreLine.setVisibility(View.GONE);
            }
            // 如果评论总数不大于5
            else {
                mTvCommentMore.setVisibility(View.GONE);
                // 还得判断是否有评论
                if (data.getmCommentNum() > 0)
                    mViewCommentMoreLine.setVisibility(View.VISIBLE);
                else {
                    mViewCommentMoreLine.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The controller is a shared singleton, so its running task is stopped when this page
        // leaves the foreground; the callback would otherwise act on stopped views.
        ProductDetailController.getInstance().stopTask();
    }

    /**
     * 触发查看更多评论的事件
     */
    private void ShowMoreComment() {
        Logger.d(TAG, "是否显示了弹框：" + isShowFrament(FragmentProductComment.TAG));
        // Toggles the comment overlay: if the fragment is attached it is animated away, otherwise
        // the container is sized and the fragment added.
        if (isShowFrament(FragmentProductComment.TAG)) {
            Logger.d(TAG, "隐藏浮层-");
            hideFragment(FragmentProductComment.TAG);
        } else {
            Logger.d(TAG, "显示浮层-");
            // 修改评论内容布局的大小
            ((RelativeLayout.LayoutParams)mLlCommentContent.getLayoutParams()).height = CommonUtils
                    .getScreenHeight() * 4 / 5;
            ((RelativeLayout.LayoutParams)mLlCommentContent.getLayoutParams()).width = CommonUtils
                    .getScreenWidth() * 9 / 10;

            Animation animation = AnimationUtils.loadAnimation(ActivityProductDetail.this,
                    R.anim.translation_fragment_comment_in);
            mLlCommentContent.startAnimation(animation);
            /**
             * 创建Fragment对象 添加fragment
             */
            FragmentProductComment fg = FragmentProductComment.newInstance(mProductId, mProductType, mEtComment
                    .getText().toString(), this);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag is what isShowFrament and hideFragment use to find this fragment again.
            ft.add(R.id.ll_comment_more_content, fg, FragmentProductComment.TAG);
            ft.commit();
            // Fades in the mask behind the overlay; the mask then takes the tap that closes it.
            showLostResume();
        }
    }

    /**
     * for fragment 判断fragment是否显示
     * 
     * @return * fragment是否正在显示
     */
    public boolean isShowFrament(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Attached means shown here, since hideFragment removes the fragment rather than hiding
        // it.
        return fm.findFragmentByTag(tag) != null;
    }

    /**
     * 隐藏fragment
     * 
     * @param tag
     *            * fragment标签
     */
    public void hideFragment(final String tag) {
        // The fragment is removed only when the slide-out ends, so until then isShowFrament still
        // reports it as shown.
        Animation animation = AnimationUtils.loadAnimation(ActivityProductDetail.this,
                R.anim.translation_fragment_comment_out);
        animation.setAnimationListener(new SimpleAnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // 获取动画结束时的大小
                ((RelativeLayout.LayoutParams)mLlCommentContent.getLayoutParams()).height = mLlCommentContent.getHeight();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The fragment is looked up again by tag at removal time.
                ft.remove(fm.findFragmentByTag(tag));
                ft.commit();

                // 设置遮罩由显示模式变成隐藏模式
                hideLostResume();

            }
        });
        mLlCommentContent.startAnimation(animation);

    }

    /**
     * 设置遮罩由显示模式变成隐藏模式
     */
    private void hideLostResume() {
        // The mask is set to GONE only after the fade-out ends, so it stays visible for the whole
        // animation.
        Animation animation_out = AnimationUtils.loadAnimation(ActivityProductDetail.this,
                R.anim.android_fade_out);
        animation_out.setAnimationListener(new SimpleAnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏遮罩
                if (mIvCommentMark.getVisibility() == View.VISIBLE)
                    mIvCommentMark.setVisibility(View.GONE);
            }
        });
        mIvCommentMark.startAnimation(animation_out);
    }

    /**
     * 设置遮罩由隐藏模式变成显示模式
     */
    private void showLostResume() {
        // Makes the mask visible when the fade starts so the fade-in can be seen.
        Animation animation_in = AnimationUtils.loadAnimation(ActivityProductDetail.this,
                R.anim.android_fade_in);
        animation_in.setAnimationListener(new SimpleAnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 显示遮罩
                if (mIvCommentMark.getVisibility() == View.GONE)
                    mIvCommentMark.setVisibility(View.VISIBLE);

            }
        });
        mIvCommentMark.startAnimation(animation_in);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIconsAdapter != null) {
            // The login marker is read only when icons exist; it is cleared below in every case,
            // so one login triggers at most one rebuild.
            int action = mRestoreBundle.getInt(ACTION);
            if (action == ACTION_LOGIN) {
                // After a login the icon adapter is reinitialised so the current user's favorite
                // state and icon are reflected.
                mIconsAdapter.reInit();
            }
            mIconsAdapter.notifyDataSetChanged();
        }
        mRestoreBundle.putInt(ACTION, -1);
        // Refreshes the image pages once more when the page returns.
        if (mCyclePagerAdapter != null) {
            mCyclePagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * FragmentProductComment回调
     */
    @Override
    public void commentSucceed(CommentSet.CommentInfo info) {
        // Called by the comment overlay after it posts a comment. The comment is merged only into
        // a list already loaded, and the count rises by one; without a list it is dropped.
        if (mCommentSet != null) {
            isCommentSuccessful = true;
            mCommentSet.add(info);
            mCommentSet.sort();
            mCommentSet.setmCommentNum(mCommentSet.getmCommentNum() + 1);
            getCommentListSuccess(mCommentSet);
        }
    }

    @Override
    public void onPassBack(String text) {
        // The draft returned by the overlay replaces the box content, and the cursor moves to its
        // end.
        mEtComment.setText(text);
        mEtComment.setSelection(text.length());
    }

    @Override
    public void onRefresh() {
        // Reloads the details, starting again from the loading view.
        ProductDetailController.getInstance().setCallBack(createCallBack())
                .getProductDetailInfoTask(mProductId, mProductType);
    }

    @Override
    public void onDoubleClick(View v) {
        // 未登录状态触发双击
        if (!LoginInfoUtils.isLoggedIn()) {
            login(Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_FAVORITE);
        }
        // 收藏处理
        else if (!mCbFavorite.isChecked()) {
            // Not yet favorited: the heart animation plays and the icon row animates the user in;
            // onFavorite then updates checkbox and count.
            animateToFavorite();
            if (mIconsAdapter != null) {
                mIconsAdapter.animateToAdd();
            }
        }
        // 已收藏时只播放动画
        else {
            // Already favorited: only the heart plays, and the favorite is never removed by a
            // double tap.
            animateToFavorite();
        }
    }

    private void buildIndicator(CycleImageAdapter adapter) {
        // One indicator dot per real image, not per pager page.
        int realityCount = adapter.getRealityCount();
        // Old dots are removed first, because a reload calls this again.
        mViewIndicator.removeAllViews();
        for (int i = 0; i < realityCount; i++) {
            RadioButton radioButton = (RadioButton)LayoutInflater.from(this).inflate(
                    R.layout.layout_radio_button, null);
            radioButton.setClickable(false);
            // Each dot is a 15 dp square and does not react to taps; the pager alone selects it.
            int width = CommonUtils.dip2px(this, 15.0F);
            mViewIndicator.addView(radioButton, new RadioGroup.LayoutParams(width, width));
        }

        // A single image hides the indicator. With zero images the group is empty but stays
        // visible.
        if (mViewIndicator.getChildCount() == 1) {
            mViewIndicator.setVisibility(View.GONE);
        }
    }

    private class LocalPagerListener extends SimplePagerListener {
        @Override
        public void onPageSelected(int position) {
            // Translates the pager position into a real index and checks that dot, which unchecks
            // the others in the radio group.
            int realityPosition = mCyclePagerAdapter.calculateRealityPosition(position);
            ((RadioButton)mViewIndicator.getChildAt(realityPosition)).setChecked(true);
        }
    }

    /**
     * 机型详情回调
     */
    public class CallBack extends SimpleTaskListener<SimpleSubstance> {
        /**
         * Each callback method branches on the task tag with case-insensitive comparison; the
         * detail task is matched by a literal string, the others by their task TAG constants.
         */
        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            Logger.d(TAG, "开始Task：" + tag);
            // 正在获取详情数据
            if (tag.equalsIgnoreCase("GetProductDetailTask")) {
                setViewShowOrHiden(mProgress, true);
                mRefreshLayout.setVisibility(View.GONE);
            }

            // 点击了收藏按钮，隐藏cb不能让其状态改变
            if (tag.equalsIgnoreCase(SetMyFavoriteTask.TAG)) {
                // The checkbox is hidden during a favorite request so it cannot be toggled;
                // onTaskFailed shows it again.
                mCbFavorite.setVisibility(View.GONE);
            }

            // 正在获取评论列表
            if (tag.equalsIgnoreCase(GetCommentListTask.TAG)) {
                // The comment area goes into its loading state until the list returns or fails.
                mProgressBarCommentList.setVisibility(View.VISIBLE);
                mTvCommentCount.setText(getString(R.string.text_product_comment_loading));
                mIvCommentCountIcon.setVisibility(View.GONE);
                mTvCommentMore.setVisibility(View.GONE);
                // 隐藏评论列表
                mKcLinearLayout.setVerticalGravity(View.GONE);

            }

            // 正在提交评论
            if (tag.equalsIgnoreCase(SetCommentTask.TAG)) {
                mProgressPublish.setVisibility(View.VISIBLE);
            }

            // 预抢购机型获取状态
            if (tag.equalsIgnoreCase(SetFreeAssignTask.TAG)) {
                // Grab spinner; setFreeAssignSucceed or onTaskFailed hides it.
                mProgressBarRob.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            // 获取详情数据加获取详情Code
            if (tag.equalsIgnoreCase("GetProductDetailTask")) {
                Logger.d(TAG, "获取详情信息返回");
                getDetailDataSuccess(data);
            } // 评论列表
            else if (tag.equalsIgnoreCase(GetCommentListTask.TAG)) {
                Logger.d(TAG, "获取评论列表返回");
                // The set is stored even if null; getCommentListSuccess then ignores it.
                mCommentSet = (CommentSet)data;
                getCommentListSuccess(mCommentSet);
            }
            // 评论结果
            else if (tag.equalsIgnoreCase(SetCommentTask.TAG)) {
                commentSucceed(data);
            }
            // 预抢购机型获取状态
            else if (tag.equalsIgnoreCase(SetFreeAssignTask.TAG)) {
                setFreeAssignSucceed(data);
            }
            // 登录之后获取详情信息成功
            else if (tag.equalsIgnoreCase("GetProductDetailForFravoriteTask")) {
                // Reply to a detail reload after login. Only the favorite flag and count are
                // copied into the existing mDetailInfo, and the flag also becomes the new
                // isFavorited baseline.
                Logger.d(TAG, "登录后获取详情信息返回------");
                if (data != null) {
                    ProductDetailInfo detailInfo = (ProductDetailInfo)data;
                    isFavorited = detailInfo.isFavorite();
                    if (mDetailInfo != null) {
                        mDetailInfo.setFavorite(isFavorited);
                        mDetailInfo.setPcFavoriteNum(detailInfo.getPcFavoriteNum());
                    }

                    if (isFavorited) {
                        mCbFavorite.setChecked(true);
                    } else {
                        mCbFavorite.setChecked(false);

                    }
                    // Free products redraw the grab block from the fresh info, since the grab
                    // status depends on the logged-in user.
                    if (mProductType == Constants.PRODUCT_KEY_AND_TYPE.PRODUCT_TYPE_FREE) {
                        initViewForFree(detailInfo);
                    }

                }
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            // 收藏
            if (tag.equalsIgnoreCase(SetMyFavoriteTask.TAG)) {
                // The superclass failure handling runs only for the tags handled here; failures of
                // other tasks are ignored.
                super.onTaskFailed(tag, e);
                mCbFavorite.setVisibility(View.VISIBLE);
            }
            // 评论列表
            if (tag.equalsIgnoreCase(GetCommentListTask.TAG)) {
                super.onTaskFailed(tag, e);
                mProgressBarCommentList.setVisibility(View.GONE);
                mTvCommentCount.setText(getString(R.string.text_product_comment_load_failed)); // 评论加载异常重新加载
                mIvCommentCountIcon.setVisibility(View.GONE);
                // Enables the one-time retry by tapping the comment count, as handled in onClick.
                mIsLoadCommentAgain = true;
            }
            // 获取详情数据
            if (tag.equalsIgnoreCase("GetProductDetailTask")) {
                super.onTaskFailed(tag, e);
                setViewShowOrHiden(mProgress, false);
                // A failed detail load swaps the loading view for the refresh view, which retries
                // on tap.
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
            // 评论提交
            if (tag.equalsIgnoreCase(SetCommentTask.TAG)) {
                super.onTaskFailed(tag, e);
                mProgressPublish.setVisibility(View.GONE);
            }
            // 预抢购机型获取状态
            if (tag.equalsIgnoreCase(SetFreeAssignTask.TAG)) {
                super.onTaskFailed(tag, e);
                mProgressBarRob.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 收藏动画
     */
    private void animateToFavorite() {
        // Plays the large heart: alpha to 1 and scale to 2 on both axes, all together over 500 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        // With a single value each animator starts from the property's current value.
        ObjectAnimator goingIn = ObjectAnimator.ofFloat(mViewFavoriteImage, "alpha", 1f);
        ObjectAnimator scaleXStep1 = ObjectAnimator.ofFloat(mViewFavoriteImage, "scaleX", 2f);
        ObjectAnimator scaleYStep1 = ObjectAnimator.ofFloat(mViewFavoriteImage, "scaleY", 2f);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mViewFavoriteImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha and scale are reset to 0 after each run, so the next double tap again
                // grows the heart from zero.
                ViewHelper.setAlpha(mViewFavoriteImage, 0);
                ViewHelper.setScaleX(mViewFavoriteImage, 0);
                ViewHelper.setScaleY(mViewFavoriteImage, 0);
                mViewFavoriteImage.setVisibility(View.GONE);
            }
        });
        // play().with() starts all three animators together.
        animatorSet.play(goingIn).with(scaleXStep1).with(scaleYStep1);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override
    public void onPull(int scrollDelta) {
        // Only downward drags resize the header. One third of the drag is used; a 30 px drag gives
        // an offset of 10.
        if (scrollDelta >= 0) {
            int offset = scrollDelta / 3;
            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
            // The pager grows only while shorter than the screen width, and the dots rise by the
            // same offset so they stay in place at the pager bottom.
            if (params.height < CommonUtils.getScreenWidth()) {
                params.height = params.height + offset;
                mViewPager.setLayoutParams(params);

                RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams)mViewIndicator
                        .getLayoutParams();
                indicatorParams.bottomMargin = indicatorParams.bottomMargin + offset;
                mViewIndicator.setLayoutParams(indicatorParams);

            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mViewLargeImage
                    .getLayoutParams();

            // While the top margin is still negative it moves up by half the offset, and the
            // bottom margin becomes the new top plus the same half. From -45/-45, an offset of 10
            // gives -40 and -35.
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = (layoutParams.topMargin + offset / 2);
                layoutParams.bottomMargin = layoutParams.topMargin + offset / 2;

                mViewLargeImage.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)mTvPcName
                        .getLayoutParams();
                // The title margin drops by half the offset but only while above mTitleMargin,
                // undoing the MAX_OFFSET compensation as the overlap shrinks.
                if (textParams.topMargin > mTitleMargin) {
                    textParams.topMargin = textParams.topMargin - offset / 2;
                    mTvPcName.setLayoutParams(textParams);
                }
            }

        }

    }

    @Override
    public void onRelease() {
        // Target height, the same formula initLayoutSize uses.
        final int pagerOriginHeight = CommonUtils.getScreenWidth() - 90;
        final ViewGroup.LayoutParams pagerParams = mViewPager.getLayoutParams();
        final LinearLayout.LayoutParams largeImageLayoutParams = (LinearLayout.LayoutParams)mViewLargeImage
                .getLayoutParams();
        final LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)mTvPcName
                .getLayoutParams();
        final RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams)mViewIndicator
                .getLayoutParams();

        // Extra height added by the pull; pulled from 630 to 660 px this is 30.
        int offset = pagerParams.height - pagerOriginHeight;

        // Sizes at release are captured in finals so every animation frame works from the same
        // start values.
        final int pagerHeight = pagerParams.height;
        final int titleMargin = textParams.topMargin;
        final int indicatorBottomMargin = indicatorParams.bottomMargin;
        final int largeImageTopMargin = largeImageLayoutParams.topMargin;
        final int largeImageBottomMargin = largeImageLayoutParams.bottomMargin;

        // The animated value moves to the extra height over 200 ms, slowing at the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(offset);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float offset = (Float)valueAnimator.getAnimatedValue();

                // Each frame removes the animated amount: the pager shrinks by it, the dots drop
                // by it, and the colour block and title move back by half of it. With 30 px extra
                // the last frame takes the pager from 660 back to 630.
                pagerParams.height = (int)(pagerHeight - offset);
                mViewPager.setLayoutParams(pagerParams);

                largeImageLayoutParams.topMargin = (int)(largeImageTopMargin - offset / 2);
                largeImageLayoutParams.bottomMargin = (int)(largeImageBottomMargin - offset / 2);
                mViewLargeImage.setLayoutParams(largeImageLayoutParams);

                textParams.topMargin = (int)(titleMargin + offset / 2);
                mTvPcName.setLayoutParams(textParams);

                indicatorParams.bottomMargin = (int)(indicatorBottomMargin - offset);
                mViewIndicator.setLayoutParams(indicatorParams);

            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end calls initLayoutSize, which sets all sizes to their exact resting
                // values, removing any drift from integer rounding.
                initLayoutSize();
            }
        });
        valueAnimator.start();

    }

    /**
     * The action is chosen from the state the product holds now: collect when it is a favorite,
     * cancel when it is not. The controller's local callback brings the favorite table in line
     * with the reply; nothing on this page reacts to it.
     */
    private void sendFavoriteRequest(ProductSet.Product product) {
        AjaxParams ajaxParams = new AjaxParams();
        // Id and type are sent as text along with the chosen action.
        ajaxParams.put("pId", String.valueOf(product.getId()));
        ajaxParams.put("pType", String.valueOf(product.getType()));
        ajaxParams.put("action", product.isFavorite() ? FragmentProducts.ACTION_COLLECT
                : FragmentProducts.ACTION_COLLECT_CANCEL);

        // Called from finish(), so the request starts while this page is closing.
        SetMyFavoriteController.getInstance().setLocalCallBack(product).setAjaxParams(ajaxParams)
                .start();
    }

    @Override
    public void onBackPressed() {
        // Back closes the comment overlay or input row first; only when neither is open does the
        // activity close.
        if (!invalidateFragment()) {
            super.onBackPressed();
        }
    }

    private boolean invalidateFragment() {
        // Consumed unless nothing was open. The overlay is closed before the input row, one layer
        // per call.
        boolean consumed = true;

        if (isShowFrament(FragmentProductComment.TAG)) {
            hideFragment(FragmentProductComment.TAG);
            hideInput();
        } else if (mRlCommentLayout.getVisibility() == View.VISIBLE) {
            // The inline input row is replaced by the start row again and the keyboard closed.
            mRlCommentLayout.setVisibility(View.GONE);
            mLlCommentStart.setVisibility(View.VISIBLE);
            hideInput();
        } else {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public void finish() {
        // A result is set only after the details have loaded; before that the page just closes.
        if (mDetailInfo != null) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putLong("pc_id", mProductId);
            // The count sent here is the loaded count, not adjusted for a change on this page.
            extras.putInt("pc_favorite_num", mDetailInfo.getPcFavoriteNum());

            if (mCbFavorite != null) {
                // A change is the checkbox differing from the loaded baseline. Favoriting and then
                // unfavoriting again counts as no change.
                isFavoriteChanged = isFavorited != mCbFavorite.isChecked();
            }

            extras.putBoolean(ARGS_FAVORITE_CHANGED, isFavoriteChanged);

            // On a change, the caller receives a product carrying the new state, and the matching
            // request is sent.
            if (isFavoriteChanged) {
                ProductSet.Product product = new ProductSet().new Product();

                product.setId(mProductId);
                product.setType(mProductType);
                product.setFavorite(mCbFavorite.isChecked());
                // The count is shifted by one in the new direction; 12 loaded becomes 13 when now
                // favorited and 11 when not.
                product.setFavoriteNum(mCbFavorite.isChecked() ? mDetailInfo.getPcFavoriteNum() + 1 : mDetailInfo.getPcFavoriteNum() - 1);
                extras.putSerializable(ARGS_PRODUCT, product);
                sendFavoriteRequest(product);
            }

            intent.putExtras(extras);
            // RESULT_OK is returned whenever details were loaded, changed or not; the boolean
            // extra tells the caller which.
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
