/*
 * Runs the app's API tasks against the shop server and checks how replies turn into listener
 * results. `run` starts any ApiTask, polls until its listener fires and returns the data it was
 * given. The tests add routes to the server that produce an error reply, a lost session and a
 * dropped connection. Error replies give null data, and a lost session also logs the app out.
 */
package com.taltevik.b2c.net;

import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.model.ChannelListResult;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.net.base.PostRequestSpec;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's requests against the stand-in server, and JsonApiTask's envelope rules. */
public class JsonApiTaskTest extends AppTest {

    /** Starts the task and waits for onPostExecute; returns what the listener got. */
    private static Object run(ApiTask task) {
        // The AtomicReference and the one-element array let the anonymous listener pass results
        // back to this method. `done` is kept apart from `result` because the data may be null, so
        // a null result alone cannot show that the listener ran.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final boolean[] done = {false};
        task.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask t, Object data) {
                result.set(data);
                done[0] = true;
            }
        }).start();
        // Polls until onResult has run, then returns its data, null included.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return result.get();
    }

    @Test
    public void channelListComesBackParsed() {
        ChannelListResult result = (ChannelListResult) run(new ChannelListRequest(RuntimeEnvironment.getApplication(), false));
        assertTrue(result.isSuccess());
        // Compared with server.catalogue, so the expected size follows whatever channels the
        // catalogue holds.
        assertEquals(server.catalogue.channels.size(), result.getTabInfoList().size());
        assertEquals("推荐", result.getTabInfoList().get(0).getName());
        assertEquals("tuijian", result.getTabInfoList().get(0).getType());
    }

    @Test
    public void failedRepliesGiveNoData() {
        // Throwing ApiError with code "20" and a message makes the server send an error reply
        // carrying that message.
        server.route("app/test/failure", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                throw new ShopServer.ApiError("20", "库存不足");
            }
        });
        // Returns the id of the user the request's session belongs to. Once closeSession below
        // ends that session, the route gives no data.
        server.route("app/test/loginNeeded", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                return r.requireUser().id;
            }
        });
        // another error: no data, and the server's message is shown
        assertNull(run(new GsonApiTask(RuntimeEnvironment.getApplication(), new GetRequestSpec("app/test/failure"), Object.class)));
        assertEquals("库存不足", StandIn.latestToast());

        // errorCode 1 (the session is gone on the server): no data, and the app logs out
        StandIn.login("13800000001");
        // Gson reads a JSON number into Object as a Double, so the expected id is boxed as a
        // Double to compare equal.
        assertEquals(Double.valueOf(server.state.findAccount("13800000001").id), run(new GsonApiTask(
                RuntimeEnvironment.getApplication(), new GetRequestSpec("app/test/loginNeeded"), Object.class)));
        // Closes the session on the server only. The app keeps its token, so its next request
        // meets errorCode 1.
        server.state.closeSession(AccountManager.getToken());
        assertNull(run(new GsonApiTask(RuntimeEnvironment.getApplication(), new GetRequestSpec("app/test/loginNeeded"), Object.class)));
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void aRequestWhoseFirstAttemptDropsGetsTheRetrysReply() {
        final int[] calls = {0};
        // The first call answers with a Raw reply whose body is null; every later call returns
        // "ok".
        server.route("app/test/flaky", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                // a reply without bytes: the server closes the connection and sends nothing
                return ++calls[0] == 1 ? new ShopServer.Raw("application/json", null) : "ok";
            }
        });
        // A POST request spec, so the retry after the dropped first attempt is a POST too.
        ApiTask task = new GsonApiTask(RuntimeEnvironment.getApplication(), new PostRequestSpec("app/test/flaky"), String.class);
        assertEquals("ok", run(task));
        // resultCode 0 after the retry succeeds, so the dropped first attempt leaves no error
        // behind.
        assertEquals(0, task.resultCode);
        // Exactly two calls, one dropped and one answered, so the task retries once and stops
        // after the success.
        assertEquals(2, calls[0]);
    }
}
