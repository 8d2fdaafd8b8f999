/*
 * Updates the user's profile at "app/profile/updateInfo", sending only the fields that pass the
 * non-empty check.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateProfileRequest extends JsonApiTask {
    private static final String TAG = UpdateProfileRequest.class
            .getSimpleName();
    private String nickname;
    private String avatar;
    private String sex;
    private String birthday;

    public UpdateProfileRequest(Context c, String nickname, String avatar,
            String sex, String birthday) {
        // Uses the one-argument base constructor, unlike most requests in this package.
        super(c);

        this.nickname = nickname;
        this.avatar = avatar;
        this.sex = sex;
        this.birthday = birthday;
    }

    @Override
    public String getApiPath() {
        return "app/profile/updateInfo";
    }

    @Override
    public Map<String, String> getQueryParams() {
        // A fresh map replaces the base parameters, so nothing from the base task is included.
        final HashMap<String, String> map = new HashMap<String, String>();

        // Each field enters the map only when StringUtils.isNotEmpty accepts it. A call where only
        // the nickname passes yields a one-entry map.
        if (StringUtils.isNotEmpty(nickname)) {
            map.put("nickname", nickname);
        }

        if (StringUtils.isNotEmpty(avatar)) {
            map.put("avatar", avatar);
        }

        if (StringUtils.isNotEmpty(sex)) {
            map.put("sex", sex);
        }

        if (StringUtils.isNotEmpty(birthday)) {
            map.put("birthday", birthday);
        }

        return map;
    }
}
