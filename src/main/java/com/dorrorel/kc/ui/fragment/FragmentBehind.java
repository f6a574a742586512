/*
 * Shows car brands grouped by initial letter in a list with a pinned section header, loaded
 * through CarBrandController, whose start, resume, pause and stop follow this fragment's
 * lifecycle. Load events come back to the inner CallBack, which switches between the progress bar,
 * the list and a refresh view, and which builds the adapter and the letter index. Touching the
 * letter bar scrolls the list to that section and shows the letter in a floating TextView added to
 * the activity window, which posted runnables show and hide. Tapping a row toggles a single
 * selection and reports it to the registered listener.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarBrandSubstance;
import com.dorrorel.kc.bean.CarLetterSubstance;
import com.dorrorel.kc.controller.CarBrandController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.CarBrandAdapter;
import com.dorrorel.kc.ui.basic.BasicFragment;
import com.dorrorel.kc.ui.callback.BehindSelectedListener;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.view.LetterCataView;
import com.dorrorel.kc.view.amazinglistview.AmazingListView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentBehind extends BasicFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		LetterCataView.OnClickCata, LetterCataView.OnScrollCata {
	public static final String TAG = FragmentBehind.class.getSimpleName();

	private AmazingListView mListView;
	private ProgressBar mProgress;
	private View mViewRefresh;

	private LetterCataView mLetterView;
	/**
	 * The same instance is passed to every CarBrandController.getInstance call.
	 */
	private CallBack mCallBack;
	/**
	 * Inflated once and set again as the pinned header after each completed load.
	 */
	private View mPinnerView;
	private CarBrandAdapter mAdapter;
	private WindowManager mManager;
	/**
	 * Added to the window in initLetters; onDestroyView removes it and sets it to null.
	 */
	private TextView mPopView;

	// 选中的项
	private int mSelectedPosition = -1;
	private Runnable mRunnableHide;// 隐藏提示字母线程
	private Runnable mRunnableShow;

	private int mMaxWidth;
	private int mMaxHeight;
	/**
	 * Passed to the letter bar when sections arrive; it stays 0 unless setHeight is called first.
	 */
	private int mHeight;

	private BehindSelectedListener<CarBrandSubstance> mSelectedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Resources resources = getResources();
		mMaxWidth = resources.getDimensionPixelSize(R.dimen.size_70);
		mMaxHeight = resources.getDimensionPixelSize(R.dimen.size_50);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = setContentView(inflater.inflate(R.layout.fragment_behind, container, false));
		mListView = (AmazingListView) findViewById(R.id.amazing_listeiw);
		mProgress = (ProgressBar) findViewById(R.id.progressbar);
		mViewRefresh = findViewById(R.id.layout_refresh);
		mLetterView = (LetterCataView) findViewById(R.id.letters);
		// Inflated against the list for its layout params but not attached to it, because the list
		// shows it as the pinned header.
		mPinnerView = inflater.inflate(R.layout.layout_pinner_carbrand, mListView, false);

		mListView.setChoiceMode(AmazingListView.CHOICE_MODE_SINGLE);
		// Hidden until a load fails.
		mViewRefresh.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.layout_refresh).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCallBack = new CallBack();
		// Started only once the activity exists, because the callback and createPopView both need
		// getActivity().
		CarBrandController.getInstance(mCallBack).start();
		initLetters();
	}

	@Override
	public void onResume() {
		super.onResume();
		CarBrandController.getInstance(mCallBack).resume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		CarBrandController.getInstance(mCallBack).pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The overlay belongs to the activity window rather than this view tree, so it must be
		// removed by hand. Pending runnables are cancelled first so they cannot touch a view that
		// has been removed.
		CarBrandController.getInstance(mCallBack).stop();
		if (mPopView != null && mManager != null) {
			mPopView.removeCallbacks(mRunnableHide);
			mPopView.removeCallbacks(mRunnableShow);
			mManager.removeView(mPopView);
			mPopView = null;
		}
	}

	public void setOnItemSelectedListener(BehindSelectedListener<CarBrandSubstance> listener) {
		mSelectedListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
	}

	/**
	 * -1 means no selection, both here and in the adapter.
	 */
	public void unSelectedItem() {
		mListView.setItemChecked(mSelectedPosition, false);
		mSelectedPosition = -1;

		if (mAdapter != null) {
			mAdapter.setItemChecked(mSelectedPosition);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_refresh:
			CarBrandController.getInstance(mCallBack).start();
			break;
		}
	}

	/**
	 * Turns load events into UI state: progress on start, the list on completion and the refresh
	 * view on failure.
	 */
	private class CallBack extends SimpleTaskListener<CarLetterSubstance> {
		@Override
		public void onTaskStart(String tag) {
			super.onTaskStart(tag);
			AnimationUtils.crossFade(getActivity(), mListView, mProgress, false);
			changeViewRefresh(false);
		}

		@Override
		public void onTaskCompleted(String tag, CarLetterSubstance data) {
			super.onTaskCompleted(tag, data);
			AnimationUtils.crossFade(getActivity(), mListView, mProgress, true);
			changeViewRefresh(false);
			// With null data the list is faded back but the previous adapter and letters stay.
			if (data != null) {
				Logger.i(TAG, "completed:tag = " + tag + ",number = " + data.getNumber());
				mAdapter = new CarBrandAdapter(getActivity(), data);
				mListView.setAdapter(mAdapter);
				mListView.setPinnedHeaderView(mPinnerView);

				// The letter bar is updated only when the adapter reports at least one section.
				if (mAdapter.getSections() != null && mAdapter.getSections().length > 0) {
					mLetterView.setCataLetter(new ArrayList<String>(Arrays.asList(mAdapter.getSections())),
							getHeight(), -1, -1);
				}
			}
		}

		@Override
		public void onTaskFailed(String tag, Exception exception) {
			super.onTaskFailed(tag, exception);
			changeViewRefresh(true);
		}
	}

	/**
	 * Checks the current visibility so repeated calls with the same value do not fade again. For
	 * example, after two failures in a row the second call sees VISIBLE and does nothing.
	 */
	private void changeViewRefresh(boolean visible) {
		if (visible && mViewRefresh.getVisibility() != View.VISIBLE) {
			AnimationUtils.crossFade(getActivity(), mViewRefresh, mProgress, true);
		} else if (!visible && mViewRefresh.getVisibility() != View.GONE) {
			AnimationUtils.crossFade(getActivity(), mViewRefresh, mProgress, false);
		}
	}

	/**
	 * Toggles the selection. With nothing selected, tapping row 3 sets mSelectedPosition from -1
	 * to 3 and reports onItemSelected(3, item). Tapping row 3 again resets it to -1 and reports
	 * onItemCanceled(3). Tapping row 5 while row 3 is selected moves the selection straight to 5.
	 */
	private void selectItem(int position) {
		if (mSelectedPosition != position) {
			mSelectedPosition = position;
			mListView.setItemChecked(position, true);

			if (mAdapter != null) {
				mAdapter.setItemChecked(position);
			}
			if (mSelectedListener != null) {
				mSelectedListener.onItemSelected(position, (CarBrandSubstance) mListView.getItemAtPosition(position));
			}
		} else {
			unSelectedItem();
			if (mSelectedListener != null) {
				mSelectedListener.onItemCanceled(position);
			}
		}
	}

	/**
	 * Clicks and scrolls move the list. Lifting the finger only schedules the overlay to hide.
	 */
	private void initLetters() {
		mPopView = createPopView();

		mLetterView.addOnClickCata(this);
		mLetterView.addOnScrollCata(this);
		mLetterView.addOnFingerUp(new LetterCataView.OnFingerUp() {

			@Override
			public void onFingerUp() {
				hideView();
			}
		});
	}

	/**
	 * Cancels any pending hide so a delay started by an earlier finger-up cannot hide the letter
	 * while it is in use. Visibility changes through a posted runnable, and the show runnable is
	 * created once and reused.
	 */
	private void showPopView() {
		if (mRunnableShow == null) {
			mRunnableShow = new Runnable() {
				@Override
				public void run() {
					mPopView.setVisibility(View.VISIBLE);
				}
			};
		}
		if (mRunnableHide != null) {
			mPopView.removeCallbacks(mRunnableHide);
		}
		mPopView.post(mRunnableShow);
	}

	private void hideView() {
		if (mPopView != null) {
			// The hide runnable is created once and reused, so removeCallbacks in showPopView and
			// onLetterScroll can match the pending instance.
			if (mRunnableHide == null) {
				mRunnableHide = new Runnable() {
					@Override
					public void run() {
						mPopView.setVisibility(View.GONE);
					}
				};
			}
			// Keeps the letter on screen for one second after the finger lifts.
			mPopView.postDelayed(mRunnableHide, 1000L);
		}
	}

	/**
	 * The overlay can neither take focus nor be touched, so touches reach the views beneath it. It
	 * starts as GONE.
	 */
	private TextView createPopView() {
		TextView popText = new TextView(getActivity());
		popText.setGravity(Gravity.CENTER);
		popText.setTextSize(35);
		popText.setTextColor(Color.BLACK);
		popText.setVisibility(View.GONE);
		if (mManager == null) {
			mManager = getActivity().getWindowManager();
		}
		mManager.addView(popText, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT));
		return popText;
	}

	@Override
	public void onLetterClick(int position, String letter) {
		// Both are null before the first load completes or before the view exists, so the letter
		// bar does nothing until then.
		if (mAdapter != null && mListView != null) {
			showPopView();
			mPopView.setText(letter);
			// The letter bar gives a section index, and the adapter turns it into the first list
			// row of that section.
			mListView.setSelection(mAdapter.getPositionForSection(position));
		}
	}

	@Override
	public void onLetterScroll(int position, String letter) {
		if (mAdapter != null && mListView != null) {
			mPopView.removeCallbacks(mRunnableHide);
			mPopView.setText(letter);
			showPopView();
			mListView.setSelection(mAdapter.getPositionForSection(position));
		}
	}

	/**
	 * Read only when a load completes, so a later setHeight does not resize the letter bar until
	 * the next load.
	 */
	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
}
