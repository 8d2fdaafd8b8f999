// Stand-in for the JD analytics SDK page-view parameters com.jingdong.jdma.minterface.PvInterfaceParam.
package com.jingdong.jdma.minterface;

public class PvInterfaceParam {
    public String page_name;
    public String pin;
    public String sku;
}
