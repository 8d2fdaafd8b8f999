/*
 * Covers writing product evaluations for a completed order. Orders helpers create the completed
 * order on the server and open it; `open` then follows the started EvaluateSubmitActivity and
 * waits until its product rows load. `row`, `sku`, `grid` and `clickCell` reach the first
 * product's row and photo grid through the list adapter, and `rateThreeStars` sets a rating with a
 * synthetic touch. The tests cover submitting with the confirm-on-leave dialog, the star and
 * minimum-length rules, photo picking, upload, preview and deletion, and the success screen's
 * buttons.
 */
package com.taltevik.b2c.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lidong.photopicker.PhotoPickerActivity;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.EvaluateSubmitActivity;
import com.taltevik.b2c.activity.EvaluateSuccessActivity;
import com.taltevik.b2c.activity.LargeImageActivity;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.model.EvaluateSubmitProduct;
import com.taltevik.b2c.testing.AppTest;
import com.taltevik.b2c.testing.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.Placeholder;
import shopstub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateTest extends AppTest {

    @Test
    public void reviewingACompletedOrderLeadsToTheSuccessPage() {
        State.User u = StandIn.login("review-write");
        // Makes a completed order of skus 1005 and 1006 for the user. The returned id is how the
        // order's row on tab 3 of the order list is found.
        final String id = Orders.completed(server, u, 1005L, 1006L);
        final MyOrderActivity orders = Orders.openOrders(3);
        Orders.button(Orders.row(orders, 3, id), "去评价").performClick();
        final EvaluateSubmitActivity review = open(orders);
        // One row per product, so two rows.
        assertEquals(2, rows(review).getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = row(review, i);
            rateThreeStars(row);
            ((TextView) row.findViewById(R.id.etCommentContent)).setText("音质很好，续航也不错");
            // "10/500" counts the 10 characters just typed against a limit of 500.
            assertEquals("10/500", ((TextView) row.findViewById(R.id.tvLength)).getText().toString());
        }

        // Backing out while the text is unsent asks for confirmation first. The negative button
        // keeps the screen open.
        review.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("评价尚未提交，确定要离开吗？", ((TextView) ask.findViewById(R.id.txtContentText)).getText().toString());
        ask.findViewById(R.id.btnNegative).performClick();
        assertFalse(review.isFinishing());

        review.findViewById(R.id.tv_submit).performClick();
        // Waits for both the screen to finish and the order to leave tab 3, since the submit and
        // the order list's refresh run asynchronously.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return review.isFinishing() && Orders.stateOf(orders, 3, id) == null;
            }
        });
        assertEquals(EvaluateSuccessActivity.class.getName(),
                shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        // The server stores submitted comments on the order under "_comments", one per product in
        // list order. That is why index 1 is sku 1006 with the three stars set above.
        JsonArray comments = u.orders.get(0).getAsJsonArray("_comments");
        assertEquals(2, comments.size());
        assertEquals(3, comments.get(1).getAsJsonObject().get("score").getAsInt());
        assertEquals(1006, comments.get(1).getAsJsonObject().get("skuId").getAsLong());
    }

    @Test
    public void submittingNeedsAStarRatingAndTheServersMinimumLength() {
        State.User u = StandIn.login("review-rules");
        String id = Orders.completed(server, u, 1005L);
        final EvaluateSubmitActivity review = openReview(id);
        View submit = review.findViewById(R.id.tv_submit);
        View row = row(review, 0);

        // Submitting without a star rating is refused first, with its own toast.
        Orders.click(submit);
        assertEquals("请先评分才能提交哦！", StandIn.latestToast());
        rateThreeStars(row);
        ((TextView) row.findViewById(R.id.etCommentContent)).setText(" 很好用好 ");
        // " 很好用好 " is 4 characters once its spaces are trimmed, below the minimum of 5. " 很好用很好 "
        // below trims to 5 and passes, so surrounding spaces do not count.
        Orders.click(submit);
        assertEquals("最少5个字才能提交！", StandIn.latestToast());
        ((TextView) row.findViewById(R.id.etCommentContent)).setText(" 很好用很好 ");
        Orders.click(submit);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return review.isFinishing();
            }
        });
    }

    @Test
    public void photosArePickedUploadedPreviewedAndDeletedWithinTheLimit() throws Exception {
        State.User u = StandIn.login("review-photos");
        String id = Orders.completed(server, u, 1005L);
        final EvaluateSubmitActivity review = openReview(id);

        // Cell 0 of an empty grid adds photos. It opens the picker with a limit of 5.
        Intent pick = clickCell(review, 0);
        assertEquals(5, pick.getIntExtra("max_select_count", -1));
        // Built from the very intent the screen started, so the picker sees the same extras.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Placeholder.png bytes are written to a cache file, and that one file stands for all five
        // picked photos.
        out.write(Placeholder.png("photo", 64));
        out.close();
        // Five uris of the same file: the first comes from newRawUri and the loop adds four more.
        ClipData five = ClipData.newRawUri(null, Uri.fromFile(photo));
        for (int i = 1; i < 5; i++) {
            five.addItem(new ClipData.Item(Uri.fromFile(photo)));
        }
        Intent picked = new Intent();
        picked.setClipData(five);
        // The picker's own started activity is answered with the five uris. The picker's result is
        // then handed back to the evaluate screen as the reply to `pick`.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(review).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Uploads run asynchronously, so the test waits until the first sku holds five upload
        // URLs.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sku(review).getUploadUrl().size() == 5;
            }
        });
        // Five photos reach the limit, so the grid shows five cells and no add cell.
        assertEquals(5, grid(review).getAdapter().getCount());
        String first = sku(review).getUploadUrl().get(0);
        // Fetching the first URL and reading one byte checks that the server serves the uploaded
        // image.
        HttpURLConnection served = (HttpURLConnection) new URL(first).openConnection();
        InputStream in = served.getInputStream();
        assertTrue(in.read() >= 0);
        in.close();

        // Tapping a filled cell opens the large preview for that cell's URL.
        Intent preview = clickCell(review, 0);
        assertEquals(first, preview.getStringExtra("imageUrl"));
        LargeImageActivity large = Robolectric.buildActivity(LargeImageActivity.class, preview).setup().get();
        large.findViewById(R.id.ivBack).performClick();
        assertTrue(large.isFinishing());

        GridView grid = grid(review);
        // Deleting cell 0 removes its URL. The grid stays at 5 cells because the add cell comes
        // back beside the 4 photos, and that cell at position 4 now allows only 1 more.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDelete).performClick();
        List<String> left = sku(review).getUploadUrl();
        assertEquals(4, left.size());
        assertFalse(left.contains(first));
        assertEquals(5, grid(review).getAdapter().getCount());
        assertEquals(1, clickCell(review, 4).getIntExtra("max_select_count", -1));
    }

    @Test
    public void theSuccessPageLeadsBackToOrdersOrHome() {
        // A bare Activity as caller. Orders.follow builds the success screen from the intent that
        // start launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EvaluateSuccessActivity.start(caller);
        EvaluateSuccessActivity success = Orders.follow(caller, EvaluateSuccessActivity.class);

        Orders.click(success.findViewById(R.id.back_to_order));
        Intent orders = shadowOf(success).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // back_to_order opens the order list on tab 0.
        assertEquals(0, orders.getIntExtra("tab", -1));
        Orders.click(success.findViewById(R.id.back_to_home));
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        // Back also finishes the screen, and it opens the order list as well.
        success.onBackPressed();
        assertTrue(success.isFinishing());
        assertEquals(MyOrderActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the evaluate screen for an order id from a bare caller, without going through the
     * order list.
     */
    private static EvaluateSubmitActivity openReview(String orderId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EvaluateSubmitActivity.start(caller, orderId);
        return open(caller);
    }

    /** The review screen the caller started, once its products are in. */
    private static EvaluateSubmitActivity open(Activity caller) {
        final EvaluateSubmitActivity review = Orders.follow(caller, EvaluateSubmitActivity.class);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any row shows that the order's products have arrived.
                return rows(review).getAdapter().getCount() > 0;
            }
        });
        return review;
    }

    private static ListView rows(EvaluateSubmitActivity review) {
        return (ListView) review.findViewById(R.id.lv_container);
    }

    /** The product row as the list draws it. */
    private static View row(EvaluateSubmitActivity review, int position) {
        // Asks the adapter for a new view with a null convertView, so it does not depend on the
        // ListView having laid out its children.
        return rows(review).getAdapter().getView(position, null, rows(review));
    }

    private static EvaluateSubmitProduct.EvaluateData.EvaluateSku sku(EvaluateSubmitActivity review) {
        // Item 0 is the first product's sku data, which holds the list of upload URLs.
        return (EvaluateSubmitProduct.EvaluateData.EvaluateSku) rows(review).getAdapter().getItem(0);
    }

    private static GridView grid(EvaluateSubmitActivity review) {
        return (GridView) row(review, 0).findViewById(R.id.gv_comment_imgs);
    }

    /** Taps a cell of the first product's photo grid; the screen it opens. */
    private static Intent clickCell(EvaluateSubmitActivity review, int position) {
        GridView grid = grid(review);
        // Passes the position as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(review).getNextStartedActivity();
    }

    /** A touch inside the third star. */
    private static void rateThreeStars(View row) {
        // 53 dp times the screen density puts the touch inside the third star; a y of 1 px keeps
        // it within the bar.
        float x = 53 * row.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent. The later successful submits and the stored score of 3 show
        // that it sets the rating.
        row.findViewById(R.id.starBar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
    }
}
