/*
 * Hosts a WebView whose pages drive the app. configView sets up the view: a chrome client drives
 * the progress bar and a 30-second load timeout, audio and package downloads go to the Downloader
 * screen, and two JavaScript bridges, "actionHelper" and "musicCtrl", let pages start playback,
 * sharing, Weibo login and friend search. A static Handler turns messages 0, 1 and 2 into
 * show-progress, hide-progress and a timeout toast, and the chrome client, goBack and TimeOutTask
 * all send to it. Friend and follower lists are fetched page by page in a background task into
 * DbHelper tables, and searchFriend reads them back in slices. Subclasses must call configView
 * before any load or bridge call, because it sets the WebView, the start address and the
 * application object.
 */
package cn.obvanex.m.imusicshare.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdView;
import cn.obvanex.m.imusicshare.Constants;
import cn.obvanex.m.imusicshare.Downloader;
import cn.obvanex.m.imusicshare.FriendsJsonData;
import cn.obvanex.m.imusicshare.IMusicShareApplication;
import cn.obvanex.m.imusicshare.Main;
import cn.obvanex.m.imusicshare.MusicBean;
import cn.obvanex.m.imusicshare.MusicPlayer;
import cn.obvanex.m.imusicshare.R;
import cn.obvanex.m.imusicshare.Search;
import cn.obvanex.m.imusicshare.ShareMusic;
import cn.obvanex.m.imusicshare.SongOrder;
import cn.obvanex.m.imusicshare.Weibo;
import cn.obvanex.m.imusicshare.service.MusicService;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.Config;
import cn.obvanex.m.imusicshare.util.DbHelper;
import cn.obvanex.m.imusicshare.util.Friend;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for screens that show a web page. A subclass supplies the layout and WebView and
 * passes them to configView; onMusicClick uses the inherited getScreenKey to tell the search
 * screen from the others.
 */
public abstract class WebViewActivity extends TitleBarableActivity {

    private static final String TAG = "WebViewActivity";

    /**
     * webview object
     */
    public WebView myWebView;

    /**
     * the begin url.
     */
    private String startUrl;

    /**
     * Static, so it is shared by every instance. It holds the song last chosen through the bridge
     * and is read by doPlayMusic and doShare.
     */
    private static MusicBean selectedBean;

    /**
     * Assigned in configView and null until then; the bridge's setMusicInfo, doShare and
     * doPlayMusic all go through it.
     */
    IMusicShareApplication musicApp;

    /**
     * Lets anonymous and inner classes refer to the activity without writing WebViewActivity.this.
     */
    protected final Activity context = this;

    /**
     * The daemon timer for the current load. The chrome client replaces or cancels it, and it
     * stays null when no timeout is armed.
     */
    protected Timer timeOutTimer = null;

    /**
     * When true, the back key leaves the screen even if the WebView still has history.
     */
    private boolean directlyBackAll = false;

    /**
     * Shared by all instances, and each onCreate replaces it. Messages are therefore handled by
     * the Handler of the activity created last.
     */
    protected static Handler handler;

    /**
     * True while a timeout is armed for a load in progress. The load methods reset it to false so
     * that the next progress event arms a fresh timer.
     */
    protected static boolean isTiming = false;

    /**
     * Built once per configView call from the WebView's default agent, then applied to that view.
     */
    private static String USER_AGENT;

    /**
     * The address of the page now shown, set as each page starts.
     */
    volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with no Looper argument, so it binds to the thread running onCreate, the main
        // thread. This lets TimeOutTask post to it from the timer thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    // What 0 shows the progress bar, 1 hides it and 2 shows the network-timeout
                    // toast; any other value is ignored.
                    switch (msg.what) {
                        case 0:
                            showProgressBar();
                            break;
                        case 1:
                            hideProgressBar();
                            break;
                        case 2:
                            Toast.makeText(context, "网络超时,请检查网络后重试!", Toast.LENGTH_LONG).show();
                            break;
                    }

                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Looks the ad view up by id and sets a one-entry animation list on it. Layouts without that
     * view are skipped.
     */
    protected void setAdAnimation() {
        DomobAdView mDomobAdView = (DomobAdView) findViewById(R.id.domobAd);
        if (mDomobAdView != null) {
            int[] anim = new int[] { 3 };
            mDomobAdView.setAnimList(anim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume, so the ad animation is set again whenever the screen returns.
        setAdAnimation();
    }

    /**
     * 设置首页地址
     *
     * @param url
     */
    public void setStartUrl(String url) {
        this.startUrl = url;
    }

    /**
     * 设置WebView
     *
     * @param myWebView
     */
    public void setWebView(WebView myWebView) {
        this.myWebView = myWebView;
    }

    /**
     * 获取WebView实例
     *
     * @return
     */
    protected WebView getWebViewInstance() {
        return myWebView;
    }

    /**
     * 获取 url 首页地址
     *
     * @return
     */
    protected String getStartUrl() {
        return this.startUrl;
    }

    /**
     * Order matters here: startUrl and pageUrl must be set before any page loads, because
     * isAppPage compares them. musicApp must be set before a bridge call reaches setMusicInfo or
     * doPlayMusic.
     */
    protected void configView(WebView myWebView, String startUrl) {
        setStartUrl(startUrl);
        pageUrl = startUrl;
        setWebView(myWebView);
        musicApp = (IMusicShareApplication)getApplication();
        WebView.enablePlatformNotifications();
        // APN is inherited. Only when it contains "ctwap" are the saved "credentials" preferences
        // given to the WebView as HTTP auth for the proxy host. Missing preferences give empty
        // strings.
        if(APN != null && APN.contains("ctwap")) {
            SharedPreferences pref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
            myWebView.setHttpAuthUsernamePassword(Constants.PROXY_HOST, "",
                pref.getString("username", ""), pref.getString("password", ""));
        }
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLightTouchEnabled(true);
        myWebView.getSettings().setAllowFileAccess(false);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setSupportZoom(false);

        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDefaultTextEncodingName("utf-8");

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // A finished load hides the bar. It cancels the timeout only if one is armed, and
                // clears the timer field so the next load starts clean.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(1);
                    if(isTiming) {
                        isTiming = false;
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer.purge();
                            timeOutTimer = null;
                        }
                    }
                } else {
                    if(newProgress < 100) {
                        handler.sendEmptyMessage(0);
                    }
                    // Arms the timeout once per load. Example: progress events 10, 40 and 70 arm
                    // one TimeOutTask on the first event, because isTiming is already true for the
                    // next two. A later 100 cancels it before its 30 seconds run out.
                    if(!isTiming) {
                        isTiming = true;
                        if (timeOutTimer != null) {
                            timeOutTimer.cancel();
                            timeOutTimer.purge();
                            timeOutTimer = null;
                        }
                        try {
                            // A daemon timer does not keep the process alive. If scheduling throws
                            // IllegalStateException, the exception is printed and the load runs
                            // with no timeout.
                            timeOutTimer = new Timer(true);
                            timeOutTimer.schedule(new TimeOutTask(), 30000L);
                        } catch (IllegalStateException e) {

                            e.printStackTrace();
                        }
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                // Sets the screen title from view.getTitle() rather than from the title argument.
                setTitle(view.getTitle());
                super.onReceivedTitle(view, title);
            }
        });

        // Appends the app's version name and code and a value from Constants.getImsiForLog to the
        // WebView's default agent, so the server can tell app requests apart.
        USER_AGENT = myWebView.getSettings().getUserAgentString()
                + " App(AiMuFenXiang/V" + Config.getVerName(context) + "."
                + Config.getVerCode(context) + ")"
                + " IMSI_" + Constants.getImsiForLog(context);
        Log.i("TAG", "useragent:" + USER_AGENT);
        myWebView.getSettings().setUserAgentString(USER_AGENT);
        myWebView.setWebViewClient(new MyWebViewClient(this));

        //设置cache mode为不使用cache（一律联网）
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Only matching downloads are handed to the Downloader activity, with the url and mime
        // type as extras. All others are silently ignored.
        myWebView.setDownloadListener(new DownloadListener() {  //设置下载监听
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
                // A download matches if its mime type contains "audio", its url ends in ".apk" or
                // in the longer .apk query suffix, or its url contains "ca.ctmus.cn" or ".mp3".
                // Example: ".../song.mp3?id=1" matches through ".mp3", while a ".zip" url with
                // mime type application/zip is dropped.
                if (((mimetype != null) && (mimetype.indexOf("audio") > -1)) ||
                    url.endsWith(".apk?portal=3g&fee=0&ca=1646") ||
                    url.endsWith(".apk") || url.contains("ca.ctmus.cn") ||
                    url.contains(".mp3")) {
                    Intent intent = new Intent(context, Downloader.class);
                    intent.putExtra("url", url);
                    intent.putExtra("mimeType", mimetype);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.w(TAG, "Couldn't find activity to view mimetype: " + mimetype);
                    }
                }

            }
        });
        // Colour 0 is fully transparent, so the activity's own background shows through the page.
        myWebView.setBackgroundColor(0);

        final ActionBarHelper actionBarHelper = new ActionBarHelper();
        // Page scripts reach these objects under the names "actionHelper" and "musicCtrl". Methods
        // that open screens or change playback first check isAppPage.
        myWebView.addJavascriptInterface(actionBarHelper, "actionHelper");
        final MusicServiceCtrl musicServiceCtrl = new MusicServiceCtrl();
        myWebView.addJavascriptInterface(musicServiceCtrl, "musicCtrl");
        myWebView.requestFocus();

    }

    /**
     * Only a page from the server of this screen's start page may open screens, use the friend
     * data or control playback through the bridge.
     */
    boolean isAppPage() {
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(getStartUrl());
        return TextUtils.equals(page.getScheme(), start.getScheme())
                && TextUtils.equals(page.getAuthority(), start.getAuthority());
    }

    protected void setZoomDensity(WebSettings.ZoomDensity zoomdensity) {
        myWebView.getSettings().setDefaultZoom(zoomdensity);
    }

    /**
     * Puts the default zoom back to MEDIUM after setZoomDensity changed it.
     */
    protected void resetZoomDensity() {
        WebSettings.ZoomDensity defaultDensity = WebSettings.ZoomDensity.MEDIUM;
        myWebView.getSettings().setDefaultZoom(defaultDensity);
    }

    /**
     * 加载首页url
     */
    public void loadUrl() {

        // Resetting isTiming before the load lets its first progress event cancel any leftover
        // timer and arm a new one.
        isTiming = false;
        myWebView.loadUrl(getStartUrl());
    }

    /**
     * Sends param as the POST body, with the same timeout reset as loadUrl.
     */
    public void postUrl(String url, byte[] param) {
        isTiming = false;
        myWebView.postUrl(url, param);
    }

    public void loadUrl(String url) {
        isTiming = false;
        myWebView.loadUrl(url);
    }

    /**
     * 清除浏览历史
     */
    private void clearCaches() {
        // Clears only the back/forward history; it is called from both finish and onDestroy.
        myWebView.clearHistory();
    }

    @Override
    public void finish() {
        super.finish();
        clearCaches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCaches();
    }

    /**
     * 按返回键时，若WebView可以后退则后退。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through page history while there is any, unless directlyBackAll
        // is set. It returns true to consume the key, and otherwise defers to the title-bar
        // activity.
        boolean b = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (myWebView.canGoBack() && !directlyBackAll) {
                goBack();
                b = true;
            } else {
                b = super.onKeyDown(keyCode, event);
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

    public void setDirectlyBackAll(boolean b) {
        directlyBackAll = b;
    }

    protected void goBack() {
        // Both messages are queued in order on the static handler, and the page's own progress
        // events then drive the bar.
        handler.sendEmptyMessage(0);
        myWebView.goBack();
        handler.sendEmptyMessage(1);
    }

    /**
     * 刷新按钮事件
     *
     * @param view
     */
    @Override
    public void onRefreshClick(View view) {
        // isTiming is cleared after the reload is requested, so the reload's first progress event
        // below 100 arms a new timeout.
        myWebView.reload();
        isTiming = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 获取屏幕方向状态
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * 执行好友相关信息的请求
     * @param token sina weibo token key
     */
    public void doRequestFriendsData(String token) {
        // The flags are set before execute so that a searchFriend call arriving straight away gets
        // "isFetching" instead of a partial table.
        isFriendFetching = true;
        isFollowerFetching = true;
        CacheFriendsDataTask task = new CacheFriendsDataTask();
        task.execute(token);
    }

    /**
     * 请求微博用户好友相关信息
     * @param token 微博登陆返回的token
     * @param url 请求的url
     * @param cursor 游标
     */
    public void requestFriendsData(Context context, String token, String url, String fType, int cursor) {
        // Fetches pages until the cursor is 0. A cursor of -1 asks for the first page, and each
        // reply carries the next cursor. url is used as a prefix, so it must already end where a
        // parameter can start. Example: cursor -1 and type "friends" append
        // "sinaToken=T&type=friends&cursor=-1". Entering with cursor 0 sends no request.
        Gson gson = new Gson();
        int currentCursor = cursor;
        while(currentCursor != 0) {
            // A new client is made for each page, and the finally block shuts its connections down
            // whatever the outcome.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                String httpUrl = String.format("%ssinaToken=%s&type=%s&cursor=%d", url, token, fType, currentCursor);
                HttpGet request = new HttpGet(httpUrl);
                HttpResponse response = httpclient.execute(request);

                // Any status other than 200 ends the loop, keeping the pages already stored.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(response.getEntity());
                    Log.i("TAG", strResult);
                    FriendsJsonData fjd = null;
                    try {
                        fjd = gson.fromJson(strResult, FriendsJsonData.class);
                        // Only the first non-empty friends page wipes the database and stamps the
                        // fetch time. Followers never wipe, so friends must be fetched first, or
                        // the wipe would erase the followers just stored.
                        if (currentCursor == -1 && fjd.getList().size() > 0 && fType.equals("friends")) {
                            //删除所有数据
                            DbHelper.getInstance(context).deleteDatabase(context);
                            Log.i("TAG", "删除数据库");
                            CommUtils.weiboDataStamp(context);
                        }
                        currentCursor = fjd.getCursor();
                        Log.i("TAG", "获取好友数据：cursor:" + currentCursor +
                                "friendNum:" + fjd.getList().size()
                        );
                    } catch (JsonSyntaxException e) {
                        currentCursor = 0;
                        e.printStackTrace();
                    } catch (Exception e) {
                        currentCursor = 0;
                        e.printStackTrace();
                    }

                    // Rows go to the table named by the type. Any other type parses and pages on
                    // but stores nothing.
                    if (fjd != null && fType.equals("followers")) {
                        DbHelper.getInstance(context).insert("followers", fjd.getList());
                    } else if (fjd != null && fType.equals("friends")) {
                        DbHelper.getInstance(context).insert("friends", fjd.getList());
                    }
                } else {
                    break;
                }
            } catch (ClientProtocolException e) {
                Log.i("TAG", "缓冲好友数据异常：" + e.getMessage());
                currentCursor = 0;
                e.printStackTrace();
            } catch (ParseException e) {
                Log.i("TAG", "缓冲好友数据异常：" + e.getMessage());
                currentCursor = 0;
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("TAG", "缓冲好友数据异常：" + e.getMessage());
                currentCursor = 0;
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

        }
    }

    /**
     * Static flags that stay true while that list is being cached. searchFriend reads them to
     * answer "isFetching".
     */
    private static boolean isFriendFetching = false;
    private static boolean isFollowerFetching = false;

    /**
     * Runs both fetches off the UI thread, using Main's context. It checks that Main is still
     * alive before each phase and clears both flags on every exit path.
     */
    class CacheFriendsDataTask extends AsyncTask<String, Void, Void> {

        private String url;
        /**
         * -1 asks requestFriendsData for the first page.
         */
        private int cursor = -1;

        @Override
        protected Void doInBackground(String... params) {
            url = Main.context.getString(R.string.cache_friends_data_url);
            if(Main.getInstance().isStillAlive()) {
                requestFriendsData(Main.context, params[0], url, "friends", cursor);
                isFriendFetching = false;
                if(Main.getInstance().isStillAlive()) {
                    cursor = -1;
                    // Followers run after friends because the friends phase is the one that wipes
                    // the database.
                    requestFriendsData(Main.context, params[0], url, "followers", cursor);
                    isFollowerFetching = false;
                    // The shared DbHelper is closed only after both phases have written to it.
                    DbHelper.getInstance(context).close();
                }
            }
            // Cleared again here so the flags drop even when Main was no longer alive and a phase
            // was skipped.
            isFriendFetching = false;
            isFollowerFetching = false;
            return null;
        }
    }

    /**
     * The "actionHelper" bridge. Its methods are called from page JavaScript and act on the
     * enclosing activity.
     */
    final class ActionBarHelper {

        /**
         * First checks that the package exists, then lists its launcher activities and looks for
         * className. Example: for the list [A, B], className B breaks at i=1 and returns true,
         * while C nulls the match at the last index and returns false. An empty list also returns
         * false.
         */
        public boolean isinstalled(String packageName, String className) {
            boolean isInstalled = false;
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            PackageInfo info = null;
            try {
                info = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return isInstalled;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(info.packageName);
            List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(intent, 0);

            ResolveInfo resolveinfo = null;
            for (int i = 0; i < resolveinfoList.size(); i++) {
                resolveinfo = resolveinfoList.get(i);
                if (resolveinfo.activityInfo.name.equals(className)) {
                    break;
                }
                if (i == resolveinfoList.size() - 1) {
                    resolveinfo = null;
                }
            }
            if (resolveinfo != null) {
                isInstalled = true;
            }
            return isInstalled;
        }

        public void start(String packageName, String className) {
            // Opens the named launcher activity as an explicit component.
            if (!isAppPage()) return;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }

        /**
         * Toggles playback for the clicked song. An empty idList shows an error toast, the playing
         * id pauses, the paused id resumes, and anything else opens MusicPlayer with the whole
         * list and actionFlag 2. The search screen's list type is LIST_SEARCH; all other screens
         * use LIST_ONLINEMUSIC.
         */
        public void onMusicClick(String idList, String selectedId, String listUrl) {
            Log.i("TAG1", "onMusicClick:" + selectedId + "list:" + idList);
            if (!isAppPage()) return;

            if("".equals(idList)) {
                Toast.makeText(context, "获取歌曲信息有误，请您稍后重试或换一首歌曲！", Toast.LENGTH_SHORT).show();
            } else if (MusicPlayer.getInstance().getPlayingId().equals(selectedId)) {
                MusicPlayer.getInstance().pauseMusic();
            } else if(MusicPlayer.getInstance().getPausedId().equals(selectedId)) {
                MusicPlayer.getInstance().resumeMusic();
            } else {
                Intent intent = new Intent();
                intent.putExtra("idList", idList);
                intent.putExtra("listUrl", listUrl);
                intent.putExtra("selectedId", selectedId);
                intent.setClass(context, MusicPlayer.class);
                int playListType = Constants.LIST_ONLINEMUSIC;
                if(getScreenKey().equals(Search.SCREEN_KEY)) {
                   playListType = Constants.LIST_SEARCH;
                }
                intent.putExtra("playlisttype", playListType);
                Log.i("TAG", "screenKey:" + getScreenKey());
                intent.putExtra("actionFlag", 2);
                startActivity(intent);
            }
        }

        /**
         * Not gated by isAppPage; it returns the player's current ids as they are.
         */
        public String getPlayingId() {
            Log.i("TAG1", "接口：getPlayingId:" + MusicPlayer.getInstance().getPlayingId());
            return MusicPlayer.getInstance().getPlayingId();
        }

        public String getPausedId() {
            Log.i("TAG1", "接口：getPlayingId:" + MusicPlayer.getInstance().getPausedId());
            return MusicPlayer.getInstance().getPausedId();
        }

        public void test(String msg) {
            Log.i("TAG", "收到:" + msg);
        }

        /**
         * Closes this screen first, then reports the share result in a toast.
         */
        public void onMusicShare(boolean isOK) {
            finish();
            if (isOK) {
                Toast.makeText(context, "音乐已分享到微博！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "音乐分享失败！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Only 1 counts as success; any other value shows the failure toast.
         */
        public void onOrderMusicResult(int orderResult) {
            finish();
            if (orderResult == 1) {
                Toast.makeText(context, "点歌成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "点歌失败！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses Main's context, so the toast does not depend on this screen.
         */
        public void showMessage(String message) {
            Toast.makeText(Main.context, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Parses the song from JSON and then plays it. If parsing fails, a toast shows and
         * doPlayMusic still runs with the previously selected song.
         */
        public void jsonPlayMusic(String strJson) {
            if (!isAppPage()) return;
            setMusicInfo(strJson);
            doPlayMusic();
        }

        /**
         * 播放一首歌曲 接口
         */
        public void playMusic(String musicName, String bgImageUrl, String musicUrl, String musicWordsUrl, String singer, String payUrl, String catalog) {
            Log.i("WebViewActivity", "play music:" + musicName);
            if (!isAppPage()) return;
            // 将要播放的音乐保存在Application中，以便后面使用
            setMusicInfo(musicName, bgImageUrl, musicUrl, musicWordsUrl, singer, payUrl, catalog);
            doPlayMusic();
        }

        /**
         * Stores the new song both in the static selectedBean and in the application, so
         * doPlayMusic and doShare can find it later.
         */
        void setMusicInfo(String musicName, String bgImageUrl, String musicUrl, String musicWordsUrl, String singer, String payUrl, String catalog) {
            selectedBean = new MusicBean();
            selectedBean.setBgImageUrl(bgImageUrl);
            selectedBean.setMusicName(musicName);
            selectedBean.setMusicUrl(musicUrl);
            selectedBean.setMusicWordsUrl(musicWordsUrl);
            selectedBean.setSinger(singer);
            selectedBean.setPayUrl(payUrl);
            selectedBean.setCatalog(catalog);
            musicApp.setSelectedMusic(selectedBean);
        }

        /**
         * Expects {"list":{"item":[...]}}. Each item replaces the selection, so the last one wins:
         * with two items, the second is played. An empty array leaves the selection unchanged.
         * Every field except catalog is URL-decoded.
         */
        void setMusicInfo(String jsonData) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONArray jsonArray = jsonObject.getJSONObject("list").getJSONArray("item");
                Log.i("WebViewActivity", "jsonArray:" + jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = (JSONObject)jsonArray.opt(i);
                    MusicBean bean = new MusicBean();
                    bean.setMusicName(URLDecoder.decode(obj.getString("musicName")));
                    bean.setBgImageUrl(URLDecoder.decode(obj.getString("bgImageUrl")));
                    bean.setMusicUrl(URLDecoder.decode(obj.getString("musicUrl")));
                    bean.setMusicWordsUrl(URLDecoder.decode(obj.getString("lrcUrl")));
                    bean.setSinger(URLDecoder.decode(obj.getString("singer")));
                    bean.setPayUrl(URLDecoder.decode(obj.getString("payUrl")));
                    bean.setCatalog(obj.getString("catalog"));
                    selectedBean = bean;
                    musicApp.setSelectedMusic(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "获取歌曲信息有误，请您稍后重试或换一首歌曲！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Saves the token, then acts on the type. Share runs doShare before finish, order-song
         * runs finish before doShare, and login only caches friends. The song-order type opens
         * SongOrder and skips caching. Any other type just stores the token.
         */
        public void doWeiboLogin(String token, int actionType) {
            if (!isAppPage()) return;
            boolean needGetData = false;
            CommUtils.putPreferences(context, "sinaWeiboTokenKey", token);
            if (actionType == Constants.ACTION_SHARE_TYPE) {
                //分享
                doShare("action_share");
                needGetData = true;
                finish();
            } else if (actionType == Constants.ACTION_ORDER_SONG_TYPE) {
                //点歌
                needGetData = true;
                finish();
                doShare("action_order_song");
            } else if (actionType == Constants.ACTION_LOGIN_TYPE) {
                needGetData = true;
            }else if (actionType == Constants.ACTION_SONG_ORDER_TYPE) {
                finish();
                Intent intent = new Intent();
                intent.setClass(context, SongOrder.class);
                startActivity(intent);
            }

            if (needGetData) {

                isFriendFetching = true;
                isFollowerFetching = true;
                CacheFriendsDataTask task = new CacheFriendsDataTask();
                task.execute(token);
            }
        }

        /**
         * Builds a form string such as "sinaWeiboTokenKey=T&songName=N&songLink=U&payUrl=", where
         * a missing payUrl becomes empty. With no saved token, it sends the user to the Weibo
         * login with the share action and closes this screen.
         */
        protected void doShare(String actionType) {
            String token = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
            if (token != null) {
                selectedBean = musicApp.getSelectedMusic();
                String postText = String.format("%s=%s&songName=%s&songLink=%s&payUrl=%s", "sinaWeiboTokenKey", token,
                        selectedBean.getMusicName(), selectedBean.getMusicUrl(), (selectedBean.getPayUrl() == null ? "" : selectedBean.getPayUrl()));
                Intent intent = new Intent();
                intent.putExtra("actionType", actionType);
                intent.putExtra("text", postText);
                intent.setClass(context, ShareMusic.class);
                startActivity(intent);
            } else {
                Toast.makeText(context, "请先登陆微博！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setClass(context, Weibo.class);
                intent.putExtra("actionType", Constants.ACTION_SHARE_TYPE);
                startActivity(intent);
                finish();
            }
        }


        /**
         * Falls back to the application's selection when the static one is empty. With no song at
         * all, it does nothing. Otherwise it opens MusicPlayer with actionFlag 1 and position "0".
         */
        protected void doPlayMusic() {
            if (selectedBean == null) {
                selectedBean = musicApp.getSelectedMusic();
            }
            if (selectedBean != null) {
                Intent intent = new Intent();
                intent.setClass(context, MusicPlayer.class);
                intent.putExtra("actionFlag", 1);
                intent.putExtra("pos", "0");
                intent.putExtra("musicBean", selectedBean);
                startActivity(intent);
            }
        }

        /**
         * Returns one page of matching rows as FriendsJsonData JSON, or "isFetching" while that
         * list is being cached. A cursor of -1 is read as 0. An empty list with cursor 0 comes
         * back on a query error or a cursor past the end.
         */
        public String searchFriend(String fType, String key, int cursor) {
            if (!isAppPage()) return null;
            Gson gson = new Gson();
            List<Friend> fList = new ArrayList<Friend>();
            Cursor friendCursor = null;
            FriendsJsonData fjd = new FriendsJsonData();
            fjd.setList(fList);
            fjd.setCursor(0);
            String jsonData = gson.toJson(fjd);
            int currentCursor = cursor;
            if(currentCursor == -1) {
                currentCursor = 0;
            }
            if(fType.equals("friends")) {
                if(isFriendFetching) {
                    return "isFetching";
                }
                try {
                    friendCursor = DbHelper.getInstance(context).select("friends", key);
                } catch (Exception e) {
                    e.printStackTrace();
                    return jsonData;
                }

            } else if(fType.equals("followers")) {
                if(isFollowerFetching) {
                    return "isFetching";
                }
                try {
                    friendCursor = DbHelper.getInstance(context).select("followers", key);
                } catch (Exception e) {
                    e.printStackTrace();
                    return jsonData;
                }
            }
            // Example with 250 rows and a limit of 100: cursor 0 returns rows 0 to 99 with next
            // cursor 100; cursor 100 returns next cursor 200; cursor 200 returns 50 rows and
            // cursor 0, since 250 is not more than 250.
            int totalNum = friendCursor.getCount();
            if(totalNum <= currentCursor) {
                friendCursor.close();
                return jsonData;
            }
            // 每次最多返回100条
            int listLength = 0;
            friendCursor.moveToPosition(currentCursor);
            while (listLength < Constants.WEIBO_FRIENDS_SEARCH_NUM && !friendCursor.isAfterLast()) {
                listLength++;
                Friend friend = new Friend();
                // Columns are read by position: 0 is the user id, 1 the name and 2 the avatar.
                friend.setUserid(friendCursor.getString(0));
                friend.setUsername(friendCursor.getString(1));
                friend.setUseravatar(friendCursor.getString(2));
                fList.add(friend);
                friendCursor.moveToNext();
            }
            friendCursor.close();
            fjd.setList(fList);
            if(totalNum > currentCursor + listLength) {
                fjd.setCursor(currentCursor + listLength);
            } else {
                fjd.setCursor(0);
            }
            jsonData = gson.toJson(fjd);
            return jsonData;
        }
    }

    /**
     * The "musicCtrl" bridge. Each start request goes out as a MUSIC_SERVICE intent limited to
     * this app's package. continueMusic sends the same action with no song extras. The status
     * getters are not gated.
     */
    final class MusicServiceCtrl {
        public void playMusic(String musicName, String musicUrl, String selectorId) {
            if (!isAppPage()) return;
            Intent intent = new Intent("cn.obvanex.m.imusicshare.service.MUSIC_SERVICE");
            intent.putExtra("musicUrl", musicUrl);
            intent.putExtra("musicName", musicName);
            intent.putExtra("selectorId", selectorId);
            intent.setPackage(getPackageName());
            startService(intent);
        }

        public void continueMusic() {
            if (!isAppPage()) return;
            Intent intent = new Intent("cn.obvanex.m.imusicshare.service.MUSIC_SERVICE");
            intent.setPackage(getPackageName());
            startService(intent);
        }

        public void pauseMusic() {
            if (!isAppPage()) return;
            MusicService.pauseMusic();
        }

        public int getTimeRemaining() {
            return MusicService.getTimeRemaining();
        }

        public boolean isPlaying() {
            return MusicService.isPlaying();
        }

        public String getPlayingId() {
            return MusicService.getPlayingId();
        }
    }

    /**
     * Runs on the timer thread 30 seconds after a load began. If the page finished first, isTiming
     * is already false and nothing happens. Otherwise it stops the load on the UI thread, hides
     * the bar and shows the timeout toast through the handler.
     */
    class TimeOutTask extends TimerTask {
        public void run() {
            if (isTiming) {
                isTiming = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        myWebView.stopLoading();
                    }
                });
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(2);
            }
        }
    }
}
