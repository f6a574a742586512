/*
 * Shows a list of strings, or any BaseAdapter, in a PopupWindow below an anchor view. The popup
 * height comes from the fixed row height plus a 1dp divider between rows. Callers build it with
 * the row size and text size, then set colours, gravity, divider flags and the listener. They then
 * call setMenu, which fixes the height, and then show. The inner adapter reads the styling fields
 * each time it binds a row, so style changes apply on the next bind. The divider flags also feed
 * the height sums in setMenu. A click passes the row index and its TextView to the listener and
 * can close the popup.
 */
package com.dorrorel.kc.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrorel.kc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropMenu {

	private static final String TAG = DropMenu.class.getSimpleName();
	/**
	 * 文字颜色
	 */
	private int mTextColor = -1;
	/**
	 * Needed because any int is a valid colour, including -1 (opaque white), so the -1 default
	 * alone cannot mark the colour as unset. setTextColor and setTextSelector clear each other, so
	 * the last call wins.
	 */
	private boolean mHasTextColor = false;
	/**
	 * 文字颜色选择器
	 */
	private ColorStateList mTextSelector;
	/**
	 * 选中项的文字颜色
	 */
	private int mTextColorSelected = -1;
	/**
	 * Marks mTextColorSelected as set; without it the row at selectedPosition gets no colour call
	 * at all.
	 */
	private boolean mHasTextColorSelected = false;

	/**
	 * 文字大小
	 */
	private float mTextSize = -1;

	/**
	 * 按钮被点击时的位置
	 */
	private int mSelectedPos = 0;

	/**
	 * listView的adapter
	 */
	MenuAdapter adapter;
	/**
	 * item的高
	 */
	private int mItemHeight;
	/**
	 * listview的高
	 */
	private int mTotalHeight;
	/**
	 * item的宽
	 */
	private int mItemWidth;
	/**
	 * 是否在列表中点击了item之后消失
	 */
	private boolean mDismissAfterClick = false;
	/**
	 * 上下文环境
	 */
	private Context mCtx;
	/**
	 * 弹出框锚点的View
	 */
	private View mAnchor;
	private LinearLayout mItemLayout;
	/**
	 * 数据源
	 */
	private List<String> mItemList;

	/**
	 * listView
	 */
	private ListView mListView;

	private IMenuSelectedListener mListener;

	private PopupWindow mPopupWindow;

	/**
	 * 在原地重新点击是 是否还需要回调
	 */
	private boolean isDuplicatedEnable = false;

	/**
	 * Drawable resource id for every row's background; -1 means none is set, and rows then use
	 * plain gray.
	 */
	private int mItemBackground = -1;

	private int mTextGravity = Gravity.CENTER;

	/**
	 * Both divider flags are read in two places: by setMenu when it adds extra height, and by
	 * getView when it shows the first row's top divider or the last row's bottom divider. Set them
	 * before setMenu.
	 */
	private boolean isHeaderDividerEnable;
	private boolean isFooterDividerEnable;

	/**
	 * Row index drawn in mTextColorSelected, set only by setItemSeclect; -1 highlights no row.
	 * Clicks update mSelectedPos instead, so the highlight does not follow clicks by itself.
	 */
	private int selectedPosition = -1;

	/**
	 * itemWidth and itemHeight are pixels. textSize is also pixels and is converted to sp for each
	 * row; -1 keeps the TextView default.
	 */
	public DropMenu(Context ctx, int itemWidth, int itemHeight, float textSize) {
		mCtx = ctx;
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
		mTextSize = textSize;
		initMenu();
	}

	/**
	 * The popup starts one row high and itemWidth wide; setMenu later replaces the height with the
	 * full list height. The 1dp divider height set here is the unit that the height sums in
	 * setMenu assume.
	 */
	private void initMenu() {
		mListView = new ListView(mCtx);
		ViewGroup.LayoutParams lp = mListView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(mItemWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = mItemWidth;
		mListView.setLayoutParams(lp);
		mListView.setDividerHeight(dip2px(mCtx, 1));
		// listview样式
		mListView.setSelector(android.R.color.transparent);

		// 初始化PopupWindow
		mPopupWindow = new PopupWindow(mListView, mItemWidth, mItemHeight);
	}

	public void setTextGravity(int gravity) {
		mTextGravity = gravity;
	}

	public void setTextColor(int color) {
		mTextColor = color;
		mHasTextColor = true;
		mTextSelector = null;
	}

	public void setTextColorSelected(int color) {
		mTextColorSelected = color;
		mHasTextColorSelected = true;
	}

	public void setItemSeclect(int position) {
		this.selectedPosition = position;
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param selector
	 */
	public void setTextSelector(int selector) {
		// Loads the colour state list from a resource id and clears mHasTextColor, so getView uses
		// the selector for every row other than selectedPosition.
		this.mTextSelector = mCtx.getResources().getColorStateList(selector);
		this.mHasTextColor = false;
	}

	/**
	 * 设置item的背景图片
	 * 
	 * @param drawableId
	 */
	public void setItemBackground(int drawableId) {
		mItemBackground = drawableId;
	}

	/**
	 * 设置分隔符
	 * 
	 * @param drawable
	 */
	public void setDivider(Drawable drawable) {
		if (null != mListView) {
			mListView.setDivider(drawable);
			// Re-applies 1dp because ListView.setDivider can reset the divider height to the
			// drawable's own height. The per-row header and footer dividers pick up this drawable
			// only when a row view is first created.
			mListView.setDividerHeight(dip2px(mCtx, 1));
		}
	}

	public void setDuplicatedEnable(boolean b) {
		this.isDuplicatedEnable = b;
	}

	/**
	 * 设置列表点击item之后，pop消失
	 * 
	 * @param b
	 */
	public void setDismissAfterClick(boolean b) {
		this.mDismissAfterClick = b;
	}

	/**
	 * 设置item点击监听器
	 * 
	 * @param listener
	 */
	public void setIMenuListener(IMenuSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Only refreshes the adapter made by a string setMenu. The popup height is not recomputed, so
	 * a changed item count keeps the old height.
	 */
	public void setNotifyDataChange() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置菜单列表
	 * 
	 * @param itemStrs
	 */
	public void setMenu(String[] itemStrs) {
		// Copies the array into a new list kept in mItemList. The List overloads instead keep the
		// caller's own list in the adapter.
		mItemList = new ArrayList<String>();
		Collections.addAll(mItemList, itemStrs);
		setMenu(mItemList);
	}

	/**
	 * 设置菜单列表 限制listview高度
	 * 
	 * @param itemStrs
	 */
	public void setMenu(String[] itemStrs, int maxHeight) {
		mItemList = new ArrayList<String>();
		Collections.addAll(mItemList, itemStrs);
		setMenu(mItemList, maxHeight);
	}

	/**
	 * 设置菜单列表
	 * 
	 * @param itemList
	 */
	public void setMenu(List<String> itemList) {
		adapter = new MenuAdapter(itemList);
		mListView.setAdapter(adapter);
		// Rows plus one 1dp divider between each pair: with itemHeight 40 px, density 2 and 3
		// items, 3*40 + 2*2 = 124 px.
		mTotalHeight = mItemHeight * adapter.getCount()
				+ (adapter.getCount() - 1) * dip2px(mCtx, 1);
		// The first row's top divider and the last row's bottom divider each add one divider
		// height; with both on, the example grows to 128 px.
		if (isHeaderDividerEnable) {
			mTotalHeight += mListView.getDividerHeight();
		}
		if (isFooterDividerEnable) {
			mTotalHeight += mListView.getDividerHeight();
		}
		mPopupWindow.setHeight(mTotalHeight);
		mPopupWindow.setWidth(mItemWidth);
		mPopupWindow.setContentView(mListView);
	}

	/**
	 * Sizes the popup like the string overloads but without the header and footer additions. It
	 * leaves mTotalHeight and the adapter field unchanged, so getHeight and setNotifyDataChange
	 * still refer to the last string menu.
	 */
	public void setMenu(BaseAdapter mAdapter) {
		mListView.setAdapter(mAdapter);
		int totalHeight = mItemHeight * mAdapter.getCount()
				+ (mAdapter.getCount() - 1) * dip2px(mCtx, 1);
		mPopupWindow.setHeight(totalHeight);
		mPopupWindow.setWidth(mItemWidth);
		mPopupWindow.setContentView(mListView);
	}

	/**
	 * 设置菜单列表 限制listview高度
	 * 
	 * @param itemList
	 */
	public void setMenu(List<String> itemList, int maxHeight) {
		adapter = new MenuAdapter(itemList);
		mListView.setAdapter(adapter);
		mTotalHeight = mItemHeight * adapter.getCount()
				+ (adapter.getCount() - 1) * dip2px(mCtx, 1);
		// The cap applies before the divider additions, so with both flags on the popup can reach
		// maxHeight plus two divider heights, for example 200 + 2*2 = 204 px.
		if (mTotalHeight > maxHeight) {
			mTotalHeight = maxHeight;
		}
		if (isHeaderDividerEnable) {
			mTotalHeight += mListView.getDividerHeight();
		}
		if (isFooterDividerEnable) {
			mTotalHeight += mListView.getDividerHeight();
		}
		mPopupWindow.setHeight(mTotalHeight);
		mPopupWindow.setWidth(mItemWidth);
		mPopupWindow.setContentView(mListView);
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param anchor
	 *            弹出框的锚点view
	 * @param dx
	 *            x轴偏移量
	 * @param dy
	 *            y轴偏移量
	 */
	public void show(View anchor, int dx, int dy) {
		// Kept so callers can later ask which view the menu was opened from.
		mAnchor = anchor;
		if (null != mPopupWindow) {
			mPopupWindow.showAsDropDown(anchor, dx, dy);
		}
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param anchor
	 *            弹出框的锚点view
	 * @param dx
	 *            x轴偏移量
	 * @param dy
	 *            y轴偏移量
	 * @param showStyle
	 *            弹出框方式，具体值在 DropMenu.SHOW_AS_UP 和 DropMenu.SHOW_AS_DOWN 中
	 */
	public void show(View anchor, int dx, int dy, int showStyle) {
		// Only SHOW_AS_UP sets an animation. The style then stays on the popup, so later
		// SHOW_AS_DOWN or three-argument calls keep it.
		if (mPopupWindow != null && showStyle == DropMenu.SHOW_AS_UP) {
			mPopupWindow.setAnimationStyle(R.style.PopAnim);

		}
		show(anchor, dx, dy);
	}

	/**
	 * Height from the last string setMenu, including dividers and the cap; 0 before any such call.
	 */
	public int getHeight() {
		return mTotalHeight;
	}

	public void dismiss() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}

	public boolean isShow() {
		return null != mPopupWindow && mPopupWindow.isShowing();
	}

	public View getAnchor() {
		return mAnchor;
	}

	public int getSelectedPos() {
		return mSelectedPos;
	}

	/**
	 * Adapter for the string overloads. Its getView reads DropMenu's fields on each bind, so
	 * changes show after setNotifyDataChange or when rows are rebound.
	 */
	private class MenuAdapter extends BaseAdapter {
		private List<String> mItemStrs;

		public MenuAdapter(List<String> items) {
			mItemStrs = items;
		}

		@Override
		public int getCount() {
			return mItemStrs.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemStrs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View itemView = convertView;
			// A new row is a vertical LinearLayout of top divider, text and bottom divider. The
			// holder tag lets recycled rows skip this, so divider drawables are captured only
			// here.
			if (itemView == null) {
				holder = new ViewHolder();
				LinearLayout mainLayout = new LinearLayout(mCtx);
				mainLayout.setOrientation(LinearLayout.VERTICAL);

				holder.headDivider = new TextView(mCtx);
				holder.headDivider.setHeight(dip2px(mCtx, 1));
				holder.headDivider.setBackgroundDrawable(mListView.getDivider());
				mainLayout.addView(holder.headDivider);

				holder.tvText = new TextView(mCtx);
				holder.tvText.setSingleLine();
				holder.tvText.setEllipsize(TextUtils.TruncateAt.END);
				holder.tvText.setPadding(15, 0, 15, 0);
				holder.tvText.setWidth(mItemWidth);
				holder.tvText.setHeight(mItemHeight);

				mainLayout.addView(holder.tvText);

				holder.footDivider = new TextView(mCtx);
				holder.footDivider.setHeight(dip2px(mCtx, 1));

				holder.footDivider
						.setBackgroundDrawable(mListView.getDivider());
				mainLayout.addView(holder.footDivider);

				itemView = mainLayout;
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			holder.tvText.setGravity(mTextGravity);
			holder.tvText.setText(getItem(position).toString());

			// mTextSize is in pixels; px2sp turns it into sp so that setTextSize, which takes sp,
			// gives back about the same pixel size. For example, 30 px at scaledDensity 2 becomes
			// 15 sp.
			if (mTextSize != -1) {
				float size = px2sp(mCtx, mTextSize);
				holder.tvText.setTextSize(size);
			}

			if (mItemBackground != -1) {
				itemView.setBackgroundResource(mItemBackground);
			} else {
				itemView.setBackgroundColor(Color.GRAY);
			}

			// Visibility is set in both branches because recycled rows may carry the other state;
			// only position 0 and the last position can show these dividers.
			if (position == 0 && isHeaderDividerEnable) {
				holder.headDivider.setVisibility(View.VISIBLE);
			} else {
				holder.headDivider.setVisibility(View.GONE);
			}

			if (position == (getCount() - 1) && isFooterDividerEnable) {
				holder.footDivider.setVisibility(View.VISIBLE);
			} else {
				holder.footDivider.setVisibility(View.GONE);
			}

			// The selected row takes only mTextColorSelected; other rows use the selector if set,
			// else the plain colour.
			if (position == selectedPosition) {
				if (mHasTextColorSelected) {
					holder.tvText.setTextColor(mTextColorSelected);
				}
			} else if (mTextSelector != null) {
				holder.tvText.setTextColor(mTextSelector);
			} else if (mHasTextColor) {
				holder.tvText.setTextColor(mTextColor);
			}

			final ViewHolder clickHolder = holder;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The condition reduces to: the position differs from mSelectedPos, or
					// duplicates are enabled. Since mSelectedPos starts at 0, a first click on row
					// 0 reaches the listener only after setDuplicatedEnable(true).
					if (null != mListener
							&& ((mSelectedPos != position && !isDuplicatedEnable) || isDuplicatedEnable)) {
						mSelectedPos = position;
						mListener.onMenuSelected(position, clickHolder.tvText);
					}
					// Dismissal does not depend on whether the listener ran.
					if (null != mPopupWindow && mDismissAfterClick) {
						mPopupWindow.dismiss();
					}
				}
			});
			return itemView;

		}

		private class ViewHolder {
			TextView tvText;
			TextView headDivider;
			TextView footDivider;
		}
	}

	public interface IMenuSelectedListener {
		public void onMenuSelected(int index, TextView tvSelected);
	}

	public void setHeaderDividersEnabled(boolean b) {
		this.isHeaderDividerEnable = b;
	}

	public void setFooterDividersEnabled(boolean b2) {
		this.isFooterDividerEnable = b2;
	}

	/**
	 * Rounds to nearest by adding 0.5 before truncating: 1 dp at density 1.5 gives 2 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding against the font-scaled density, so a larger user font scale gives a smaller
	 * result.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static final int SHOW_AS_DOWN = 1;
	public static final int SHOW_AS_UP = 2;
}
