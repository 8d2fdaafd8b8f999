/*
 * Fetches three kinds of channel data when the app starts and hands each result to the rest of the
 * app as a sticky EventBus event. onStartCommand fires the three fetch methods. Each listener
 * turns a failed or empty reply into a null payload, posts its holder event, and then calls
 * onTaskFinished. That method counts finished requests in shared state and stops the service after
 * the third. The outcome of a request does not matter, so a failure still counts towards stopping.
 */
package com.taltevik.b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltevik.b2c.event.ChannelFlashHolder;
import com.taltevik.b2c.event.ChannelListHolder;
import com.taltevik.b2c.event.RecommendChannelHolder;
import com.taltevik.b2c.model.ChannelFlashResult;
import com.taltevik.b2c.model.ChannelListResult;
import com.taltevik.b2c.model.ChannelTuijianChannelResult;
import com.taltevik.b2c.net.ChannelListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;

/**
 *
 * app启动
 */
public class AppPreparerService extends Service {
    /**
     * Counts requests that have finished, whether they succeeded or failed. onTaskFinished stops
     * the service once the count reaches 3, one for each fetch method.
     */
    private int finishedCount = 0;
    private GsonApiTask flashRequest;
    private ChannelListRequest listRequest;
    private GsonApiTask tuijianRequest;

    /**
     * Each start command issues all three requests. The service stops only after all three
     * listeners have reported through onTaskFinished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fetchChannelFlash();
        fetchChannelList();
        fetchTuijianChannel();
        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * Returning null means clients cannot bind, so the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the task references on destroy means this service no longer holds the tasks or
        // their listeners, which refer back to it.
        flashRequest = null;
        listRequest = null;
        tuijianRequest = null;
    }


    private void fetchChannelFlash() {
        GetRequestSpec getRequestSpec = new GetRequestSpec("app/channel/flash");
        flashRequest = new GsonApiTask(this,getRequestSpec, ChannelFlashResult.class);
        // Failures surface only as a null payload in the posted event, not as an error toast,
        // because a Service has no screen of its own.
        flashRequest.setShowErrorToast(false);
        flashRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // A non-zero resultCode or a null result becomes a null payload. Subscribers
                // therefore always get an event and must treat null as failure.
                final ChannelFlashResult channelFlashResult = task.resultCode == 0 && result != null ?
                        (ChannelFlashResult) result : null;
                // postSticky keeps the latest event, so screens that register with the EventBus
                // after this request finishes still receive it.
                de.greenrobot.event.EventBus.getDefault().postSticky(new ChannelFlashHolder(channelFlashResult));
                onTaskFinished();
            }

        });
        flashRequest.startTask(new Object[0]);
    }

    private void fetchChannelList() {
        listRequest = new ChannelListRequest(this,false).withCache(false);
        listRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                final ChannelListResult channelListResult = task.resultCode == 0 && result != null ?
                        (ChannelListResult) result : null;
                de.greenrobot.event.EventBus.getDefault().postSticky(new ChannelListHolder(channelListResult));
                onTaskFinished();
            }
        });
        listRequest.startTask(new Object[0]);
    }

    private void fetchTuijianChannel() {
        GetRequestSpec getRequestSpec = new GetRequestSpec("app/channel/tuijianChannel");
        tuijianRequest = new GsonApiTask(this,getRequestSpec, ChannelTuijianChannelResult.class);
        tuijianRequest.setShowErrorToast(false);
        tuijianRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                final ChannelTuijianChannelResult channelTuijianChannelResult = task.resultCode == 0 && result != null ?
                        (ChannelTuijianChannelResult) result : null;
                de.greenrobot.event.EventBus.getDefault().postSticky(new RecommendChannelHolder(channelTuijianChannelResult));
                onTaskFinished();
            }

        });
        tuijianRequest.start();
    }

    /**
     * Called once per finished request. With three requests, the third call brings the count to 3
     * and stops the service.
     */
    private void onTaskFinished() {
        finishedCount ++;
        if (finishedCount >= 3) {
            synchronized (AppPreparerService.class) {
                if (finishedCount >= 3) {
                    stopSelf();
                }
            }
        }
    }
}
