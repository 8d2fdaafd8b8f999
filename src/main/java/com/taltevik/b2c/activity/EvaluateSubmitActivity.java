/*
 * Lets the user review each product in an order, giving a rating, text and photos per SKU row,
 * then submit them all at once. loadSkus fetches the rows and the minimum text length. Photos
 * picked in pickImages come back through onActivityResult, are compressed on a background thread
 * pool in compressImages, and are passed to the main thread through handler. uploadImages then
 * uploads them and appends the returned URLs to a row. validateSubmit gates submit, and back
 * navigation asks for confirmation when any text was entered. skuList is the shared row state that
 * uploads, deletions and refreshAdapter all work on.
 */
package com.taltevik.b2c.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.EvaluateSubmitAdapter;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.common.AppPaths;
import com.taltevik.b2c.event.ImageDeleteEvent;
import com.taltevik.b2c.model.EvaluateSubmitProduct;
import com.taltevik.b2c.net.AddCommentRequest;
import com.taltevik.b2c.net.EvaluateSkuListRequest;
import com.taltevik.b2c.net.ImageUploadRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageCompressor;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.LoadingDialog;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价提交页
 */
public class EvaluateSubmitActivity extends TopBarActivity {
    private static final String TAG = EvaluateSubmitActivity.class.getSimpleName();

    @BindView(R.id.lv_container)
    ListView lv_container;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    private EvaluateSubmitAdapter adapter;
    /**
     * Holds the row data from the server; uploads and image deletions change it, and
     * refreshAdapter rebuilds the adapter from it. It stays null until loadSkus succeeds.
     */
    private List<EvaluateSubmitProduct.EvaluateData.EvaluateSku> skuList;

    /**
     * Row index set by pickImages and openLargeImage; uploadImages reads it when an upload begins.
     */
    private int currentPosition;
    private String orderId;
    private ProgressDialog progressDialog;
    private EvaluateSkuListRequest skuListRequest;
    private AddCommentRequest submitRequest;
    private ImageUploadRequest uploadRequest;
    /**
     * The thread that waits on the compression pool; cancelling the progress dialog interrupts it.
     */
    private Thread compressThread;

    /**
     * Upper bound on photos per row, read once from getFlavorCode when the class loads; pickImages
     * subtracts a row's uploaded count from it.
     */
    public static final int maxImageCount = FlavorSelector.PayFlags.getFlavorCode();
    /**
     * Default minimum trimmed text length. loadSkus replaces it with the server value unless the
     * server sends 0.
     */
    private int minContentLength = 10;

    public static void start(Context context, String orderId) {
        if (context != null) {
            Intent intent = new Intent(context, EvaluateSubmitActivity.class);
            intent.putExtra("orderId", orderId);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_submit);
        ButterKnife.bind(this);
        // Registering with EventBus lets onEventMainThread receive ImageDeleteEvent posts for this
        // page.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.evaluate_title));
        orderId = getIntent().getStringExtra("orderId");
        adapter = new EvaluateSubmitAdapter(this);
        lv_container.setAdapter(adapter);
        loadSkus();
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateSubmit()) {
                    submit();
                }
            }
        });
    }

    /**
     * 取得页面数据
     */
    private void loadSkus() {
        skuListRequest = new EvaluateSkuListRequest(this, true, orderId);
        skuListRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object response) {
                // On a failed or empty load, message 100 reaches handler one second later and
                // closes the page. Only a nonzero result code also shows the network error toast.
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    if (response == null) {
                        handler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        EvaluateSubmitProduct result = (EvaluateSubmitProduct) response;
                        skuList = result.getData().getEvaluateSkuList();
                        adapter.addAll(skuList);
                        if (result.getData().getContentMinLength() != 0) {
                            minContentLength = result.getData().getContentMinLength();
                        }
                    }
                }
            }
        });
        skuListRequest.start();
    }

    private void submit() {
        // Sends the adapter's rows, as currently held in the list, together with the order id.
        submitRequest = new AddCommentRequest(this, adapter.getItems(), orderId);
        submitRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object response) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    try {
                        // Only JSON with isSuccess true posts the order-list update, opens the
                        // success page and returns. A null response, isSuccess false, or a JSON
                        // error falls through to the network error toast.
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            boolean isSuccess = jsonObject.optBoolean("isSuccess");
                            if (isSuccess) {
                                EventBus.getDefault().post("event_update_order_list");
                                EvaluateSuccessActivity.start(EvaluateSubmitActivity.this);
                                EvaluateSubmitActivity.this.finish();
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toaster.showToastResId(R.string.network_error);
                }
            }
        });
        submitRequest.start();
    }

    /**
     * 从相册选取图片
     *
     * @param position ListView中条目的位置
     */
    public void pickImages(int position) {
        this.currentPosition = position;
        EvaluateSubmitProduct.EvaluateData.EvaluateSku sku = (EvaluateSubmitProduct.EvaluateData.EvaluateSku) adapter.getItem(position);
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true);
        intent.setCapturePath(AppPaths.getInstance().getCaptureDir());
        // The picker allows the limit minus the row's uploaded images, with a null list counting
        // as 0; for example, a limit of 5 with 2 uploaded allows 3 more. Request code 10 is the
        // one onActivityResult handles.
        int uploadUrlSize = (sku.getUploadUrl() == null ? 0 : sku.getUploadUrl().size());
        intent.setMaxTotal(maxImageCount - uploadUrlSize);
        startActivityForResult(intent, 10);
    }

    public void openLargeImage(String imageUrl, int position) {
        this.currentPosition = position;
        Intent intent = new Intent(this, LargeImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        startActivity(intent);
    }

    public void onEventMainThread(ImageDeleteEvent event) {
        // The event's SKU position picks the row, and its image value is removed from that row's
        // URL list before the adapter is rebuilt.
        skuList.get(event.getSkuPosition()).getUploadUrl().remove(event.getImage());
        refreshAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compression starts only for a successful pick with request code 10 and at least one
        // returned path; cancelled or empty selections do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                        if (ListUtils.isNotEmpty(paths)) {
                            compressImages(paths);//返回图片的路径
                        }
                    }
                    break;
            }
        }
    }

    private void compressImages(final ArrayList<String> paths) {
        // The dialog is created once and reused. Cancelling it interrupts the waiting thread, so
        // the result is built from whatever has finished by then.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Logger.logVerbose(TAG, "dialog isCanceled");
                    if (compressThread != null) {
                        compressThread.interrupt();
                    }
                }
            });
        }
        Toaster.showToastResId(R.string.evaluate_submit_page_compress_images);
        progressDialog.show();
        compressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The pool has one worker thread per image, so all compressions start at once. The
                // map is synchronized because workers write to it concurrently.
                ExecutorService taskExecutor = Executors.newFixedThreadPool(paths.size());
                final Map<String, String> compressedPaths = Collections.synchronizedMap(new HashMap<String, String>());
                final long startTime = System.currentTimeMillis();
                for (final String path : paths) {
                    taskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logVerbose(TAG, "url is " + path + ", thread id is " + Thread.currentThread().getId());
                            // Output files are named from the shared start time and the index of
                            // the path's first occurrence. For example, paths [a, b] started at
                            // time 1000 write 1000_0 and 1000_1 in the compress directory.
                            File compressedImgFile = new File(AppPaths.getInstance().getCompressDir(), startTime + "_" + paths.indexOf(path));
                            boolean result = ImageCompressor.compress(path, compressedImgFile.getPath());
                            Logger.logVerbose(TAG, "compress image result is " + result);
                            // A failed compression is left out of the map, so that image is
                            // dropped from the upload.
                            if (result) {
                                compressedPaths.put(path, compressedImgFile.getPath());
                            }
                        }
                    });
                }
                // Shutdown lets queued tasks finish while refusing new ones. The wait that follows
                // returns when all tasks finish, when the time runs out, or on interrupt, and in
                // each case the code continues with the images compressed so far.
                taskExecutor.shutdown();
                Logger.logVerbose(TAG, "taskExecutor shutdown");
                try {
                    //最多等4秒
                    taskExecutor.awaitTermination(4, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Logger.logWarn(TAG, "interrupted", e);
                }
                progressDialog.dismiss();
                Logger.logVerbose(TAG, "complete " + compressedPaths.size());
                // If nothing was compressed, only a failure toast is shown and no upload starts.
                if (compressedPaths.size() == 0) {
                    Toaster.showToastResId(R.string.compress_image_failure);
                } else {
                    //上传(原始)图片的路径顺序与压缩好的上传图片的顺序是一致的
                    ArrayList<String> successImgs = new ArrayList<>();
                    // Walking the original paths keeps the pick order: for [a, b, c] with b
                    // failing, the upload list is [a', c'].
                    for (String url : paths) {
                        if (compressedPaths.containsKey(url)) {
                            successImgs.add(compressedPaths.get(url));
                        }
                    }
                    // Message 1000 carries the compressed paths to handler, so uploadImages runs
                    // on handler's thread rather than on the compression thread.
                    Message message = new Message();
                    message.obj = successImgs;
                    message.what = 1000;
                    handler.sendMessage(message);
                }
            }
        });
        compressThread.start();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread's looper. Message 1000 starts an upload and message 100 closes
     * the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    ArrayList<String> compressedImgUrls = (ArrayList<String>) msg.obj;
                    uploadImages(compressedImgUrls);
                    break;
                case 100:
                    finish();
                    break;
            }
        }
    };

    public void uploadImages(ArrayList<String> paths) {
        Toaster.showToastResId(R.string.evaluate_submit_page_upload_images);
        // Copied now because currentPosition can change while the request is in flight.
        final int uploadPosition = currentPosition;
        uploadRequest = new ImageUploadRequest(this.getActivity(), paths);
        uploadRequest.setRequestMethod(2);
        uploadRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object response) {
                if (task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    if (response != null) {
                        try {
                            JSONObject result = (JSONObject) response;
                            // The server's message, when present, is shown as a toast. An empty or
                            // missing fileList ends handling without changing any row.
                            JSONObject data = result.optJSONObject("data");
                            if (data != null) {
                                String showProgressMsg = data.optString("message");
                                if (!StringUtils.isEmpty(showProgressMsg)) {
                                    Toaster.showText(showProgressMsg);
                                }
                                JSONArray fileUrlArr = data.optJSONArray("fileList");
                                if (ListUtils.isEmpty(fileUrlArr)) {
                                    return;
                                }
                                ArrayList<String> uploadSuccessImageUrls = new ArrayList<String>();
                                for (int i = 0; i < fileUrlArr.length(); ++i) {
                                    uploadSuccessImageUrls.add(fileUrlArr.getString(i));
                                }
                                // Appends to the row that was current when the upload started.
                                skuList.get(uploadPosition).getUploadUrl().addAll(uploadSuccessImageUrls);
                                refreshAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null response with result code 0 gets the upload failure toast rather
                        // than the network error toast.
                        Toaster.showText(getString(R.string.evaluate_product_list_upload_image_fail));
                    }
                }
            }
        });
        uploadRequest.start();
    }

    private void refreshAdapter() {
        adapter.clear();
        // The adapter is emptied and refilled from skuList so that image additions and removals
        // appear.
        adapter.addAll(skuList, true);
    }

    private void showExitDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setMessage(getString(R.string.evaluate_dialog_title));
        builder.setPositiveButton(getString(R.string.evaluate_dialog_positive_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EvaluateSubmitActivity.this.finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.evaluate_dialog_negative_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private boolean hasContent() {
        // Any row with non-empty content counts. An empty adapter returns false, so back closes
        // the page directly.
        for (EvaluateSubmitProduct.EvaluateData.EvaluateSku sku : (List<EvaluateSubmitProduct.EvaluateData.EvaluateSku>) (List) adapter.getItems()) {
            if (StringUtils.isNotEmpty(sku.getContent())) {
                return true;
            }
        }
        return false;
    }

    private boolean validateSubmit() {
        for (EvaluateSubmitProduct.EvaluateData.EvaluateSku sku : (List<EvaluateSubmitProduct.EvaluateData.EvaluateSku>) (List) adapter.getItems()) {
            // Rows are checked in order, and the first failure shows a toast and stops. A zero
            // rating fails when the flavor requires rating. Text that trims to fewer than
            // minContentLength characters also fails: with 10 required, "  good  " trims to 4 and
            // is rejected. No rows means validation passes.
            if (FlavorSelector.PayFlags.isRatingRequired() && sku.getMarkNum() < 1) {
                Toaster.showText("请先评分才能提交哦！");
                return false;
            }
            if (sku.getContent() == null || sku.getContent().trim().length() < minContentLength) {
                Toaster.showText("最少" + minContentLength + "个字才能提交！");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (hasContent()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three requests go to the base class's cancelTasks after teardown. submitRequest and
        // uploadRequest are still null if no submit or upload was started.
        cancelTasks(skuListRequest, submitRequest, uploadRequest);
    }
}
