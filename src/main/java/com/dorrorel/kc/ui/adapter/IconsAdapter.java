/*
 * Fills a horizontal LinearLayout with round avatars of the users who favorited a product. It
 * keeps the logged-in user's avatar (mAppView) at index 0 and animates that avatar in or out when
 * the user favorites or unfavorites. The three setters must run before init(), because initMask
 * measures the favorite view and the animations resize the container layout and move the mask.
 * animateToAdd runs addStart → addIconToContainer → animateIconToVisible → resetViews(true), and
 * animateToDelete runs deleteStart → animateMaskToOriginal → resetViews(false). isDuring blocks a
 * second chain while one runs, and mRemovedChild holds an avatar hidden during an add until a
 * delete restores it.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.ProductDetailInfo;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.fragment.FragmentMine;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.view.CircleImageView;

import java.util.List;

/**
 * @ClassName: IconsAdapter.java
 * @Description: 汽车用品收藏头像适配器
 */
public class IconsAdapter implements View.OnClickListener {
    public static final String TAG = "IconsAdapter";
    private static final int SHORT_DURATION = 200;
    private static final int MID_DURATION = 500;
    private LinearLayout mContainer;
    private Context mContext;
    private List<ProductDetailInfo.FavoriteInfo> mFavorites;
    private View mAppView;
    /**
     * Measured size of the favorite button, set by initMask; addStart shrinks the button's width
     * until it equals mViewHeight.
     */
    private int mViewWidth;
    private int mViewHeight;
    private View mViewFavorite;
    /**
     * Read from R.dimen.size_46 in init(). It is both the mask's vertical travel and the full
     * width and height the app avatar grows to.
     */
    private float mDeltaY;
    private View mFavoriteMask;
    private View mContainerLayout;
    /**
     * Avatar taken off the end of the container by addItem when more than 7 children are shown;
     * animateMaskToOriginal appends it back and clears the field.
     */
    private View mRemovedChild;
    /**
     * True from animateToAdd or animateToDelete until resetViews runs; while it is set, further
     * animate calls are ignored.
     */
    private boolean isDuring;
    /**
     * Set by initItems when the logged-in uid appears in the list. initAppView uses it to decide
     * whether the app avatar starts hidden at zero size or replaces the user's existing entry.
     */
    private boolean isFavorite;
    private FavoriteListener mListener;
    public IconsAdapter(Context context, LinearLayout container, List<ProductDetailInfo.FavoriteInfo> favorites) {
        mContext = context;
        mContainer = container;
        mFavorites = favorites;
        // Reorders the passed list in place right away, so init() builds the user's own entry at
        // index 0, where initAppView expects to find it.
        moveSeltToFirst();
    }

    public void setFavoriteView(View view) {
        mViewFavorite = view;
    }

    public void setFavoriteMask(View view) {
        mFavoriteMask = view;
    }

    public void setContainerLayout(View view) {
        mContainerLayout = view;
    }

    /**
     * Rebuilds the row from scratch: one avatar per favorite in list order, then a mask reset,
     * then the app avatar inserted at index 0. mDeltaY is read last, so the animations have a
     * valid distance only after init has run once.
     */
    public void init() {
        mContainer.removeAllViews();
        if (mFavorites != null && mFavorites.size() > 0) {
            for (ProductDetailInfo.FavoriteInfo favorite : mFavorites) {
                initItems(favorite);
            }
        }
        initMask();
        initAppView();
        mDeltaY = mContext.getResources().getDimension(R.dimen.size_46);
    }

    /**
     * If the user's own entry is in the list, it is moved first and everything is rebuilt.
     * Otherwise the existing avatars are kept and only the app avatar is replaced; the old one is
     * removed first when it was the zero-size placeholder used when not favorited.
     */
    public void reInit() {
        boolean moved = moveSeltToFirst();
        if (moved) {
            mContainer.removeAllViews();
            init();
        } else {
            initMask();
            if (mAppView != null && !isFavorite()) {
                mContainer.removeView(mAppView);
            }
            initAppView();
        }
    }

    /**
     * Finds the first favorite whose uid, as a string, equals the logged-in uid ignoring case, and
     * moves it to index 0 of the shared list. Example: [A, B, Me, C] becomes [Me, A, B, C]. The
     * loop breaks right after the move, so shifted indices are never read. Returns true whenever a
     * match was found, and false for a null list or no match.
     */
    private boolean moveSeltToFirst() {
        boolean isOperation = false;
        if (mFavorites != null) {
            for (int i = 0; i < mFavorites.size(); i++) {
                ProductDetailInfo.FavoriteInfo favorite = mFavorites.get(i);
                if (String.valueOf(favorite.getuId()).equalsIgnoreCase(LoginInfoUtils.getUid())) {
                    boolean isRemoved = mFavorites.remove(favorite);
                    if (isRemoved) {
                        mFavorites.add(0, favorite);
                    }
                    isOperation = true;
                    break;
                }
            }
        }
        return isOperation;
    }

    /**
     * Re-measures the favorite button, whose size addStart uses, and hides the mask with zero
     * alpha and zero scale. resetViews calls this again so each animation starts from the same
     * state.
     */
    public void initMask() {
        CommonUtils.measureView(mViewFavorite);
        // 收藏View的测量宽度和高度
        mViewWidth = mViewFavorite.getMeasuredWidth();
        mViewHeight = mViewFavorite.getMeasuredHeight();
        // 设置遮罩图层View的初始属性
        ViewHelper.setAlpha(mFavoriteMask, 0f);
        ViewHelper.setScaleX(mFavoriteMask, 0f);
        ViewHelper.setScaleY(mFavoriteMask, 0f);
    }

    public void initAppView() {
        // Does nothing when logged out, leaving mAppView as it was. Otherwise it inflates a fresh
        // avatar for the current user, using the cached portrait bitmap if it is not recycled and
        // loading the icon URL if it is.
        if (LoginInfoUtils.isLoggedIn()) {
            mAppView = View.inflate(mContext, R.layout.item_product_favorite, null);
            CircleImageView mIcon = (CircleImageView) mAppView.findViewById(R.id.circle_image_icon);
            if (ActivityMain.mPortraitBitmap != null && !ActivityMain.mPortraitBitmap.isRecycled()) {
                mIcon.setImageBitmap(ActivityMain.mPortraitBitmap);
            } else {
                Picasso.with(KCApplication.getContext())
                        .load(LoginInfoUtils.getUIcon())
                        .placeholder(R.drawable.img_load_small)
                        .error(R.drawable.image_user_icon_default)
                        .fit()
                        .into(mIcon);
            }
            // 如果无收藏，以动画方式添加App图标，因此初始化宽高为0；以及View的初始Alpha为0
            if (!isFavorite()) {
                // Not yet favorited: the avatar is added at zero size and zero alpha, so
                // animateIconToVisible can grow it to mDeltaY and fade it in.
                ViewGroup.LayoutParams params = mAppView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.width = 0;
                params.height = 0;
                mAppView.setLayoutParams(params);
                ViewHelper.setAlpha(mAppView, 0f);
            } else {
                // Already favorited: index 0 holds the user's own entry, placed there by
                // moveSeltToFirst and built by initItems. It is removed so the app avatar takes
                // its place instead of the user showing twice.
                View view = mContainer.getChildAt(0);
                mContainer.removeView(view);
            }
            // App图标固定为父View的第一个位置
            mContainer.addView(mAppView, 0);
            // The tag lets onClick and notifyDataSetChanged treat the app avatar like any other
            // entry. Integer.parseInt throws NumberFormatException if the stored uid is not
            // numeric.
            ProductDetailInfo.FavoriteInfo favoriteInfo = new ProductDetailInfo().new FavoriteInfo();
            favoriteInfo.setuId(Integer.parseInt(LoginInfoUtils.getUid()));
            favoriteInfo.setuIcon(LoginInfoUtils.getUIcon());
            mAppView.setTag(favoriteInfo);

            mAppView.setOnClickListener(this);
        }
    }

    /**
     * Called mid-animation, after the favorite button has faded; it refreshes the app avatar image
     * and caps the row. The count includes the zero-size app avatar, so with 8 children the one at
     * index 7 is removed and 7 remain.
     */
    public void addItem() {
        if (ActivityMain.mPortraitBitmap != null && !ActivityMain.mPortraitBitmap.isRecycled()) {
            CircleImageView mIcon = (CircleImageView) mAppView.findViewById(R.id.circle_image_icon);
            mIcon.setImageBitmap(ActivityMain.mPortraitBitmap);
        } else {
            Picasso.with(KCApplication.getContext())
                    .load(LoginInfoUtils.getUIcon())
                    .placeholder(R.drawable.img_load_small)
                    .error(R.drawable.image_user_icon_default)
                    .fit()
                    .into((CircleImageView) mAppView.findViewById(R.id.circle_image_icon));
        }
        // 超过7个头像时暂时移除最后一个
        int childCount = mContainer.getChildCount();
        if (childCount > 7) {
            mRemovedChild = mContainer.getChildAt(childCount - 1);
            mContainer.removeView(mRemovedChild);
        }
    }

    /**
     * Reloads every avatar's image from its tag, so every child must carry a FavoriteInfo tag;
     * initItems and initAppView both set one.
     */
    public void notifyDataSetChanged() {
        if (mContainer != null) {
            int childCount = mContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = mContainer.getChildAt(i);
                ProductDetailInfo.FavoriteInfo favorite = (ProductDetailInfo.FavoriteInfo) childView.getTag();
                CircleImageView mIcon = (CircleImageView) childView.findViewById(R.id.circle_image_icon);
                Picasso.with(KCApplication.getContext())
                        .load(favorite.getuIcon())
                        .placeholder(R.drawable.img_load_small)
                        .error(R.drawable.image_user_icon_default)
                        .fit()
                        .into(mIcon);
            }
        }
    }

    /**
     * Appends one avatar, tags it with its favorite for clicks and reloads, and sets isFavorite
     * when the entry belongs to the logged-in user. isFavorite is never cleared here.
     */
    private void initItems(ProductDetailInfo.FavoriteInfo favorite) {
        View childView = View.inflate(mContext, R.layout.item_product_favorite, null);
        CircleImageView mIcon = (CircleImageView) childView.findViewById(R.id.circle_image_icon);
        // 填充子View
        mContainer.addView(childView);
        Picasso.with(KCApplication.getContext())
                .load(favorite.getuIcon())
                .placeholder(R.drawable.img_load_small)
                .error(R.drawable.image_user_icon_default)
                .fit()
                .into(mIcon);
        childView.setTag(favorite);
        childView.setOnClickListener(this);
        if (String.valueOf(favorite.getuId()).equalsIgnoreCase(LoginInfoUtils.getUid())) {
            setFavorite(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Records an analytics event, then opens the container activity hosting FragmentMine for
        // the tapped user. The bundle is marked MINE_TYPE_SELF when the tag's uid matches the
        // logged-in uid, and MINE_TYPE_OTHER otherwise.
        MobclickAgent.onEvent(KCApplication.getContext(), "yongpinchakanyonghu");
        Object tag = v.getTag();
        if (tag != null) {
            ProductDetailInfo.FavoriteInfo favoriteInfo = (ProductDetailInfo.FavoriteInfo) tag;
            Intent intent = new Intent(mContext, ActivityFragmentContainerSimple.class);
            String className = FragmentMine.class.getName();
            intent.putExtra("class_name", className);
            Bundle bundle = new Bundle();
            if (LoginInfoUtils.getUid().equalsIgnoreCase(String.valueOf(favoriteInfo.getuId()))) {
                bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
            } else {
                bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_OTHER);
            }
            bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, String.valueOf(favoriteInfo.getuId()));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    public boolean isDuring() {
        return isDuring;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setFavoriteListener(FavoriteListener listener) {
        this.mListener = listener;
    }

    /**
     * Starts the add chain unless one is already running. The container layout is widened to
     * MATCH_PARENT first, so the growing avatar and mask have room.
     */
    public void animateToAdd() {
        if (!isDuring) {
            // 动画开始标志
            isDuring = true;
            // 重置遮罩图层的属性
            ViewHelper.setScaleX(mFavoriteMask, 1f);
            ViewHelper.setScaleY(mFavoriteMask, 1f);
            ViewHelper.setTranslationY(mFavoriteMask, 0f);
            // 设置多个头像父控件的宽为父类内容宽度[MATCH_PARENT]，为头像的气泡显示铺垫好
            ViewGroup.LayoutParams params = mContainerLayout.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mContainerLayout.setLayoutParams(params);
            addStart();
        }
    }

    private void addStart() {
        // Shrinks the favorite button's width until it equals its height. A one-value ofFloat
        // animates from 0 to 1 − h/w, and the width is w·(1 − value). Example: w=300 and h=100
        // give a ratio of 1/3, so value runs 0→2/3 and the width runs 300→100.
        float ratio = (float) mViewHeight / mViewWidth;
        final ValueAnimator animator = ValueAnimator.ofFloat(1 - ratio)
                .setDuration(SHORT_DURATION);
        final ViewGroup.LayoutParams finalLayoutParams = mViewFavorite.getLayoutParams() != null ? mViewFavorite.getLayoutParams() : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        finalLayoutParams.width = mViewWidth;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animator.getAnimatedValue();
                finalLayoutParams.width = (int) (mViewWidth * (1 - value));
                mViewFavorite.setLayoutParams(finalLayoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // View宽度已过渡到与高度相同，ALPHA变为0f
                ViewPropertyAnimator.animate(mViewFavorite).alpha(0f).setDuration(SHORT_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        finalLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mViewFavorite.setLayoutParams(finalLayoutParams);
                        addIconToContainer();
                    }
                }).start();
                // MASK动画展开，ALPHA变为1f
                ViewPropertyAnimator.animate(mFavoriteMask).alpha(1f)
                        .scaleX(1f).scaleY(1f)
                        .setDuration(SHORT_DURATION)
                        .start();
            }
        });
        animator.start();
    }

    private void addIconToContainer() {
        addItem();
        // Moves the mask down by mDeltaY onto the avatar row while the avatar grows.
        ViewPropertyAnimator.animate(mFavoriteMask).translationYBy(mDeltaY).setDuration(SHORT_DURATION).start();
        animateIconToVisible();
    }

    private void animateIconToVisible() {
        // Grows the app avatar from zero to mDeltaY. All values come from getLayoutParams of views
        // that are already laid out, and the same params objects are mutated on every frame.
        final float height = mContext.getResources().getDimension(R.dimen.size_52);
        final ViewGroup.LayoutParams containerParams = mContainerLayout.getLayoutParams();//多个头像父类
        final ViewGroup.LayoutParams mIconParams = mAppView.getLayoutParams();//App头像图标，初始为0宽度
        ValueAnimator animator;
        // A single child means the row held only the app avatar. In that case the container is
        // shown and its height grows 0→size_52, with the avatar scaled by the same fraction: at
        // value = height/2, the avatar is mDeltaY/2.
        if (mContainer.getChildCount() == 1) {
            //首次收藏，同时展开头像父类的高度和App头像图标的宽高
            animator = ValueAnimator.ofFloat(height);
            animator.setDuration(SHORT_DURATION);
            mContainerLayout.setVisibility(View.VISIBLE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    containerParams.height = (int) value;
                    mContainerLayout.setLayoutParams(containerParams);
                    mIconParams.width = (int) (value / height * mDeltaY);
                    mIconParams.height = (int) (value / height * mDeltaY);
                    mAppView.setLayoutParams(mIconParams);
                }
            });
        } else {
            //非首次收藏，只控制App头像图标宽高实现
            animator = ValueAnimator.ofFloat(mDeltaY);
            animator.setDuration(SHORT_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mIconParams.width = (int) (value);
                    mIconParams.height = (int) (value);
                    mAppView.setLayoutParams(mIconParams);
                }
            });
        }
        // 动画结束，MASK view放大并消失，App ICON渐显
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewPropertyAnimator.animate(mFavoriteMask).alpha(0f).scaleX(3f).scaleY(3f)
                        .setDuration(SHORT_DURATION)
                        .start();
                // resetViews(true) runs only after this fade-in, so isDuring stays set for the
                // whole chain and the listener is told last.
                ViewPropertyAnimator.animate(mAppView).alpha(1f)
                        .setDuration(SHORT_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                resetViews(true);
                            }
                        }).start();
            }
        });
        animator.start();
    }

    /**
     * Starts the delete chain unless an animation is running. The mask's path mirrors the add
     * chain: it starts lowered by mDeltaY and rises back.
     */
    public void animateToDelete() {
        if (!isDuring) {
            // 动画开始标志
            isDuring = true;
            deleteStart();
        }
    }

    private void deleteStart() {
        // 重置遮罩图层的属性 缩放为1，下移DeltaY个像素
        ViewHelper.setScaleX(mFavoriteMask, 1f);
        ViewHelper.setScaleY(mFavoriteMask, 1f);
        ViewHelper.setTranslationY(mFavoriteMask, mDeltaY);

        // App头像淡出，遮罩淡入
        ValueAnimator animator = ValueAnimator.ofFloat(1f);
        animator.setDuration(SHORT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewHelper.setAlpha(mAppView, 1f - value);
                ViewHelper.setAlpha(mFavoriteMask, value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateMaskToOriginal();
            }
        });
        animator.start();
    }

    private void animateMaskToOriginal() {
        // Raises the mask back by mDeltaY while shrinking the app avatar to zero, mirroring
        // animateIconToVisible.
        ViewPropertyAnimator.animate(mFavoriteMask).translationYBy(-mDeltaY).setDuration(SHORT_DURATION).start();
        final float height = mContext.getResources().getDimension(R.dimen.size_52);
        final ViewGroup.LayoutParams containerParams = mContainerLayout.getLayoutParams();//多个头像父类
        final ViewGroup.LayoutParams mIconParams = mAppView.getLayoutParams();//App头像图标
        ValueAnimator animator;
        // Only the app avatar is left. The container height goes height→0 as height − value, and
        // the avatar shrinks by the same fraction; at value = height, both are zero.
        if (mContainer.getChildCount() == 1) {
            //最后一个收藏，同时收起头像父类的高度和App头像图标的宽高
            animator = ValueAnimator.ofFloat(height);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    containerParams.height = (int) (height - value);
                    mContainerLayout.setLayoutParams(containerParams);
                    mIconParams.width = (int) ((height - value) / height * mDeltaY);
                    mIconParams.height = (int) ((height - value) / height * mDeltaY);
                    mAppView.setLayoutParams(mIconParams);
                }
            });
        } else {
            //非最后一个收藏，只改动App头像图标的宽高
            animator = ValueAnimator.ofFloat(mDeltaY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mIconParams.width = (int) (mDeltaY - value);
                    mIconParams.height = (int) (mDeltaY - value);
                    mAppView.setLayoutParams(mIconParams);
                }
            });
        }
        animator.setDuration(SHORT_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewPropertyAnimator.animate(mFavoriteMask).scaleX(0f).scaleY(0f)
                        .setDuration(SHORT_DURATION)
                        .start();
                // Puts back the avatar that addItem hid, appending it at the end where it was
                // taken from. The field is cleared so the avatar is not added twice.
                if (mRemovedChild != null) {
                    mContainer.addView(mRemovedChild);
                    mRemovedChild = null;
                }
                resetViews(false);
            }
        });
        animator.start();

    }

    /**
     * Ends an add (true) or delete (false) chain: clears isDuring, tells the listener, makes the
     * favorite button visible again and resets the mask. isFavorite is not changed here.
     */
    private void resetViews(boolean addOrDelete) {
        isDuring = false;
        if (mListener != null) {
            mListener.onFavorite(addOrDelete);
        }
        ViewHelper.setAlpha(mViewFavorite, 1f);
        initMask();
    }

    /**
     * Receives true after an add animation finishes and false after a delete animation finishes.
     */
    public static interface FavoriteListener {
        void onFavorite(boolean favorite);
    }
}
