// Stand-in for the JD analytics SDK order parameters com.jingdong.jdma.minterface.OrderInterfaceParam.
package com.jingdong.jdma.minterface;

public class OrderInterfaceParam {
    public String order_ts;
    public String sale_ord_id;
    public String pin;
    public String pv_seq;
    public String pv_sid;
    public String prod_id;
    public String quantity;
}
