/*
 * Defines the msg.what codes, offset from BASE_ID, that payment replies carry to a Handler.
 */
package com.alipay.android.appDemo;

public final class AlixId {

        public static final int BASE_ID = 0;

        /**
         * 支付的 id
         */
        public static final int RQF_PAY = BASE_ID + 1;

        /**
         * 支付宝客户端是否安装
         */
        public static final int RQF_INSTALL_CHECK = BASE_ID + 2;



}
