package com.alipay.android.appDemo;

public final class R {
    public static final class drawable {
        public static final int com_alipay_android_appdemo_info=0x7f020000;
        public static final int com_alipay_android_appdemo_infoicon=0x7f020001;
        public static final int com_welteno_close=0x7f020003;
        public static final int loading=0x7f020006;
        public static final int loading00=0x7f020007;
        public static final int loading01=0x7f020008;
        public static final int loading02=0x7f020009;
        public static final int loading03=0x7f02000a;
        public static final int loading04=0x7f02000b;
        public static final int loading05=0x7f02000c;
        public static final int loading06=0x7f02000d;
        public static final int loading07=0x7f02000e;
        public static final int loading08=0x7f02000f;
        public static final int loading09=0x7f020010;
        public static final int loading10=0x7f020011;
        public static final int loading11=0x7f020012;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int com_alipay_android_appdemo_confirm_install=0x7f050002;
        public static final int com_alipay_android_appdemo_confirm_install_hint=0x7f050001;
        public static final int com_alipay_android_appdemo_=0x7f050003;
        public static final int com_alipay_android_appdemo_remote_call_failed=0x7f050004;
        public static final int com_alipay_android_appdemo_dialog_tips=0x7f050005;
        public static final int com_alipay_android_appdemo_dialog_show_never=0x7f050006;
        public static final int com_alipay_android_appdemo_dialog_message=0x7f050007;
        public static final int com_alipay_android_appdemo_Ensure=0x7f050008;
        public static final int com_alipay_android_appdemo_Cancel=0x7f050009;
    }
    public static final class dimen {
        public static final int loadSize=0x7f060000;
    }
}
