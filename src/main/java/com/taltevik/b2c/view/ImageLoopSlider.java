/*
 * An image carousel that loops in both directions over a fixed list of images, turns pages on a
 * timer, and shows the current index as dots or as "n / total" text. setImages builds the views
 * and the adapter, then starts cycling. The adapter reports a huge page count and maps each
 * position onto an image by remainder. Timer threads only post work to a handler, so page changes
 * run on the thread that built the slider. Touches pause cycling, lift or detach events stop or
 * recover it, and bindActivity hooks the activity's resume, pause and destroy into recover, pause
 * and stop. dispatchTouchEvent switches outer containers on and off to settle gestures that both
 * the carousel and a parent could claim.
 */
package com.taltevik.b2c.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.MotionActionNames;
import com.taltevik.b2c.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一个支持自动循环和手动操作的图片切换控件
 *
 */
public class ImageLoopSlider extends FrameLayout implements OnPageChangeListener {
    private static final String TAG = ImageLoopSlider.class.getSimpleName();
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private TextView pageCountView;

    private OnItemClickListener onItemClickListener;

    private List<ImageItem> items = new ArrayList<ImageItem>();
    private int indicatorBackgroundRes = 0;
    private int indicatorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private ScaleType scaleType = ScaleType.FIT_XY;
    private boolean logEnabled = false;

    private int defaultLoadingDrawable = 0;
    private boolean loopEnabled = true;
    /**
     * 一种实现父控件防止冲突的方式，提供容器，使其一定程度上防止事件冲突发生，sliderContainer在滑动分发事件分发到SliderView的时候禁止其拦截滑动(父控件就不会拦截)
     */
    public android.view.ViewGroup swipeContainer = null;
    /**
     * Enabled and allowed to intercept again once a drag turns out to be mostly vertical; see
     * dispatchTouchEvent.
     */
    public android.view.ViewGroup conflictParent = null;

    private float downY = 0;
    private float downX = 0;
    /**
     * Posted to the handler by the cycle timer's task, so the page change runs on the handler's
     * thread rather than the Timer thread.
     */
    private Runnable autoCycleRunnable = new Runnable() {
        @Override
        public void run() {
            moveNextPosition(true);
        }
    };
    /**
     * Holds the slider only through a weak reference; runnables passed to post run without
     * consulting that reference.
     */
    private SliderHandler handler = new SliderHandler(this);
    /**
     * When false, recoverCycle does nothing, so cycling stays paused after a touch.
     */
    private boolean resumeOnRecover = true;
    /**
     * Whether cycling should run at all. stopAutoCycle clears it, and startAutoCycle sets it.
     */
    private boolean cycleEnabled = true;
    private Context context;
    private Activity activity;
    private Timer cycleTimer;
    private Timer resumeTimer;
    private TimerTask cycleTask;
    private TimerTask resumeTask;
    private SliderPagerAdapter adapter;
    /**
     * True only while the cycle timer is scheduled; pauseAutoCycle and stopAutoCycle clear it.
     */
    private boolean autoCycling;
    /**
     * Milliseconds between automatic page turns, also used as the initial delay and as the wait
     * before a paused cycle resumes.
     */
    private long cycleDuration = 4000;

    private ListenerFragment listenerFragment;

    private static class SliderHandler extends Handler {
        WeakReference<ImageLoopSlider> sliderRef;

        public SliderHandler(ImageLoopSlider slider) {
            sliderRef = new WeakReference<ImageLoopSlider>(slider);
        }

        @Override
        public void handleMessage(Message msg) {
            if (sliderRef.get() != null) {
                super.handleMessage(msg);
            }
        }
    }

    public ImageLoopSlider bindActivity(Activity activity) {
        if (activity == null) {
            return this;
        }
        // isDestroyed only exists from API 17, so older systems skip that check and rely on
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return this;
            }
        }
        if (activity.isFinishing()) {
            return this;
        }
        this.activity = activity;
        // 通过一个无界面的Fragment感知Activity的生命周期
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("ImageLoopSlider_ListenerFragment");
        if (fragment != null) {
            listenerFragment = (ListenerFragment) fragment;
        } else {
            listenerFragment = new ListenerFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. The listener is set right below, before the commit has run.
            activity.getFragmentManager().beginTransaction().add(listenerFragment, "ImageLoopSlider_ListenerFragment")
                .commitAllowingStateLoss();
        }
            // Only resume, pause and destroy act: resume schedules a restart, pause cancels the
            // running timer, and destroy stops cycling for good.
            listenerFragment.setListener(new LifecycleListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {}

                @Override
                public void onResume() {
                    recoverCycle();
                }

                @Override
                public void onPause() {
                    pauseAutoCycle();
                }

                @Override
                public void onDestroy() {
                    stopAutoCycle();
                }
            });
        return this;
    }

    public ImageLoopSlider bindFragment(android.support.v4.app.Fragment fragment) {
        return this;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public int getDefaultLoadingDrawable() {
        return defaultLoadingDrawable;
    }

    public ImageLoopSlider setDefaultLoadingDrawable(int defaultLoadingDrawable) {
        this.defaultLoadingDrawable = defaultLoadingDrawable;
        return this;
    }

    public ImageLoopSlider setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    private void log(String text) {
        if (logEnabled) {
            Logger.logVerbose(TAG, text);
        }
    }


    public ImageLoopSlider(Context context) {
        this(context, null);
    }

    public ImageLoopSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLoopSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public ScaleType getImageScaleType() {
        return this.scaleType;
    }

    public ImageLoopSlider setImageScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    private void initViews() {
        viewPager = new ViewPager(this.context);
        // The pager fills the width, and its height follows its content.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 商品大图滚动器特殊处理上下间距
        if (this.context instanceof ProductDetailActivity) {
            params.topMargin = dpToPx(20);
            params.bottomMargin = dpToPx(20);
        }
        this.addView(viewPager, params);

        indicatorContainer = new LinearLayout(this.context);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // indicatorGravity is read once here, so changing the field later does not move the dots.
        params2.gravity = this.indicatorGravity;
        params2.bottomMargin = dpToPx(10);
        this.addView(indicatorContainer, params2);

        pageCountView = new TextView(context);
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params3.bottomMargin = dpToPx(20);
        params3.rightMargin = dpToPx(20);
        pageCountView.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        // The size is converted to pixels by hand and passed as a pixel unit; with a scaled
        // density of 3, 12 sp gives 36 px.
        pageCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
        pageCountView.setTextColor(getResources().getColor(R.color.white));
        pageCountView.setBackgroundColor(getResources().getColor(R.color.product_detail_cannot_selected_color));
        this.addView(pageCountView, params3);
        // A resource integer chooses the display: 0 shows the dot row, and any other value shows
        // the "n / total" text.
        if (getResources().getInteger(R.integer.product_detail_image_loop_dot) == 0) {
            indicatorContainer.setVisibility(View.VISIBLE);
            pageCountView.setVisibility(View.GONE);
        } else {
            pageCountView.setVisibility(View.VISIBLE);
            indicatorContainer.setVisibility(View.GONE);
        }
        this.viewPager.addOnPageChangeListener(this);
    }

    private int spToPx(float sp) {
       float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
       // Adding 0.5 before truncating rounds to the nearest pixel.
       return (int) (sp * fontScale + 0.5f); 
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    public ImageLoopSlider setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public ImageLoopSlider setImages(List<ImageItem> items) {
        if (adapter != null) {
            // Cancels the image load of the last view the old adapter created before the old views
            // are dropped.
            adapter.recycleCurrentImage();
        }

        this.items = items;
        pageCountView.setText("1 / " + this.items.size());
        indicatorContainer.removeAllViews();
        // The loop condition also tests size > 1, so a single image gets no dots; an empty list
        // gives none either.
        for (int i = 0; items.size() > 1 && i < items.size(); i++) {
            indicatorContainer.addView(createIndicatorDot());
        }
        // Each item gets a new ImageView with the current scaleType, so a later setImageScaleType
        // only affects images set after it.
        for (ImageItem item : items) {
            ImageView imgView = new ImageView(this.context);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imgView.setScaleType(scaleType);
            item.setView(imgView);
        }
        try {
            // A new adapter is built for every call. The page count text is set to "1 / n" before
            // it.
            adapter = new SliderPagerAdapter();
            if (isLoopEnabled()) {
                this.replaceScroller();
            }
            viewPager.setAdapter(adapter);
            // The observer is registered before setItems, whose notifyDataSetChanged fires it.
            // With 3 images and current item 0, the pager jumps to 60, which maps to image 0 and
            // leaves 60 pages to scroll backwards.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // 跳到靠后的位置，使向前也能循环滑动
                    viewPager.setCurrentItem(ImageLoopSlider.this.items.size() * 20 + viewPager.getCurrentItem());
                }
            });
            adapter.setItems(items);

            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Lifting a finger schedules the cycle to resume; returning false leaves the
                    // touch to the ViewPager.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            recoverCycle();
                            break;
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cycleEnabled) {
            startAutoCycle();
        }

        return this;
    }

    public int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density; 
        // For example, with a density of 2, 6 dp becomes 12.5, which truncates to 12 px.
        return (int) (dp * scale + 0.5f); 
    }

    @SuppressWarnings("deprecation")
    private ImageView createIndicatorDot() {
        ImageView pointView = new ImageView(this.context);
        // Each dot is 6 dp square with 4 dp on both sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(6), dpToPx(6));
        params.leftMargin = dpToPx(4);
        params.rightMargin = dpToPx(4);
        pointView.setLayoutParams(params);
        // A custom background resource, when set, replaces the built-in selector entirely.
        if (indicatorBackgroundRes != 0) {
            pointView.setBackgroundResource(indicatorBackgroundRes);
        } else {
	        StateListDrawable drawable = new StateListDrawable();
	        GradientDrawable selectedDrawable = new GradientDrawable();
	        selectedDrawable.setColor(Color.WHITE);
	        // A radius of 100 px is more than half the dot's size, so the shape is drawn as a
	        // circle.
	        selectedDrawable.setCornerRadius(100);
	        selectedDrawable.setStroke(1, Color.WHITE);
	        // The selected state is a filled white dot; the unselected state below is transparent
	        // with a 1 px white outline. setIndexerSelected switches between them.
	        drawable.addState(new int[]{ android.R.attr.state_selected }, selectedDrawable);
	        GradientDrawable unselectedDrawable = new GradientDrawable();
	        unselectedDrawable.setColor(Color.TRANSPARENT);
	        unselectedDrawable.setCornerRadius(100);
	        unselectedDrawable.setStroke(1, Color.WHITE);
	        drawable.addState(new int[]{ -android.R.attr.state_selected }, unselectedDrawable);
	        // setBackground exists only from API 16, so older systems use the deprecated
	        // setBackgroundDrawable.
	        if (Build.VERSION.SDK_INT >= 16) {
	            pointView.setBackground(drawable);
	        } else {
	            pointView.setBackgroundDrawable(drawable);
	        }
        }
        return pointView;
    }

    public ViewGroup getSwipeContainer() {
        return this.swipeContainer;
    }

    public ImageLoopSlider setSwipeContainer(ViewGroup swipeContainer) {
        this.swipeContainer = swipeContainer;
        return this;
    }

    private void setSwipeEnabled(boolean enabled) {
        if (this.swipeContainer != null) {
            this.swipeContainer.setEnabled(enabled);
        }
    }

    /**
     * The parameter is passed on unchanged: true stops the swipe container from intercepting.
     */
    private void disallowSwipeIntercept(boolean allow) {
        if (this.swipeContainer != null) {
            this.swipeContainer.requestDisallowInterceptTouchEvent(allow);
        }
    }

    public ViewGroup getConflictParent() {
        return this.conflictParent;
    }

    public ImageLoopSlider setConflictParent(ViewGroup conflictParent) {
        this.conflictParent = conflictParent;
        return this;
    }

    /**
     * Enabling the parent also lets it intercept again, and disabling it also blocks its
     * interception.
     */
    private void updateConflictParent(boolean enable) {
        if (this.conflictParent != null) {
            conflictParent.setEnabled(enable);
            conflictParent.requestDisallowInterceptTouchEvent(!enable);
        }
    }

    /**
     * When a press starts, the swipe container and the conflict parent are disabled and told not
     * to intercept, so the carousel receives the gesture. A release hands control back to them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                setSwipeEnabled(false);
                disallowSwipeIntercept(true);
                updateConflictParent(false);
                break;
            case MotionEvent.ACTION_UP:
                setSwipeEnabled(true);
                disallowSwipeIntercept(false);
                updateConflictParent(true);
                break;
            // After a cancel, a drag of more than 20 dp vertically and less than 10 dp
            // horizontally also re-enables the swipe container. Any other cancel only lets it
            // intercept again and leaves it disabled until the next release.
            case MotionEvent.ACTION_CANCEL:
                float moveY = ev.getY();
                float moveX = ev.getX();
                float disY = Math.abs(moveY - downY);
                float disX = Math.abs(moveX - downX);
                int maxY = dpToPx(20);
                int maxX = dpToPx(10);
                Logger.logVerbose("trace_touch2", "ImageLoopSlider dispatchTouchEvent disY = " + disY + " maxY=" + maxY);
                Logger.logVerbose("trace_touch2", "ImageLoopSlider dispatchTouchEvent disX = " + disX + " maxX=" + maxX);
                if (disY > maxY && disX < maxX) {
                    setSwipeEnabled(true);
                    disallowSwipeIntercept(false);
                } else {
                    disallowSwipeIntercept(false);
                }
                updateConflictParent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY2 = ev.getY();
                float moveX2 = ev.getX();
                float disY2 = Math.abs(moveY2 - downY);
                float disX2 = Math.abs(moveX2 - downX);
                // The move thresholds are tighter than on cancel. At a density of 2, that is 10 px
                // vertically and 20 px horizontally, so a move of 15 px down and 4 px sideways
                // hands the gesture to the conflict parent.
                int maxY2 = dpToPx(5);
                int maxX2 = dpToPx(10);
                Logger.logVerbose("trace_touch2", "ImageLoopSlider dispatchTouchEvent disY = " + disY2 + " maxY=" + maxY2);
                if (disX2 < maxX2 && disY2 > maxY2) {
                    Logger.logVerbose("trace_touch2", "ImageLoopSlider dispatchTouchEvent enableContainerIntercept false");
                    updateConflictParent(true);
                }
                break;
        }
        // A disabled slider consumes no events, but the container changes above are still made.
        if (!isEnabled()) {
          result = false;
        } else {
          result = super.dispatchTouchEvent(ev);
        }
        Logger.logVerbose("trace_touch2", "ImageLoopSlider dispatchTouchEvent ev = "
                + MotionActionNames.getActionName(ev.getAction()) + " result =" + result);
        return result;
    }

    /**
     * 通过反射替换ViewPager的Scroller，调整翻页动画时长
     */
    private void replaceScroller() {
        try {
            Field mScroller;
            // mScroller is a private field of ViewPager, so it is reached by reflection. If it is
            // absent or cannot be set, the exception is ignored and the default scroller remains.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScaledScroller scroller = new DurationScaledScroller(this.context);
            // The scroller is created with a duration scale of 2.0 before it replaces the pager's
            // own.
            scroller.setDurationScale(2.0);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        log("onPageSelected: " + position);
        // The adapter position can be far above the item count; the remainder gives the image
        // index, so with 3 images page 61 selects image 1 and shows "2 / 3".
        int realPosition = position % this.items.size();
        log("onPageSelected real: " + realPosition);
        if (realPosition < 0) {
            realPosition = realPosition + items.size();
        }
        setIndexerSelected(realPosition);
        pageCountView.setText((realPosition + 1) + " / " + this.items.size());
    }

    /**
     * Every dot is deselected first; a position with no matching dot leaves all of them
     * deselected.
     */
    private void setIndexerSelected(int position) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setSelected(false);
            if (i == position) {
                indicatorContainer.getChildAt(i).setSelected(true);
            }
        }
    }

    public int getIndexerBackgroundRes() {
        return indicatorBackgroundRes;
    }

    /**
     * Applies to the dots that already exist; dots made by a later setImages use it through
     * createIndicatorDot.
     */
    public ImageLoopSlider setIndexerBackgroundRes(int indicatorBackgroundRes) {
        this.indicatorBackgroundRes = indicatorBackgroundRes;
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setBackgroundResource(indicatorBackgroundRes);
        }
        return this;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the carousel stops the timer right away; the release handler in
                // setImages schedules the restart.
                pauseAutoCycle();
                break;
        }
        boolean result = super.onInterceptTouchEvent(ev);
        Logger.logVerbose("trace_touch2", "ImageLoopSlider onInterceptTouchEvent ev = "
                + MotionActionNames.getActionName(ev.getAction()) + " result =" + result);
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts cycling when the view is attached again, if setImages has run and cycling was
        // not turned off.
        if (adapter != null && cycleEnabled && !autoCycling) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopAutoCycle clears cycleEnabled. The value is restored so that onAttachedToWindow can
        // tell whether cycling was wanted.
        boolean enabled = cycleEnabled;
        stopAutoCycle();
        cycleEnabled = enabled;
        // Drops any page turn or resume that a timer posted but that has not run yet.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void startAutoCycle() {
        startAutoCycle(this.cycleDuration, this.cycleDuration, this.resumeOnRecover);
    }

    /**
     *
     * @param startInMillis
     * @param cycleDuration
     * @param resumeOnRecover
     */
    public void startAutoCycle(long startInMillis, long cycleDuration, boolean resumeOnRecover) {
        Logger.logVerbose(TAG, "startAutoCycle");
        if (cycleTimer != null) {
            cycleTimer.cancel();
        }
        if (cycleTask != null) {
            cycleTask.cancel();
        }
        if (this.resumeTask != null) {
            this.resumeTask.cancel();
        }
        if (resumeTimer != null) {
            resumeTimer.cancel();
        }
        this.cycleDuration = cycleDuration;
        cycleTimer = new Timer();
        this.resumeOnRecover = resumeOnRecover;
        cycleTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(autoCycleRunnable);
            }
        };
        // Runs first after startInMillis and then every cycleDuration milliseconds. The
        // no-argument overload uses cycleDuration for both.
        cycleTimer.schedule(cycleTask, startInMillis, this.cycleDuration);
        autoCycling = true;
        cycleEnabled = true;
    }

    private void pauseAutoCycle() {
        Logger.logVerbose(TAG, "pauseAutoCycle");
        // If the cycle was already paused but a resume is pending, recoverCycle below cancels that
        // resume and schedules a new one, so the full delay starts again.
        if (autoCycling) {
            cycleTimer.cancel();
            cycleTask.cancel();
            autoCycling = false;
        } else if (resumeTimer != null && resumeTask != null) {
            recoverCycle();
        }
    }

    public void setDuration(long duration) {
        // validate the duration
        if (duration < 500) {
            return;
        }
        this.cycleDuration = duration;
        if (cycleEnabled && autoCycling) {
            this.startAutoCycle();
        }
    }

    public void stopAutoCycle() {
        Logger.logVerbose(TAG, "stopAutoCycle");
        if (cycleTask != null) {
            cycleTask.cancel();
        }
        if (cycleTimer != null) {
            cycleTimer.cancel();
        }
        if (this.resumeTimer != null) {
            this.resumeTimer.cancel();
        }
        if (this.resumeTask != null) {
            this.resumeTask.cancel();
        }
        // Clearing cycleEnabled blocks recoverCycle and onAttachedToWindow until startAutoCycle or
        // setCycleEnabled(true) is called.
        cycleEnabled = false;
        autoCycling = false;
    }

    private void recoverCycle() {
        Logger.logVerbose(TAG, "recoverCycle");
        // Acts only while cycling is wanted but paused. It waits one cycleDuration before
        // restarting, and any resume already pending is replaced.
        if (resumeOnRecover && cycleEnabled && !autoCycling) {
            if (resumeTask != null && resumeTimer != null) {
                resumeTimer.cancel();
                resumeTask.cancel();
            }
            resumeTimer = new Timer();
            resumeTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the resume Timer's thread, so the restart is posted to handler and
                    // skipped if this resume was replaced or cycling was stopped meanwhile.
                    final TimerTask task = this;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resumeTask == task && cycleEnabled && !autoCycling) {
                                startAutoCycle();
                            }
                        }
                    });
                }
            };
            resumeTimer.schedule(resumeTask, cycleDuration);
        }
    }

    public void moveNextPosition(boolean smooth) {
        log("moveNextPosition position =" + viewPager.getCurrentItem());
        // The adapter's huge page count means the next item always exists when there are two or
        // more images; with a single image the count is 1 and the pager stays on page 0.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, smooth);
    }

    public ImageLoopSlider setCycleEnabled(boolean enabled) {
        // Only the flag is set: neither a running timer nor a scheduled resume changes until the
        // next start, stop or recover.
        this.cycleEnabled = enabled;
        return this;
    }

    public interface OnItemClickListener {
        /**
         * <pre>
         *     当用户进行点击事件时触发
         *
         * </pre>
         *
         * @param position
         * @param tag
         */
        void onItemClick(int position, Object tag);
    }

    /**
     * setImages assigns each item's view; the adapter shows that view at positions mapping to the
     * item's index.
     */
    public static class ImageItem {
        String url;
        Object tag;
        View view;

        public String getUrl() {
            // The stored url goes through StringUtils.trimToEmpty on the way out, and that result
            // is what the adapter loads.
            return StringUtils.trimToEmpty(url);
        }

        public ImageItem setUrl(String url) {
            this.url = url;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public ImageItem setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ImageItem setView(View view) {
            this.view = view;
            return this;
        }
    }

    private class SliderPagerAdapter extends PagerAdapter {
        List<ImageItem> items = new ArrayList<ImageItem>();
        ImageView currentView;

        public SliderPagerAdapter() {
        }

        /**
         * Replaces the list by reference and notifies observers, which triggers the jump set up in
         * setImages.
         */
        public SliderPagerAdapter setItems(List<ImageItem> items) {
            this.items = items;
            notifyDataSetChanged();
            return this;
        }

        public void recycleCurrentImage() {
            if (currentView != null) {
                ImageLoaderHelper.cancelDisplay(currentView);
            }
        }

        @Override
        public int getCount() {
            // Returns 0 for no images and 1 for a single image, which therefore does not loop; two
            // or more get Integer.MAX_VALUE pages for the endless scroll.
            if (items.isEmpty()) {
                return 0;
            }
            if (items.size() == 1) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view itself as its key, so identity is enough
            // here.
            return view == object;
        }

        /**
         * Removes the page's view so its image can be shown again at another position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            log("destroyItem position= " + position);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            log("instantiateItem position= " + position);
            // The remainder maps any adapter position onto a valid index; with 3 images, position
            // 61 maps to image 1.
            int realPosition = position % this.items.size();
            if (realPosition < 0) {
                realPosition = realPosition + this.items.size();
            }
            final ImageItem item = items.get(realPosition);
            // Each ImageItem owns one ImageView, used for positions mapping to its index when free.
            // currentView ends up as the last view instantiated, not necessarily the one on
            // screen.
            currentView = (ImageView) items.get(realPosition).view;
            // ViewPager can keep two positions that map to the same image attached at once. With 2
            // images, positions 60 and 62 both map to index 0, so the second one gets its own view.
            if (currentView.getParent() != null) {
                currentView = new ImageView(context);
                currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                currentView.setScaleType(scaleType);
            }
            // The image is loaded from the item's url each time the page is created, including
            // into a reused view.
            ImageLoaderHelper.displayImage(currentView, item.getUrl());
            final int finalPosition = realPosition;
            currentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Reports the image index, not the adapter position, together with the
                        // item's tag.
                        onItemClickListener.onItemClick(finalPosition, item.getTag());
                    }
                }
            });
            container.addView(currentView);
            return currentView;
        }
    }

    private interface LifecycleListener {
        void onStart();
        void onStop();
        void onPause();
        void onDestroy();
        void onResume();
    }

    public static class ListenerFragment extends Fragment {
        private boolean logEnabled = true;
        /**
         * Starts as a listener that does nothing, so lifecycle callbacks that arrive before
         * setListener have no effect.
         */
        LifecycleListener listener = new LifecycleListener() {
            @Override
            public void onStart() {}

            @Override
            public void onStop() {}

            @Override
            public void onResume() {}

            @Override
            public void onPause() {}

            @Override
            public void onDestroy() {}
        };

        public ListenerFragment setListener(LifecycleListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onHiddenChanged(boolean hidden)
        {
            super.onHiddenChanged(hidden);
            // Hiding the fragment calls onStart and showing it calls onPause on the listener. The
            // listener bindActivity installs does nothing in onStart.
            if (hidden)
            {
                log("ListenerFragment hidden");
                listener.onStart();
            } else {
                log("ListenerFragment hidden no");
                listener.onPause();
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // A visible hint calls onStart and a hidden one calls onPause on the listener.
            if (isVisibleToUser) {
                log("ListenerFragment isVisibleToUser");
                listener.onStart();
            } else {
                log("ListenerFragment isVisibleToUser no");
                listener.onPause();
            }
        }

        @Override
        public void onDestroy() {
            // Forwards to the listener's onDestroy, which for a bound slider stops cycling and
            // clears cycleEnabled.
            super.onDestroy();
            log("ListenerFragment onDestroy");
            listener.onDestroy();
        }

        @Override
        public void onStop() {
            log("ListenerFragment onStop");
            listener.onStop();
            super.onStop();
        }

        @Override
        public void onPause() {
            super.onPause();
            log("ListenerFragment onPause");
            listener.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
            log("ListenerFragment onStart");
            listener.onStart();
        }

        @Override
        public void onResume() {
            // For a bound slider, the listener's onResume schedules the paused cycle to restart
            // after one cycleDuration.
            super.onResume();
            log("ListenerFragment onResume");
            listener.onResume();
        }

        private void log(String text) {
            if (this.logEnabled) {
                Logger.logVerbose("ImageLoopSlider", text);
            }
        }
    }
}
