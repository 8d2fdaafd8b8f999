// Stand-in for the JD analytics SDK init parameters com.jingdong.jdma.minterface.MaInitCommonInfo.
package com.jingdong.jdma.minterface;

import java.util.HashMap;

public class MaInitCommonInfo {
    public String appv;
    public String appc;
    public String guid;
    public String app_device;
    public String channel;
    public String site_id;
    public HashMap<Integer, DomainInterface> domainMap;
}
