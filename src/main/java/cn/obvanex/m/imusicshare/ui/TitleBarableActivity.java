/*
 * Base activity for screens that share a title bar. It shows or hides the progress bar, the
 * refresh and search buttons and their separators, and sets the title text. The Menu key opens a
 * grid popup that starts other screens. onCreate registers two broadcast receivers and onDestroy
 * unregisters them. On "closeAllActivity" an instance finishes itself, stops music and cancels the
 * player notification; on "music_state_changed" it routes the extras to two empty hook methods.
 * Subclasses must implement onRefreshClick and setScreenKey, and the layout needs the title ids
 * and a view with id parent.
 */
package cn.obvanex.m.imusicshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import cn.obvanex.m.imusicshare.Constants;
import cn.obvanex.m.imusicshare.Family;
import cn.obvanex.m.imusicshare.Favorite;
import cn.obvanex.m.imusicshare.IMusic;
import cn.obvanex.m.imusicshare.Main;
import cn.obvanex.m.imusicshare.MusicCloud;
import cn.obvanex.m.imusicshare.MusicPlayer;
import cn.obvanex.m.imusicshare.R;
import cn.obvanex.m.imusicshare.Search;
import cn.obvanex.m.imusicshare.SongOrder;
import cn.obvanex.m.imusicshare.Weibo;
import cn.obvanex.m.imusicshare.util.Config;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TitleBarableActivity extends Activity{
	/**
	 * Starts true; the close receiver sets it false just before finishing, so a subclass can check
	 * isExitBySystem to tell a menu exit apart from other finishes.
	 */
	boolean exitBySystem = true;
	/**
	 * 提供给子类
	 */
	protected Context context = this;
	protected static String APN;
	public String screenKey;
	/**
	 * Subclasses decide how screenKey is set; until then getScreenKey returns null and
	 * onSearchClick forwards that null to Search.
	 */
	public abstract void setScreenKey(String screenKey);
	private GridView menuGrid;
	private ProgressBar titleProgressBar;
	private ImageButton btn_search;
	private ImageButton btn_refresh;
	private ImageView separ1;
	private ImageView separ2;
	private PopupWindow popupWindow;
	AlwaysMarqueeTextView tv;
	boolean menuShowed=false;//标识弹出菜单是否显示。
	private static final String TAG = "TitleBarableActivity";
	/**
	 * Set to this in onCreate so the inner receivers can call setExitBySystem and finish on the
	 * owning activity.
	 */
	TitleBarableActivity activity;
	CloseActivityReceiver closeReceiver;
	MusicStateReceiver musicReceiver;
	Animation showAction;
	Animation hideAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "taskId:"+getTaskId());
		closeReceiver = new CloseActivityReceiver();
		activity = this;
		IntentFilter filter = new IntentFilter("closeAllActivity");
		// Each receiver is registered once here and unregistered in onDestroy; the two calls must
		// stay paired.
		this.registerReceiver(closeReceiver, filter);
		musicReceiver = new MusicStateReceiver();
		IntentFilter filter1 = new IntentFilter("music_state_changed");
		this.registerReceiver(musicReceiver, filter1);
	}
	@Override
	public void finish() {
		super.finish();
		// The exit menu item broadcasts without dismissing the popup, so this is where the popup
		// is removed when the close receiver finishes the activity.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	/**
	 * 显示进度条，隐藏刷新按钮。
	 */
	protected void showProgressBar(){
		// Lazy lookup cached in the field; it needs a content view containing title_progress_bar,
		// or the next line gets a null.
		if(titleProgressBar == null){
			titleProgressBar = (ProgressBar)findViewById(R.id.title_progress_bar);
		}
		// Acts only on a GONE to VISIBLE change, so repeated calls do nothing and a bar that is
		// INVISIBLE stays as it is.
		if(titleProgressBar.getVisibility() == View.GONE){
			titleProgressBar.setVisibility(View.VISIBLE);
			// This variant swaps the bar and the refresh button; the Only variants below leave the
			// refresh button untouched.
			setRefreshInvisibility();
		}
	}
	/**
	 * 仅仅显示进度条
	 */
	protected void showProgressBarOnly(){
		if(titleProgressBar == null){
			titleProgressBar = (ProgressBar)findViewById(R.id.title_progress_bar);
		}
		if(titleProgressBar.getVisibility() == View.GONE){
			titleProgressBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 隐藏进度条，显示刷新按钮。
	 */
	protected void hideProgressBar(){
		if(titleProgressBar == null){
			titleProgressBar = (ProgressBar)findViewById(R.id.title_progress_bar);
		}
		if(titleProgressBar.getVisibility() == View.VISIBLE){
			titleProgressBar.setVisibility(View.GONE);
			setRefreshVisibility();
		}
	}
	/**
	 * 仅隐藏进度条
	 */
	protected void hideProgressBarOnly(){
		if(titleProgressBar == null){
			titleProgressBar = (ProgressBar)findViewById(R.id.title_progress_bar);
		}
		if(titleProgressBar.getVisibility() == View.VISIBLE){
			titleProgressBar.setVisibility(View.GONE);
		}
	}

	protected void setRefreshVisibility(){
		// Looks the views up again on every call and stores them, so getBtn_refresh returns null
		// until one of the refresh methods has run.
		btn_refresh = (ImageButton)findViewById(R.id.title_refresh);
		separ1 = (ImageView)findViewById(R.id.separ1);
		separ1.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.VISIBLE);
	}
	protected void setRefreshInvisibility(){
		btn_refresh = (ImageButton)findViewById(R.id.title_refresh);
		separ1 = (ImageView)findViewById(R.id.separ1);
		separ1.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.GONE);
	}
	protected void setSearchInvisibility(){
		btn_search = (ImageButton)findViewById(R.id.title_search);
		separ2 = (ImageView)findViewById(R.id.separ2);
		separ2.setVisibility(View.GONE);
		btn_search.setVisibility(View.GONE);
	}
	protected void setSearchVisibility(){
		btn_search = (ImageButton)findViewById(R.id.title_search);
		separ2 = (ImageView)findViewById(R.id.separ2);
		separ2.setVisibility(View.VISIBLE);
		btn_search.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the cached field, which is null before setRefreshVisibility or
	 * setRefreshInvisibility has run.
	 */
	public ImageButton getBtn_refresh() {
		return btn_refresh;
	}

	public ImageButton getBtn_search() {
		return btn_search;
	}
	protected void setTitle(String title){
		// The cast requires title_text to be an AlwaysMarqueeTextView in the layout.
		tv = (AlwaysMarqueeTextView)findViewById(R.id.title_text);
		tv.setText(title);
	}
	public void setExitBySystem(boolean exitBySystem) {
		this.exitBySystem = exitBySystem;
	}
	public boolean isExitBySystem() {
		return exitBySystem;
	}
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(closeReceiver);
		this.unregisterReceiver(musicReceiver);
		super.onDestroy();
	}
	public void onHomeClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		startActivity(intent);
	}
	/**
	 * this method is implemented by subclass  onRefreshClick
	 * @param v
	 */
	public abstract void onRefreshClick(View v) ;
	public void onSearchClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, Search.class);
		intent.putExtra("screenKey", getScreenKey());
		startActivity(intent);
	}
	public String getScreenKey(){
		return this.screenKey;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the Menu key is consumed; returning true stops default handling, and every other
		// key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Each press inflates a new popup and overwrites the popupWindow reference.
			openPopupwin();
			flag = true;
			break;
		}
		if (flag) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定义menu
	 */
	private String[] menu_name_array = { "主菜单", "在线音乐", "音乐播放", "音乐收藏","微博分享",
			"点歌台", "哎姆家族", "云赏乐","关于","退出"};
	/**
	 * Index-parallel to menu_name_array: both have ten entries, and each index is the position
	 * handled in onItemClick. getMenuAdapter reads this array by the name array's length, so it
	 * must not be shorter.
	 */
	int[] menu_image_array = {
			R.drawable.ic_menu_home,R.drawable.ic_menu_imusic, 
			R.drawable.ic_menu_player,R.drawable.ic_menu_fav,
			R.drawable.ic_menu_weibo,R.drawable.ic_menu_songorder, R.drawable.ic_menu_family,R.drawable.ic_menu_musiccloud,
			R.drawable.ic_menu_about, R.drawable.ic_menu_exit };

	/**
	 * Builds one map per item. SimpleAdapter binds itemImage to item_image and itemText to
	 * item_text by the order of the from and to arrays. For example, position 3 becomes
	 * {itemImage: ic_menu_fav, itemText: "音乐收藏"}.
	 */
	private ListAdapter getMenuAdapter(String[] menuNameArray,
			int[] menuImageArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", menuImageArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.menu_item, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}
	/**
	 * 打开菜单
	 */
	private void openPopupwin(){
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the attach flag has no effect and the inflated tree becomes the popup
		// content.
		ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(R.layout.menu_pop, null, true);
		menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		ListAdapter adapter = getMenuAdapter(menu_name_array,menu_image_array);
		menuGrid.setAdapter(adapter);
		menuGrid.requestFocus();
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentMain,intentImusic,intentPlayer,intentFav,intentWeibo,intentSongOrder;
				Intent intentFamily;
				Intent intentYunShangLe;
				// The position is the index into the menu arrays, so reordering either array also
				// requires reordering these cases.
				switch (position) {
				case 0:{
					intentMain = new Intent();
					intentMain.setClass(context, Main.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentMain); 
				}
				break;

				case 1:
				{
					intentImusic = new Intent();
					intentImusic.setClass(context, IMusic.class);
					// An int extra, 0, read by IMusic.
					intentImusic.putExtra("actionFlag", 0);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentImusic);  
				};
				break;
				case 2:
					//开启音乐播放
				{
					intentPlayer = new Intent();
					// SINGLE_TOP reuses a MusicPlayer already at the top of the task instead of
					// stacking a second copy.
					intentPlayer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentPlayer.setClass(context, MusicPlayer.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentPlayer);  
				};
				break;
				case 3:
					//开启音乐收藏
				{
					intentFav = new Intent();
					intentFav.setClass(context, Favorite.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentFav);  
				};
				break;
				case 4:
					//开启微博，微博操作
				{
					intentWeibo = new Intent();
					intentWeibo.setClass(context, Weibo.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentWeibo);  
				};
				break;
				case 5:
					//开启点歌台
				{
					intentSongOrder = new Intent();
					intentSongOrder.setClass(context, SongOrder.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentSongOrder);  
				};
				break;
				case 6:
					//进入家族页面
				{
					intentFamily = new Intent();
					intentFamily.setClass(context, Family.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentFamily);  
				};
				break;
				case 7:{
					//进入云赏乐
					intentYunShangLe = new Intent(context,MusicCloud.class);
					//关闭popupWindow  
					popupWindow.dismiss();  
					startActivity(intentYunShangLe);  
				};
				break;
				case 8://关于
					//显示应用信息。
				{
					// The dialog belongs to the activity, so dismissing the popup after showing it
					// does not close the dialog.
					showAbout();
					//关闭popupWindow  
					popupWindow.dismiss();  
				};
				break;
				case 9:
				{
					// Every registered CloseActivityReceiver gets this broadcast, including this
					// activity's own, and each one finishes its screen.
					Intent intent = new Intent("closeAllActivity");
					sendBroadcast(intent);
				}
				break;
				case 11:
				{
					popupWindow.dismiss();  
				};
				break;
				}
			}
		});
		// The true flag makes the popup focusable. Together with the background drawable, this
		// lets touches outside and the Back key dismiss it.
		popupWindow = new PopupWindow(menuView, 
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation); 
		// Anchored to the view with id parent, centred along the bottom and raised by 2 pixels.
		popupWindow.showAtLocation((View) findViewById(R.id.parent),   
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,   
				0,   
				2);   
		popupWindow.update();
	}
	protected void showAbout(){
		// The message is the version name, a dot, the version code and a blank line, followed by
		// the description. With name "1.2" and code 5 the first line reads "当前版本:1.2.5".
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(Config.getVerName(context));
		sb.append("." + Config.getVerCode(context) + "\n\n");
		sb.append("哎姆分享是一款结合音乐和微博应用，产品理念是为用户营造美化音乐氛围！在听歌的同时，可将歌曲分享到微博，推荐给你的博迷，也可以展示你喜欢的博主的彩铃和音乐，且可以订购该彩铃。\n");
		sb.append("产品目前只支持新浪微博，展示博主彩铃和订购彩铃只支持电信用户，歌曲分享支持所有运营商。");
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle("关于")
		.setMessage(
				sb.toString()
		)
		.setIcon(R.drawable.icon_home)
		.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				})
		.create();
		dialog.show();
	}
	
	class CloseActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// This runs once in each registered instance, so stopMusic and the notification cancel
			// are repeated once for every open screen.
			if(intent.getAction().equals("closeAllActivity")){
				activity.setExitBySystem(false);
				activity.finish();
				MusicPlayer.getInstance().stopMusic();
				// Uses the outer activity's context to look up the notification service.
				NotificationManager manager = (NotificationManager) TitleBarableActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(Constants.NOTIFI_ID_MUSICPLAYER);
			}
		}

	}
	//所有子类需要音乐状态改变，都需要接收处理一遍，
	class MusicStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("music_state_changed")){
				// Missing keys give null strings. The comparisons call equals on the literals, so
				// a null actionFlag matches neither branch and nothing happens.
				Bundle extras = intent.getExtras();
				if(extras == null){
					return;
				}
				String actionFlag = extras.getString("actionFlag");
				String selectorId = extras.getString("selectorId");
				String musicState = extras.getString("music_play_state");
				if("music_cloud".equals(actionFlag)){
					receiveMusicPlayerState(selectorId,musicState);
				}
				else if("music_service".equals(actionFlag)){
					receiveMusicServiceState(selectorId,musicState);
				}
			}
		}
	}
	/**
	 * Empty default hook that subclasses override to react to service state changes; the receiver
	 * calls it on the main thread.
	 */
	public void receiveMusicServiceState(String selectorId, String musicState) {
	}
	/**
	 * Empty default hook for states sent with actionFlag "music_cloud"; subclasses override it as
	 * needed.
	 */
	public void receiveMusicPlayerState(String selectorId, String musicState) {
	}
}
