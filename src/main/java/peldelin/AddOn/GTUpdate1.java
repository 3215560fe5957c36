/*
 * Downloads an APK from a URL on a background thread into "gts app/update.apk" under external
 * storage, then opens the system package installer on that file. For a forced update a
 * non-cancelable horizontal progress dialog is shown first and fed percentages while the download
 * runs; otherwise nothing is shown. The download thread hands success and failure back through the
 * handler, which cancels the dialog and, on success, starts the install intent.
 */
package peldelin.AddOn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import gts.third.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 安装更新文件管理类，在主线程创建本类实例，主方法为downFile1(String url, boolean bForceUpdate, int uLanguage)
 */
public class GTUpdate1 {
	public ProgressDialog pBar = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this instance, so the
	 * Runnables posted by downloadComplete and downloadFailed run there.
	 */
	private android.os.Handler handler = new android.os.Handler();

	/**
	 * 下载函数
	 * */
	public void downFile1(final String url,boolean bForceUpdate,int uLanguage) {
		// Without a forced update no dialog is created, so pBar keeps its earlier value (null on a
		// fresh instance) and the download proceeds silently.
		if(bForceUpdate)
		{
			if(uLanguage == 0)
			{
				// 创建等待框
				pBar = new ProgressDialog(GTActivity.context);
				pBar.setTitle("请稍候...");
				pBar.setMessage("后台下载中,下载完毕会提示安装更新.");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setCancelable(false);// 设置是否可以通过点击Back键取消
				pBar.show();// 显示
			}
			else
			{
				// 创建等待框
				pBar = new ProgressDialog(GTActivity.context);
				pBar.setTitle("Waiting...");
				pBar.setMessage("Downloading,install remind will be show when complete download.");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setCancelable(false);// 设置是否可以通过点击Back键取消
				pBar.show();// 显示
			}
		}
		// 启动新的线程下载软件
		new Thread() {
			@Override
			public void run() {
				
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					// A status of 300 or more becomes an HttpResponseException, a
					// ClientProtocolException subclass, so it ends in downloadFailed like a
					// network error.
					HttpResponse response = client.execute(get);
					// an error answer is no package
					if (response.getStatusLine().getStatusCode() >= 300)
						throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					Tools.GTLOGE("trace", "length = " + length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						
						File filepath = Environment.getExternalStorageDirectory();
						// The directory must exist before FileOutputStream can open update.apk
						// inside it; an existing file of that name is overwritten.
						filepath = new File(filepath, "/gts app");
						if(!filepath.exists())
						{
							filepath.mkdirs();
						}
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"/gts app/update.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf,0,ch);
							count += ch;
							// Progress is bytes read over the declared content length, e.g. 512 of
							// 2048 bytes gives 0.25, truncated to 25.
							float fTemp = (float)count / length;
							int uProgress = (int)(fTemp*100); // float to int.
							// the progress bar only exists for a forced update
							if (pBar != null)
								pBar.setProgress(uProgress);
						}
					}
					// flush and close the saved file
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					//下载完成！
					downloadComplete();
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downloadFailed();
				}
			}
		}.start();
	}

	// 下载完成！
	void downloadComplete() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is cancelled before the installer opens so it does not remain over
				// the app.
				if (pBar != null) {
					pBar.cancel();
				}
				lunchInstall();
			}
		});
	}

	// 下载失败：关闭等待框，不再挡住游戏
	void downloadFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pBar != null) {
					pBar.cancel();
				}
			}
		});
	}

	// 下载完成后的处理
	void lunchInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This path has to match the one the download thread wrote to.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/gts app/update.apk")), "application/vnd.android.package-archive");
		GTActivity.context.startActivity(intent);
	}
}
