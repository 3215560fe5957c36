/*
 * Runs HTTP GET, POST and download requests, each on its own new thread, and reports back through
 * an Android Handler so listeners run on the thread that built the object. Every request first
 * sends a connect event, then either a complete event carrying its result or an error event
 * carrying the exception. Downloads also send percent updates in between. Queued downloads share
 * the tasks list, the running count and the cancel flag: download(hash,url) enqueues a task,
 * autorun starts tasks up to maxtasks, and each finishing task calls autover and then autorun so
 * the next one starts.
 */
package lanlavia.com;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class xhttpAsync {
	private 	int		BUFSIZE	=	1024;  
	/**
	 * Milliseconds; used as the connect timeout for every request and also as the read timeout for
	 * downloads.
	 */
	private 	int		timeout = 3000;
	private 	int 	id		=	0;
	private		List<downloadTask>	tasks			=	null;
	/**
	 * Number of queued downloads started and not yet finished; autorun, autover and setcancel
	 * change it under the tasks lock.
	 */
	private 	int		currenttasks	=	0;
	private		int		maxtasks		=	5;
	/**
	 * 0 lets queued downloads run. 1, set by setcancel, makes running in-memory downloads stop
	 * before their next read and makes autorun drop queued tasks. download(hash,url) sets it back
	 * to 0.
	 */
	private 	int		cancel			=	0;
	
	/**
	 * 获取当前xhttpAsync ID
	 * @return        返回当前执行的AsyncHttp ID
	 */
	public int			getId() { return	this.id;}
	/**
	 * 最大任务数
	 * @param max    设置同步任务最大进程数
	 */
	public void setMaxTasks(int max) {maxtasks		=	max;}
	public void			reset(){
		currenttasks	=	tasks.size();
	}
	/**
	 * Empties the queue and zeroes the running count. In-memory downloads that are already running
	 * see the flag and return without a complete or error event, while file downloads and get or
	 * post requests keep going.
	 */
	public void			setcancel(){
		cancel	=	1;
		synchronized (tasks) {
			tasks.clear();
			currenttasks	=	0;
		}
	}
	/**
	 *     Used internally to change OnErrorListener event
	 */
	private static final int		XHTTP_ERROR          =  -1;
	/**
	 *     Used internally to change OnConnectListener event
	 */
	private static final int		XHTTP_CONNECT		 =	0;
	/**
	 *     Used internally to change OnUpdateListener event
	 */
	private static final int		XHTTP_UPDATE		 =	1;
	/**
	 *     Used internally to change OnCompleteListener event
	 */
	private static final int		XHTTP_COMPLETE		 =	2;
	/**
	 *     Request type passed to the listeners
	 */
	private static final int		XHTTP_GET			 =  2;
	/**
	 *     Request type passed to the listeners
	 */
	private static final int		XHTTP_POST		     =	1;
	/**
	 * Request type for downloads. Request types travel in a message's arg2 and event kinds in its
	 * what field, so XHTTP_GET sharing the value 2 with XHTTP_COMPLETE does not clash.
	 */
	private static final int		XHTTP_DOWN		     =	0;

	
	private OnConnectListener mOnConnectListener;
	private OnDownloadListener mOnUpdateListener; 
	private OnErrorListener mOnErrorListener;
	private OnCompleteListener mOnCompleteListener;
	
	public xhttpAsync(int id ,int timeout) {
		this.timeout = timeout;
		this.id		 =	id;
		tasks		 =	new	LinkedList<downloadTask>();
		cancel		 =	0;
	}
	/**
	 * Built with Handler's no-argument constructor, which binds to the Looper of the thread that
	 * constructs this object. That thread must have a Looper, and every listener callback runs on
	 * it.
	 */
	EventHandler mHandler = new EventHandler(this);
	/**
	 * Asynchronous processing events fired
	 *
	 */
	private class EventHandler extends Handler
	{
		private xhttpAsync mManager;
		public EventHandler(xhttpAsync manager) {
			mManager = manager;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// arg1 always carries the caller's hash. arg2 carries the request type, except for
			// updates, where it holds the percent. obj carries the Exception for errors and the
			// result for completes; an event whose listener is null is dropped.
			switch (msg.what){
				case XHTTP_ERROR:
					if (mOnErrorListener != null)
						mOnErrorListener.onError(mManager,(Exception)msg.obj,msg.arg1,msg.arg2);
					break;
				case XHTTP_CONNECT:
					if (mOnConnectListener != null)
						mOnConnectListener.onConnect(mManager,msg.arg1,msg.arg2);
					break;
				case XHTTP_UPDATE:
					if (mOnUpdateListener != null)
						mOnUpdateListener.onDownload(mManager,msg.arg1,msg.arg2);
					break;
				case XHTTP_COMPLETE:
					if (mOnCompleteListener != null)
						mOnCompleteListener.onComplete(mManager,msg.obj,msg.arg1,msg.arg2);
					break;
			}
		}

	}

	/**
	 * Send asynchronous events
	 * @param what asynchronous ID
	 * @param arg1 Task ID
	 * @param arg2 Data One
	 */
	private void sendMessage(int what, int arg1, int arg2) {

		Message msg = mHandler.obtainMessage(what, arg1, arg2);
		mHandler.sendMessage(msg);
	}

	/**
	 * Send asynchronous events
	 * @param what    Asynchronous ID
	 * @param arg1    任务ID
	 * @param arg2    数据项1
	 * @param obj     数据项2
	 */
	private void sendMessage(int what, int arg1, int arg2, Object obj) {

		Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Registration Client connection
	 * @param listener   Callback Method
	 */
	public void setOnConnectListener(OnConnectListener listener) {
		this.mOnConnectListener = listener;
	}
	/**
	 * Callback interface Client connection
	 *
	 * 
	 */
	public interface OnConnectListener {
		public void onConnect(xhttpAsync manager,int hash,int type);
	}
	
	/**
	 * Registration method of downloading files
	 * @param listener            Callback Method
	 */
	public void setOnDownloadListener(OnDownloadListener listener) {
		this.mOnUpdateListener = listener;
	}
	/**
	 * Callback interface for download progress
	 */
	public interface OnDownloadListener {
		/**
		 * percent is a whole number that only rises during one download and is sent only when it
		 * rises.
		 */
		public void onDownload(xhttpAsync manager,int hash,int percent);
	}
	/**
	 *  Two kinds HTTP request type
	 *
	 * 
	 *
	 */
	public enum POST_TYPE{
		/**
		 * Two kinds HTTP request type
		 */
	    HTML,
		/**
		 * Two kinds HTTP request type
		 */
	    XML;
	}

	/**
	 * 注册异步完成统一接口
	 * @param listener    回调方法
	 */
	public void setOnCompleteListener(OnCompleteListener listener) {
		this.mOnCompleteListener = listener;
	}
	/**
	 * 异步完成统一接口
	 */
	public interface OnCompleteListener {
		/**
		 * content is an xdownloadInfo for downloads, the response text for plain get and post, or
		 * the parse handler's getObject result for parsed requests.
		 */
		public void onComplete(xhttpAsync manager,Object content,int hash,int type);
	}

	/**
	 * Registration error callback function
	 * @param listener          Callback error event
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		this.mOnErrorListener	= listener;
			
	}
	/**
	 * Callback error
	 *
	 */
	public interface OnErrorListener {
		public void onError(xhttpAsync manager,Exception e,int hash,int type);
	}
	
	/**
	 * Download Asynchronous binary file
	 * @param	hash		Asynchronous Processing Operator ID
	 * @param	url			URL
	 * @param	savePath	Save path(e.g :/sdcard/.../config.ini)
	 */
	public	void download(int hash ,final String url,final String savePath){
		// This overload writes straight to a file and bypasses the queue, maxtasks and the cancel
		// flag.
		_download(hash,url,savePath);
	}
	private	void _download(final int hash ,final String url,final String savePath){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_DOWN);
					URL 			sourceUrl 	= new URL(url);
					URLConnection	conn 	  = sourceUrl.openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					InputStream 	inputStream = conn.getInputStream();
					int fileSize = conn.getContentLength();
					// Everything before the last '/' is the parent directory. A path with no '/'
					// makes index -1, substring then throws, and the error event is sent.
					int index = savePath.lastIndexOf("/");
					String basePath = savePath.substring(0, index);
					basePath += "/";
					File baseFile = new File(basePath);
					if(!baseFile.exists()) baseFile.mkdirs();
					File savefile = new File(savePath);
					// Any existing file is replaced, so the append-mode stream below starts on an
					// empty file.
					if(savefile.exists()) savefile.delete();
					savefile.createNewFile();
					FileOutputStream	outputStream	=	new FileOutputStream(savePath,true); 
					byte[] buffer = new byte[BUFSIZE]; 
					int readCount = 0; 
					int readNum = 0;
					int percent		=	0;
					// Stops once Content-Length bytes have been read or, when the server sends no
					// length (-1), at end of stream. A length of 0 skips the loop and completes
					// with an empty file.
					while ((readCount < fileSize || fileSize < 0) && readNum !=-1) { 
						readNum = inputStream.read(buffer); 
						if(readNum > -1) {
							outputStream.write(buffer, 0, readNum); 
							readCount = readCount + readNum;
							// Widened to long so readCount*100 cannot overflow: 30,000,000 bytes
							// times 100 is 3,000,000,000, above the int maximum. With 512 of 2048
							// bytes read, pc is 25. With a length of -1, pc is negative and never
							// exceeds percent, so no updates are sent.
							int	pc		=	(int)((long)readCount*100/fileSize);
							if(pc > percent){
								sendMessage(XHTTP_UPDATE,hash,pc);
								percent = pc;
							}
						} 
					} 
					// fileSize is the reported length and readCount the bytes actually read; they
					// differ when the length is unknown.
					xdownloadInfo				inf	=	new xdownloadInfo(url,savePath,fileSize,readCount);
					outputStream.close();
					inputStream.close();
					sendMessage(XHTTP_COMPLETE,hash,XHTTP_DOWN,inf);
				} catch (Exception e) {
					sendMessage(XHTTP_ERROR,hash,XHTTP_DOWN,e); 
					Log.e("MyError", e.toString());
				}
			}

		}).start();  
	}
	/**
	 * Starts queued tasks oldest first while fewer than maxtasks are running, counting each one in
	 * currenttasks. While cancel is set, removed tasks are dropped without being started.
	 */
	private void	autorun(){
		synchronized (tasks) {
			while(tasks.size() > 0 && currenttasks < maxtasks){
				currenttasks++;
				downloadTask	task	=	tasks.remove(0);
				if(cancel == 0) _download(task.Hash(),task.URL());
			}
		}
	}
	/**
	 * Called by a finishing in-memory download, on success or on error, before autorun so that its
	 * slot is freed first.
	 */
	private void		autover(){
		synchronized (tasks) {
			currenttasks--;
		}
	}
	/**
	 * Enqueues the task and clears cancel, so a queue emptied by setcancel accepts new work again.
	 * The download starts now if a slot is free, otherwise when a running one ends.
	 */
	public	void download(int hash ,final String url){
		cancel	=	0;
		synchronized (tasks) {
			tasks.add(new downloadTask(hash,url));
		}
		autorun();
	}
	/**
	 * Queued variant that collects the body in a ByteArrayOutputStream instead of writing it to
	 * disk.
	 */
	private	void _download(final int hash ,final String url){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_DOWN);
					URL 			sourceUrl 	= new URL(url);
					URLConnection	conn 	  = sourceUrl.openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					InputStream 	inputStream = conn.getInputStream();
					int fileSize = conn.getContentLength();
					ByteArrayOutputStream	out	=	new ByteArrayOutputStream();
  
					byte[] buffer = new byte[BUFSIZE]; 
					int readCount = 0; 
					int readNum = 0;
					int percent		=	0;
					while ((readCount < fileSize || fileSize < 0) && readNum !=-1) {
						// Checked before every read. A cancelled download closes its stream and
						// returns with no further event and without calling autover; setcancel has
						// already set the count to 0.
						if(cancel !=	0) { inputStream.close(); return; }
						readNum = inputStream.read(buffer); 
						if(readNum > -1) {
							out.write(buffer, 0, readNum); 
							readCount = readCount + readNum;
							int	pc		=	(int)((long)readCount*100/fileSize);
							if(pc > percent){
								sendMessage(XHTTP_UPDATE,hash,pc);
								percent = pc;
							}
						} 
					} 
					xdownloadInfo				inf	=	new xdownloadInfo(url,out,fileSize,readCount);
					inputStream.close();
					sendMessage(XHTTP_COMPLETE,hash,XHTTP_DOWN,inf);
					// autover must run before autorun so that the finished slot counts as free
					// when autorun checks maxtasks.
					autover();
					autorun();
				} catch (Exception e) {
					sendMessage(XHTTP_ERROR,hash,XHTTP_DOWN,e); 
					Log.e("MyError", e.toString());
					autover();
					autorun();
				}
			}

		}).start();  
	}
	public	void	get(int hash ,String url){
		_get(hash,url);
	}
	private	void	_get(final int hash ,final String url){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_GET);
					URL sourceUrl = new URL(url);
					URLConnection conn = sourceUrl.openConnection();
					conn.setConnectTimeout(timeout);
					BufferedReader	reader	=	new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuffer	content		=	new StringBuffer();
					// Reads the body as UTF-8 line by line and joins the lines with no separator,
					// so "a\nb" arrives as "ab".
					for(;;){
						String	line	=	reader.readLine();
						if(line ==	null) break;
						content.append(line);
					}
					reader.close();
					
					sendMessage(XHTTP_COMPLETE,hash,XHTTP_GET,content.toString());
				} catch (Exception e) {
					sendMessage(XHTTP_ERROR,hash,XHTTP_GET,e); 
					Log.e("MyError", e.toString());
				}
			}

		}).start();  
	}
	public	void	post(int hash ,String urlstr,String data){
		_post(hash,urlstr,data);
	}
	private	void	_post(final int hash ,final String urlstr,final String	data){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_POST);					
					URL url = new URL(urlstr);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setConnectTimeout(timeout);
					// The body is encoded as UTF-8, and Content-Length gets its byte length rather
					// than its character count: "é" is one character but two bytes.
					byte[] byteArray = data.getBytes("utf-8");	
					httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpConn.setRequestMethod("POST");
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					OutputStream out = httpConn.getOutputStream();
					out.write(byteArray);				
					out.close();
					// The response is decoded with the platform default charset, unlike the plain
					// get, which forces UTF-8. Line breaks are dropped the same way.
					InputStreamReader isr =  new InputStreamReader(httpConn.getInputStream());
					BufferedReader		in	=	new BufferedReader(isr);
					String		inputLine	=	"";
					StringBuffer	content		=	new StringBuffer();
					for(;;){
						inputLine = in.readLine();
						if(inputLine == null) break;
						content.append(inputLine);
					}
					in.close();
					
					sendMessage(XHTTP_COMPLETE,hash,	XHTTP_POST,content.toString());
				} catch (Exception e) {
		 			sendMessage(XHTTP_ERROR,hash,XHTTP_POST,e);
				}
			}

		}).start();  
	}
	public	void	get(int hash ,String urlstr,xmlparseHandler handler){
		_get(hash,	urlstr,handler);
	}
	private	void	_get(final int hash ,final String urlstr,final xmlparseHandler handler){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_GET);
					URL sourceUrl = new URL(urlstr);
					URLConnection conn = sourceUrl.openConnection();
					conn.setConnectTimeout(timeout);
					InputStream		in		=	conn.getInputStream();
					SAXParserFactory spf 	= 		SAXParserFactory.newInstance();
					SAXParser saxParser		= 		spf.newSAXParser();
					// The caller's SAX handler receives every parse event. Its getObject result,
					// read after parsing ends, becomes the complete event's content.
					saxParser.parse(in,handler);
					in.close();
					Object content = handler.getObject();

					sendMessage(XHTTP_COMPLETE,hash,XHTTP_GET,content);
				} catch (Exception e) {
					sendMessage(XHTTP_ERROR,hash,XHTTP_GET,e); 
					Log.e("MyError", e.toString());
				}
			}

		}).start();  
	}
	public	void	get(int hash ,String urlstr,jsnparseHandler handler,String charset){
		_get(hash,	urlstr,handler,charset);
	}
	private	void	_get(final int hash ,final String urlstr,final jsnparseHandler handler,final String charset){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_GET);
					URL sourceUrl = new URL(urlstr);
					URLConnection conn = sourceUrl.openConnection();
					conn.setConnectTimeout(timeout);
					InputStream		in		=	conn.getInputStream();
					// The constructor reads the whole stream and runs the entire JSON parse; the
					// instance is discarded and the result is read from the handler. Exceptions
					// thrown inside handler callbacks are printed by jsnparseFactory and never
					// reach this catch, but JSON syntax errors do.
					new jsnparseFactory(in,handler,charset);
					in.close();
					Object content = handler.getObject();
					sendMessage(XHTTP_COMPLETE,hash,XHTTP_GET,content);
				} catch (Exception e) {
					sendMessage(XHTTP_ERROR,hash,XHTTP_GET,e); 
					Log.e("MyError", e.toString());
				}
			}

		}).start();  
	}
	public	void	post(int hash ,POST_TYPE type,String urlstr,String data,xmlparseHandler handler){
		_post(hash,type,urlstr,data,handler);
	}
	private	void	_post(final int hash ,final POST_TYPE type,final String urlstr,final String data,final xmlparseHandler handler){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_POST);					
					URL url = new URL(urlstr);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setConnectTimeout(timeout);
					byte[] byteArray = data.getBytes("utf-8");	
					httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
					// HTML sends a form body. XML sends a text/xml body with an empty SOAPAction
					// header. A null type sets no Content-Type.
					if(type	== POST_TYPE.HTML){
						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					}else if(type	==	POST_TYPE.XML){
						httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
						httpConn.setRequestProperty("SOAPAction", "");
					}
					httpConn.setRequestMethod("POST");
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					OutputStream out = httpConn.getOutputStream();
					out.write(byteArray);				
					out.close();
					InputStream	 in	 =	httpConn.getInputStream();
					SAXParserFactory spf 			= SAXParserFactory.newInstance();
					SAXParser saxParser				= spf.newSAXParser();
					saxParser.parse(in,handler);
					in.close();
					Object content = handler.getObject();
					
					sendMessage(XHTTP_COMPLETE,hash,	XHTTP_POST,content);
				} catch (Exception e) {
					sendMessage(XHTTP_ERROR,hash,XHTTP_POST,e);
				}
			}

		}).start();  
	}
	public	void	post(int hash ,String urlstr,String xml,xmlparseHandler handler){
		_post(hash,urlstr,xml,handler);
	}
	private	void	_post(final int hash ,final String urlstr,final String xml,final xmlparseHandler handler){
		new Thread(new Runnable(){
			public void run() {
				try {
					sendMessage(XHTTP_CONNECT,hash,XHTTP_POST);					
					URL url = new URL(urlstr);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setConnectTimeout(timeout);
					byte[] byteArray = xml.getBytes("utf-8");	
					httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
					httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
					httpConn.setRequestProperty("SOAPAction", "");
					httpConn.setRequestMethod("POST");
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					OutputStream out = httpConn.getOutputStream();
					out.write(byteArray);				
					out.close();
					InputStream	 in	 =	httpConn.getInputStream();
					SAXParserFactory spf 			= SAXParserFactory.newInstance();
					SAXParser saxParser				= spf.newSAXParser();
									
					saxParser.parse(in,handler);
					in.close();
					Object content = handler.getObject();
					
					sendMessage(XHTTP_COMPLETE,hash,	XHTTP_POST,content);
				} catch (Exception e) {
		 			sendMessage(XHTTP_ERROR,hash,XHTTP_POST,e);
				}
			}

		}).start();  
	}
	/**
	 * Takes the text between the body open tag and its closing tag, trying lowercase and then
	 * uppercase, then strips tags. For "<html><body class=x><p>Hi</p></body></html>", i moves from
	 * "<body" to the '>' after class=x, the substring is "<p>Hi</p>", and the regexes leave "Hi".
	 */
	public	String	getBodyTEXT(String html){
		int	i		=	html.indexOf("<body");
		int	e		=	html.indexOf("</body>");
		if(i < 0)	i	=	html.indexOf("<BODY");
		if(e < 0)	e	=	html.indexOf("</BODY>");
		if(i >= 0)	i	=	html.indexOf(">" ,i + 4);
		// If no body tag is found, or the closing tag is missing or comes first, the whole input
		// is stripped instead.
		if(i > 0 && i < e) html	=	html.substring(i+1,e);
		// Only tags that start with a letter are removed, so comments and doctype declarations
		// stay, and entities are not decoded.
		return html.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("</[a-zA-Z]+[1-9]?>", "");
	}
	/**
	 * Queue entry that pairs the caller's hash with the URL for download(hash,url).
	 */
	public class	downloadTask{
		int			_hash	=	0;
		String		_url	=	"";
		public		downloadTask(int hash,String url){
			_hash	=	hash;
			_url	=	url;
		}
		public		int		Hash() { return _hash;}
		public		String	URL() {return _url;}
		
	}
}
