/*
 * Shows a share popup whose buttons send a fixed title, summary and link to WeChat, WeChat
 * Moments, Weibo or QQ. The constructors store the content with either a ready bitmap or an image
 * URL. A tap goes through shareTo, which first loads the image from imageUrl when no thumbnail is
 * held, and then through shareByPlatform to one platform sender, after which the popup is
 * dismissed. The thumbnail field is shared state: the loader callback fills it and the Weibo and
 * WeChat builders read it.
 */
package com.taltevik.b2c.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 分享弹窗
 */
public class ShareDialog extends BasePopup implements OnClickListener {
	/**
	 * Text content shared by every target; imageUrl is set only by the URL constructor and feeds
	 * both the QQ bundle and thumbnail loading.
	 */
	private String shareUrl;
	private String shareTitle;
	private String shareSummary;
	private String imageUrl;

	private View weixinView;
	private View weixinFriendView;
	private View sinaView;
	private View qqView;
	private View cancelView;

	private IWeiboShareAPI weiboShareApi;
	/**
	 * Set by the bitmap constructor or by a finished image load; while null, Weibo and WeChat
	 * messages carry no image.
	 */
	private Bitmap thumbnail;

	private static final String TAG = ShareDialog.class.getSimpleName();

	/**
	 * Common setup for both public constructors; the Weibo API comes from the application
	 * singleton rather than being created here.
	 */
	private ShareDialog(Activity activity, String shareUrl, String shareTitle, String shareSummary) {
		super(activity);
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareSummary = shareSummary;
		weiboShareApi = B2CApplication.getInstance().getWeiboApi();
	}

	/**
	 * 初始化分享对话框
	 */
	public ShareDialog(Activity activity, String shareUrl, String shareTitle, String shareSummary, Bitmap thumbnail) {
		this(activity, shareUrl, shareTitle, shareSummary);
		this.thumbnail = thumbnail;
	}

	/**
	 * 初始化分享对话框
	 */
	public ShareDialog(Activity activity, String shareUrl, String shareTitle, String shareSummary, String imageUrl) {
		this(activity, shareUrl, shareTitle, shareSummary);
		this.imageUrl = imageUrl;
	}

	/**
	 * 获取分享内容说明
	 */
	public static String getShareDescription(Context context) {
		// Fills the product_share_description format string with the app_name string as its
		// argument.
		return context.getString(R.string.product_share_description, context.getString(R.string.app_name));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.popwindow_share_sdk;
	}

	@Override
	protected void bindViews(View contentView) {
		// Must run before initListeners, which calls setOnClickListener on these views.
		weixinView = contentView.findViewById(R.id.weixin_iv);
		weixinFriendView = contentView.findViewById(R.id.weixin_friend_iv);
		sinaView = contentView.findViewById(R.id.sina_iv);
		qqView = contentView.findViewById(R.id.qq_iv);
		cancelView = contentView.findViewById(R.id.cancel_share);
	}

	@Override
	protected void initListeners() {
		weixinView.setOnClickListener(this);
		weixinFriendView.setOnClickListener(this);
		sinaView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The four target buttons all go through shareTo with their own id, while cancel only
		// dismisses without sharing.
		switch (v.getId()) {
		case R.id.weixin_iv:
		case R.id.weixin_friend_iv:
		case R.id.sina_iv:
		case R.id.qq_iv:
			shareTo(v.getId());
			break;
		case R.id.cancel_share:
			super.dismiss();
			break;
		}
	}

	/**
	 * 分享给指定目标
	 */
	private void shareTo(int targetId) {
		// A held thumbnail skips the network, so the bitmap constructor shares at once and the URL
		// constructor loads on the first tap.
		if (thumbnail == null) {
			loadImageThenShare(targetId);
		} else {
			shareByPlatform(targetId);
		}
	}

	/**
	 * 分享给微博
	 */
	private void shareToWeibo() {
		if (weiboShareApi.isWeiboAppSupportAPI()) {
			int supportApi = weiboShareApi.getWeiboAppSupportAPI();
			// Clients whose reported support level is at least 10351 get the multi-message
			// request; lower levels fall back to the single-message form.
			if (supportApi >= 10351) {
				sendWeiboMultiMessage();
			} else {
				sendWeiboSingleMessage();
			}
		} else {
			Toaster.showText("微博客户端不支持分享或微博客户端未安装或微博客户端是非官方版本");
		}
	}

	private String buildTransactionId(String type) {
		// A null type gives only the millisecond clock as text, while "webpage" at clock 12345
		// gives "webpage12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** 发送新浪微博多条消息 */
	private void sendWeiboMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = buildTextObject();
		weiboMessage.textObject = textObject;
		// Text is always attached, and an image object is added beside it only when a thumbnail
		// exists.
		if (thumbnail != null) {
			ImageObject imageObject = buildImageObject(thumbnail);
			weiboMessage.imageObject = imageObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboShareApi.sendRequest(activity, request);
	}

	/** 发送新浪微博单条消息 */
	private void sendWeiboSingleMessage() {
		WeiboMessage message = new WeiboMessage();
		TextObject textObject = buildTextObject();
		message.mediaObject = textObject;
		if (thumbnail != null) {
			ImageObject imageObject = buildImageObject(thumbnail);
			// mediaObject holds one object, so with a thumbnail the image takes the place of the
			// text built above.
			message.mediaObject = imageObject;
		}
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = message;
		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboShareApi.sendRequest(activity, request);
	}

	/** 构建微博分享的文本对象 */
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		// Title, summary and URL are each separated by a space.
		String text = StringUtils.format("%s %s %s", shareTitle, shareSummary, shareUrl);
		// When the formatted text counts as blank for StringUtils.isBlankSequence, the app name is
		// shared instead.
		if (StringUtils.isBlankSequence(text)) {
			text = getAppName(activity);
		}
		textObject.text = text;
		return textObject;
	}

	/**
	 * 构建微博分享的图片对象
	 */
	private ImageObject buildImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 根据目标标识分享内容
	 */
	private void shareByPlatform(int targetId) {
		switch (targetId) {
		case R.id.weixin_iv:
		case R.id.weixin_friend_iv:
			shareToWeixin(targetId);
			break;
		case R.id.sina_iv:
			shareToWeibo();
			break;
		case R.id.qq_iv:
			shareToQq();
			break;
		}
		// Dismissal follows every target, including one whose sender returned early after a toast.
		super.dismiss();
	}

	/**
	 * 分享到微信
	 * 
	 * @param targetId
	 *            分享的目标
	 */
	private void shareToWeixin(int targetId) {
		// Without WeChat installed, only a toast is shown and no request is built.
		if (!DeviceUtil.isWeChatInstalled(activity)) {
			Toaster.showText("抱歉，您未安装微信客户端！");
			return;
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareSummary;
			if (thumbnail != null) {
				// The thumbnail is recompressed as JPEG before being attached as thumbData.
				byte[] thumbData = compressThumbnail(thumbnail);
				msg.thumbData = thumbData;
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransactionId("webpage");
			req.message = msg;
			// Only the Moments button sets a scene; the other WeChat button leaves the request's
			// default scene.
			if (targetId == R.id.weixin_friend_iv) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			// 调用api接口发送数据到微信
			B2CApplication.getInstance().getWxApi().sendReq(req);
		}
	}

	/**
	 * 压缩缩略图，缩略图大小限制在32KB以内
	 */
	private static byte[] compressThumbnail(Bitmap thumb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Starts at full quality, so a bitmap that already fits is encoded only once.
		int quality = 100;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] imageData = baos.toByteArray();
		// Each pass recompresses the whole bitmap at 5 points lower JPEG quality (100, 95, 90, …)
		// until the bytes fit in 32 * 1024 = 32768 or the quality reaches 0.
		while (imageData.length > (32 * 1024) && quality > 0) {
			baos.reset();
			quality -= 5;
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			imageData = baos.toByteArray();
		}
		// The bitmap is not recycled here, since the caller or the image cache may still use it.
		try {
			// Closing a ByteArrayOutputStream has no effect on the bytes already taken by
			// toByteArray.
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageData;
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQq() {
		Bundle params = new Bundle();
		// Keys and values are passed to the QQ API as they stand, with imageUrl being null when
		// the bitmap constructor was used.
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareSummary);
		params.putString("targetUrl", shareUrl);
		params.putString("imageUrl", imageUrl);
		B2CApplication.getInstance().getQqApi().a(activity, params, new com.tencent.tauth.b() {

			@Override
			public void a(Object obj) {
			}

			@Override
			public void a(com.tencent.tauth.d error) {
				// Logs field c of the received object and shows the share_failure toast; the other
				// two overrides do nothing.
				Logger.logWarn(TAG, "qq share error, reason is " + error.c);
				Toaster.showToastResId(R.string.share_failure);
			}

			@Override
			public void a() {
			}
		});
	}

	/**
	 * 加载缩略图后分享
	 */
	private void loadImageThenShare(final int position) {
		// With neither a thumbnail nor an image URL, a tap does nothing and the popup stays open.
		if (this.imageUrl == null) {
			return;
		}
		ImageLoaderHelper.loadImage(this.imageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On a failed load nothing is shared and the popup is not dismissed, so the user
				// can tap again.
				Toaster.showToastResId(R.string.network_error);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Keeping the loaded bitmap means any later share from this popup skips loading.
				thumbnail = loadedImage;
				shareByPlatform(position);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * 获取应用名称
	 */
	private static String getAppName(Context context) {
		// Used as the Weibo text fallback when the title, summary and URL are blank.
		return context.getString(R.string.app_name);
	}
}
