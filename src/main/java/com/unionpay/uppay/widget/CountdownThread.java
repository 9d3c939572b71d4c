package com.unionpay.uppay.widget;

import android.os.Handler;
import android.os.Message;

final class CountdownThread extends Thread {
    final CountdownButton owner;
    final Handler handler;

    CountdownThread(CountdownButton f, Handler h) {
        this.owner = f;
        this.handler = h;
    }

    @Override
    public final void run() {
        long secondRemaining = 60000;
        long startTime = System.currentTimeMillis();
        long endTime = secondRemaining + startTime;
        while (true) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > endTime) {
                break;
            }
            long remainingTime = (int) ((endTime - currentTime) / 1000);
            if (remainingTime == 0) {
                break;
            }
            Message msg1 = new Message();
            msg1.what = (int) remainingTime;
            this.handler.sendMessage(msg1);
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                Message msg = new Message();
                msg.what = -1;
                this.handler.sendMessage(msg);
                return;
            }
        }
        Message msg2 = new Message();
        msg2.what = -1;
        this.handler.sendMessage(msg2);
        this.owner.countdownThread = null;
    }
}
