/*
 * Keeps handlers under string keys and passes each Handler-style call on to all of them, so one
 * call reaches several message queues. Calls that return a value give back an array with one entry
 * per handler, filled in the iteration order of values(). As a HashMap, that order follows neither
 * insertion nor key names, so an index says nothing about which key it came from. The map is the
 * only shared state, and changing it between a call and reading that call's result array breaks
 * the link between indices and handlers. With an empty map the void methods do nothing, the
 * array-returning methods return empty arrays and toString returns an empty string.
 */
package com.galravo.backup.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Printer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named collection of {@link Handler} objects; each call is forwarded to every handler.
 */
public class HandlerList extends HashMap<String, Handler> {

    /**
     * Sized for one entry because it starts with exactly one handler under the given name; a later
     * put under the same name replaces that handler.
     */
    public HandlerList(String name, Handler handler) {
        super(1);
        put(name, handler);
    }

    public HandlerList(int initialCapacity) {
        super(initialCapacity);
    }

    public HandlerList(Map<? extends String, ? extends Handler> map) {
        super(map);
    }

    public HandlerList() {
        super();
    }

    /**
     * Hands the very same Message to each handler synchronously on the calling thread, with no
     * queueing or copying, so a handler that changes its fields affects what later handlers see.
     */
    public void handleMessage(Message msg) {
        for(Handler handler : values()){
            handler.handleMessage(msg);
        }
    }

    public void dispatchMessage(Message msg) {
        for(Handler handler : values()){
            handler.dispatchMessage(msg);
        }
    }

    /**
     * Builds one Message per handler, each obtained from that handler so its target is that
     * handler; the list follows the values() order used by the array-returning methods.
     */
    public MessageList obtainMessage() {
        MessageList messages = new MessageList(size());
        // Copying the values into an array lets the loop reach handlers by index; size() is read
        // again on each pass, which matches the array only while the map is not modified during
        // the call.
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < size(); h++){
            messages.add(handlers[h].obtainMessage());
        }
        return messages;
    }

    public MessageList obtainMessage(int what) {
        MessageList messages = new MessageList(size());
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < size(); h++){
            messages.add(handlers[h].obtainMessage(what));
        }
        return messages;
    }

    public MessageList obtainMessage(int what, Object obj) {
        MessageList messages = new MessageList(size());
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < size(); h++){
            messages.add(handlers[h].obtainMessage(what, obj));
        }
        return messages;
    }

    public MessageList obtainMessage(int what, int arg1, int arg2) {
        MessageList messages = new MessageList(size());
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < size(); h++){
            messages.add(handlers[h].obtainMessage(what, arg1, arg2));
        }
        return messages;
    }

    public MessageList obtainMessage(int what, int arg1, int arg2, Object obj) {
        MessageList messages = new MessageList(size());
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < size(); h++){
            messages.add(handlers[h].obtainMessage(what, arg1, arg2, obj));
        }
        return messages;
    }

    /**
     * The same Runnable is queued on each handler, so it runs once per handler, on that handler's
     * looper thread; result[h] is false when handler h could not queue it, as when its looper is
     * quitting.
     */
    public boolean[] post(Runnable r) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].post(r);
        }
        return result;
    }

    public boolean[] postAtTime(Runnable r, long uptimeMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].postAtTime(r, uptimeMillis);
        }
        return result;
    }

    public boolean[] postAtTime(Runnable r, Object token, long uptimeMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].postAtTime(r, token, uptimeMillis);
        }
        return result;
    }

    public boolean[] postDelayed(Runnable r, long delayMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].postDelayed(r, delayMillis);
        }
        return result;
    }

    public boolean[] postAtFrontOfQueue(Runnable r) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        // Walks the handlers backwards so that, when several share one looper, handler 0 ends up
        // frontmost: with handlers A and B on one queue, B's runnable goes to the front first,
        // then A's goes in front of it, so A runs before B.
        for(int h = result.length - 1; h >= 0; h--){
            result[h] = handlers[h].postAtFrontOfQueue(r);
        }
        return result;
    }

    /**
     * Removes the Runnable from every handler's queue; handlers that never had it are left
     * unchanged.
     */
    public void removeCallbacks(Runnable r) {
        for(Handler handler : values()){
            handler.removeCallbacks(r);
        }
    }

    public void removeCallbacks(Runnable r, Object token) {
        for(Handler handler : values()){
            handler.removeCallbacks(r, token);
        }
    }

    public boolean[] sendMessage(Message msg) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            // A Message can sit in only one queue at a time, so each handler but the last gets a
            // copy from Message.obtain(msg) and the last gets the original; with three handlers,
            // indices 0 and 1 receive copies and index 2 receives msg itself.
            result[h] = handlers[h].sendMessage(h < result.length - 1 ? Message.obtain(msg) : msg);
        }
        return result;
    }

    public boolean[] sendEmptyMessage(int what) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            // Each handler builds its own empty message from what, so nothing needs copying here.
            result[h] = handlers[h].sendEmptyMessage(what);
        }
        return result;
    }

    public boolean[] sendEmptyMessageDelayed(int what, long delayMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].sendEmptyMessageDelayed(what, delayMillis);
        }
        return result;
    }

    public boolean[] sendEmptyMessageAtTime(int what, long uptimeMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].sendEmptyMessageAtTime(what, uptimeMillis);
        }
        return result;
    }

    public boolean[] sendMessageDelayed(Message msg, long delayMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            // Same copy rule as sendMessage: every handler but the last gets a copy, and the last
            // takes the original.
            result[h] = handlers[h].sendMessageDelayed(h < result.length - 1 ? Message.obtain(msg) : msg, delayMillis);
        }
        return result;
    }

    public boolean[] sendMessageAtTime(Message msg, long uptimeMillis) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].sendMessageAtTime(h < result.length - 1 ? Message.obtain(msg) : msg, uptimeMillis);
        }
        return result;
    }

    public boolean[] sendMessageAtFrontOfQueue(Message msg) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        // Runs backwards for the same front-of-queue ordering as postAtFrontOfQueue, so the
        // original goes to handler 0, which is placed last and ends up frontmost, and every other
        // index gets a copy.
        for(int h = result.length - 1; h >= 0; h--){
            result[h] = handlers[h].sendMessageAtFrontOfQueue(h == 0 ? msg : Message.obtain(msg));
        }
        return result;
    }

    public void removeMessages(int what) {
        for(Handler handler : values()){
            handler.removeMessages(what);
        }
    }

    public void removeMessages(int what, Object object) {
        for(Handler handler : values()){
            handler.removeMessages(what, object);
        }
    }

    public void removeCallbacksAndMessages(Object token) {
        for(Handler handler : values()){
            handler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * result[h] reports only on handler h's queue; to learn whether any handler holds such a
     * message, combine the entries with OR.
     */
    public boolean[] hasMessages(int what) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].hasMessages(what);
        }
        return result;
    }

    public boolean[] hasMessages(int what, Object object) {
        boolean[] result = new boolean[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].hasMessages(what, object);
        }
        return result;
    }

    /**
     * Handlers that share a looper put the same Looper into the array more than once.
     */
    public Looper[] getLooper() {
        Looper[] result = new Looper[size()];
        Handler handlers[] = new Handler[size()];
        handlers = values().toArray(handlers);
        for(int h = 0; h < result.length; h++){
            result[h] = handlers[h].getLooper();
        }
        return result;
    }

    /**
     * Every handler writes to the same Printer with the same prefix, so nothing in the output
     * marks where one handler's dump ends and the next begins.
     */
    public void dump(Printer pw, String prefix) {
        for(Handler handler : values()){
            handler.dump(pw, prefix);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for(Handler handler : values()){
            // The bracketed number counts handlers in values() order, matching the indices of the
            // arrays returned by the other methods, and is not a map key.
            sb.append("Handler id: [").append(count).append("]").append(handler.toString()).append("\n");
            count++;
        }
        return sb.toString();
    }
}
