// Stand-in for the AWS SDK's TransferObserver (com.amazonaws.mobileconnectors.s3.transferutility): one upload of
// the TransferUtility stand-in. Its events are queued and handed to the listener on the main thread, in order,
// once setTransferListener has been called (the callers set it after upload() returns).
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public class TransferObserver {

    interface Event {
        void deliver(TransferListener listener, int id);
    }

    private final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Event> events = new ArrayDeque<>();
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        handler.post(this::drain);
    }

    /** Queues an event (from the upload thread) and has the main thread deliver what is queued. */
    void dispatch(Event event) {
        synchronized (this) {
            events.add(event);
        }
        handler.post(this::drain);
    }

    private void drain() {
        while (true) {
            Event event;
            TransferListener current;
            synchronized (this) {
                if (listener == null || events.isEmpty()) {
                    return;
                }
                current = listener;
                event = events.poll();
            }
            event.deliver(current, id);
        }
    }
}
