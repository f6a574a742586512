/*
 * Shows the current and total page counts and lets the user type a page number to jump to. On
 * confirm, the input must be an integer from 1 to the total page count and must differ from the
 * current page; then the number goes to the static InterfacePostDetail listener. newInstance must
 * be used, because it sets both the arguments and that listener. onCreateView reads the arguments
 * before it fills in the views.
 */
package com.dorrorel.kc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.interfaces.InterfacePostDetail;

public class FragmentPostDetailSelectPage extends SimpleFragment implements View.OnClickListener
{
    public static final String TAG = FragmentPostDetailSelectPage.class.getSimpleName();
    /**
     * Holds the last parsed input; onClick reads it only after isLegal has returned true.
     */
    int changeIndex;
    EditText mEditText;
    TextView mTvCurrIndex;

    private InputMethodManager mInputMethodManager;
    private int mCurrPage;
    /**
     * The field is static, so it is shared by every instance, and each call to newInstance
     * replaces it.
     */
    public static InterfacePostDetail interfacePostDetail;
    private int mTotalPage;

    public static FragmentPostDetailSelectPage newInstance(Bundle transInfo,InterfacePostDetail anInterface)
    {
        FragmentPostDetailSelectPage instance = new FragmentPostDetailSelectPage();
        instance.setArguments(transInfo);
        interfacePostDetail=anInterface;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView= setContentView(inflater.inflate(R.layout.activity_post_detail_select_page, container, false));
        initTransInfo();
        initView();
        initDisplay();
        return mView;
    }

    private void initDisplay() {
        // For example, currPage 3 and totalPage 10 put "3/10" into the format string.
        mTvCurrIndex.setText(String.format(getString(R.string.text_current_page_num_mask_forum), mCurrPage +"/"+mTotalPage));
    }

    private void initView() {
        mTvCurrIndex = (TextView)findViewById(R.id.tv_curr_index_dialog);
        mEditText = (EditText)findViewById(R.id.edit_index_dialog);
        findViewById(R.id.btn_cancel_dialog).setOnClickListener(this);
        findViewById(R.id.btn_confirm_dialog).setOnClickListener(this);
        findViewById(R.id.rl_select_page_bg).setOnClickListener(this);
        mEditText.setText(null);
    }

    private void initTransInfo() {
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // If a key is missing, getInt returns 0, which would make every input fail the range
        // check.
        mCurrPage = getArguments().getInt("currPage");
        mTotalPage = getArguments().getInt("totalPage");
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel_dialog:
                interfacePostDetail.onSelectPageCancel();
                break;
            case R.id.btn_confirm_dialog:
                if(isLegal())
                {
                    interfacePostDetail.onSelectPageConfirm(changeIndex);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows a toast and returns false when the input is bad. With total 10 and current 3: empty,
     * "0" or "11" give the page-number error, "3" gives the duplicate message, and "5" returns
     * true with changeIndex set to 5.
     */
    private boolean isLegal() {
        boolean result = false;
        String inputPage = mEditText.getText().toString();
        if(inputPage==null||"".equals(inputPage))
        {
            Toast.makeText(getActivity(), R.string.text_page_num_error_forum,Toast.LENGTH_SHORT).show();
        }else
        {
            changeIndex=Integer.parseInt(inputPage);
            if(changeIndex<1||changeIndex>mTotalPage)
            {
                Toast.makeText(getActivity(),R.string.text_page_num_error_forum,Toast.LENGTH_SHORT).show();
            }else
            {
                if(changeIndex==mCurrPage)
                {
                    Toast.makeText(getActivity(), String.format(getString(R.string.text_page_num_duplicated_forum), mCurrPage), Toast.LENGTH_SHORT).show();
                }else
                {
                    result=true;
                }
            }
        }

        return result;
    }
    /**
     * Does nothing without an input manager or a focused view with a window token; otherwise it
     * hides the keyboard from that window.
     */
    private void hideInput() {
        if (mInputMethodManager != null) {
            if (getActivity().getCurrentFocus()!=null&&getActivity().getCurrentFocus().getWindowToken() != null) {
                mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
