/*
 * Runs a four-page swipe-through intro. Horizontal swipes raise or lower a page counter, and each
 * page change starts tween animations that move or scale the leaving page's views out and the new
 * page's views in. One property animator keeps moving the first page's boy figure across all
 * pages. Views are looked up and the seven ring images are built once in onCreate, before the
 * first page's entry animation runs. The animator's start and end callbacks set a flag that makes
 * the touch handler ignore finger-up while the boy moves, and only the last page enables the
 * button that leaves the intro.
 */
package com.dorrorel.kc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dorrorel.kc.R;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

import java.util.ArrayList;

/**
 * 应用引导页。
 *
 */
@NBSInstrumented
public class ActivityIntroduce extends Activity implements
        Animator.AnimatorListener,View.OnClickListener{
    /**
     * Set only by the boy animator's start and end callbacks, so it blocks swipes just while that
     * property animation runs, not while the tween animations run.
     */
    private boolean isRunning=false;
    /**
     * X of the last finger-down, compared with the finger-up X to get the swipe distance.
     */
    private float startX;
    /**
     * Current page index from 0 to 3; each ACTION_UP changes it by at most one.
     */
    private int mPage;
    private RelativeLayout mSecond_layout,mQuanquan_layout,mFour_layout;
    private LinearLayout mThird_layout;
    private int mScreenWidth;
    private int mScreenHeight;
    private ViewPropertyAnimator mAnimator;
    private TextView mFirst_text;
    private ImageView mFirst_bubble;
    private ImageView mFirst_car;
    private ImageView mFirst_boy;
    private ArrayList<ImageView> mSecondViews = new ArrayList<ImageView>();
    private TextView mSecond_text;
    /**
     * Boy's layout left and top, taken when leaving page 0, which secondToFirst uses to send him
     * back there.
     */
    private int mSecondBoyLeft;
    private ImageView mThird_bubble;
    private ImageView mThird_car;
    private ImageView mThird_police;
    private ImageView mThird_han;
    private TextView mThird_text;
    private TextView mFour_text;
    private ImageView four_anniu;
    private int mSecondBoyTop;
    private ImageView four_iv_one;
    private ImageView four_iv_two;
    private ImageView four_iv_three;
    private ImageView four_iv_four;
    private ImageView four_iv_five;
    private ImageView four_people_one;
    private ImageView four_people_two;
    private ImageView four_people_three;
    private ImageView four_people_four;
    private boolean isAboutStart;//是否从关于中启动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        /**
         * 记录是否进入过启动页
         */
        IntroduceUtil.setIntroduceState(ActivityIntroduce.this);
        // Defaults to false when the extra is absent, and then the button opens the main activity.
        isAboutStart = getIntent().getBooleanExtra("isAboutStart", false);
        DisplayMetrics dm = new DisplayMetrics();
        // Full display size in pixels. All slide distances and the ring geometry are fractions of
        // these two values, so they must be read before the init and animation calls.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // The init calls must run before firstInAnim and the touch handler, which use the fields
        // they fill.
        initFirstView();  //初始化第一页
        initSecondView();//初始化第2页
        initThirdView();//初始化第3页
        initFourView();//初始化第4页
        firstInAnim();//进入第一页的动画
        // One animator is bound to the boy for the activity's life, and every page change chains
        // x, y, rotation or scale steps onto it. The listener set next drives isRunning.
        mAnimator = ViewPropertyAnimator.animate(mFirst_boy);//第一页小人的属性动画
        mAnimator.setListener(this);//属性动画的监听
        
    }

    /**
     * 根据手指横向滑动的距离切换页面，动画过程中不处理
     * @param event
     *            触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float endX;
        float absX;
        // Only DOWN and UP change pages; MOVE is consumed with no action, and other actions get
        // the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:

                break;

            case MotionEvent.ACTION_UP:
                // 判断是否在动画过程中
                if (isRunning) {
                    return false;
                }
                endX = event.getX();
                if(mPage==0){//当前activity在第0页
                    // With dx = endX - startX, anything not more than 150 px to the right counts
                    // as a forward swipe here, including a tap with no movement.
                    if (endX - startX > 150) {//用户向右滑动手指，不执行逻辑
                        return true;
                    }else{//用户向左侧滑动，进入第二页，并且播放动画
                        mPage=1;
                        mSecond_layout.setVisibility(View.VISIBLE);//使第二页的组合布局可见，以便于动画播放
                        four_anniu.setEnabled(false);//为了防止在四页过程中变换页面，设置跳转按扭不可点
                        secondInAnim(); //进入第二页的动画
                    }
                }else if(mPage==1){//当前activity在第1页
                    // Here forward needs dx below 150 and back needs dx above 150, so a dx of
                    // exactly 150 leaves the page unchanged.
                    if (endX - startX > 150) {//用户向右滑动手指
                    	mPage = 0;//则进入第一页
                    	mFour_layout.setVisibility(View.GONE);//第四页组合控件消失
                    	secondToFirst();//第二页切出，第一页切入的动画
                        return true;
                    }else if(endX - startX < 150){
                        mPage=2;//否则进入第三页
                        mThird_layout.setVisibility(View.VISIBLE);
                        four_anniu.setEnabled(false);//为了防止在四页过程中变换页面，设置跳转按扭不可点
                        mThird_han.setVisibility(View.VISIBLE);
                        thirdInAnim(); 
                    }
                    
                }else if(mPage==2){//当前activity在第2页
                	// For example, startX 400 and endX 100 give dx -300, so page 3 opens; startX
                	// 100 and endX 400 give dx 300, which goes back to page 1.
                	if (endX - startX < 150) {//第3页到第4页的过程
                		mPage=3;//标志页面为4
                		mFour_layout.setVisibility(View.VISIBLE);//四页组合布局可见
                		four_anniu.setEnabled(true);//可以点击跳转，设置按钮可点：true
                		fourInAnim();//进入第四页的动画
                		
					}else{//第3页回到第2页的过程
					    mPage=1;
					    mSecond_layout.setVisibility(View.VISIBLE);
					    four_anniu.setEnabled(false);
					    thirdToSecond();	
                    }
                }else if(mPage==3){//当前activity在第3页
                    // On the last page only a rightward swipe over 150 px acts; any other gesture
                    // keeps the page, and the button stays enabled.
                    if (endX - startX > 150) {//用户向右滑动手指
                        mPage = 2;//则进入第三页
                        mThird_layout.setVisibility(View.VISIBLE);
                        four_anniu.setEnabled(false);
                        fourToThird();//第4页切出，第3页切入的动画
                        return true;
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }
    /**
     * 
     * 初始化第一页view控件id
     */
    private void initFirstView() {
        mFirst_bubble = (ImageView) findViewById(R.id.first_bubble);//第一页云朵控件
        mFirst_car = (ImageView) findViewById(R.id.first_car);//第一页汽车控件
        mFirst_boy = (ImageView) findViewById(R.id.first_boy);//第一页小人控件
        mFirst_text = (TextView) findViewById(R.id.first_text);//第一页文字控件

    }
    /**
     * 
     * 初始化第二页view控件id
     */
    private void initSecondView() {
        mSecond_layout = (RelativeLayout) findViewById(R.id.second_layout);//第二页组合控件
        mSecond_text = (TextView) findViewById(R.id.second_text);//第二页的文字控件
        mQuanquan_layout = (RelativeLayout) findViewById(R.id.quanquan_layout);//第二页的圈圈的组合控件
        //圆圈的创建，初始宽高都是屏幕高度80/800
        float angle = -300;
        // Integer division gives a 30 degree step, so the seven images sit at -300, -270, and so
        // on down to -120 degrees.
        float mDegreeDelta=360 / 12;
        // On a 480 x 800 screen the radius is 180, the centre is (300, 200) and the side is 80.
        // For i = 0, cos is 0.5 and sin is 0.866, giving left 390 and top 355. These are margins
        // of each image's top-left corner.
        for(int i = 0; i < 7; i ++)  
        {  
            //将7张图片按圆周排列，圆心为(屏幕宽度5/8, 屏幕高度1/4)
            int left=mScreenWidth/8*5
                    +(int)(mScreenHeight*180/800*Math.cos(angle * Math.PI / 180)); 
            int top= mScreenHeight/4
                    +(int)(mScreenHeight*180/800*Math.sin(angle * Math.PI / 180)); 
            //图片资源id连续排列，依次向前取
            ImageView imageView = createImageview(mScreenHeight*80/800,mScreenHeight*80/800,left,
                    top,0,0,2130837710-i);
            imageView.setImageBitmap(BitmapFactory.decodeResource(
                    getResources(), 2130837710-i)); 
            // Kept in creation order so the scale animations can give each index its own value.
            mSecondViews.add(imageView);  
            mQuanquan_layout.addView(imageView);  
            angle +=  mDegreeDelta;  
        } 
        
    }
       /**
        * 初始化第三页view控件id
        */
    private void initThirdView() {
        mThird_layout =  (LinearLayout) findViewById(R.id.third_layout);//第三页的组合布局
        mThird_bubble = (ImageView) findViewById(R.id.third_bubble);//第三页的云朵图片
        mThird_car = (ImageView) findViewById(R.id.third_car);//第三页的车的图片
        mThird_police = (ImageView) findViewById(R.id.third_police);//第三页的警察叔叔的图片
        mThird_han = (ImageView) findViewById(R.id.third_han);//第三页的汉子图片
        // A 50 dp square. Its left margin is a sixth of the width, and its top margin is three
        // quarters of the height minus 25 dp and 170 dp, e.g. 600 - 25 - 170 = 405 px for 800 px
        // at density 1.0.
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams( 
                CommonUtils.dip2px(ActivityIntroduce.this,50), CommonUtils.dip2px(ActivityIntroduce.this,50));
        params.setMargins(mScreenWidth/6, 
                mScreenHeight/4*3-CommonUtils.dip2px(ActivityIntroduce.this, 25)-CommonUtils.dip2px(ActivityIntroduce.this, 170), 
                0, 0);
        // Setting these params replaces the ones from the layout file, so this position takes
        // effect.
        mThird_han.setLayoutParams(params);
        mThird_text = (TextView) findViewById(R.id.third_text);//第三页的文字控件
    }
    /**
     * 初始化第4页view控件
     */
    private void initFourView() {
        mFour_layout=  (RelativeLayout) findViewById(R.id.four_layout);//第四页的组合布局
        mFour_text = (TextView) findViewById(R.id.four_text);//第四页文字
        four_anniu = (ImageView) findViewById(R.id.four_anniu);//开启按扭
        four_iv_one = (ImageView) findViewById(R.id.four_iv_one);//碎片1
        four_iv_two = (ImageView) findViewById(R.id.four_iv_two);//碎片2
        four_iv_three = (ImageView) findViewById(R.id.four_iv_three);//碎片3
        four_iv_four = (ImageView) findViewById(R.id.four_iv_four);//碎片4
        four_iv_five = (ImageView) findViewById(R.id.four_iv_five);//碎片5
        four_people_one = (ImageView) findViewById(R.id.four_people_one);//儿童头像1
        four_people_two = (ImageView) findViewById(R.id.four_people_two);//儿童头像2
        four_people_three = (ImageView) findViewById(R.id.four_people_three);//儿童头像3
        four_people_four = (ImageView) findViewById(R.id.four_people_four);//儿童头像4
        // Wired once here; whether a click can happen depends on the enabled state that
        // onTouchEvent toggles.
        four_anniu.setOnClickListener(this);
    }
    /**
     * 
     * 进入第一页的行补间动画
     */
    private void firstInAnim() {
        // The four first-page views get different start offsets and last arguments; secondToFirst
        // replays the same entry with other last arguments.
        AnimationUtils.translaAnim(mFirst_text, - mScreenWidth, 
                0, 0, 0, 500);
        AnimationUtils.translaAnim(mFirst_car, -mScreenWidth/1.5f,
                0, 0, 0, 1000);
        AnimationUtils.translaAnim(mFirst_boy, mScreenWidth, 
                0, 0, 0, 700);
        AnimationUtils.translaAnim(mFirst_bubble,-mScreenWidth/2,
                0,-mScreenHeight/3, 0, 1200);
    }
    
    /**
     * 当前activity在第二页时的动画
     */
    private void secondInAnim() {
        // Layout left and top serve as the page-0 spot; secondToFirst animates x and y back to
        // them.
        mSecondBoyLeft = mFirst_boy.getLeft();//记录小人的前进点位置，以便小人动画回到初始位置
        mSecondBoyTop = mFirst_boy.getTop();
        
        // Moves the boy to 5/11 of the width and 1/7 of the height and turns him by -150 degrees;
        // a 480 x 800 screen gives x 215 (43 * 5) and y 114.
        mAnimator.x(mScreenWidth/11*5).y(mScreenHeight/7)
        .rotationBy(-150);
        //让第一页整个界面退出
        AnimationUtils.translaAnim(mFirst_text, 0, -(mScreenWidth-200+200), 
                0, 0, 10);
        AnimationUtils.translaAnim(mFirst_car, 0, -mScreenWidth/1.5f, 
                0, 0, 20);
        AnimationUtils.translaAnim(mFirst_bubble,0,-mScreenWidth/2, 
                0, -mScreenHeight/3, 30);
        //第二页加载的动画
        AnimationUtils.translaAnim(mSecond_text, mScreenWidth, 0, 
                0, 0, 300);
        
        // The seven images get last arguments 400, 350 and so on down to 100, in list order.
        for(int i = 0; i < mSecondViews.size(); i ++)  
        {  
            //圆圈动画
            AnimationUtils.scaleAnim(mSecondViews.get(i),0 , 1, 0, 1,400-i*50 );
        }
    }
    /**
     * 当前activity在第一页时的动画
     */
    private void secondToFirst() {
        // The +150 rotation cancels the -150 from secondInAnim, so the boy ends at his page-0
        // spot.
        mAnimator.x(mSecondBoyLeft).y(mSecondBoyTop)//小人动画归位
        .rotationBy(150);
        //第二页退出时的动画
        AnimationUtils.translaAnim(mSecond_text, 0, mScreenWidth, 0, 0, 100);
        //第一页加载时的动画
        AnimationUtils.translaAnim(mFirst_text, - mScreenWidth, 0, 0, 0, 200);
        AnimationUtils.translaAnim(mFirst_car,-mScreenWidth/1.5f, 0, 0, 0, 300);
        AnimationUtils.translaAnim(mFirst_bubble,-mScreenWidth/2, 0, -mScreenHeight/3, 0, 400);
        // Reverse of the ring scale-up, with values 0 to 300 in list order.
        for (int i = 0; i < mSecondViews.size(); i++) {
            AnimationUtils.scaleAnim(mSecondViews.get(i), 1, 0, 1, 0, i*50);
        }
    }
    /**
     *  当前activity在第3页时的动画
     */
    private void thirdInAnim() {
        // Puts the boy's top one and one-eighth of his height above three quarters of the screen;
        // a height of 800 and a measured height of 80 give 600 - 80 - 10 = 510.
        int top=mScreenHeight/4*3-mFirst_boy.getMeasuredHeight()-mFirst_boy.getMeasuredHeight()/8;
        // scaleX -1 mirrors the boy, and the +150 rotation cancels page 2's -150; thirdToSecond
        // undoes both.
        mAnimator.scaleX(-1).x(mScreenWidth/15).y(top).rotationBy(150);  
        //第二页退出时候的动画
        AnimationUtils.translaAnim(mSecond_text, 0, -mScreenWidth, 0, 0, 50);
        // The ring layout gets a 0 to 240 rotation tween with self-relative values 1 and 0;
        // thirdToSecond plays it from 240 back to 0.
        mQuanquan_layout.startAnimation(AnimationUtils.rotateAnim(0, 240, 
        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
        
        //第三页加载时候的动画
        AnimationUtils.translaAnim(mThird_police, 0, 0, -mScreenHeight, 0, 200);
        AnimationUtils.translaAnim(mThird_car, -mScreenWidth, 0, 0, 0, 100);
        AnimationUtils.translaAnim(mThird_bubble, 0, 0, -mScreenHeight, 0, 200);
        AnimationUtils.scaleAnim(mThird_han,0 , 1, 0, 1,300 );
        AnimationUtils.translaAnim(mThird_text, mScreenWidth, 0, 0, 0, 100);
    }
       /**
        * 
        * 当前activity在第2页时的动画
        */
    private void thirdToSecond() {
        // Restores scaleX 1 and the page-2 position and rotation, reversing thirdInAnim's boy
        // step.
        mAnimator.scaleX(1).x(mScreenWidth/11*5).y(mScreenHeight/7).rotationBy(-150);
        //第三页退出时候的动画
         AnimationUtils.translaAnim(mThird_police, 0, 0, 0, -mScreenHeight, 100);
         AnimationUtils.translaAnim(mThird_car, 0, -mScreenWidth, 0, 0, 50);
         AnimationUtils.translaAnim(mThird_bubble, 0, 0, 0, -mScreenHeight, 100);
         AnimationUtils.scaleAnim(mThird_han,1 , 0, 1, 0,150 );
        AnimationUtils.translaAnim(mThird_text, 0, -mScreenWidth, 0, 0, 50);
        mQuanquan_layout.startAnimation(AnimationUtils.rotateAnim(240, 0, 
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
     //第2页加载时候的动画
        AnimationUtils.translaAnim(mSecond_text,- mScreenWidth, 0, 0, 0, 100);
    }
  
    /**
    * 当前activity在第四页时的动画
    */
    private void fourInAnim() {
        // A relative shift: the boy moves right by a fifth of the width from where he stands, e.g.
        // 96 px on a 480 px wide screen; fourToThird moves him the same amount back.
        mAnimator.xBy(mScreenWidth/5).yBy(0);
        
        // Page-3 views leave with the same calls thirdToSecond uses, so leaving page 3 forward or
        // back clears it the same way.
        AnimationUtils.translaAnim(mThird_text, 0, -mScreenWidth, 0, 0, 50);
        AnimationUtils.translaAnim(mThird_police, 0, 0, 0, -mScreenHeight, 100);
        AnimationUtils.translaAnim(mThird_car, 0, -mScreenWidth, 0, 0, 50);
        AnimationUtils.translaAnim(mThird_bubble, 0, 0, 0, -mScreenHeight, 100);
        AnimationUtils.scaleAnim(mThird_han,1 , 0, 1, 0,150 );
        
        // The button, the fragments and the children's heads scale in, each with its own last
        // argument between 210 and 290.
        AnimationUtils.scaleAnim(four_anniu,0 , 1, 0, 1,290 );
        AnimationUtils.scaleAnim(four_iv_one,0 , 1, 0, 1,260 );
        AnimationUtils.scaleAnim(four_iv_two,0 , 1, 0, 1,240 );
        AnimationUtils.scaleAnim(four_iv_three,0 , 1, 0, 1,270 );
        AnimationUtils.scaleAnim(four_iv_four,0 , 1, 0, 1,280 );
        AnimationUtils.scaleAnim(four_iv_five,0 , 1, 0, 1,250 );
        AnimationUtils.scaleAnim(four_people_one,0 , 1, 0, 1,240 );
        AnimationUtils.scaleAnim(four_people_two,0 , 1, 0, 1,210 );
        AnimationUtils.scaleAnim(four_people_three,0 , 1, 0, 1,230 );
        AnimationUtils.scaleAnim(four_people_four,0 , 1, 0, 1,220 );
        AnimationUtils.translaAnim(mFour_text, mScreenWidth, 0, 
                0, 0, 100);
    }
       /**
        * 
        * 当前activity在第3页时的动画
        */
    private void fourToThird() {
        // Undoes fourInAnim's relative shift of a fifth of the width.
        mAnimator.xBy(-mScreenWidth/5).yBy(0);
        
        AnimationUtils.scaleAnim(four_anniu,1,0, 1, 0,90 );
        AnimationUtils.scaleAnim(four_iv_one,1,0, 1, 0,60 );
        AnimationUtils.scaleAnim(four_iv_two,1,0, 1, 0,40 );
        AnimationUtils.scaleAnim(four_iv_three,1,0, 1, 0,70 );
        AnimationUtils.scaleAnim(four_iv_four,1,0, 1, 0,80 );
        AnimationUtils.scaleAnim(four_iv_five,1,0, 1, 0,50 );
        AnimationUtils.scaleAnim(four_people_one,1,0, 1, 0,40 );
        AnimationUtils.scaleAnim(four_people_two,1,0, 1, 0,10 );
        AnimationUtils.scaleAnim(four_people_three,1,0, 1, 0,30 );
        AnimationUtils.scaleAnim(four_people_four,1,0, 1, 0,20 );
        AnimationUtils.translaAnim(mFour_text, 0,mScreenWidth, 0, 
                0, 50);
        
        // Page-3 views return with thirdInAnim's values, except that the text starts from the
        // negative width here.
        AnimationUtils.translaAnim(mThird_police, 0, 0,-mScreenHeight, 0,200);
        AnimationUtils.translaAnim(mThird_car, -mScreenWidth, 0,0,  0, 100);
        AnimationUtils.translaAnim(mThird_bubble, 0, 0,-mScreenHeight, 0, 200);
        AnimationUtils.scaleAnim(mThird_han,0 , 1, 0, 1,300 );
        AnimationUtils.translaAnim(mThird_text, -mScreenWidth, 0, 0, 0, 50);
 
      
        
    }
    /**
     * 创建圈圈
     * @param width 控件宽度
     * @param height 控件高度
     * @param left 左边缘到父控件左边缘的距离
     * @param top 上边缘到父控件上边缘的距离
     * @param right 右边缘到父控件右边缘的距离
     * @param bottom 下边缘到父控件下边缘的距离
     * @param resId 图片id
     * @return 创建好的图片控件
     */
    private ImageView createImageview(int width,int height,int left,
            int top,int right,int bottom,int resId){
        // Sized width x height in RelativeLayout params and placed only by its four margins, with
        // the bitmap decoded from resId.
        ImageView imageView = new ImageView(this);  
        RelativeLayout.LayoutParams localLayoutParams = 
                new RelativeLayout.LayoutParams( width, height);  
        localLayoutParams.setMargins(left,top, right, bottom);  
        imageView.setLayoutParams(localLayoutParams);  
        imageView.setImageBitmap(BitmapFactory.decodeResource(
                getResources(),resId)); 
        return imageView;
    }
        @Override
        public void onAnimationStart(Animator animation) {
            // Start and end of the boy's property animation bracket the time when onTouchEvent
            // ignores finger-up.
            isRunning = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isRunning = false;
        }

        /**
         * Cancel and repeat are not handled; only onAnimationEnd clears isRunning.
         */
        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

		@Override
		public void onClick(View v) {
			// four_anniu is the only view given this listener.
			switch (v.getId()) {
			case R.id.four_anniu:
				 // When opened from the about screen it only closes. Otherwise it starts the main
				 // activity and then finishes, so the intro does not stay on the back stack.
				 if(isAboutStart){
				    	finish();
				    }else{
				    	Intent intent1 = new Intent(ActivityIntroduce.this,
				    			ActivityMain.class);
				    	startActivity(intent1);
				    	finish();
				    }
				break;
	
			default:
				break;
			}
		}
		
		
		/**
         * 应用状态监测
         */
		@Override
		protected void onStart() {
			super.onStart();
			// Reports start and stop to the application state monitor, after the superclass call,
			// following the activity's visible lifecycle.
			NBSApplicationStateMonitor.getInstance().activityStarted();
		}
		@Override
		protected void onStop() {
			super.onStop();
			NBSApplicationStateMonitor.getInstance().activityStopped();
		}

}
