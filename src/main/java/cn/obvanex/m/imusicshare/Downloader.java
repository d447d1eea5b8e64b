/*
 * Asks the user to confirm and then downloads the URL from the "url" intent extra on a background
 * thread into the imusic folder on external storage. The download thread only writes fileSize and
 * downLoadFileSize and posts status codes. The Handler reads those fields on the main thread to
 * update the progress bar, the title and the buttons. When the download completes, an audio MIME
 * type shows the OK button; any other type is handed to the package installer and the activity
 * closes. Timeouts and I/O errors post their own codes and finish the activity.
 */
package cn.obvanex.m.imusicshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.util.ApnUtil;
import cn.obvanex.m.imusicshare.util.CommUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Downloader extends Activity {
	final Activity context = this;
	private ProgressBar myProgressBar;
	private TextView title;
	private TextView description;
	private Button btnUpdate;
	private Button btnOk;
	private Button btnBack;
	private String fileName;
	int fileSize;
	int downLoadFileSize;
	private String mimeType;
	private String url;
	private static final String TAG = "Downloader";
	/**
	 * Static, so it is shared by every instance; it holds whatever connection download opened
	 * last.
	 */
	private static HttpURLConnection urlConnection;

	// 加入Handler来实时更新下载进度
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// There is no break: code 0 sets the bar maximum and then falls through to draw
				// the current progress as well.
				case 0:
					myProgressBar.setMax(fileSize);
					// 继续更新进度
				case 1:
					myProgressBar.setProgress(downLoadFileSize);
					// 服务器未给出文件长度时不显示百分比
					if (fileSize > 0) {
						// Integer percent; for example, 51200 of 204800 bytes gives 25.
						int result = downLoadFileSize * 100 / fileSize;
						title.setText("下载进度:" + result + "%");
					}
					break;
				case 2:
					Toast.makeText(Downloader.this, "文件下载完成!", Toast.LENGTH_LONG).show();
					// mimeType comes from the "mimeType" intent extra, and this check alone
					// decides between showing OK and launching the installer.
					if (mimeType.indexOf("audio") > -1) {
						btnOk.setVisibility(View.VISIBLE);
					} else {
						updateApp();
						finish();
					}
					break;
				case -1:
					String timeout = getResources().getString(R.string.timeout);
					Toast.makeText(Downloader.this, timeout, Toast.LENGTH_LONG).show();
					break;
				case -2:
					String error = getResources().getString(R.string.connection_err);
					Toast.makeText(Downloader.this, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	// 向Handler发送下载状态
	private void sendMsg(int flag) {
		// msg.what carries the status code: 0 for start, 1 for progress, 2 for done, -1 for
		// timeout and -2 for any other I/O error.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		url = this.getIntent().getStringExtra("url");
		mimeType = this.getIntent().getStringExtra("mimeType");
		myProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		title = (TextView) findViewById(R.id.title);


		// update button
		btnUpdate = (Button) findViewById(R.id.update);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				updateApp();
				finish();
			}

		});

		// cancel
		btnBack = (Button) findViewById(R.id.cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// ok: only for music
		btnOk = (Button) findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// dialog
		new AlertDialog.Builder(this)
				.setTitle("文件下载")
				.setMessage(
						getResources().getString(R.string.dl_msg))
				.setNegativeButton(
						"NO",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setPositiveButton(
						"YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Network I/O runs off the main thread, and the thread is started
								// only after YES is pressed.
								Thread threadDown = new Thread() {
									@Override
									public void run() {
										download(url);
									}
								};
								threadDown.start();
							}
						}).show();
		description = (TextView) findViewById(R.id.description);
		// Runs before the download starts, so urlConnection is whatever the static field holds now
		// (null on first use). updateApp later locates the saved file by this fileName.
		fileName = CommUtils.getFileName(urlConnection,
				url);
		description.setText(fileName);
	}

	public void download(String url) {
		try {
			URL myURL = new URL(url);
			// When the APN type contains "ctwap", the request goes through the HTTP proxy from
			// Constants; otherwise it connects directly.
			if (null != ApnUtil.getApnType(context)
					&& ApnUtil.getApnType(context)
							.contains("ctwap")) {
				Proxy proxy = new Proxy(
						Proxy.Type.HTTP,
						new InetSocketAddress(
								Constants.PROXY_HOST,
								Constants.PROXY_HOST_PORT));
				urlConnection = (HttpURLConnection) myURL
						.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection) myURL.openConnection();
			}
			// 超时设置
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("GET");
			// 设置是否向的urlConnection输出，如果是post请求，参数要放在http正文内，默认false
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Accept-Language",
					"zh-CN");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("User-Agent",
					Constants.getUserAgent(context));
			urlConnection.setRequestProperty("Connection",
					"Keep-Alive");
			urlConnection.connect();
			File root = Environment.getExternalStorageDirectory();
			File storeDir = new File(root.getPath()
					+ "/imusic");
			if (!storeDir.exists()) {
				storeDir.mkdirs();
			}

			// FileOutputStream truncates, so an existing file with the same name is overwritten.
			File file = new File(storeDir,
					CommUtils.getFileName(urlConnection, url));
			FileOutputStream fileOutput = new FileOutputStream(file);
			// 从服务器返回一个输入流
			InputStream inputStream = urlConnection.getInputStream();
			// 获得长度
			fileSize = urlConnection.getContentLength();
			downLoadFileSize = 0;
			int bufferLength = 0;
			byte[] buffer = new byte[1024];
			sendMsg(0);
			// The loop ends when read returns -1 at end of stream. Every 1024-byte chunk posts an
			// update, so a 1 MB file posts about 1024 messages.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downLoadFileSize += bufferLength;
				sendMsg(1);
			}
			// Completion is posted before the file is closed and the connection is released.
			sendMsg(2);// completed
			fileOutput.close();
			urlConnection.disconnect();
		} catch (SocketTimeoutException e1) {
			sendMsg(-1);// timeout
			finish();
		} catch (IOException e) {
			sendMsg(-2);// connection error
			finish();
		}
	}

	/**
	 * Opens the file as an Android package archive from the same imusic folder that download
	 * writes to, using the name resolved in onCreate.
	 */
	public void updateApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/imusic/", fileName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
