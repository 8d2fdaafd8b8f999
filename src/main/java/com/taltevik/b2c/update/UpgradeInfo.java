/*
 * Server reply to an update check. data holds the download url, the status (0 none, 1 optional, 2
 * forced), the message text and the version number.
 */
package com.taltevik.b2c.update;

import com.taltevik.b2c.model.BaseResult;

import java.io.Serializable;

public class UpgradeInfo extends BaseResult {

    public UpgradeInfoBean data;

    public class UpgradeInfoBean implements Serializable{

        public String filePath;

        public String url;

        public int status;
        public String msg;

        public int version;
    }
}
