/*
 * Order fields posted from the JS bridge to PaymentActivity via EventBus.
 */
package com.taltevik.b2c.payment;

import java.io.Serializable;

/**
 * 发送给支付SDK的参数
 */
public class Param implements Serializable {
    public String orderId;
    public String merchant;
    public String signData;
}
