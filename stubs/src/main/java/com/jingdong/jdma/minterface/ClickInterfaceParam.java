// Stand-in for the JD analytics SDK click parameters com.jingdong.jdma.minterface.ClickInterfaceParam.
package com.jingdong.jdma.minterface;

public class ClickInterfaceParam {
    public String event_id;
    public String pin;
    public String sku;
}
