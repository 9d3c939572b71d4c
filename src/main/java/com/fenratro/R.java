package com.fenratro;

public final class R {
    public static final class xml {
        public static final int config=2130968576;
        public static final int cordova=2130968577;
        public static final int logtrack=2130968578;
        public static final int paychannel=2130968579;
        public static final int plugins=2130968580;
        public static final int thirdplatform=2130968581;
    }
    public static final class style {
        public static final int AppBaseTheme=2131165184;
        public static final int AppTheme=2131165185;
        public static final int Theme_UPPay=2131165186;
        public static final int com_galdalor_AppTheme=2131165187;
        public static final int NotificationText=2131165188;
        public static final int NotificationTitle=2131165189;
    }
    public static final class string {
        public static final int app_name=2131034112;
        public static final int com_alipay_android_appdemo_confirm_install_hint=2131034113;
        public static final int com_alipay_android_appdemo_confirm_install=2131034114;
        public static final int com_alipay_android_appdemo_=2131034115;
        public static final int com_alipay_android_appdemo_remote_call_failed=2131034116;
        public static final int com_alipay_android_appdemo_dialog_tips=2131034117;
        public static final int com_alipay_android_appdemo_dialog_show_never=2131034118;
        public static final int com_alipay_android_appdemo_dialog_message=2131034119;
        public static final int com_alipay_android_appdemo_Ensure=2131034120;
        public static final int com_alipay_android_appdemo_Cancel=2131034121;
        public static final int com_dorvivia_engine_loading=2131034122;
        public static final int com_dorvivia_engine_updating=2131034123;
        public static final int com_dorvivia_engine_wait_msg=2131034124;
        public static final int com_dorvivia_engine_sure_to_exit_game=2131034125;
        public static final int com_dorvivia_engine_pp_payment_failed=2131034126;
        public static final int com_dorvivia_engine_pp_payment_success=2131034127;
        public static final int com_dorvivia_engine_invalid_parameter=2131034128;
        public static final int com_dorvivia_engine_dialog_tips=2131034129;
        public static final int com_dorvivia_engine_dialog_show_never=2131034130;
        public static final int com_dorvivia_engine_dialog_update_message=2131034132;
        public static final int com_dorvivia_engine_dialog_message=2131034131;
        public static final int com_dorvivia_engine_Ensure=2131034133;
        public static final int com_dorvivia_engine_Cancel=2131034134;
        public static final int com_dorvivia_engine_OK=2131034135;
        public static final int com_dorvivia_engine_content_update=2131034136;
        public static final int com_dorvivia_engine_lng=2131034137;
    }
    public static final class layout {
        public static final int com_dorvivia_engine_brow=2130903040;
        public static final int com_dorvivia_engine_main=2130903041;
        public static final int com_dorvivia_engine_splash=2130903042;
        public static final int layout_notify=2130903043;
    }
    public static final class dimen {
        public static final int loadSize=2131099648;
    }
    public static final class id {
        public static final int layout=2131230730;
        public static final int iv_nf_image=2131230731;
        public static final int tv_nf_title=2131230732;
        public static final int tv_nf_text=2131230733;
        public static final int com_dorvivia_engine_frameLayout_main=2131230721;
        public static final int com_dorvivia_engine_browWebView=2131230720;
        public static final int com_dorvivia_engine_wv1_LinearLayout=2131230722;
        public static final int com_dorvivia_engine_wv1=2131230723;
        public static final int com_dorvivia_engine_frameLayout1=2131230724;
        public static final int com_dorvivia_engine_imageView1=2131230725;
        public static final int com_dorvivia_engine_linearlayout_logo=2131230726;
        public static final int com_dorvivia_engine_imageView2=2131230727;
        public static final int com_dorvivia_engine_progressBar1=2131230728;
        public static final int com_dorvivia_engine_text_progress=2131230729;
    }
    public static final class drawable {
        public static final int com_alipay_android_appdemo_info=2130837504;
        public static final int com_alipay_android_appdemo_infoicon=2130837505;
        public static final int com_dorvivia_engine_splash=2130837506;
        public static final int com_welteno_close=2130837507;
        public static final int ic_launcher=2130837508;
        public static final int icon=2130837509;
        public static final int loading=2130837510;
        public static final int loading00=2130837511;
        public static final int loading01=2130837512;
        public static final int loading02=2130837513;
        public static final int loading03=2130837514;
        public static final int loading04=2130837515;
        public static final int loading05=2130837516;
        public static final int loading06=2130837517;
        public static final int loading07=2130837518;
        public static final int loading08=2130837519;
        public static final int loading09=2130837520;
        public static final int loading10=2130837521;
        public static final int loading11=2130837522;
    }
    public static final class attr {
    }
}
