/*
 * Runs a fixed 60-second countdown off the UI thread, sending the handler one message per second
 * whose what is the number of whole seconds left, then a final -1.
 */
package com.unionpay.uppay.widget;

import android.os.Handler;
import android.os.Message;

final class CountdownThread extends Thread {
    final CountdownButton owner;
    final Handler handler;

    CountdownThread(CountdownButton owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void run() {
        long duration = 60000;
        long startTime = System.currentTimeMillis();
        long endTime = duration + startTime;
        while (true) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > endTime) {
                break;
            }
            // Integer division rounds down: the first tick is 60, and the loop stops once less
            // than one second remains, so 1 is the last positive value sent.
            long remainingTime = (endTime - currentTime) / 1000;
            if (remainingTime == 0) {
                break;
            }
            Message tick = new Message();
            tick.what = (int) remainingTime;
            this.handler.sendMessage(tick);
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt still sends -1, but it returns without clearing the owner's
                // countdownThread.
                Message msg = new Message();
                msg.what = -1;
                this.handler.sendMessage(msg);
                return;
            }
        }
        Message msg = new Message();
        msg.what = -1;
        this.handler.sendMessage(msg);
        this.owner.countdownThread = null;
    }
}
