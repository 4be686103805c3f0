/*
 * Maps a payment channel to one shared WechatPayManager; any other value, null included, gives
 * null.
 */
package com.dortara.java;

import services.WechatPayManager;

public class PaymentHolder {
    public enum PaymentChannel { WECHAT_PAY }

    private static final WechatPayManager wechatPay = new WechatPayManager();

    public static WechatPayManager get(PaymentChannel channel) {
        return channel == PaymentChannel.WECHAT_PAY ? wechatPay : null;
    }
}
