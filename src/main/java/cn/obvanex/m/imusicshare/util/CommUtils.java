/*
 * Static helpers for a music-sharing app: external-storage checks, plain HTTP GET and POST, a
 * lyric download that detects the text's charset, network status, duration formatting, file
 * streams under the music and lyric folders, dp/px conversion and string preferences. Each method
 * that touches the SD card first calls checkStore and yields null or false when storage is not
 * mounted. The lyric download reports its charset through the public static flag isUtf8, so that
 * state is shared by every call. weiboDataStamp writes a day-of-year preference that
 * weiboDataOutdate later reads back under the same key.
 */
package cn.obvanex.m.imusicshare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.Constants;
import cn.obvanex.m.imusicshare.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.mozilla.intl.chardet.HtmlCharsetDetector;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CommUtils {
	private static final String TAG = "CommUtils";

	/**
	 * 检查SD卡是否就绪
	 * 
	 * @return true就绪,false未就绪
	 */
	public static boolean checkStore() {
		// Compares the state string to MEDIA_MOUNTED, so a read-only mount reports a different
		// state and counts as not ready.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取返回的内容
	 */
    public static String getContent(String url) throws Exception{
 
        StringBuilder sb = new StringBuilder();
        // 创建一个客户端
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Waits up to 3 s to connect and 5 s between reads; an exception from execute or from
        // reading propagates to the caller.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        // 客户端执行后返回来的数据
        HttpResponse response = client.execute(new HttpGet(url));
        // 返回类型为HttpEntity类型
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so a non-empty body always ends in a newline; a
                // response with no entity yields "".
                sb.append(line + "\n");
            }
            reader.close();
        }
        client.getConnectionManager().shutdown();
        return sb.toString();
    }
	
    public static String getFileName(HttpURLConnection urlConnection,String url) {
    	Log.i(TAG, "url:"+url);
    	String filename = "";
    	// Takes the text after the last '/': for ".../app.apk?v=2" this gives "app.apk?v=2", and
    	// the .apk cut below trims it to "app.apk" (index 3 plus 4).
    	filename=url.substring(url.lastIndexOf('/') + 1);
    	int mid=filename.indexOf(".apk"); 
    	if(mid>=0){
    		filename = filename.substring(0, mid+4);
    	}
    	// An empty name, as from a URL ending in '/', falls back to scanning the response headers
    	// in order until getHeaderField returns null.
    	if (filename == null || "".equals(filename.trim())) {
    		for (int i = 0;; i++) {
    			String header = urlConnection.getHeaderField(i);
    			if (header == null) {
    				// With no usable content-disposition header, the name is a random UUID with a
    				// .tmp suffix.
    				filename = UUID.randomUUID() + ".tmp";
    				break;
    			} else if ("content-disposition".equalsIgnoreCase(urlConnection
    					.getHeaderFieldKey(i))) {
    				// The header value is lowercased before matching, so the captured name is
    				// lowercase and keeps everything after "filename=", quotes included; a
    				// content-disposition without "filename=" lets the scan go on.
    				Matcher m = Pattern.compile(".*filename=(.*)").matcher(
    						header.toLowerCase());
    				if (m.find()) {
    					filename = m.group(1);
    					break;
    				}
    			}
    		}
    	}
    	return filename;
	}
    /**
     * Set by the charset observer in httpDownloadFile: false only when the detector reports
     * GB2312; read when decoding and reset to true after each download.
     */
    public static boolean isUtf8 = true;
    public static boolean found = false;
    /**
	 * http方式获取歌词内容
	 * @throws IOException 
	 */
	public static File httpDownloadFile(String httpUrl, String fileName, Context context)
			throws IOException {
		// 下载函数
		InputStream input = null;
		OutputStream fileOutput = null;
		// The body is read in 1 KB chunks; totalBuf counts all bytes so an empty response can be
		// detected.
		byte[] buffer = new byte[1024];
		int totalBuf = 0;
		// 返回值
		File result = null;
		boolean done = false;

		//编码检测函数
		boolean ascii = true;
		nsDetector det = new nsDetector(0);

		// The observer fires when the detector settles on a charset; it sets the library's
		// HtmlCharsetDetector.found flag and the shared isUtf8 flag.
		det.Init(new nsICharsetDetectionObserver() {
			@Override
			public void Notify(String charset) {
				HtmlCharsetDetector.found = true;
				if (charset.equals("GB2312")) {
					isUtf8 = false;
				} else {
					isUtf8 = true;
				}
			}
		});
		try {

			URL url = new URL(httpUrl);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// 5 s for both connect and read; a timeout surfaces as the SocketTimeoutException
			// rethrown below.
			urlConnection.setConnectTimeout(5 * 1000);

			urlConnection.setReadTimeout(5 * 1000);

			urlConnection.setRequestMethod("GET");

			urlConnection.setDoOutput(false);

			urlConnection.setUseCaches(false);

			urlConnection.setRequestProperty("Accept-Language", "zh-CN");

			urlConnection.setRequestProperty("Charset", "UTF-8");// 设置编码格式

			urlConnection
					.setRequestProperty("User-Agent", Constants.getUserAgent(context));

			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			urlConnection.connect();

			// Without mounted storage nothing is read and null is returned.
			if (checkStore()) {
				File file = new File(Constants.LRC_HOME);
				if (!file.exists()) {
					file.mkdirs();
				}
				// An existing file of the same name in LRC_HOME is overwritten.
				fileOutput = new FileOutputStream(new File(file, fileName));
				input = urlConnection.getInputStream();
				ByteArrayOutputStream raw = new ByteArrayOutputStream();
				int bufferLength = 0;
				// Detection per chunk: isAscii is checked until the first chunk with non-ASCII
				// bytes, after which DoIt is fed chunks until it reports done; all-ASCII text
				// never reaches DoIt and keeps the UTF-8 default.
				while ((bufferLength = input.read(buffer)) > 0) {
					totalBuf += bufferLength;
					// 检测编码
					if (ascii)
						ascii = det.isAscii(buffer, bufferLength);
					if (!ascii && !done)
					{
						done = det.DoIt(buffer, bufferLength, false);
					}
					// The whole body is buffered in memory because it can be decoded only once the
					// charset is known.
					raw.write(buffer, 0, bufferLength);
				}
				// DataEnd lets the detector report its final guess; the whole text is then
				// written in UTF-8. isUtf8 is reset so the next download starts out assuming UTF-8.
				det.DataEnd();
				fileOutput.write(new String(raw.toByteArray(), isUtf8 ? "UTF-8" : "GB2312").getBytes("UTF-8"));
				isUtf8 = true;

				fileOutput.flush();
				fileOutput.close();
				input.close();
				urlConnection.disconnect();
				result = new File(Constants.LRC_HOME + File.separator + fileName);
				// When zero bytes arrived, the created empty file is removed and null returned.
				if (totalBuf <= 0) {
					result.delete();
					result = null;
				}
			} else {
				Log.i(TAG, "SDCard未就绪！");
			}
		} catch (SocketTimeoutException e) {
			// Each caught I/O error is replaced by a fresh exception of the same type; only the
			// timeout one carries a message.
			throw new SocketTimeoutException("连接超时");
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException();
		} catch (IOException e) {
			throw new IOException();
		}

		return result;
	}

	//判断网络是否连接
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括WiFi,net等连接的管理）  
		ConnectivityManager connectivity = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports connected when the active network is available or in CONNECTED state; no active
		// network gives false.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null
					&& (info.isAvailable() || info.getState() == NetworkInfo.State.CONNECTED)) {
				return true;
			}
		}
		return false;
	}
 
	/**
	 * 把ms转换成对应的分:秒
	 *
	 * @param ms 毫秒
	 * @return 对应的分:秒
	 */
	public static String format(long ms) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Splits ms into days, hours, minutes and seconds, but only minutes and seconds are
		// returned: 3,725,000 ms is 1 h 2 min 5 s and formats as "02:05".
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;

		// Pads to two digits; minutes never exceed 59 since whole hours were taken out.
		String strMinute = minute < 10 ? "0" + minute : minute + "";
		String strSecond = second < 10 ? "0" + second : second + "";
		return strMinute + ":" + strSecond;
	}

	/**
	 * 根据文件名在sdcard上创建输出流
	 *
	 * @param fileName
	 *            文件名
	 * @return FileOutputStream
	 */
	public static FileOutputStream createFileOutputStream(String fileName) {
		FileOutputStream fileOutput = null;
		// Creates MUSIC_HOME when missing; returns null when storage is absent or the file cannot
		// be opened, and the caller must close the returned stream.
		if (checkStore()) {
			File file = new File(Constants.MUSIC_HOME);
			if (!file.exists()) {
				file.mkdirs();
			}
			File saveFile = new File(file, fileName);
			try {
				fileOutput = new FileOutputStream(saveFile);
			} catch (FileNotFoundException e) {
				Log.i(TAG, "FileNotFoundException");
			}
		} else {
			Log.i(TAG, "SDCard未就绪！");
		}
		return fileOutput;
	}

	/**
	 * 打开sdcard上的文件，文件不存在时返回null
	 *
	 * @return FileInputStream
	 */
	public static FileInputStream creatFileInputStream(String fileName) {
		FileInputStream mIFileInput = null;
		if (checkStore()) {
			File sdCardDir = null;
			sdCardDir = new File(Constants.MUSIC_HOME + File.separator + fileName);
			// A missing file gives null instead of an exception.
			if (sdCardDir.exists()) {
				try {
					mIFileInput = new FileInputStream(sdCardDir);
				} catch (FileNotFoundException e) {
					Log.i(TAG, "openFile:" + e.getLocalizedMessage());
				}
			}
		} else {
			Log.i(TAG, "存储异常！");
		}
		return mIFileInput;
	}

	public static void copyFile(String filePath_input, String filePath_output) {
		File file_input = new File(filePath_input);
		File file_output = new File(filePath_output);
		try {
			InputStream inStream = new FileInputStream(file_input);
			OutputStream outStream = new FileOutputStream(file_output);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks; failures are only printed, so the caller cannot tell whether
			// the copy succeeded.
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	 public static int dip2px(Context context, float dipValue) {
		  final float scale = context.getResources().getDisplayMetrics().density;
		  // Adding 0.5 before truncating rounds to nearest for positive values: 7 dip at density
		  // 1.5 is 10.5, plus 0.5 gives 11 px.
		  return (int) (dipValue * scale + 0.5f);
		 }
		 
	public static int px2dip(Context context, float pxValue) {
	  final float scale = context.getResources().getDisplayMetrics().density;
	  // Inverse with the same rounding: 11 px at density 1.5 is 7.33, plus 0.5 truncates to 7 dip.
	  return (int) (pxValue / scale + 0.5f);
	 }
	
	/**
	 * 这个函数被调用用来检查本地文件是否存在
	 * @param url
	 * @return
	 */
	public static boolean fileExists(String url) {
		boolean is_exists = false;
		if (CommUtils.checkStore()) {
			File file = new File(Constants.MUSIC_HOME +  File.separator +  url);
			if (file.exists()) {
				// A zero-length file is deleted and counted as absent, so an empty leftover is
				// cleared on the next check.
				if (file.length() == 0) {
					file.delete();
				} else {
					is_exists = true;
				}
			}
		}
		return is_exists;
	}
	
	public static void deleteFile(String url) {
		File file = new File(Constants.MUSIC_HOME +  File.separator +  url);
		// Goes through fileExists, so an empty file is already removed there and this delete is
		// skipped.
		if (fileExists(url)) {
			file.delete();
		}
	}
	
	public static int httpPostRequest(String url,Map<String,String> args){
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(url);
		// Turns off Expect: 100-continue so the form body goes out with the headers without
		// waiting for the server.
		httpRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		HttpResponse httpResponse = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (args!=null) {
			Set<String> keys = args.keySet();
			for(Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				Log.i(TAG, "key:"+ key +"  value:"+ args.get(key));
				params.add(new BasicNameValuePair(key, args.get(key)));
			}
		}
		try {
			// The form is URL-encoded as UTF-8; a null map posts an empty body.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(p_entity);
			httpResponse = client.execute(httpRequest);
		} catch (UnsupportedEncodingException e) {e.printStackTrace();
		} catch (ClientProtocolException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();
		} finally {client.getConnectionManager().shutdown();}
		// -1 when the request failed and no status came back.
		return httpResponse == null ? -1 : httpResponse.getStatusLine().getStatusCode();
	}
	
	public static String httpGetRequest(Context context,String url){	
		HttpParams httpParameters = new BasicHttpParams();
		// 20 s connect and 30 s socket timeouts.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet(url);
        StringBuffer sb = null;
        try{
            HttpEntity entity = httpClient.execute(request).getEntity();
            InputStream is = entity.getContent();
            // The reader uses the platform default charset, and lines are joined with no
            // separator.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuffer();
            String str = "";
            while ((str = in.readLine()) != null) {sb.append(str);}
        }catch(ClientProtocolException e){
            e.printStackTrace();
            // Toast needs a thread with a Looper, such as the UI thread.
            Toast.makeText(context, "歌曲信息获取失败(ClientProtocolException)", Toast.LENGTH_LONG).show();
        }catch(IOException e){
            Toast.makeText(context, "歌曲信息获取失败(IOException)", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }finally{
            httpClient.getConnectionManager().shutdown();
        }
        // On failure the toast is shown and "" returned.
        String result = "";
        if (sb!=null) {result = sb.toString();}
        return result;
	}
	
    /**	
	 * 保存配置信息
	 */
	public static void putPreferences(Context context, String key, String value){		
		// The preferences file is named after the app_name string.
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// commit writes the change synchronously before returning.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static String getPreferences(Context context, String key) {		
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// null when the key was never stored.
		return settings.getString(key, null);
	}
	
    /**	
	 * 微博验证信息跨天时效验证
	 */
	public static boolean weiboDataOutdate(Context context) {
		boolean retValue = false;
		String timeString = CommUtils.getPreferences(context, "sinaWeiboToken_timestamp2");
		if (timeString != null) {
			// The stored value is a day-of-year written by weiboDataStamp.
			long old_yearDay = Long.valueOf(timeString);
			Time time = new Time();
			time.setToNow();
			Log.i("TAG", "取个时间戳:"+ timeString +" Time:"+ time.toString());
			//得到每一年中的第几天
			long new_yearDay = time.yearDay;
			// Only the day-of-year number is compared: stamp "45" and today's yearDay 45 give
			// false, any other day true; a missing stamp also gives true.
			if (new_yearDay != old_yearDay) {
				retValue = true;
			}
		} else {
			retValue = true;
		}
		Log.i("TAG", "需要更新？" + retValue);
		return retValue;
	}
	
    /**	
	 * 微博验证信息跨天时效登记
	 */
	public static void weiboDataStamp(Context context) {
		Time time = new Time();
		time.setToNow();
		// yearDay runs from 0 to 365.
		String timeString = Long.toString(time.yearDay);
		CommUtils.putPreferences(context, "sinaWeiboToken_timestamp2", timeString);
		Log.i("TAG", "盖个时间戳:"+ timeString +" Time:"+ time.toString());
	}
}
