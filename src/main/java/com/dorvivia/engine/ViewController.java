/*
 * Drives app startup as a chain of Handler messages. After 1.2 seconds the logo shows, then the
 * APK's base version is copied off the main thread when isClear asks for it. Next the progress
 * text appears, the WebView is initialised and an update starts on a new thread. Each step posts
 * the next one to the activity's handlerFlash. NativeCall also sends STATE_UPDATE_NEWTHREAD later
 * to start a fresh update, while STATE_START_GAME and STATE_WEBPAGE_FINISHED only forward to the
 * activity. Any what value other than 0 to 6 is ignored.
 */
package com.dorvivia.engine;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.util.config;

public class ViewController extends Handler {

    public static final int STATE_LOGO_ISP = 0;// 显示logo
    public static final int STATE_LOGO_ICP = 1;// 释放资源文件
    public static final int STATE_UPDATE = 2;// 显示进度,初始化webview并开始更新
    public static final int STATE_UPDATE_NEWTHREAD = 3;
    public static final int STATE_INIT_WEBVIEW = 4;// 初始化webview
    public static final int STATE_START_GAME = 5;
    public static final int STATE_WEBPAGE_FINISHED = 6;
    DroidGame mActivity;

    public ViewController(DroidGame activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each code goes to stateSet together with msg.obj, which only STATE_WEBPAGE_FINISHED
        // uses.
        switch (msg.what) {
        case STATE_LOGO_ISP:
            stateSet(STATE_LOGO_ISP, msg.obj);
            break;

        case STATE_LOGO_ICP:
            stateSet(STATE_LOGO_ICP, msg.obj);
            break;

        case STATE_UPDATE:
            stateSet(STATE_UPDATE, msg.obj);
            break;
            
        case STATE_UPDATE_NEWTHREAD:
            stateSet(STATE_UPDATE_NEWTHREAD, msg.obj);
            break;

        case STATE_INIT_WEBVIEW:
            stateSet(STATE_INIT_WEBVIEW, msg.obj);
            break;

        case STATE_START_GAME:
            stateSet(STATE_START_GAME, msg.obj);
            break;
            
        case STATE_WEBPAGE_FINISHED:
            stateSet(STATE_WEBPAGE_FINISHED, msg.obj);
            break;
        }
    }

    private void stateSet(int state, Object obj) {
        switch (state) {
        case STATE_LOGO_ISP: {
            
            // After 1200 ms the logo view is shown if the current layout has it, and
            // STATE_LOGO_ICP is sent either way.
            mActivity.handlerFlash.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = mActivity.findViewById(R.id.com_dorvivia_engine_linearlayout_logo);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    
                    Message message = new Message();
                    message.what = STATE_LOGO_ICP;
                    mActivity.handlerFlash.sendMessage(message);
                }
            }, 1200);

            break;
        }
        case STATE_LOGO_ICP: {
            // The version check and file copying run on a new thread so the handler thread is not
            // blocked; STATE_UPDATE is sent only after both finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 释放资源文件
                    if (mActivity.mUpdate.isClear(config.ROOT_UPDATE
                            + "ver.dat")) {
                        // 复制APK中的基础版本到update目录下
                        Utils.copyBaseVersion(mActivity, config.ROOT_UPDATE,
                                "build");
                    }

                    Message message = new Message();
                    message.what = STATE_UPDATE;
                    mActivity.handlerFlash.sendMessage(message);
                }
            }).start();

            break;
        }
        case STATE_UPDATE: {
            
            TextView tv = (TextView)mActivity.findViewById(R.id.com_dorvivia_engine_text_progress);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
            }
            
            // Both messages go to the same handler without delay, so the WebView is initialised
            // before the update thread starts.
            Message initWebView = new Message();
            initWebView.what = STATE_INIT_WEBVIEW;
            mActivity.handlerFlash.sendMessage(initWebView);

            Message update = new Message();
            update.what = STATE_UPDATE_NEWTHREAD;
            mActivity.handlerFlash.sendMessage(update);

            break;
        }
        case STATE_UPDATE_NEWTHREAD: {
            // Each message starts another thread; NativeCall.updateStage waits for the activity's
            // update state to clear before sending one, but sysupdate does not.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mActivity.checkAndUpdate();
                }
            }).start();

            break;
        }
        case STATE_INIT_WEBVIEW: {
            mActivity.initWebView();
            break;
        }
        case STATE_START_GAME: {
            mActivity.startGame();
            break;
        }
        case STATE_WEBPAGE_FINISHED: {
            // Formatting with %s turns obj into text, so a null obj becomes "null".
            mActivity.runJSOnMainThread(String.format("%s", obj));

            break;
        }
        }
    }
}
