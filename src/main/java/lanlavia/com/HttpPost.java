package lanlavia.com;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a multipart/form-data form (text fields and files, in the order they were added) on a
 * background thread and reports connect / complete (the reply text) / error on the UI thread, like
 * xhttpAsync. Files that do not exist are left out of the form.
 */
public class HttpPost {
	private 	int		BUFSIZE		=	1024;
	private 	int		timeout		=	10000;
	private		int		hash		=	0;

	private static final int		XHTTP_ERROR		=	-1;
	private static final int		XHTTP_CONNECT	=	0;
	private static final int		XHTTP_COMPLETE	=	2;
	private static final int		XHTTP_POST		=	1;

	/**
	 * Must not occur inside any text value or file body.
	 */
	private static final String		BOUNDARY	=	"----HttpPostFormBoundary7d4a6d158c9";

	private	List<String[]>	parts	=	new ArrayList<String[]>();	// {name, value, isFile}

	private OnConnectListener	mOnConnectListener;
	private OnCompleteListener	mOnCompleteListener;
	private OnErrorListener		mOnErrorListener;

	public interface OnConnectListener {
		public void onConnect(HttpPost manager, int hash, int type);
	}
	public interface OnCompleteListener {
		public void onComplete(HttpPost manager, Object content, int hash, int type);
	}
	public interface OnErrorListener {
		public void onError(HttpPost manager, Exception e, int hash, int type);
	}

	public void setOnConnectListener(OnConnectListener listener) { mOnConnectListener = listener; }
	public void setOnCompleteListener(OnCompleteListener listener) { mOnCompleteListener = listener; }
	public void setOnErrorListener(OnErrorListener listener) { mOnErrorListener = listener; }

	/**
	 * Uses the main looper, so listeners run on the UI thread whichever thread posts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case XHTTP_ERROR:
					if (mOnErrorListener != null)
						mOnErrorListener.onError(HttpPost.this, (Exception)msg.obj, msg.arg1, msg.arg2);
					break;
				case XHTTP_CONNECT:
					if (mOnConnectListener != null)
						mOnConnectListener.onConnect(HttpPost.this, msg.arg1, msg.arg2);
					break;
				case XHTTP_COMPLETE:
					if (mOnCompleteListener != null)
						mOnCompleteListener.onComplete(HttpPost.this, msg.obj, msg.arg1, msg.arg2);
					break;
			}
		}
	};

	private void sendMessage(int what, Object obj) {
		// arg1 is this poster's hash; arg2 is XHTTP_POST as the type.
		mHandler.sendMessage(mHandler.obtainMessage(what, hash, XHTTP_POST, obj));
	}

	/** Empties the form. */
	public void clear() {
		// A new list rather than emptying the old one, so a post already under way keeps the parts
		// it captured.
		parts = new ArrayList<String[]>();
	}

	public void addText(String name, String value) {
		parts.add(new String[] {name, value, null});
	}

	/** @param path the file whose bytes are sent under name */
	public void addFile(String name, String path) {
		parts.add(new String[] {name, path, "file"});
	}

	public void post(final String urlstr) {
		final List<String[]> form = parts;
		new Thread(new Runnable() {
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT, null);
					// Built in memory first so the exact length is known for fixed-length
					// streaming.
					byte[] body = buildBody(form);
					HttpURLConnection httpConn = (HttpURLConnection) new URL(urlstr).openConnection();
					httpConn.setConnectTimeout(timeout);
					httpConn.setReadTimeout(timeout);
					httpConn.setRequestMethod("POST");
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					httpConn.setFixedLengthStreamingMode(body.length);
					OutputStream out = httpConn.getOutputStream();
					out.write(body);
					out.close();
					// A status of 400 or above throws here and reaches onError.
					InputStream in = httpConn.getInputStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFSIZE];
					int n;
					while ((n = in.read(buffer)) != -1) reply.write(buffer, 0, n);
					in.close();
					// Decoded as UTF-8 and trimmed, so surrounding whitespace and newlines are
					// dropped.
					sendMessage(XHTTP_COMPLETE, reply.toString("UTF-8").trim());
				} catch (Exception e) {
					Log.e("MyError", e.toString());
					sendMessage(XHTTP_ERROR, e);
				}
			}
		}).start();
	}

	private byte[] buildBody(List<String[]> form) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] part : form) {
			// part[2] null marks a text field; any non-null value marks a file.
			if (part[2] == null) {
				body.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n"
						+ part[1] + "\r\n").getBytes("UTF-8"));
			} else {
				File file = new File(part[1]);
				// Missing paths and directories are left out silently.
				if (!file.isFile()) continue;
				body.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[BUFSIZE];
				int n;
				while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
				in.close();
				// CRLF ends the file bytes before the next boundary line.
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing delimiter. An empty form sends only this line.
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}
}
