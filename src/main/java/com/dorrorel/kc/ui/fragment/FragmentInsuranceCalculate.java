/*
 * Shows a half-screen picker with a title, a list of labels and OK and cancel buttons, and reports
 * the choice through ISelectedListener. newInstance packs the labels, a parallel array of numeric
 * values, a parent tag, the title and the initially selected position into the arguments. onCreate
 * unpacks them and builds the adapter. Tapping a row only moves the adapter's highlight. OK reads
 * the adapter's selection and passes the label and value at that index, while cancel calls
 * onCancel. Nothing is reported unless setListener was called first.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorel.kc.R;

public class FragmentInsuranceCalculate extends SimpleFragment implements View.OnClickListener {

    private static final String DATA_STR_EXTRA = "data_str_extra";
    private static final String DATA_DOUBLE_EXTRA = "data_int_extra";
    private static final String FLAG_STR_EXTRA = "flag_str_extra";
    public static final String TAG = "FragmentInsuranceCalculate";

    private String mtitle;
    private Button mbtn_ok, mbtn_cancel;
    private ListView mlv_content;
    private String[] mstrs_data;
    private double[] mdoubles_data;
    private LAdatper madapter;
    /**
     * Public copy of the parent tag given to newInstance; nothing in this class reads it.
     */
    public String mparent_tag;
    /**
     * Row that starts highlighted; -1 highlights none.
     */
    private int mSelected = 0;

    private int mview_height;

    public static FragmentInsuranceCalculate newInstance(String[] data_show,
                                                         double[] data_values,
                                                         String parent_tag, String title,
                                                         int selectedPosition) {
        FragmentInsuranceCalculate fragment = new FragmentInsuranceCalculate();
        Bundle bundle = new Bundle();
        // Null arrays are left out, so the matching field reads back as null in onCreate.
        if (data_show != null) bundle.putStringArray(DATA_STR_EXTRA, data_show);
        if (data_values != null) bundle.putDoubleArray(DATA_DOUBLE_EXTRA, data_values);
        bundle.putString(FLAG_STR_EXTRA, parent_tag);
        bundle.putString("title", title);//标题
        bundle.putInt("position", selectedPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; a missing position reads as 0, the first row.
        Bundle data = getArguments();
        mstrs_data = data.getStringArray(DATA_STR_EXTRA);
        mparent_tag = data.getString(FLAG_STR_EXTRA);
        mdoubles_data = data.getDoubleArray(DATA_DOUBLE_EXTRA);
        mtitle = data.getString("title");//标题
        mSelected = data.getInt("position");

        madapter = new LAdatper(mstrs_data, getActivity());
        madapter.setSelected(mSelected);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_insurance_calculate, null);
        //阻断后续事件响应
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        TextView title = (TextView) v.findViewById(R.id.tv_carcalcutor_erji_title);
        title.setText(mtitle);

        mbtn_ok = (Button) v.findViewById(R.id.btn_wheel_ok);
        mbtn_cancel = (Button) v.findViewById(R.id.btn_wheel_cancel);
        mbtn_ok.setOnClickListener(this);
        mbtn_cancel.setOnClickListener(this);
        mlv_content = (ListView) v.findViewById(R.id.lsv_carcalcutor_erji);
        mlv_content.setAdapter(madapter);
        mlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // Only records the choice and redraws; the listener hears nothing until OK is
                // pressed.
                madapter.setSelected(position);
            }
        });

        RelativeLayout root = (RelativeLayout) v.findViewById(R.id.rl_carcalcutor_erji_root);

        // Sizes the inner root to half the screen height from getViewHeight.
        mview_height = getViewHeight(getActivity());
        root.getLayoutParams().height = mview_height;


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Without a listener both buttons do nothing and the picker stays open.
        if (mListener != null) {
            if (view == mbtn_cancel) {
                mListener.onCancel();
            } else {
                // Any click that is not cancel, that is OK, reports the current selection.
                int position = madapter.getSelected();
                String show_value = null;
                double value = -1;
                // When an array was not supplied, or nothing is selected (-1), the callback
                // receives null for the label or -1 for the value.
                if (mstrs_data != null && position >= 0) show_value = mstrs_data[position];
                if (mdoubles_data != null && position >= 0) value = mdoubles_data[position];
                mListener.onSelected(show_value, value, position);
            }
        }
    }

    private ISelectedListener mListener;

    public void setListener(ISelectedListener listener) {
        mListener = listener;
    }

    class LAdatper extends BaseAdapter {
        String[] data;
        Context mContext;
        private AbsListView.LayoutParams mTextViewLayoutParams;
        /**
         * Row drawn with the highlight colour; -1 means no row is highlighted.
         */
        private int mselected = 0;

        int textSize;

        int padding_top_bom;

        int textColor;

        public LAdatper(String[] data, Context _context) {
            this.data = data;
            this.mContext = _context;
            mTextViewLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

            textSize = 15;
            padding_top_bom = mContext.getResources().getDimensionPixelSize(R.dimen.size_10);
            textColor = mContext.getResources().getColor(R.color.color_454545);

        }

        public int getCount() {
            return data.length;
        }

        public Object getItem(int position) {
            return data[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public void setSelected(int selected) {
            mselected = selected;
            // notifyDataSetChanged redraws the visible rows, so the highlight moves at once.
            notifyDataSetChanged();
        }

        public int getSelected() {
            return mselected;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;

            // New rows are styled once. Recycled rows keep that styling and only get their
            // background and text reset below, because a recycled row may still carry another
            // row's highlight.
            if (convertView == null) {
                textView = new TextView(mContext);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextSize(textSize);
                textView.setTextColor(textColor);

                textView.setGravity(Gravity.CENTER);

                textView.setLayoutParams(mTextViewLayoutParams);

                textView.setPadding(0, padding_top_bom, 0, padding_top_bom);
            } else {
                textView = (TextView) convertView;
            }

            // The selected row gets #e5e5e5 and every other row #f1f1f1; with -1 every row uses
            // #f1f1f1.
            if (-1 != mselected) {
                if (mselected == position) {
                    textView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                } else {
                    textView.setBackgroundColor(Color.parseColor("#f1f1f1"));
                }
            } else {
                textView.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }

            textView.setText(data[position]);

            return textView;
        }

    }

    public int getViewHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Subtracting the floored half rounds up for odd heights: 1920 gives 960, 1921 gives 961.
        return height - (height / 2);
    }

    public interface ISelectedListener {
        /**
         * 点击确定回调
         */
        void onSelected(String showValue, double value, int position);

        /**
         * 点击取消回调
         */
        void onCancel();
    }

}
