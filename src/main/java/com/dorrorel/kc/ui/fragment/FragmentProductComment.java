/*
 * Shows a product's comment list and lets the user post a new comment. newInstance stores the id,
 * type and draft text in the arguments and keeps the host callback in a static field. onCreateView
 * wires the views and prefills the draft, and onActivityCreated reads the id and type and starts
 * the list fetch. One CallBack class routes start, completion and failure by task tag, either to
 * the list views or to the publish spinner. Posting validates the text and, if the user is not
 * logged in, opens the login screen for a result and posts on return. On success it appends a
 * locally built entry, bumps the count, clears the input and tells the host, and onDestroyView
 * stops the tasks and hands the unsent draft back.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CommentSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.interfaces.InterfaceProductDetail;
import com.dorrorel.kc.task.GetCommentListTask;
import com.dorrorel.kc.task.SetCommentTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.adapter.ProductDetailCommentAdapter;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

/**
 * 全部评论
 */
public class FragmentProductComment extends SimpleFragment implements View.OnClickListener, TextWatcher {
    public final static String TAG = FragmentProductComment.class.getSimpleName();

    //车型ID
    private long mProductId;
    //车型类型
    private int mProductType;
    private TextView mCommentPublish;
    private TextView mTvCommentCount;
    private EditText mEtCommentContent;
    private ListView mListView;
    private ProductDetailCommentAdapter commentAdapter;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarPublish;
    /**
     * The most recent comment list loaded. commentSucceed appends to it and then calls
     * notifyDataSetChanged on the adapter built from its getCommentInfos().
     */
    private CommentSet mCommentSet;
    private GetCommentListTask mGetCommentListTask;
    private SetCommentTask mSetCommentTask;
    private View mRefreshLayout;

    /**
     * Static, so it holds the interface passed to the latest newInstance call and is shared by
     * every instance of this fragment.
     */
    private static InterfaceProductDetail mInterface;

    /**
     * Argument key for the draft text. initView reads it to prefill the input.
     */
    public static final String ARGS_COMMENT = "comment_str";

    //暴露方法，用于和主车型页面交互
    public static FragmentProductComment newInstance(long id, int type, String commentStr, InterfaceProductDetail iProductDetail) {
        FragmentProductComment fragment = new FragmentProductComment();
        Bundle args = new Bundle();
        args.putLong("pc_id", id);
        args.putInt("pc_type", type);
        args.putString(ARGS_COMMENT, commentStr);
        fragment.setArguments(args);
        mInterface = iProductDetail;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_comment_more, container, false));
        initView();
        return view;
    }


    private void initView() {
        //无评论或服务器故障
        mRefreshLayout = findViewById(R.id.refresh_comment_more);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_comment_more);
        mListView = (ListView) findViewById(R.id.lv_comment_more);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_more_title);
        mCommentPublish = (TextView) findViewById(R.id.btn_comment_more_publish);
        mEtCommentContent = (EditText) findViewById(R.id.et_comment_more);
        mProgressBarPublish = (ProgressBar) findViewById(R.id.pb_comment_more_publish);
        LinearLayout viewTitle = (LinearLayout) findViewById(R.id.ll_comment_more_title);


        //初始化loading
        Drawable drawable = new SmoothProgressDrawable
                .Builder(getActivity())
                .interpolator(new AccelerateDecelerateInterpolator())
                .build();
        // Swaps the publish progress bar's indeterminate drawable for a SmoothProgressDrawable
        // with accelerate-decelerate motion.
        mProgressBarPublish.setIndeterminateDrawable(drawable);

        //设置之后显示最新评论
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        //输入框监听
        mEtCommentContent.addTextChangedListener(this);

        //设置点击事件
        mRefreshLayout.setOnClickListener(this);
        mCommentPublish.setOnClickListener(this);
        // The button starts disabled. The text listener is added before the draft is set below, so
        // a non-empty draft fires onTextChanged and enables it straight away.
        mCommentPublish.setClickable(false);
        viewTitle.setOnClickListener(this);

        //设置评论的内容文字
        mEtCommentContent.setText(getArguments().getString(ARGS_COMMENT));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These must be assigned before getCommentListTask runs, because it formats them into the
        // request.
        mProductId = getArguments().getLong("pc_id");
        mProductType = getArguments().getInt("pc_type");
        //请求数据
        getCommentListTask();
    }

    @Override
    public void onClick(View view) {
        // The refresh layout is shown only after a failed or empty load, so a tap on it retries
        // the fetch.
        if (view == mRefreshLayout) {
            getCommentListTask();
        } else if (view == mCommentPublish) {
            //发表评论
            if (mEtCommentContent.getText().toString().trim().equalsIgnoreCase("")) {
                WidgetUtils.toast(getActivity(), getString(R.string.text_product_comment_publish_none), Toast.LENGTH_SHORT);
            } else if (mEtCommentContent.getText().toString().length() > 200) {
                WidgetUtils.toast(getActivity(), getString(R.string.text_product_comment_publish_limit), Toast.LENGTH_SHORT);
            } else {
                // When not logged in, FragmentLogin is opened inside ActivityFragmentContainer for
                // a result. onActivityResult then posts the same text, which was already validated
                // here.
                if (LoginInfoUtils.isLoggedIn()) {
                    setCommentTask(mProductId, mProductType, mEtCommentContent.getText().toString());
                } else {
                    Intent intent = new Intent(getActivity(), ActivityFragmentContainer.class);
                    String className = FragmentLogin.class.getName();
                    intent.putExtra("class_name", className);
                    //登录类型   2:全部评论页面
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_COMMENT_TO_LOGIN_BY_COMMENT);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request code is handled, and resultCode is ignored. Whether to post
        // depends on isLoggedIn, so backing out of login without signing in posts nothing.
        switch (requestCode) {
            case Constants.CODE.REQUEST_CODE_FROM_PRODUCT_DETAIL_COMMENT_TO_LOGIN_BY_COMMENT:
                Logger.d(TAG, "评论浮层-----登录返回");
                //从登陆页面 返回 至评论列表页面 发表有内容的评论 及 返回 至浮层 显示评论
                if (LoginInfoUtils.isLoggedIn()) {
                    //登陆成功
                    setCommentTask(mProductId, mProductType, mEtCommentContent.getText().toString());
                    //主车型页面刷新
                    if (mInterface != null) {
                        mInterface.onRefresh();
                    }
                }

                break;
        }
    }

    /**
     * Serves both tasks. Each task gets its own instance, and every callback is routed by
     * comparing its tag, ignoring case, against the task TAG constants.
     */
    class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            if (tag.equalsIgnoreCase(GetCommentListTask.TAG)) {
                mRefreshLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // A separate if rather than else-if. It is harmless only while the two TAG constants
            // differ.
            if (tag.equalsIgnoreCase(SetCommentTask.TAG)) {
                mProgressBarPublish.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            if (tag.equalsIgnoreCase(GetCommentListTask.TAG)) {
                // Assumes the list task delivers a CommentSet. The result is kept so
                // commentSucceed can append to it later.
                mCommentSet = (CommentSet) data;
                getCommentListSuccess(mCommentSet);

            } else if (tag.equalsIgnoreCase(SetCommentTask.TAG)) {
                //发表成功，列表刷新，显示新加评论,文本框清空
                mProgressBarPublish.setVisibility(View.GONE);
                commentSucceed(data);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            // A list failure swaps the spinner for the retry view. A publish failure only hides
            // the publish spinner, with no toast.
            if (tag.equalsIgnoreCase(GetCommentListTask.TAG)) {
                //无评论或服务器故障
                mProgressBar.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
            } else if (tag.equalsIgnoreCase(SetCommentTask.TAG)) {
                mProgressBarPublish.setVisibility(View.GONE);
            }
        }
    }

    //发表评论成功，评论列表刷新，文本框清空
    private void commentSucceed(SimpleSubstance data) {
        // Status 1 means success, 0 shows the server's message, and any other value shows a
        // generic failure toast. With null data nothing is shown.
        if (data != null) {
            if (data.getStatus() == 1) {
                //评论成功
                WidgetUtils.toast(getActivity(), "评论成功！", Toast.LENGTH_SHORT);
                //评论列表刷新

                CommentSet.CommentInfo commentInfo = (new CommentSet()).new CommentInfo();
                commentInfo.setmUId(Integer.valueOf(LoginInfoUtils.getUid()));
                commentInfo.setmUName(LoginInfoUtils.getUname());
                commentInfo.setmCommentContent(mEtCommentContent.getText().toString());
                // The timestamp uses device local time in the pattern yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                commentInfo.setmCommentTime(dateFormat.format(new Date()));
                commentInfo.setmUIcon(LoginInfoUtils.getUIcon());
                if (mCommentSet != null) {
                    mCommentSet.add(commentInfo);
                    // Sorted after appending, then the count is raised by one, for example from 12
                    // to 13, and that count is shown in the title below.
                    mCommentSet.sort();
                    mCommentSet.setmCommentNum(mCommentSet.getmCommentNum() + 1);
                }

                //评论列表刷新
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                //滚动到新发表评论，显示成输入框上方
                mListView.setSelection(mListView.getCount() - 1);
                //文本框清空
                mEtCommentContent.setText(null);
                //更新评论数
                if (mCommentSet != null) {
                    mTvCommentCount.setText(String.format(getString(R.string.text_product_comment_count), mCommentSet.getmCommentNum()));
                }

                //主车型页面评论数 刷新
                if (mInterface != null) {
                    // Gives the host the same entry that was appended locally, so it can update
                    // its own comment display.
                    mInterface.commentSucceed(commentInfo);
                }
            } else if (data.getStatus() == 0) {
                WidgetUtils.toast(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
            } else {
                WidgetUtils.toast(getActivity(), "评论失败！", Toast.LENGTH_SHORT);
            }
        }

    }



    //获取评论列表
    private void getCommentListTask() {
        // Any fetch still running is stopped before a replacement is created, so only the newest
        // request's callbacks matter.
        if (mGetCommentListTask != null && mGetCommentListTask.isInProgress()) {
            mGetCommentListTask.stop();
        }

        // Uses positional placeholders. It always asks for offset 0 and limit 5 with action
        // "total", so each refresh reloads the same first page.
        String url = String.format("http://mi.autoforum.example/interface/kc/GetCommentList.php?pId=%1$s&offset=%2$s&limit=%3$s&pType=%4$s&action=%5$s",
                mProductId, 0, 5, mProductType, "total");

        mGetCommentListTask = new GetCommentListTask(url, GetCommentListTask.TAG, new CallBack());
        mGetCommentListTask.start();
    }

    //发表评论
    public void setCommentTask(long id, int type, String content) {
        // Same rule as the list fetch: an unfinished post is stopped before a new one starts.
        if (mSetCommentTask != null && mSetCommentTask.isInProgress()) {
            mSetCommentTask.stop();
        }
        mSetCommentTask = new SetCommentTask("http://mi.autoforum.example/interface/kc/SetCommentContent.php", SetCommentTask.TAG, new CallBack());
        // Sends the login cookie so the server can tie the comment to the logged-in user.
        mSetCommentTask.addHeader("Cookie", LoginInfoUtils.getCookie());
        //添加输入参数
        AjaxParams params = new AjaxParams();
        params.put("pId", String.valueOf(id));
        params.put("pType", String.valueOf(type));
        params.put("comContent", content);

        mSetCommentTask.start(params);
    }


    //接收评论列表数据，成功后显示并添加至列表
    private void getCommentListSuccess(CommentSet data) {
        // Null data shows the retry view. Non-null data with null comment infos shows the count
        // but leaves any existing adapter in place.
        if (data != null) {
            //服务器返回的数据不为空
            mRefreshLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mTvCommentCount.setVisibility(View.VISIBLE);
            mTvCommentCount.setText(String.format(getString(R.string.text_product_comment_count), data.getmCommentNum()));
            if (data.getCommentInfos() != null) {
                // A new adapter is created on every successful load. commentSucceed later notifies
                // whichever adapter is current.
                commentAdapter = new ProductDetailCommentAdapter(getActivity(), data.getCommentInfos());
                mListView.setAdapter(commentAdapter);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both tasks are stopped when the view goes away, because their callbacks touch this
        // fragment's views.
        if (mGetCommentListTask != null && mGetCommentListTask.isInProgress()) {
            mGetCommentListTask.stop();
        }

        if (mSetCommentTask != null && mSetCommentTask.isInProgress()) {
            mSetCommentTask.stop();
        }

        //输出输入框中的评论内容至主页面
        if (mInterface != null) {
            // The unsent text goes to the host, which can pass it back later as newInstance's
            // commentStr.
            mInterface.onPassBack(mEtCommentContent.getText().toString());
        }
    }

    //输入监测
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // This check does not trim, so whitespace-only text enables the button, and onClick then
        // rejects it with the "none" toast.
        if (mEtCommentContent.getText().toString().equalsIgnoreCase("")) {
            //无输入时不可点击，字体变灰色
            mCommentPublish.setTextColor(Color.parseColor("#989898"));
            mCommentPublish.setClickable(false);
        } else {
            mCommentPublish.setTextColor(Color.parseColor("#3ba1d9"));
            mCommentPublish.setClickable(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
