/*
 * Exposes a single static HTTPS address for other classes to reference.
 */
package com.alipay.android.appDemo;

public class Constant {
    /**
     * 离线支付地址
     */
    public static final String server_url = "https://msp.alipay.com/x.htm";

}
