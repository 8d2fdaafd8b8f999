package com.taltevik.b2c.event;

/**
 * 规格弹窗确认后，继续执行商品页保存的操作
 */
public class ContinueActionHolder {
}
