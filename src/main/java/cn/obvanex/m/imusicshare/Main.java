/*
 * Home screen of the app. onCreate runs one-time SIM and update checks, looks up the APN when a
 * connection exists, and may request a launcher shortcut; the onAction* click handlers open the
 * feature screens. The update check fetches a version JSON on an AsyncTask and stores the server
 * code, name and APK name in fields. Only when that task returns does onPostExecute compare the
 * server code with the installed one and show the update dialog. onResume starts SongNumTask,
 * which needs the stored Weibo token and fills the count badge through the static instance. Back
 * opens an exit confirmation, and onDestroy wipes caches and stops playback unless the system
 * ended the activity.
 */
package cn.obvanex.m.imusicshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdView;
import cn.obvanex.m.imusicshare.ui.TitleBarableActivity;
import cn.obvanex.m.imusicshare.ui.WebViewActivity;
import cn.obvanex.m.imusicshare.util.ApnUtil;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.Config;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends TitleBarableActivity {

    public static String TAG = "Main";
    public  static String SCREEN_KEY = "Main";
    /**
     * Set to this activity in onCreate, then used as the Context for dialogs, preferences, toasts
     * and activity starts from listeners and the background task.
     */
    public static Context context;
    private static Main main;

    private static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";


    /**
     * Static, so the SIM and version checks run once per process even when Main is recreated. Each
     * flag is set to true before its check starts, so a failed check is not retried.
     */
    public  static boolean isSimChked = false;
    public  static boolean isVerChked = false;
    /**
     * Written by getServerVerCode on the background thread and read afterwards in onPostExecute
     * and doNewVersionUpdate; it becomes -1 after a malformed entry.
     */
    private int newVerCode = 0;
    private String newVerName = "";
    /**
     * APK file name from the version JSON, appended to the update server URL when the download
     * starts.
     */
    private String apkName;
    private boolean stillAlive=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        context = this;
        main=this;
        Log.i(TAG, "taskId:" + getTaskId());

        setScreenKey(SCREEN_KEY);
        LinearLayout body = (LinearLayout) findViewById(R.id.main_body);
        // setAlpha takes 0–255, so the body background is drawn partly transparent.
        body.getBackground().setAlpha(99);
        DomobAdView domobAdView = (DomobAdView) findViewById(R.id.domobAd);

        // 广告展示动画
        int[] animList ={3};
        domobAdView.setAnimList(animList);

        if (!isSimChked) {
            isSimChked = true;
            CheckSim();
        }

        // The APN is looked up only when a connection exists; when offline, CheckNetwork shows its
        // dialog and APN is not assigned here.
        if (CheckNetwork()) {
            APN = ApnUtil.getApnType(context);
        }

        createShortCut();
        if (!isVerChked) {
            isVerChked = true;
            // 版本检查需联网，在后台线程中进行
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return getServerVerCode();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        int vercode = Config.getVerCode(Main.this);
                        if (newVerCode > vercode) {
                            doNewVersionUpdate();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns the reference stored by the latest onCreate; if none was stored yet, it constructs a
     * Main directly.
     */
    public static Main getInstance(){
        if(main==null){
            main=new Main();
        }
        return main;
    }

    public boolean isStillAlive() {
        return stillAlive;
    }

    public void setStillAlive(boolean stillAlive) {
        this.stillAlive = stillAlive;
    }

    /**
     * Passes actionFlag 0 to IMusic; onActionPlayer sends the same extra to MusicPlayer.
     */
    public void onActionMusic(View v) {
        Intent intent = new Intent();
        intent.setClass(this, IMusic.class);
        intent.putExtra("actionFlag", 0);
        startActivity(intent);
    }

    public void onActionWeibo(View v) {
        Intent intent = new Intent();
        intent.setClass(this, Weibo.class);
        startActivity(intent);
    }

    public void onActionFamily(View v) {
        Intent intent = new Intent();
        intent.setClass(this, Family.class);
        startActivity(intent);
    }

    public void onActionFavorite(View v) {
        Intent intent = new Intent();
        intent.setClass(this, Favorite.class);
        startActivity(intent);
    }

    public void onActionPlayer(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MusicPlayer.class);
        intent.putExtra("actionFlag", 0);
        startActivity(intent);
    }

    // 歌单
    public void onActionSongOrder(View v) {
        // The stored Weibo token decides the path. With a token, SongOrder opens and friends data
        // is re-requested when CommUtils.weiboDataOutdate reports it stale. Without one, the user
        // is sent to Weibo with actionType set to the song-order type.
        String token = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
        if (token != null) {
            Intent intent = new Intent();
            intent.setClass(this, SongOrder.class);
            startActivity(intent);
            if(CommUtils.weiboDataOutdate(context)){
                // A bare WebViewActivity instance is built only to call doRequestFriendsData with
                // the token; setScreenKey is overridden with an empty body.
                WebViewActivity webViewActivity=new WebViewActivity() {
                    @Override
                    public void setScreenKey(String screenKey) {

                    }
                };
                webViewActivity.doRequestFriendsData(token);
            }
        } else {
            Toast.makeText(context, "请先登陆微博！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP reuses a Weibo activity already in the task and closes any
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, Weibo.class);
            intent.putExtra("actionType", Constants.ACTION_SONG_ORDER_TYPE);
            startActivity(intent);
        }
    }

    public void onActionMusicCloud(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MusicCloud.class);
        startActivity(intent);
    }


    @Override
    public void onRefreshClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventProccessed = false;

        // Back never finishes Main directly; it opens the exit confirmation instead, and every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goExit();
            eventProccessed = true;
        } else {
            eventProccessed = super.onKeyDown(keyCode, event);
        }

        return eventProccessed;
    }

    private void goExit() {

        new AlertDialog.Builder(this).setTitle("退出").setIcon(
                R.drawable.icon_home).setMessage(
                this.getResources().getString(R.string.exit_msg)).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                // Confirming broadcasts the closeAllActivity action rather than calling finish;
                // the dialog is dismissed after the broadcast is sent.
                Intent intent = new Intent("closeAllActivity");

                sendBroadcast(intent);
                dialoginterface.dismiss();
            }
        }).show();
    }

    @Override
    public void setScreenKey(String screenKey) {

        this.screenKey = screenKey;
    }

    /**
     * Only SIM_STATE_ABSENT counts as missing, so every other SIM state returns true. onCreate
     * ignores the result and relies only on the toast.
     */
    public boolean CheckSim() {
        boolean isSIMOk = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        int simState = tm.getSimState();

        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            Toast.makeText(context, "您未插入SIM卡!", 2).show();
        } else {
            isSIMOk = true;
        }
        return isSIMOk;
    }


    /**
     * Returns the connection state at once; the dialog is only shown. OK opens the system wireless
     * settings screen and finishes Main, so the user must start the app again. Cancel only closes
     * the dialog.
     */
    public boolean CheckNetwork() {
        boolean isCon = ApnUtil.isConnect(context);
        if (!isCon) {
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setTitle("没有可用的网络")
                    .setMessage("请检查网络设置,然后重启应用。");

            b.setIcon(R.drawable.icon_home);
            b.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 点击“确定”后打开网络设置
                            dialog.dismiss();
                            Intent mIntent = new Intent("/");
                            ComponentName comp = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            mIntent.setComponent(comp);
                            mIntent.setAction("android.intent.action.VIEW");
                            Main.context.startActivity(mIntent);
                            Main.this.finish();

                        }
                    })
                    .setNeutralButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            })
                    .create();
            b.show();
        }
        return isCon;
    }


    /**
     * A shortcut is requested only when isInstallShortcut reports none. The intent targets
     * SplashScreen as a launcher entry, and duplicate=false asks the launcher not to add a second
     * copy. Afterwards, true is stored under the app name in preferences that are also named after
     * the app.
     */
    public void createShortCut() {
        String appName = this.getString(R.string.app_name);
        SharedPreferences settings = getSharedPreferences(appName, Context.MODE_PRIVATE);

        Boolean exitsShortcut = isInstallShortcut();
        if (!exitsShortcut) {
            Intent thisIntent = new Intent(Intent.ACTION_MAIN);
            thisIntent.setClass(this, SplashScreen.class);
            thisIntent.setAction(Intent.ACTION_MAIN);
            thisIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent addShortcut = new Intent(ACTION_ADD_SHORTCUT);

            addShortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE,false);
            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                    .fromContext(this, R.drawable.icon));
            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, thisIntent);
            sendBroadcast(addShortcut);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(appName, true);
            editor.commit();
        }
    }


    /**
     * Below SDK 8 it queries the launcher's favorites provider for a row titled with the app name.
     * It returns true when at least one row exists, and false for a null cursor or no rows. On SDK
     * 8 and above it returns true without checking, so createShortCut sends nothing there.
     */
    private boolean isInstallShortcut() {
        boolean result = false;
        int systemVersion = getSystemVersion();
        System.out.println(systemVersion);
        if (systemVersion < 8) {

            String uri = "content://com.android.launcher.settings/favorites?notify=true";
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Uri.parse(uri), null,
                    "title=?", new String[]{context.getString(R.string.app_name)}, null);

            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                result = true;
            } else if (cursor != null) {
                cursor.close();
            }
        } else {
            result = true;
        }
        return result;
    }

    private int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides the caches, this branch stops music through MusicPlayer.getInstance and cancels
        // its play task with interruption; when isExitBySystem() is true, none of it runs.
        if(!isExitBySystem()){// 非系统原因退出时，清除缓存
            // Passing the current time makes every file and emptied directory last modified before
            // now eligible, which in practice clears the whole cache directory.
            clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
            clearWebCache();

            MusicPlayer.getInstance().stopMusic();
            MusicPlayer.getInstance().getPlayTask().cancel(true);
        }
    }

    /**
     * Fetches update_server + update_verjson and reads only the first element of the JSON array,
     * e.g. [{"verCode":"12","verName":"1.2","apkname":"a.apk"}]. It returns true only when all
     * three keys are read and verCode parses. A non-numeric verCode or a missing key sets the code
     * to -1 and the name to empty. A network or JSON error, or an empty array, returns false with
     * the fields unchanged.
     */
    private boolean getServerVerCode() {
        boolean result = false;
        try {
            String verjson = CommUtils.getContent(Config.getUpdate_server(context) +
                              Config.getUpdate_verjson(context));
            JSONArray array = new JSONArray(verjson);
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                try {
                    newVerCode = Integer.parseInt(obj.getString("verCode"));
                    newVerName = obj.getString("verName");
                    apkName = obj.getString("apkname");
                    result = true;
                } catch (Exception e) {
                    newVerCode = -1;
                    newVerName = "";
                    return result;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The message shows name.code for both the installed and the server version; for example,
     * installed name 1.1 with code 11 reads 1.1.11. Update starts Downloader with the update
     * server URL plus apkName and the APK MIME type, then finishes Main. If no activity handles
     * the intent, the warning is logged and Main stays open.
     */
    private void doNewVersionUpdate() {
        String verName = Config.getVerName(this);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append("." +
                Config.getVerCode(this));
        sb.append(", 发现新版本:");
        sb.append(newVerName);
        sb.append("." +
                newVerCode);
        sb.append(", 强烈建议您升级更新。是否更新?");
        Dialog dialog = new AlertDialog.Builder(Main.context).setTitle("软件更新")
                .setIcon(R.drawable.icon_home)
                .setMessage(sb.toString())
                // 设置内容
                .setPositiveButton("更新",// 设置确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                Intent downIntent=new Intent(Main.context,Downloader.class);
                                downIntent.putExtra("url", Config.getUpdate_server(Main.context)+apkName);
                                downIntent.putExtra("mimeType","application/vnd.android.package-archive");
                                try{
                                    startActivity(downIntent);
                                    Main.this.finish();
                                }catch (ActivityNotFoundException ex){
                                    Log.w(TAG,"Couldn't find activity to view mimetype: ");
                                }
                            }

                        })
                .setNegativeButton("暂不更新",// 设置取消按钮
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();// 创建
        // 显示对话框
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The badge is hidden first, so it stays hidden when there is no token, and until
        // SongNumTask reports a valid count.
        TextView songNumTV=(TextView)findViewById(R.id.song_num);
        songNumTV.setVisibility(View.INVISIBLE);
        String token = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
        if (token != null) {
            SongNumTask songNumTask=new SongNumTask();
            songNumTask.execute(getResources().getString(R.string.song_num_url));
        }
    }

    /**
     * Fetches the song count for the logged-in Weibo user. songNum stays -1 unless the first line
     * of the response parses as an integer, and -1 keeps the badge hidden.
     */
    class SongNumTask extends AsyncTask<String,Void,Void>{
        int songNum=-1;

        @Override
        protected Void doInBackground(String... url) {
            String token = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
            try {

                // The token is appended as an extra query parameter. Example: for the response
                // "7\nok", the text before the first newline is "7", so songNum becomes 7. An
                // empty or non-numeric response leaves -1, and any network exception is swallowed.
                String resultString=CommUtils.getContent( url[0] +"&"+"sinaWeiboTokenKey"+"="+token);
                if (!resultString.equals("")){
                    int index=resultString.indexOf("\n");
                    String string;
                    if (index>=0) {
                        string = resultString.substring(0, resultString.indexOf("\n"));
                    }else{
                        string=resultString;
                    }
                    try {
                        songNum=Integer.parseInt(string);
                    }  catch (NumberFormatException e){
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The updates are posted through the static Main instance's runOnUiThread, while
            // findViewById resolves against the enclosing Main that created the task.
            if (songNum == -1) {
               getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            TextView songNum=(TextView)findViewById(R.id.song_num);
                            songNum.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
               getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            TextView songNum=(TextView)findViewById(R.id.song_num);
                            songNum.setVisibility(View.VISIBLE);
                            songNum.setText(String.valueOf(SongNumTask.this.songNum));
                    }
                });
            }
        }
    }

    /**
     * 清除修改时间早于指定时间的缓存文件
     * @param dir 要清除的目录
     * @param time 删除文件时间
     * @return 删除的文件数
     */
    private int clearCacheFolder(File dir, long time) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                // For-each over a null listFiles result throws; the catch logs it and returns the
                // count reached so far.
                for (File child:dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, time);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                        if (child.lastModified() < time) {
                            // delete fails on a directory that still holds files newer than time,
                            // and such failures are not counted.
                            if (child.delete()) {
                                deletedFiles++;
                            }
                        }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
    //清除WebView缓存
    private void clearWebCache(){
        //清理Webview缓存数据库
        File file=CacheManager.getCacheFileBaseDir();
        // Only direct children are deleted. File.delete returns false for non-empty
        // subdirectories, and for the base directory while anything remains; the results are not
        // checked. The two WebView databases are deleted even when the directory is missing.
        if (file!=null&&file.exists()&&file.isDirectory()){
            for (File item:file.listFiles()){
                item.delete();
            }
            file.delete();
        }
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }
}
