/*
 * Performs an OAuth login by building a GsonApiTask from a shared static PostRequestSpec for
 * oauthLogin, with LoginResult as the target type.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.model.LoginResult;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.net.base.PostRequestSpec;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginRequest extends GsonApiTask {

	private static final PostRequestSpec descriptor = new PostRequestSpec("app/account/oauthLogin");

	public OauthLoginRequest(Context context, String authenticateToken, String appId) {
		super(context, OauthLoginRequest.descriptor, LoginResult.class);
		
		// The values travel as the headers token and appId, not as query parameters, and are
		// handed to putHeaders after the super call.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("token", authenticateToken);
		headers.put("appId", appId);
		super.putHeaders(headers);
	}
}
