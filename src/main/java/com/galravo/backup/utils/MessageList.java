package com.galravo.backup.utils;

import android.os.Message;

import java.util.ArrayList;

/**
 * The messages HandlerList.obtainMessage gives, one per handler.
 */
public class MessageList extends ArrayList<Message> {
	public MessageList(int capacity) {
		super(capacity);
	}
}
