/*
 * Downloads one URL over HTTP into a ".tmp" file in a save directory and renames it to its final
 * name once the byte count matches Content-Length, while optionally showing a progress
 * notification. The constructor registers the URL with DownloadRecorder and posts the
 * notification; download() opens the connection, checks the response, size and free space, then
 * starts a DownloadThread and polls it every 100 ms. Every outcome goes through onStatusChanged,
 * which updates or cancels the notification, runs post-processing chosen by URL substring and
 * forwards the status to the listener. A main-looper Handler enforces the connect timeout (4102)
 * and the stall watchdog (4103) through delayed messages. cancel() only sets a flag that the
 * polling loop and onStatusChanged check.
 */
package com.ralberen.keyboard.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.AppContextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Status codes: 4097 progress, 4098 finished, 4099 failed, 4100 not enough space,
 * 4101 connection failed, 4102 connection timeout, 4103 download stalled.
 */
public class DownloadTask {
	/**
	 * Used as both the connect and the read timeout, and also as the delay of the 4102 watchdog
	 * message posted around getResponseCode().
	 */
	private static int timeoutMillis = 15000;
	/** 延迟，等待该时间后，如果没有数据继续读取，则超时提示 **/
	private static int stallDelayMillis = 30000;
	private NotificationManager notifyManager;
	private DownloadThread downloadThread;

	private int progress;
	private Notification notification;
	/**
	 * Static monitor shared by all tasks so concurrent constructors do not race on creating the
	 * save directory; as an interned string literal, any other code synchronizing on the same
	 * literal shares this lock.
	 */
	public static String dirLock = "com.ralberen.iil1l1l";

	/**
	 * Percentage last sent with 4097; a new progress report is sent only after the percentage has
	 * moved at least 5 points past it.
	 */
	private int lastPercent = 0;
	private String url;
	private File saveDir;
	private int notificationId;
	private Context context;
	private String fileName;
	private String displayName;
	private boolean showNotification;
	private String noticeText;
	private long updateTime;
	private DownloadListener listener;
	private HttpURLConnection connection;
	private boolean wifiOnly = false;
	private boolean silent;
	private boolean cancelled = false;

	/**
	 * Taken from the Content-Length header; a value of zero or less throws inside the first try
	 * block of download(), which reports 4101.
	 */
	private int contentLength;

	private File tempFile;

	public DownloadTask(String url, String saveDirPath, String fileName, String displayName, String noticeText, long updateTime,

			boolean showNofication, boolean silent, DownloadListener listener) {
		this(url, saveDirPath, fileName, displayName,noticeText, updateTime, showNofication, silent, false, listener);
	}

	/**
	 * The URL is added to DownloadRecorder here, and every terminal branch of onStatusChanged and
	 * download() removes it again; the notification id comes from DownloadManager and is released
	 * on completion or failure.
	 */
	public DownloadTask(String url, String saveDirPath, String fileName, String displayName, String noticeText, long updateTime,

			boolean showNofication, boolean silent, boolean wifiOnly, DownloadListener listener) {
		this.context = AppContext.context;
		this.url = url;
		this.wifiOnly = wifiOnly;
		this.saveDir = new File(saveDirPath);
		synchronized (dirLock) {
			if (!this.saveDir.exists()) {
				this.saveDir.mkdir();
			}
		}
		this.notificationId = DownloadManager.getInstance().nextNotificationId();
		this.fileName = fileName;
		this.displayName = displayName;
		this.showNotification = showNofication;
		this.noticeText = noticeText;
		this.updateTime = updateTime;
		this.listener = listener;
		this.silent = silent;
		getNotificationManager(context);
		DownloadRecorder.getInstance().add(url);
		if (showNotification) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The channelId field is already set here even though it is declared below the
				// constructor, because field initializers run before the constructor body.
				notification = new Notification.Builder(context, channelId).setSmallIcon(android.R.drawable.stat_sys_download).setTicker(context.getResources().getString(R.string.start_download)).setWhen(System.currentTimeMillis()).build();
			} else {
				notification = new Notification(android.R.drawable.stat_sys_download, context.getResources().getString(R.string.start_download), System.currentTimeMillis());
			}
			// An ongoing notification cannot be swiped away while the download runs; it is removed
			// explicitly with cancel(notificationId).
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
			notification.contentView.setTextViewText(R.id.fileName, displayName);
			Intent intent = new Intent();
			intent.setPackage(context.getPackageName());
			intent.setComponent(new ComponentName(context, SettingMiYuAct.class));
			int flags = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT ;
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, flags);
			notifyManager.notify(notificationId, notification);
		}
	}

	private String channelName = "本地通知";
	private String channelDescription = "通知栏";
	private String channelId = "channel_notify_localId";

	/**
	 * Fetches the system NotificationManager on first use and, on Android O and later, creates the
	 * channel first, so that every later notify has a registered channel.
	 */
	private synchronized NotificationManager getNotificationManager(Context context) {

		if (null == notifyManager) {

			// 获取系统的通知管理器
			notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ){
				// 构建通知渠道
				NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				channel.setDescription(channelDescription);
				// 开启指示灯，如果设备有的话。
				channel.enableLights(true);
				// 设置指示灯颜色
				channel.setLightColor(Color.RED);
				// 创建通知渠道
				notifyManager.createNotificationChannel(channel);
			}

		}
		return notifyManager;
	}

	private Notification.Builder newBuilder() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
	}

	/**
	 * The progress value is stored even when cancelled; in that case the method only drops the
	 * recorder entry and returns, leaving the notification and the listener untouched. Otherwise
	 * the listener receives the status, the progress and the array {url, displayName, fileName}.
	 */
	public void onStatusChanged(int status, int progress) {
		this.progress = progress;
		if (cancelled) {
			DownloadRecorder.getInstance().remove(url);
			return;
		}
		switch (status) {
		case 4097:
			// A progress of 100 is left to the 4098 branch, so the ongoing notification is only
			// redrawn for partial progress.
			if (showNotification && this.progress < 100) {
				notification.contentView.setTextViewText(R.id.rate, this.progress + "%");
				notification.contentView.setProgressBar(com.ralberen.biz.R.id.progress, 100, this.progress, false);
				notifyManager.notify(notificationId, notification);
			}
			if (!cancelled && listener != null) {
				listener.onStatusChanged(status, this.progress, new String[] { url, displayName, fileName });
			}
			break;
		case 4098:
			if (showNotification) {
				notification.contentView.setTextViewText(R.id.rate, this.progress + "%");
				notification.contentView.setProgressBar(com.ralberen.biz.R.id.progress, 100, this.progress, false);
				notifyManager.notify(notificationId, notification);
				// The final state is posted and held for 200 ms on the calling thread before the
				// notification is cancelled just below.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			notifyManager.cancel(notificationId);
			DownloadManager.getInstance().releaseNotificationId(notificationId);
			DownloadRecorder.getInstance().remove(url);
			// Post-processing is picked by the first URL substring that matches, so order matters:
			// a URL containing "gifwords" never reaches the "gif" md5 check, and the words-engine
			// key is tested before "gif" as well.
			if (url.contains("vertical_cloud_icon")) {
				SettingsStore.setLong("vertical_cloud_icon_update_time", updateTime);
			} else if (url.contains("hotword")) {
				SettingsStore.setString("last_update_hot_word",noticeText==null?"":noticeText);
				SettingsStore.setString("manual_update_hotword_summary", Calendar.getInstance().getTime().toLocaleString());
				// The summary strings are saved for any hot-word download, but the version, the
				// engine reload and the notice happen only when noticeText holds non-whitespace
				// text.
				if (noticeText!=null && noticeText.length() > 0 && noticeText.trim().length() > 0) {
					SettingsStore.setLong(AppContext.KEY_HOT_WORD_VERSION, updateTime);
					Engine.getInstance().loadUpdateWords(context);
					if (showNotification) {
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent intent = new Intent();
						intent.setPackage(AppContextUtils.getContext().getPackageName());
						intent.setComponent(new ComponentName(context, SettingMiYuAct.class));
						int flag = 0;
						if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
						} else {
							flag = PendingIntent.FLAG_UPDATE_CURRENT;
						}
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
						// The id 131072 is also used by the words-engine notice below, so either
						// notice replaces the other if both are shown.
						notificationManager.notify(131072, newBuilder().setTicker(noticeText).setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(com.ralberen.biz.R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(pendingIntent).build());
					}
				}
				AppContext.sendBroadcast("android.net.conn.HOT_WORD_UPDATE_CHANGE");
			} else if (url.contains("gifwords")) {
				// gif word packs need no post-processing
			} else if (url.contains(DownloadRecorder.WORDS_ENGINE_URL_KEY)) {
					if (noticeText!=null && noticeText.length() > 0 && noticeText.trim().length() > 0) {
						if (showNotification) {
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// The text reads as success only when the md5 of the words-engine temp
							// file is non-empty and equals the stored "words_engine_file_md5"; any
							// other result keeps the failure text.
							String last_update_md5 = SettingsStore.getString("words_engine_file_md5", "");
							String md5_of_file = FileUtils.getFileMd5(new File(wordsEngineTempPath));
							String message = context.getString(R.string.words_engine_download_failure);
							if (!TextUtils.isEmpty(md5_of_file) && md5_of_file.equals(last_update_md5))
								message = context.getString(R.string.words_engine_downloaded);
							Intent intent = new Intent();
							PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
							notificationManager.notify(131072,
									newBuilder().setSmallIcon(com.ralberen.biz.R.drawable.ic_launcher).setTicker(noticeText).setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentIntent(pendingIntent).setContentText(message).build());
						}
					}
			} else if (url.contains("gif")) {

				File file = new File(saveDir + File.separator + fileName);
				if (file.exists()) {
					String md5 = FileUtils.getFileMd5(file);
					// A gif file is kept only if its name starts with its own md5. For example,
					// "9f3a…gif" survives when its md5 is "9f3a…", while an empty md5 deletes it.
					if (md5.length() == 0 || !fileName.startsWith(md5)) {
						file.delete();
					}
				}
			}

			if (!cancelled && listener != null) {
				listener.onStatusChanged(status, this.progress, new String[] { url, displayName, fileName });
			}

			break;
		// Error codes share one teardown: cancel the notification, release its id, drop the
		// recorder entry, then pass the same code to the listener.
		case 4100:
		case 4101:
		case 4102:
		case 4103:
			notifyManager.cancel(notificationId);
			DownloadManager.getInstance().releaseNotificationId(notificationId);

			DownloadRecorder.getInstance().remove(url);
			if (!cancelled && listener != null) {
				listener.onStatusChanged(status, this.progress, new String[] { url, displayName, fileName });
			}
			break;
		// Any other code, including 4099 from download(), gets the same teardown and is forwarded
		// to the listener as 4099.
		default:
			notifyManager.cancel(notificationId);
			DownloadManager.getInstance().releaseNotificationId(notificationId);
			DownloadRecorder.getInstance().remove(url);
			if (!cancelled && listener != null) {
				listener.onStatusChanged(4099, this.progress, new String[] { url, displayName, fileName });
			}
			break;
		}
	}

	/**
	 * Blocks until the transfer ends, is cancelled or fails. The first try block covers setup,
	 * where any exception is reported as 4101 and returns normally; the second covers the
	 * transfer, where an exception reports 4099 and is rethrown.
	 */
	public void download() throws Exception {
		try {
			URL url2 = new URL(url);
			connection = (HttpURLConnection) url2.openConnection();
			connection.setReadTimeout(timeoutMillis);
			connection.setConnectTimeout(timeoutMillis);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Referer", url);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			connection.setRequestProperty("Connection", "Keep-Alive");

			connection.setRequestProperty("Accept-Encoding", "identity");
			TrafficStats.getInstance().countRequest();

			// Watchdog: if getResponseCode() has not returned within timeoutMillis, the handler
			// disconnects the connection and reports 4102. The message is removed as soon as the
			// call returns.
			handler.removeMessages(4102);
			handler.sendMessageDelayed(handler.obtainMessage(4102), timeoutMillis);

			int responseCode = connection.getResponseCode();
			handler.removeMessages(4102);
			// Redirects are followed, so only the final response code is checked here; anything
			// but 200 reports 4101 with progress 0.
			if (HttpURLConnection.HTTP_OK != responseCode) {
				onStatusChanged(4101, 0);
				return;
			}
			contentLength = connection.getContentLength();

			if (contentLength <= 0) {
				throw new RuntimeException("Unkown file size ");
			}
			// The free space of the storage root that holds saveDir is compared with the expected
			// size before any file is created.
			long remainFreeSpace = AppPaths.getAvailableBytes(AppPaths.getStorageRoot(saveDir.toString()));

			if (contentLength > remainFreeSpace) {
				connection.disconnect();
				onStatusChanged(4100, 0);
				return;
			}

			tempFile = new File(saveDir, fileName + ".tmp");
		} catch (Exception e) {

			handler.removeMessages(4102);
			if (connection != null) {
				connection.disconnect();
			}
			onStatusChanged(4101, -1);
			return;
		}

		try {
			// Creates the temp file at its full length up front so that DownloadThread can write
			// into it; an existing file of the same name is resized.
			RandomAccessFile randOut = new RandomAccessFile(tempFile, "rw");
			if (contentLength > 0) {
				randOut.setLength(contentLength);
			}
			randOut.close();

			downloadThread = new DownloadThread(this, connection, tempFile);
			downloadThread.start();

			boolean outloop = true;
			boolean stallTimeout = false;
			int downloaded = 0;
			int lastDownloaded = -1;
			while (outloop) {
				// The loop samples DownloadThread's byte count every 100 ms, so a cancel is
				// noticed within about one interval.
				Thread.sleep(100);
				if (cancelled) {
					notifyManager.cancel(notificationId);
					DownloadManager.getInstance().releaseNotificationId(notificationId);
					connection.disconnect();
					DownloadRecorder.getInstance().remove(url);
					return;
				}
				// stop when the required network is gone
				if (wifiOnly && !CloudSwitch.isWifiConnected() || !CloudSwitch.isNetworkConnected()) {
					stallTimeout = true;
					outloop = false;
				}
				downloaded = downloadThread.getDownloadedSize();
				// An unchanged count between two polls arms a single 4103 message stallDelayMillis
				// ahead, and any progress removes it; when it fires, the handler marks the thread
				// stalled.
				if (lastDownloaded == downloaded) {
					if (!handler.hasMessages(4103)) {
						handler.sendMessageDelayed(handler.obtainMessage(4103), stallDelayMillis);
					}
				} else {
					handler.removeMessages(4103);
				}
				// download stopped
				if (stallTimeout || downloaded == -1 || !downloadThread.isAlive()) {
					// The outcome is judged by bytes received: exactly contentLength renames the
					// file and reports 4098, -1 reports 4103, and anything else reports 4099 with
					// the partial percentage. With -1 and contentLength 1000, -100/1000 truncates
					// to 0.
					if (downloaded == contentLength) {
						tempFile.renameTo(new File(saveDir, fileName));
						onStatusChanged(4098, 100);
						connection.disconnect();
					} else if (downloaded == -1) {
						onStatusChanged(4103, downloaded * 100 / contentLength);
						connection.disconnect();
					} else {
						onStatusChanged(4099, downloaded * 100 / contentLength);
						connection.disconnect();
					}
					lastDownloaded = downloaded;
					outloop = false;
				} else // normal condition
				{
					if (downloaded != contentLength) {
						// With contentLength 2000, downloaded 300 and lastPercent 10, the change
						// is 15 − 10 = 5, so 4097 is sent with 15 and lastPercent becomes 15.
						int changePercent = (downloaded * 100) / contentLength - lastPercent;
						// report progress in steps of at least 5%
						if (changePercent >= 5) {
							lastPercent = (downloaded * 100) / contentLength;
							onStatusChanged(4097, lastPercent);
						}
						lastDownloaded = downloaded;
						continue;
					}
					// On this path the .tmp file is renamed before 4098 is reported.
					tempFile.renameTo(new File(saveDir, fileName));
					onStatusChanged(4098, 100);
					connection.disconnect();
					outloop = false;
				}
			}

		} catch (Exception e) {
			// The caught exception is replaced by a generic one; both wrappers below swallow it
			// after removing the recorder entry.
			onStatusChanged(4099, -1);
			connection.disconnect();
			throw new Exception("file download fail");
		}
	}

	/**
	 * Runs the blocking download() on a new thread, so the caller is not held by the 100 ms
	 * polling loop.
	 */
	public void downloadAsync() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					download();
				} catch (Throwable t) {
					DownloadRecorder.getInstance().remove(url);
				}
			}
		}).start();
	}

	/**
	 * Runs download() on the caller's thread and swallows any failure; the caller is blocked until
	 * the download ends.
	 */
	public void downloadSafely() {
		try {
			download();
		} catch (Throwable t) {
			DownloadRecorder.getInstance().remove(url);
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Sets the flag only; the polling loop then cancels the notification and disconnects, and
	 * onStatusChanged ignores any later status.
	 */
	public void cancel() {
		cancelled = true;
		DownloadRecorder.getInstance().remove(url);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Bound to the main looper, so both the timeout and the stall actions run on the main thread,
	 * separate from the download and polling threads.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4102:
				try {
					connection.disconnect();
					onStatusChanged(4102, -1);
				} catch (Exception e) {
				}
				break;
			case 4103:
				downloadThread.setStalled(true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Path of the words-engine temp file whose md5 the 4098 branch compares against the stored
	 * value.
	 */
	public static final String wordsEngineTempPath = AppPaths.getDataDir() + "py_gbk_level1_96k_digit.le.temp";

}
