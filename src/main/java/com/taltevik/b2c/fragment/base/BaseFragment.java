/*
 * Base for fragments whose view is a shared frame layout with a subclass's content layout inserted
 * into its content container. When retainView is set, onDestroyView detaches the view and keeps it
 * behind a SoftReference so a later onCreateView can return it again, flagging viewReused. It also
 * tracks AsyncTasks through weak references and cancels the running ones in onDestroy, and keeps
 * EventBus registration state in two atomic flags that releaseEvents consults at destroy time.
 */
package com.taltevik.b2c.fragment.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.application.FlavorSelector;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    private boolean retainView = false;
    private boolean viewReused = false;
    /**
     * Held softly so the retained view can be collected under memory pressure, in which case
     * onCreateView inflates a new one.
     */
    private SoftReference<View> cachedView;
    /**
     * Weak references let finished tasks be collected without being removed; the shown code only
     * ever adds entries.
     */
    private final List<WeakReference<AsyncTask>> asyncTasks =
            new ArrayList<WeakReference<AsyncTask>>();
    private AtomicBoolean eventRegistered = new AtomicBoolean(false);
    private AtomicBoolean eventReleased = new AtomicBoolean(false);

    public abstract int getContentLayoutId();

    public abstract int getBaseLayoutId();

    public abstract void onViewReady(View baseView);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View base = null;
        // Inflates only when no view is cached or the cache was cleared, and onViewReady runs only
        // on this path, so subclasses set up their views once per inflation.
        if (null == cachedView || null == cachedView.get()) {
            base = inflater.inflate(getBaseLayoutId(), container, false);
            ViewGroup content = (ViewGroup) base.findViewById(R.id.content);
            View inner = inflater.inflate(getContentLayoutId(), null);
            // Inserted at index 0, below any children the base layout already places in the
            // content container.
            content.addView(inner, 0);
            onViewReady(base);
        } else {
            base = cachedView.get();
            // viewReused is never set back to false, so once a cached view has been returned it
            // stays true for this fragment instance.
            viewReused = true;
        }
        return base;
    }

    @Override
    public void onDestroyView() {
        if (isRetainView()) {
            View view = this.getView();
            // A view must lose its parent before it can be added to a new container, which
            // onCreateView's caller does with the cached view.
            if (null != view && null != view.getParent()) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                if (null != cachedView) {
                    cachedView.clear();
                }
                cachedView = new SoftReference<View>(view);
            }
        }
        super.onDestroyView();
    }

    public boolean isRetainView() {
        return retainView;
    }

    public BaseFragment setRetainView(boolean retainView) {
        this.retainView = retainView;
        return this;
    }

    public boolean isViewReused() {
        return viewReused;
    }

    public AsyncTask addAsyncTask(AsyncTask task) {
        boolean add = true;
        // Compares by identity so the same task is stored once; the loop keeps scanning after a
        // match.
        for (WeakReference<AsyncTask> reference : asyncTasks) {
            if (reference.get() == task) {
                add = false;
            }
        }
        if (add) {
            asyncTasks.add(new WeakReference<AsyncTask>(task));
        }
        return task;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁
        if(FlavorSelector.ServerConfigAccessor.isDebug()) {
            B2CApplication.getStatClient().watch(this);
        }
        for (WeakReference<AsyncTask> reference : asyncTasks) {
            AsyncTask task = reference.get();
            // Only live tasks that are not already cancelled get cancel(true), which allows
            // interrupting a running background thread.
            if (null != task && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        releaseEvents();
    }

    /**
     * 注册EventBus事件回调.
     */
    public void registerEvents() {
        setEventsEnabled(false);
    }

    /**
     * 注册到EventBus, 已注册时不重复注册.
     * @param cancel 选择EventBus的注册方式
     */
    public void setEventsEnabled(boolean cancel) {
        // The flag is set before calling out. A repeat call returns early only when isRegistered(this)
        // is true.
        boolean wasRegistered = eventRegistered.getAndSet(true);
        if (wasRegistered && EventBus.getDefault().isRegistered(this)) {
            return;
        }
        // cancel true selects sticky registration, which also delivers the last posted sticky
        // events at once; false selects plain registration.
        if (cancel) {
            EventBus.getDefault().registerSticky(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 以cancel为true注册EventBus事件回调.
     */
    public void unregisterEvents() {
        setEventsEnabled(true);
    }

    /**
     * 解除Event注册.
     */
    public void releaseEvents() {
        // Clearing the flag first means a later setEventsEnabled call registers again instead of
        // returning early.
        boolean wasRegistered = eventRegistered.getAndSet(false);
        // eventReleased is never reset, so after the first release unregister is reached only when
        // isRegistered(this) returns true.
        boolean wasReleased = !wasRegistered || eventReleased.getAndSet(true);
        // Example: after one registration, the first release gives wasRegistered true and
        // wasReleased false, so unregister runs; if nothing was registered, wasReleased is true
        // and unregister runs only when EventBus still lists this fragment.
        if ((!wasRegistered || wasReleased) && !EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().unregister(this);
    }
}
