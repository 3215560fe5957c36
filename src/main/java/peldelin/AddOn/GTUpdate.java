package peldelin.AddOn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import gts.td2.am.full.R;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Downloads an APK to external storage on a worker thread, then hands success or failure to the
 * handler, which shows dialogs and starts the installer on the thread that created this object.
 */
public class GTUpdate {
	public ProgressDialog pBar = null;

	// the directory the downloaded file is saved under.
	private String sSavePath;
	// the target download url.
	private String scDownloadUrl = "";
	// force update: user can not cancel the download installer.
	private boolean bInstallForceUpdate = true;
	// 0--Chinese  1--English;
	private int uDialogLanguage = 0;
	
	// this handler updates the UI, for download func is in a thread,we free to show a UI remind while get some error.
	private Handler handler = new Handler() {
		// what 0 means the download failed and what 1 means it finished. The download thread only
		// posts messages, so every dialog is built on the handler's thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// download is failed by network error.
				// something with the net connect, show remind to warn user try again.
				showDownloadErrorDialog();
                break;

			case 1:// download complete, install the apps.
				Tools.GTLOGE("trace", "ready to lunchInstall");
				if (pBar != null) {
					// The progress dialog is not cancelable, so it has to be closed here before
					// the installer opens.
					pBar.cancel();
				}
				lunchInstall();
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};
	
	//---------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------
	// param: url :target server url that contained the apk file;
	// param: bForceUpdate: force user update.(Can not cancel update).
	// param: uLanguage = 0 --Chinese,else english

	public void downFile(final String url,final boolean bForceUpdate,int uLanguage) {
		// These three values are kept so the retry button in showDownloadErrorDialog can call
		// downFile again with the same arguments.
		scDownloadUrl = url;
		bInstallForceUpdate = bForceUpdate;
		uDialogLanguage = uLanguage;
		
		// make sure has sd card.--no sd card, no permission to save file to sd card.
		if(GTActivity.isSDCardExist())
		{
			Tools.GTLOGE("trace", "sdcard exist");
			// can access sdcard, create a progress bar to remind user download is begin.
			sSavePath = Environment.getExternalStorageDirectory().getPath();
			
			// Only a forced update gets a blocking progress dialog. Otherwise a toast is shown and
			// the game stays usable while the download runs.
			if(bForceUpdate)
			{
				if(uLanguage == 0)
				{
					// !!!! means that can not cancel this progress bar.
					pBar = new ProgressDialog(GTActivity.context);
					pBar.setTitle("后台下载中...");
					pBar.setMessage("我们正在拼命的下载,下载完毕会提示安装更新.");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// this can not cancel
					pBar.setCancelable(false);
					pBar.show();
				}
				else
				{
					// !!!! means that can not cancel this progress bar.
					pBar = new ProgressDialog(GTActivity.context);
					pBar.setTitle("Waiting...");
					pBar.setMessage("Downloading,install remind will be show when complete download.");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// this can not cancel
					pBar.setCancelable(false);
					pBar.show();
				}
			}
			else
			{
				// just show a toast remind user that downloading is begined, and installing remind will be show when complete download.
				Toast toast;
				if(uLanguage == 0)
				{
					toast= Toast.makeText(GTActivity.context,
							"后台下载中,下载完毕会提示安装更新.", Toast.LENGTH_LONG);
				}
				else
				{
					toast = Toast.makeText(GTActivity.context, "Downloading,install remind will be show when complete download.",
							Toast.LENGTH_LONG);
				}
				toast.show();
			}
			
			// beign download task with a new thread.
			new Thread() {
				@Override
				public void run() {

					// httpclient need timeout setting to make sure limit time is reached.
					final BasicHttpParams httpParameters = new BasicHttpParams();
	                // 设置连接超时和 Socket 超时
	                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	                // Connecting and each read may wait up to 10000 ms (10 s). A longer stall
	                // raises an IOException, which ends in the retry dialog.
	                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	                final HttpClient client = new DefaultHttpClient(httpParameters);
					final HttpGet get = new HttpGet(url);
					try {
						// HttpResponseException is a ClientProtocolException, so a status of 300
						// or more is handled by the first catch below.
						HttpResponse response = client.execute(get);
						// an error answer is no package: show the failed dialog.
						if (response.getStatusLine().getStatusCode() >= 300)
							throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
						HttpEntity entity = response.getEntity();
						// This is -1 when the server sends no length. Then count never equals
						// length, and the loop runs until the end of the stream.
						long length = entity.getContentLength();
						Tools.GTLOGE("trace", "length = " + length);
						InputStream is = entity.getContent();
						FileOutputStream fos = null;
						if (is != null) {
							
							// The file is always <external storage>/gtsapp/update.apk and
							// overwrites any earlier one. lunchInstall opens the same path, so
							// change both together.
							File filepath = new File(sSavePath+"/gtsapp");
							// does the directory is exsit,or create it.
							if(!filepath.exists())
							{
								filepath.mkdirs();
							}
							File file = new File(sSavePath+"/gtsapp/update.apk");
							if(GTActivity.isSDCardExist())
							{
								// can only use file save to sdcard.
								fos = new FileOutputStream(file);
							}
							else
							{
								fos = new FileOutputStream(file);
							}
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fos.write(buf,0,ch);
								count += ch;
								// Worked example: 512000 of 1024000 bytes gives 0.5, which is
								// shown as 50.
								float fTemp = (float)count / length;
								int uProgress = (int)(fTemp*100); // float to int.
								// update the progess value, make user know current download progress.
								// only forceupdate need show download progress. forceupdate means that is a mast do install after download.
								if(bForceUpdate && pBar != null)
									pBar.setProgress(uProgress);
								// Stops as soon as the declared length has been read, without
								// waiting for the end of the stream.
								if(count == length)
									break;
							}
						}
						// flush and close the saved file
						fos.flush();
						if (fos != null) {
							fos.close();
						}
						// download complete！
						downloadComplete();
						Tools.GTLOGE("trace", "download complete3! = ");

					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// show a failed dialog and his button can retry download.
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		else
		{
			// error, sdcard can't use,cant save to sdcard.
			Tools.GTLOGE("trace", "sdcard not exist");
			// The language here comes from the system language, not from uLanguage.
			if(GTActivity.getSystemLanguage().equals(new String("CN")))
			{
				Tools.GTLOGE("trace", "create dialog");
				AlertDialog errorDialog = new AlertDialog.Builder(GTActivity.context)
				.setIcon(R.drawable.icon).setTitle("错误").setMessage("没有检测到sd卡，无法保存新安装文件。更新失败！")
				.setCancelable(false).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog cannot be cancelled and has only this button, so
						// GTActivity.exit() is the only way out.
						GTActivity.exit();
					}
				}).create();
				
				errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Tools.GTLOGE("cancel", "cancel!!");
					}
				});
				
				errorDialog.show();
			}
			else
			{
				AlertDialog errorDialog = new AlertDialog.Builder(GTActivity.context)
				.setIcon(R.drawable.icon).setTitle("Error").setMessage("No sd card,can't save new install file.update failed!")
				.setCancelable(false).setPositiveButton("exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						GTActivity.exit();
					}
				}).create();
				
				errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Tools.GTLOGE("cancel", "cancel!!");
					}
				});
				
				errorDialog.show();
			}
		}
	}

	// download complete! send a message to handler to install the download file.
	void downloadComplete() {
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	// at download complete, lunch the install activity.
	void lunchInstall() {
		Tools.GTLOGE("trace", "lunchInstall");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String sInstallFilePath = sSavePath+"/gtsapp/update.apk";
		intent.setDataAndType(Uri.fromFile(new File(sInstallFilePath)), "application/vnd.android.package-archive");
		// This flag lets startActivity work even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GTActivity.context.startActivity(intent);
	}

	/**
	 * 下载失败的弹出对话框，给用户再次重试机会
	 */
	void showDownloadErrorDialog() {
		if (pBar != null) {
			pBar.cancel();
		}
		String scExitCHS = new String("退出");
		String scExitEN = new String("Exit");
		if(!bInstallForceUpdate)
		{
			scExitCHS = new String("取消");
			scExitEN = new String("Cancel");
		}
			
		if(GTActivity.getSystemLanguage().equals(new String("CN")))
		{
			Tools.GTLOGE("trace", "create dialog");
			AlertDialog errorDialog = new AlertDialog.Builder(GTActivity.context)
					.setIcon(R.drawable.icon)
					.setTitle("错误")
					.setMessage("下载安装包出错,请检查您的网络连接,稍后重试.").setCancelable(false)
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Retry goes through the whole of downFile again, including the
							// storage check and a new progress dialog or toast.
							downFile(scDownloadUrl,bInstallForceUpdate,uDialogLanguage);
						}
					}).setNegativeButton(scExitCHS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if(bInstallForceUpdate)
								GTActivity.exit();
						}
					}).create();
			
			errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Tools.GTLOGE("cancel", "cancel!!");
				}
			});
			
			errorDialog.show();
		}
		else
		{
			AlertDialog errorDialog = new AlertDialog.Builder(GTActivity.context)
			.setIcon(R.drawable.icon).setTitle("Error").setMessage("Download apk failed,please check your net connect and try again later.")
			.setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					downFile(scDownloadUrl,bInstallForceUpdate,uDialogLanguage);
				}
			}).setNegativeButton(scExitEN, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if(bInstallForceUpdate)
						GTActivity.exit();
				}
			}).create();
			
			errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Tools.GTLOGE("cancel", "cancel!!");
				}
			});
			
			errorDialog.show();
		}
	}
}
