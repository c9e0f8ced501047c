package com.galravo.backup.Protocol;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.network.HttpUrlConnectionWrapper;
import com.galravo.backup.network.NetSettings;
import com.galravo.backup.network.RetransmitException;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One request to the server at NetSettings.serverUrl + relativeUrl. The subclass fills the request
 * in prepareHeadersAndData and reads the answer in postProcessingConnection.
 */
public abstract class AbstractTransaction {

	public enum ServerResponse {
		VALID_RESPONCE,
		INVALID_RESPONCE,
		NO_RESPONCE
	}

	public interface IConnection<T extends AbstractTransaction> {
		void onConnectionStart(T transaction);

		void onConnectionEnd(T transaction);

		void onConnectionError(T transaction, Exception error);

		void onConnectionAborted(T transaction);
	}

	/** Times a request is sent again after its post-processing throws RetransmitException. */
	private static final int MAX_RETRANSMITS = 2;
	private static final int START = 0, END = 1, ERROR = 2, ABORTED = 3;

	private final String relativeUrl;
	private final IConnection connection;
	protected volatile ServerResponse serverResponse = ServerResponse.NO_RESPONCE;
	private volatile boolean failed;
	/** Token of the running request; its end and abort() race for it, so only one reports. */
	private final AtomicReference<Object> running = new AtomicReference<Object>();
	private volatile Handler handler;
	private volatile Thread worker;
	private volatile HttpUrlConnectionWrapper wrapper;

	protected AbstractTransaction(String relativeUrl, IConnection connection) {
		this.relativeUrl = relativeUrl;
		this.connection = connection;
	}

	public void connect() {
		connect(true);
	}

	/**
	 * Async: runs on a background thread and reports on the main thread. Otherwise runs and
	 * reports in the caller's thread.
	 */
	public void connect(boolean async) {
		final Object run = new Object();
		running.set(run);
		failed = false;
		serverResponse = ServerResponse.NO_RESPONCE;
		final Handler h = async ? new Handler(Looper.getMainLooper()) : null;
		handler = h;
		report(h, START, null);
		if (!async) {
			execute(run, null);
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				execute(run, h);
			}
		}, getClass().getSimpleName());
		worker.start();
	}

	/** Stops a running request and reports onConnectionAborted; a finished one is left alone. */
	public void abort() {
		if (running.getAndSet(null) == null) {
			return;
		}
		failed = true;
		HttpUrlConnectionWrapper w = wrapper;
		if (w != null) {
			w.disconnect();
		}
		Thread t = worker;
		if (t != null) {
			t.interrupt();
		}
		report(handler, ABORTED, null);
	}

	/** Whether the last request ended in an error or was aborted. */
	public boolean isFailed() {
		return failed;
	}

	public ServerResponse getServerResponse() {
		return serverResponse;
	}

	public void prepareHeadersAndData(HttpUrlConnectionWrapper connectionWrapper) {
	}

	public void postProcessingConnection(HttpUrlConnectionWrapper connectionWrapper) throws Exception {
	}

	/** The answer's body, read as UTF-8 XML. */
	protected static XmlPullParser answerParser(HttpUrlConnectionWrapper conn) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(conn.getInputBuffer()), "UTF-8");
		return parser;
	}

	private void execute(Object run, Handler h) {
		Exception error = null;
		try {
			for (int attempt = 0; ; attempt++) {
				HttpUrlConnectionWrapper w = new HttpUrlConnectionWrapper(NetSettings.serverUrl + relativeUrl);
				prepareHeadersAndData(w);
				wrapper = w;
				if (running.get() != run) {
					return;
				}
				w.connect();
				if (running.get() != run) {
					return;
				}
				serverResponse = ServerResponse.VALID_RESPONCE;
				try {
					postProcessingConnection(w);
					break;
				} catch (Exception e) {
					serverResponse = ServerResponse.INVALID_RESPONCE;
					if (!(e instanceof RetransmitException) || attempt >= MAX_RETRANSMITS) {
						throw e;
					}
					BackupLog.log(Level.WARNING, "Sending again: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			error = e;
		}
		// abort() has reported already when it took the token.
		if (!running.compareAndSet(run, null)) {
			return;
		}
		if (error != null) {
			failed = true;
			BackupLog.log(Level.WARNING, getClass().getSimpleName() + " failed", error);
		}
		report(h, error == null ? END : ERROR, error);
	}

	@SuppressWarnings("unchecked")
	private void report(Handler h, final int what, final Exception error) {
		if (connection == null) {
			return;
		}
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				switch (what) {
					case START:
						connection.onConnectionStart(AbstractTransaction.this);
						break;
					case END:
						connection.onConnectionEnd(AbstractTransaction.this);
						break;
					case ERROR:
						connection.onConnectionError(AbstractTransaction.this, error);
						break;
					default:
						connection.onConnectionAborted(AbstractTransaction.this);
						break;
				}
			}
		};
		if (h == null) {
			callback.run();
		} else {
			h.post(callback);
		}
	}
}
