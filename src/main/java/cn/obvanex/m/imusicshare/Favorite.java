/*
 * Shows the favorites stored in favorite.xml as a list and plays tracks from it. On each resume,
 * initFavorite makes sure the file exists and then initPlay binds a fresh adapter from getAdapter.
 * A row tap stores its MusicBean in the shared IMusicShareApplication, and doPlayMusic reads it
 * back to pause, resume or open MusicPlayer. An empty list closes this screen and opens IMusic
 * instead.
 */
package cn.obvanex.m.imusicshare;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.ui.TitleBarableActivity;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.XMLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class Favorite  extends TitleBarableActivity {

	private static final String TAG = "Favorite";
	
	ListView lv;
	
	IMusicShareApplication musicApp;
	public static String SCREEN_KEY="Favorite";
	private MusicBean selectedBean;
	
	private FavoriteListAdapter listAdapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		Log.i(TAG, "taskId:" + getTaskId());
		
		setSearchVisibility();
    	
    	LinearLayout body=(LinearLayout)findViewById(R.id.favorite_body);
    	// Alpha 99 of 255 leaves the body background partly transparent.
    	body.getBackground().setAlpha(99);
    	
    	TextView tv_title=(TextView)findViewById(R.id.title_text);
    	tv_title.setText(R.string.favorite_title);
		
    	setScreenKey(SCREEN_KEY);
    	
    	musicApp=(IMusicShareApplication)getApplication();
	}
	
	private void initPlay(){
		lv=(ListView)findViewById(R.id.FavList);
    	FavoriteListAdapter adapter=getAdapter();
    	lv.setAdapter(adapter);
    	
    	// A zero (transparent) cache color hint keeps the list from painting a solid color behind
    	// rows while scrolling.
    	lv.setCacheColorHint(0);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		selectedBean=(MusicBean)lv.getItemAtPosition(position);
        		musicApp.setSelectedMusic(selectedBean);
        		doPlayMusic(position);
        	}
        });	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The file check comes first so the favorites file exists before initPlay reads it; lv is
		// only assigned in initPlay.
		initFavorite();
		initPlay();
	}

	protected void doPlayMusic(int pos) {
		selectedBean=musicApp.getSelectedMusic();
		// The same track playing is paused and the same track paused is resumed. Anything else,
		// including a null selection, launches MusicPlayer with actionFlag 1, the row position as
		// a string and the bean.
		if(selectedBean!=null&&MusicPlayer.getInstance().getPlayingId().equals(selectedBean.getId())){
			MusicPlayer.getInstance().pauseMusic();
		}else if(selectedBean!=null&&MusicPlayer.getInstance().getPausedId().equals(selectedBean.getId())){
			MusicPlayer.getInstance().resumeMusic();
		}else{
			Intent intent = new Intent();
	        intent.setClass(Favorite.this, MusicPlayer.class);
	        intent.putExtra("actionFlag", 1);
	        intent.putExtra("pos", Integer.toString(pos));
	        intent.putExtra("musicBean", selectedBean);
       		startActivity(intent);
		}
	}

	@Override
	public void onRefreshClick(View v){
		FavoriteListAdapter adapter=getAdapter();
		lv.setAdapter(adapter);
	}
	
	@Override
	public void setScreenKey(String key){
		screenKey=key;	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			
		}
	}
	
	@Override
	public void receiveMusicServiceState(String id, String state) {
		
	}	
	
	private FavoriteListAdapter getAdapter(){
		List<MusicBean> musicList=XMLUtils.getList(getApplicationContext(),"favorite.xml");
		if(musicList!=null && musicList.size() >0){
			listAdapter=new FavoriteListAdapter(this,musicList);
			return listAdapter;
		}else{
			// With no favorites, the toast reports an empty list, this activity finishes, and
			// IMusic opens on its home tab (actionFlag 0) with CLEAR_TOP. The return value is
			// whatever listAdapter last held, null if none was built.
			Toast.makeText(this, "播放列表为空，请添加歌曲到音乐收藏。", Toast.LENGTH_SHORT).show();
			this.finish();
			Intent i=new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		i.setClass(this, IMusic.class);
    		i.putExtra("actionFlag",0);
    		this.startActivity(i);
			return listAdapter;
		}  	
	}
	
	
	public void initFavorite(){
    	boolean exist=CommUtils.fileExists("favorite.xml");
    	if (!exist){
    		// A missing file is created empty by opening and closing a stream. A null stream shows
    		// a long toast asking the user to check the SD card or retry.
    		OutputStream fOutput = CommUtils.createFileOutputStream("favorite.xml"); 
    		if(fOutput==null){
    			Toast.makeText(this, "初始化收藏夹异常,请检查SD卡或重试!", Toast.LENGTH_LONG).show();
    		}else{
    			try {
    				fOutput.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
	}

	@Override
	public void receiveMusicPlayerState(String id, String state) {
		if(state.equals("music_pause")||state.equals("music_stop")||state.equals("music_start")
				||!state.equals("music_buffer")){
		}
		
		// Child index i maps to adapter position firstVisible + i; with first visible 5 and child
		// 2 this reads item 7. The adapter caches its rows, so a new adapter is what redraws the
		// play-state icons, and one match is enough.
		for(int i=0;i<lv.getChildCount();i++){
			MusicBean musicBean=(MusicBean)lv.getAdapter().getItem(lv.getFirstVisiblePosition()+i);
			if(TextUtils.equals(musicBean.getId(), id)){
				lv.setAdapter(getAdapter());
				break;
			}
		}
	}
    
}
