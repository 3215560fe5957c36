package lanlavia.com;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads queued tasks (id, url, file) on background threads, at most maxtasks at once, and
 * reports connect / progress / complete / error for each task id on the UI thread.
 */
public class xdownloadTaskManager {
	private 	int		BUFSIZE		=	1024;
	private 	int		timeout		=	3000;
	private		int		maxtasks	=	5;
	/**
	 * Downloads running now. Read and changed only while holding the tasks lock.
	 */
	private 	int		currenttasks	=	0;
	private		List<downloadTask>	tasks	=	new LinkedList<downloadTask>();

	private static final int		XDOWN_ERROR		=	-1;
	private static final int		XDOWN_CONNECT	=	0;
	private static final int		XDOWN_UPDATE	=	1;
	private static final int		XDOWN_COMPLETE	=	2;

	private OndownloadConnectListener	mOnConnectListener;
	private OndownloadUpdateListener	mOnUpdateListener;
	private OndownloadCompleteListener	mOnCompleteListener;
	private OndownloadErrorListener		mOnErrorListener;

	public interface OndownloadConnectListener {
		public void ondownloadConnect(int taskid);
	}
	public interface OndownloadUpdateListener {
		public void ondownloadUpdate(int taskid, int percent);
	}
	public interface OndownloadCompleteListener {
		public void ondownloadComplete(int taskid, int size);
	}
	public interface OndownloadErrorListener {
		public void ondownloadError(int taskid, Exception e);
	}

	public void setOndownloadConnectListener(OndownloadConnectListener listener) { mOnConnectListener = listener; }
	public void setOndownloadUpdateListener(OndownloadUpdateListener listener) { mOnUpdateListener = listener; }
	public void setOndownloadCompleteListener(OndownloadCompleteListener listener) { mOnCompleteListener = listener; }
	public void setOndownloadErrorListener(OndownloadErrorListener listener) { mOnErrorListener = listener; }

	/** @param timeout connect and read timeout in milliseconds */
	public void settimeOut(int timeout) { this.timeout = timeout; }
	/** @param max how many downloads may run at once */
	public void setmaxTasks(int max) { maxtasks = max; }

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case XDOWN_ERROR:
					if (mOnErrorListener != null)
						mOnErrorListener.ondownloadError(msg.arg1, (Exception)msg.obj);
					break;
				case XDOWN_CONNECT:
					if (mOnConnectListener != null)
						mOnConnectListener.ondownloadConnect(msg.arg1);
					break;
				case XDOWN_UPDATE:
					if (mOnUpdateListener != null)
						mOnUpdateListener.ondownloadUpdate(msg.arg1, msg.arg2);
					break;
				case XDOWN_COMPLETE:
					if (mOnCompleteListener != null)
						mOnCompleteListener.ondownloadComplete(msg.arg1, msg.arg2);
					break;
			}
		}
	};

	private void sendMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}

	/**
	 * Queues a download of url into the file savePath (its folders are made as needed).
	 * @return the task id
	 */
	public int createTask(int taskid, String url, String savePath) {
		synchronized (tasks) {
			tasks.add(new downloadTask(taskid, url, savePath));
		}
		// Starts at once if fewer than maxtasks are running. Otherwise it waits, first in first
		// out.
		autorun();
		return taskid;
	}

	private void autorun() {
		synchronized (tasks) {
			while (tasks.size() > 0 && currenttasks < maxtasks) {
				// Counted under the lock before the thread starts, so concurrent calls never start
				// more than maxtasks.
				currenttasks++;
				_download(tasks.remove(0));
			}
		}
	}

	private void autover() {
		synchronized (tasks) {
			currenttasks--;
		}
		// Hands the freed slot to the next queued task.
		autorun();
	}

	private void _download(final downloadTask task) {
		new Thread(new Runnable() {
			public void run() {
				try {
					sendMessage(XDOWN_CONNECT, task.id, 0, null);
					HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					// Any status but 200, 206 included, goes to onError.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + task.url);
					// -1 without a Content-Length. In that case no progress is posted, only
					// completion.
					int fileSize = conn.getContentLength();
					InputStream in = conn.getInputStream();
					File savefile = new File(task.savePath);
					File parent = savefile.getParentFile();
					if (parent != null && !parent.exists()) parent.mkdirs();
					// Overwrites an existing file.
					FileOutputStream out = new FileOutputStream(savefile);
					byte[] buffer = new byte[BUFSIZE];
					int readCount = 0;
					int readNum;
					int percent = 0;
					try {
						while ((readNum = in.read(buffer)) != -1) {
							out.write(buffer, 0, readNum);
							readCount += readNum;
							if (fileSize > 0) {
								// Uses long arithmetic because readCount * 100 overflows int
								// beyond about 21 MB. For example, 30,000,000 of 60,000,000 bytes
								// gives 50.
								int pc = (int)((long)readCount * 100 / fileSize);
								// Posted only when the whole percent rises, at most one message
								// per percent.
								if (pc > percent) {
									sendMessage(XDOWN_UPDATE, task.id, pc, null);
									percent = pc;
								}
							}
						}
					} finally {
						// Closed on read errors too, before the error is reported.
						out.close();
						in.close();
					}
					sendMessage(XDOWN_COMPLETE, task.id, readCount,
							new xdownloadInfo(task.url, task.savePath, fileSize, readCount));
				} catch (Exception e) {
					Log.e("MyError", e.toString());
					// A partly written file stays on disk.
					sendMessage(XDOWN_ERROR, task.id, 0, e);
				}
				// Runs after success and error alike, so a failure frees its slot too.
				autover();
			}
		}).start();
	}

	private static class downloadTask {
		final int		id;
		final String	url;
		final String	savePath;
		downloadTask(int id, String url, String savePath) {
			this.id			=	id;
			this.url		=	url;
			this.savePath	=	savePath;
		}
	}
}
