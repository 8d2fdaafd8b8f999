// Stand-in for the JD Pay SDK order parameters com.wangyin.payment.jdpaysdk.open.model.JDPOpenPayParam.
package com.wangyin.payment.jdpaysdk.open.model;

public class JDPOpenPayParam {
    public String orderId;
    public String merchant;
    public String sign;
}
