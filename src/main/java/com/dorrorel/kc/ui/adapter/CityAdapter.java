/*
 * Feeds an expandable list with a two-level tree. Each AreaInfo in the list is a group, shown by
 * its province name, and its getCities list gives the children, shown by city name. Counts, items
 * and views all index into the same list, first by group position and then by child position, so a
 * child position has meaning only within its group.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AreaInfo;
import com.dorrorel.kc.bean.CityInfo;

import java.util.List;

/**
 * Provinces as groups and their cities as children, for the city picker.
 */
public class CityAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<AreaInfo> mAreas;

	public CityAdapter(Context context, List<AreaInfo> areas) {
		this.mContext = context;
		this.mAreas = areas;
	}

	@Override
	public int getGroupCount() {
		return mAreas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose city list is empty shows no children when it is expanded.
		return mAreas.get(groupPosition).getCities().size();
	}

	@Override
	public AreaInfo getGroup(int groupPosition) {
		return mAreas.get(groupPosition);
	}

	@Override
	public CityInfo getChild(int groupPosition, int childPosition) {
		return mAreas.get(groupPosition).getCities().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds answers false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (the first city of every province has id 0), so only the
		// pair of group and child position names a row.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of item_city_group is cast to TextView below, so that layout must be a
			// single TextView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_group, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition).getProName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// The same rule holds for item_city_child.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_child, parent, false);
		}
		((TextView) convertView).setText(getChild(groupPosition, childPosition).getCityName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or the list never calls onChildClick.
		return true;
	}
}
