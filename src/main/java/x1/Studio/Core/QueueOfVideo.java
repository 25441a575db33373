/*
 * Locked first-in-first-out queue of VideoDataBuf items with a soft size limit, 50 unless setMax
 * changes it. addA drops the oldest item when the queue already exceeds the limit, while add never
 * drops anything. adjust reports whether the queue holds more than the limit, and adjustex whether
 * it holds more than six items.
 */
package x1.Studio.Core;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class QueueOfVideo {
    private LinkedList<VideoDataBuf> msgList = null;
    private int VEDIO_QUEUE_SIZE = 50;

    public QueueOfVideo() {
        msgList = new LinkedList<VideoDataBuf>();
    }

    public void setMax(int max) {
        VEDIO_QUEUE_SIZE = max;
    }

    public VideoDataBuf poll() {
        synchronized (this) {
            if (msgList.size() > 0) {
                return msgList.removeFirst();
            } else {
                return null;
            }
        }
    }

    public boolean adjustex() {
        synchronized (this) {
            return msgList.size() > 6;
        }
    }

    public boolean adjust() {
        synchronized (this) {
            return msgList.size() > VEDIO_QUEUE_SIZE;
        }
    }

    public void add(VideoDataBuf buf) {
        synchronized (this) {
            msgList.addLast(buf);
        }
    }

    /**
     * Trims at most one item per call. With a limit of 50, a queue of 51 loses one item and is
     * back at 51 after the add, so this method never brings the size down to the limit.
     */
    public void addA(VideoDataBuf buf) {
        synchronized (this) {
            if (msgList.size() > VEDIO_QUEUE_SIZE) {
                try {
                    msgList.removeFirst();
                } catch (NoSuchElementException ex) {
                }
            }
            msgList.addLast(buf);
        }
    }

    public void clear() {
        synchronized (this) {
            msgList.clear();
        }
    }

    public int size() {
        synchronized (this) {
            return msgList.size();
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            return msgList.isEmpty();
        }
    }
}
