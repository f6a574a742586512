/*
 * Runs the app's main screen: a navigation drawer whose four entries swap fragments into one
 * content frame, and a drawer header that shows the signed-in user or a login prompt. onCreate
 * builds the drawer and its toggle, shows entry 0 on a fresh start, registers a local broadcast
 * receiver and starts the product-update, version and car-brand controllers. Other code calls the
 * static sendBroadcast to show or clear the badge on the second drawer row, or to refresh the
 * account header. A finished version check that reports a higher version code opens an update
 * dialog, and the back key always asks for confirmation before finishing.
 */
package com.dorrorel.kc.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.NBSAppAgent;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.VersionSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.CarBrandCacheController;
import com.dorrorel.kc.controller.ProductUpdateController;
import com.dorrorel.kc.controller.VersionController;
import com.dorrorel.kc.task.basic.GetVersionInfoTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.DropDownAdapter;
import com.dorrorel.kc.ui.adapter.ProductListAdapter;
import com.dorrorel.kc.ui.basic.BasicActionBarActivity;
import com.dorrorel.kc.ui.fragment.FragmentCarport;
import com.dorrorel.kc.ui.fragment.FragmentCommunity;
import com.dorrorel.kc.ui.fragment.FragmentConfig;
import com.dorrorel.kc.ui.fragment.FragmentLogin;
import com.dorrorel.kc.ui.fragment.FragmentMine;
import com.dorrorel.kc.ui.fragment.FragmentProducts;
import com.dorrorel.kc.ui.fragment.FragmentTypes;
import com.dorrorel.kc.ui.fragment.SimpleFragment;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.ReleaseManager;
import com.dorrorel.kc.utils.share.weibo.KcWeibo;
import com.dorrorel.kc.utils.share.weibo.LocalAccessTokenKeeper;
import com.dorrorel.kc.utils.share.weibo.WeiboUtils;

public class ActivityMain extends BasicActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private static final String TAG = ActivityMain.class.getSimpleName();

    
    /**
     * Static, so other classes can reach these adapters without a reference to the activity;
     * onDestroy sets both back to null.
     */
    public static ProductListAdapter productAdapter;
    public static DropDownAdapter dropDownAdapter;

    
    /**
     * Fragment now shown in content_frame, found or created by selectItem; drawer open and close
     * events and activity results are forwarded to it, each behind a null check.
     */
    private SimpleFragment mVisibleFragment;
    
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mDrawerLeft;
    private ListView mDrawerList;
    /**
     * Drawer labels from R.array.drawer_list; selectItem indexes this array by position for the
     * title, so every position it receives must lie inside it.
     */
    private String[] mDrawerStrs;
    /**
     * mDrawerTitle is shown while the drawer is open, and mTitle, kept current by setTitle, is put
     * back when it closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private View mDrawerLogin;
    private ImageView mImagePortrait;
    public static Bitmap mPortraitBitmap;
    
    /**
     * Starts at 0, so the first selectItem(0) from initialize does not invalidate the options
     * menu.
     */
    private int mSelectedPosition;
    /**
     * Set by getFragmentTag and read by selectItem only when no fragment with the matching tag
     * exists yet.
     */
    private Class mClazz;

   
    private KcWeibo mWeibo;
    
    
    /**
     * Created once by createCallBack, so onStop hands VersionController the same listener that
     * onCreate registered.
     */
    private CallBack mCallBack;
    
    
    private MyReceiver mReceiver;
    /**
     * Codes carried in the "action" extra of sendBroadcast and mapped by MyReceiver: 1 shows the
     * update badge, 2 hides it, 3 reloads the account header.
     */
    public static final int ACTION_TIME_CHANGED = 1;
    public static final int ACTION_TIME_REFRESHED = 2;
    public static final int ACTION_LOGIN_CHANGED = 3;
    /**
     * Shared static bundle that onDestroy clears; the local Bundle named args in selectItem is a
     * separate object.
     */
    public static Bundle args = new Bundle();
    /**
     * One action string, equal to the class's simple name, used both to register MyReceiver and to
     * build the intents sendBroadcast sends.
     */
    public static final String INTENT_FILTER = TAG;

    /**
     * Kept so that a second back press dismisses the earlier exit dialog before a new one is
     * shown.
     */
    AlertDialog alertDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, since initialize finds every drawer view by
        // id.
        setContentView(R.layout.activity_main);
        
        // Starts a monitoring agent with its location service turned off, before any other setup.
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(false).start(this);
        
        
        initialize(savedInstanceState);
        // Runs after initialize because it resizes mDrawerLeft and sets a listener on
        // mDrawerLogin, both found there.
        initDisplay();
        registerReceiver();
        ProductUpdateController.getInstance().start();
        // The callback is attached before start so the version result reaches
        // CallBack.onTaskCompleted.
        VersionController.getInstance().setCallBack(createCallBack()).start();
        CarBrandCacheController.getInstance().start();
        mWeibo = WeiboUtils.initWeibo(this);
        
    }
    
    
    @Override 
    protected void onResume() { 
        super.onResume();  
        // The header is rebuilt on every resume, so a login or logout done in another activity
        // shows on return.
        initializeUserAccount(); 
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // createCallBack returns the instance already registered in onCreate, so no second
        // listener is made here.
        VersionController.getInstance().setCallBack(createCallBack()).stop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Static state is reset so it does not carry into the next launch: both adapters, the
        // shared args bundle and, if it exists, the products fragment's restore bundle.
        productAdapter = null;
        dropDownAdapter = null;
        args.clear();
        if(FragmentProducts.mRestoreBundle != null)
        {
            FragmentProducts.mRestoreBundle.clear();
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver();
        WeiboUtils.unRegisterWeibo(getSupportFragmentManager(), mWeibo);
        CacheManager.isExternalNoSpaceToast = true;
        // Recycled only when present and not already recycled, because recycling twice is
        // pointless and the field may never have been set.
        if(mPortraitBitmap != null && !mPortraitBitmap.isRecycled())
        {
        	
        	mPortraitBitmap.recycle();
        }
    }
    
    
    private void initialize(Bundle savedInstanceState) {

        setTitle(R.string.app_name);
        getSupportActionBar().setTitle(R.string.app_name);

        // Both titles start as the app name; only mTitle changes later, through setTitle.
        mTitle = mDrawerTitle = getTitle();
        mDrawerStrs = getResources().getStringArray(R.array.drawer_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLeft = findViewById(R.id.left_drawer);
        mDrawerList = (ListView) findViewById(R.id.left_list);
        mDrawerLogin = findViewById(R.id.item_mine);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // The custom adapter draws icons, the update badge and the checked-row highlight itself.
        mDrawerAdapter = new NavigationAdapter<String>(this, R.layout.item_drawer_list,
                mDrawerStrs);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(this);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            // On close the title goes back to the current section's name, the menu is rebuilt, and
            // the visible fragment learns the drawer is shut.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ActionBar bar = getSupportActionBar();
                bar.setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to
                                                // onPrepareOptionsMenu()
                if (mVisibleFragment != null) {
                    mVisibleFragment.setDrawerOpened(false);
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // List and tab navigation modes can hide the title, so the bar is switched back to
                // standard mode with its title shown before mDrawerTitle is set.
                ActionBar bar = getSupportActionBar();
                int mode = bar.getNavigationMode();
                if (mode != ActionBar.NAVIGATION_MODE_STANDARD) {
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                }

                bar.setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to
                                                // onPrepareOptionsMenu()
                if (mVisibleFragment != null) {
                    mVisibleFragment.setDrawerOpened(true);
                }
            }
        };
        
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Only a fresh start selects entry 0; after recreation the fragment manager restores the
        // fragment that was showing.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }
    
    private void initDisplay() {
        int screenWidth = CommonUtils.getScreenWidth();
        // Drawer takes two thirds of the screen width with integer division, e.g. 1080 px gives
        // 720 and 1000 px gives 666.
        int drawerWidth = 2 * screenWidth / 3;
        ViewGroup.LayoutParams params = mDrawerLeft.getLayoutParams();
        // Fallback for a drawer view that has no layout params yet; the width is set in both
        // cases.
        if (params == null) {
            params = new ViewGroup.LayoutParams(drawerWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = drawerWidth;
        mDrawerLeft.setLayoutParams(params);
        
        mDrawerLogin.setOnClickListener(this);
        
        // Hands the version text view to ReleaseManager to fill in.
        ReleaseManager.manageVersion(findViewById(R.id.tv_version));

    }
    
    private void initializeUserAccount()
    {
    	// Looked up again on each call because both onResume and the login-changed broadcast call
    	// this method.
    	mImagePortrait = (ImageView) mDrawerLogin.findViewById(R.id.iv_portrait);
    	if (LoginInfoUtils.isLoggedIn()) {
            ((TextView)findViewById(R.id.text_mine_mask)).setText(LoginInfoUtils.getUname());
            // Picasso loads the user icon asynchronously, showing the default image while loading
            // and a failure image on error, scaled to fit the view.
            Picasso.with(KCApplication.getContext()).load(LoginInfoUtils.getUIcon()).placeholder(
                    R.drawable.image_user_icon_default).error(R.drawable.image_main_portrait_failed).fit().into(
                            mImagePortrait);
        } else {
        	((TextView)findViewById(R.id.text_mine_mask)).setText(R.string.text_login_title);
        	// Logged out: the mask drawable is turned into a bitmap and cut to an oval before
        	// display.
        	Drawable drawable = getResources().getDrawable(R.drawable.image_portrait_mask);
            Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
            bitmap = ImageUtils.toOvalBitmap(bitmap);
            mImagePortrait.setImageBitmap(bitmap);
        }
    }

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle action buttons
        switch (item.getItemId()) {
        
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the drawer header closes the drawer and logs an analytics event; a
            // logged-out user gets the login screen, started for result with
            // REQUEST_CODE_MAIN_TO_LOGIN, and a logged-in user gets their own profile.
            case R.id.item_mine:
                mDrawerLayout.closeDrawer(mDrawerLeft);
                MobclickAgent.onEvent(this, "wode");
                if(!LoginInfoUtils.isLoggedIn())
                {
                    // The container activity builds the fragment named by the "class_name" extra;
                    // login_type tells the login screen it was opened from this header.
                    Intent intent = new Intent(this, ActivityFragmentContainer.class);
                    String className = FragmentLogin.class.getName();
                    intent.putExtra("class_name", className);
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_MINE);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Constants.CODE.REQUEST_CODE_MAIN_TO_LOGIN);
                }else{
                	// The profile is opened with type self, the current user's id and args_from
                	// set to true.
                	Intent intent = new Intent(this, ActivityFragmentContainerSimple.class);
                    String className = FragmentMine.class.getName();
                    intent.putExtra("class_name", className);
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
                    bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, LoginInfoUtils.getUid());
                    bundle.putBoolean("args_from", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The click listener for every item in the navigation drawer
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps directly to a section: 0 carport, 1 types, 2 community, 3 config.
        selectItem(position);
    }

    /**
     * Swaps fragments in the main container
     */

    private void selectItem(int position) {
        // The menu is rebuilt only when the section actually changes.
        if (mSelectedPosition != position) {
            // update action bar elements due to the switch of fragments
            supportInvalidateOptionsMenu();
        }
        mSelectedPosition = position;

        // Insert the fragment by replacing any existing fragment
        Bundle args = new Bundle();
        // Must run before the instantiate call below, because it sets mClazz for this position and
        // also logs the section's analytics event.
        String fragmentTag = getFragmentTag(position);
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment with the same tag is reused, so reselecting a section does not
        // build a new one.
        mVisibleFragment = (SimpleFragment) fm.findFragmentByTag(fragmentTag);
        if (mVisibleFragment == null) {
            if (mClazz != null) {
                mVisibleFragment = (SimpleFragment) Fragment.instantiate(this, mClazz.getName());
            }
        }
        if (mVisibleFragment != null) {
            mVisibleFragment.setDrawerLayout(mDrawerLayout);
            // Arguments are set and the replace transaction committed only for a fragment not yet
            // added, so reselecting the current section leaves it untouched.
            if (!mVisibleFragment.isAdded()) {
                mVisibleFragment.setArguments(args);
                fm.beginTransaction().replace(R.id.content_frame, mVisibleFragment, fragmentTag)
                        .commit();
            }
        }

        // The checked position is what NavigationAdapter.getView reads to highlight the current
        // row.
        mDrawerList.setItemChecked(position, true);
        setTitle(mDrawerStrs[position]);
        mDrawerLayout.closeDrawer(mDrawerLeft);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so onDrawerClosed can put this title back after the drawer title has been shown.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and
     * onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Kept in a field so MyReceiver can toggle the update badge.
     */
    private NavigationAdapter<String> mDrawerAdapter;

    /**
     * Draws each drawer row with an icon per position; rows 0 and 1 take their labels from string
     * resources rather than the array, and only row 1 can show the update badge, driven by the
     * update flag.
     */
    private class NavigationAdapter<T> extends ArrayAdapter<T> {
        private boolean update;

        public NavigationAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call.
            View view = getLayoutInflater().inflate(R.layout.item_drawer_list, null);
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                View tag = view.findViewById(R.id.update_tag);
                String text = (String) getItem(position);
                if (position == 0) {
                    text = getString(R.string.label_car_port);
                } else if (position == 1) {
                    text = getString(R.string.label_products);
                }
                textView.setText(text);
                // Clears the image source so the icon set as background below is what shows.
                ivIcon.setImageResource(0);
                switch (position) {
                    case 0:
                        ivIcon.setBackgroundResource(R.drawable.image_carport);
                        tag.setVisibility(View.GONE);
                        break;
                    case 1:
                        ivIcon.setBackgroundResource(R.drawable.image_product);
                        if (update) {
                            tag.setVisibility(View.VISIBLE);
                        } else {
                            tag.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        ivIcon.setBackgroundResource(R.drawable.image_communication);
                        tag.setVisibility(View.GONE);
                        break;
                    case 3:
                        ivIcon.setBackgroundResource(R.drawable.image_config);
                        tag.setVisibility(View.GONE);
                        break;
                }

                // The row checked by selectItem is drawn on a white background with accent text,
                // and every other row transparent with dark text.
                int index = mDrawerList.getCheckedItemPosition();
                if (position == index) {
                    view.setBackgroundResource(R.drawable.white_background);
                    textView.setTextColor(getResources().getColor(R.color.color_3ba1d9));
                } else {
                    view.setBackgroundResource(R.drawable.drawable_transparent);
                    textView.setTextColor(getResources().getColor(R.color.color_454545));
                }
            }
            return view;
        }

        public void setUpdate(boolean update) {
            // Redraws the rows so the badge on row 1 appears or disappears at once.
            this.update = update;
            notifyDataSetChanged();
        }
    }

    /**
     * Maps a drawer position to its fragment class and tag, sets mClazz as a side effect and logs
     * one analytics event per section; position 3 uses a literal tag string.
     */
    private String getFragmentTag(int position) {
        String tag = null;
        switch (position) {
            case 0:
                MobclickAgent.onEvent(this, "cheku");
                mClazz = FragmentCarport.class;
                tag = FragmentCarport.TAG;
                break;

            case 1:
                MobclickAgent.onEvent(this, "yongpin");
                mClazz = FragmentTypes.class;
                tag = FragmentTypes.TAG;
                break;
                
            case 2:
                MobclickAgent.onEvent(this, "jiaoliu");
                mClazz = FragmentCommunity.class;
                tag = FragmentCommunity.TAG;
                break;
                
            case 3:
                MobclickAgent.onEvent(this, "shezhiyemian");
                mClazz = FragmentConfig.class;
                tag = "FragmentConfig";
                break;

        }
        return tag;
    }

    private void registerReceiver()
    {
        mReceiver = new MyReceiver();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Local broadcasts stay inside the app's process, and only intents carrying INTENT_FILTER
        // as their action reach this receiver.
        lbm.registerReceiver(mReceiver, new IntentFilter(INTENT_FILTER));
    }
    
    private void unregisterReceiver()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
    
    /**
     * Static and built on the application context, so any code can call it without the activity;
     * it takes effect only while an ActivityMain has its receiver registered. Example:
     * sendBroadcast(ACTION_TIME_CHANGED) leads to setUpdate(true) and shows the badge on row 1.
     */
    public static void sendBroadcast(int action){
        Intent intent = new Intent();
        intent.setAction(INTENT_FILTER);
        intent.putExtra("action", action);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(KCApplication.getContext());
        lbm.sendBroadcast(intent);
    }
    
    private class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null)
            {
                // An intent without the extra yields -1, which falls to default and is ignored.
                int action = intent.getIntExtra("action", -1);
                switch (action) {
                    case ACTION_TIME_CHANGED:
                        if(mDrawerAdapter != null)
                        {
                            mDrawerAdapter.setUpdate(true);
                        }
                        break;
                    case ACTION_TIME_REFRESHED:
                        if(mDrawerAdapter != null)
                        {
                            mDrawerAdapter.setUpdate(false);
                        }
                        break;
                    case ACTION_LOGIN_CHANGED:
                        initializeUserAccount();
                        break;
                    default:
                        break;
                }
            }
        }
        
    }

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of activities started from here, such as the login screen, are passed on to the
		// visible fragment.
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "on activity result");
		if (mVisibleFragment != null) {
			mVisibleFragment.onActivityResult(requestCode, resultCode, data);
		}
		 Logger.d(TAG,"发送成功获得的token");
	        // Logs the stored Weibo user id and the expiry time of the saved token.
	        Logger.d(TAG,LocalAccessTokenKeeper.getUID());
	        Logger.d(TAG,LocalAccessTokenKeeper.readAccessToken(this).getExpiresTime()+"");
	}

    /**
     * Shows the new version's description; confirming passes its download URL to
     * VersionController.update, cancelling only closes the dialog, and a null argument shows
     * nothing.
     */
    private void update(final VersionSubstance versionSubstance) {
        if (versionSubstance != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(versionSubstance.getContent());
            builder.setNegativeButton(R.string.text_cancel, null);
            builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VersionController.update(ActivityMain.this, versionSubstance.getUrl());
                }
            });
            builder.create().show();
        }
    }
    
    
    /**
     * Lazily creates one listener and returns that same instance on every later call.
     */
    private CallBack createCallBack(){
        if(mCallBack == null){
            mCallBack = new CallBack();
        }
        return mCallBack;
    }
    
    /**
     * Listens for the version task: only results tagged GetVersionInfoTask.TAG are read, and they
     * are cast to VersionSubstance.
     */
    private class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            if (tag.equalsIgnoreCase(GetVersionInfoTask.TAG)) {
                VersionSubstance versionSubstance = (VersionSubstance) data;
                int versionCode = versionSubstance.getVersionCode();
                // Only a strictly higher version prompts, e.g. a reported 12 over an installed 11
                // shows the dialog, while an equal 11 shows nothing.
                if (versionCode > KCApplication.getVersionCode()) {
                    update(versionSubstance);
                }
            }
        }

        /**
         * A failed version check is ignored, and no dialog appears.
         */
        @Override
        public void onTaskFailed(String tag, Exception e) {

        }

    }
    
    
    /**
     * Returns the instance made by WeiboUtils.initWeibo in onCreate, which onDestroy unregisters.
     */
    public KcWeibo getWeibo() {
        return mWeibo;
    }

    /**
     * Never calls super, so back never leaves directly; it always shows an exit confirmation.
     */
    @Override
    public void onBackPressed() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(lp);
        textView.setGravity(android.view.Gravity.CENTER);
        // Text size here is in scaled pixels, the default unit of setTextSize.
        textView.setTextSize(17);
        String message = getString(R.string.text_exit_tip);
        textView.setText(message);
        // Vertical padding comes from a dimension resource converted to pixels; horizontal padding
        // is zero.
        int padding = getResources().getDimensionPixelSize(R.dimen.size_15);
        textView.setPadding(0, padding, 0, padding);
        builder.setView(textView);
        builder.setPositiveButton(R.string.text_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the application's database-update flag before the activity
                        // finishes.
                        KCApplication.isUpdateDb = false;
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.text_cancel, null);
        alertDialog = builder.create();
        alertDialog.show();
    }

}
