/*
 * Builds favorites rows showing track name, singer and a play-state icon. Each position's row is
 * inflated once and kept in viewMap, and convertView is never reused. A row therefore keeps the
 * state it had when first built until a new adapter replaces this one.
 */
package cn.obvanex.m.imusicshare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.util.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListAdapter extends ArrayAdapter<MusicBean>{
	
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Map<Integer,View> viewMap=new HashMap<Integer,View>();

	public FavoriteListAdapter(Activity activity, List<MusicBean> favList) {
		super(activity, 0, favList);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View result;
	    // Cache lookup by position; a hit returns the stored row unchanged.
	    View rowView=viewMap.get(position);
	    if (null == rowView) {
	    	result = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.favlist_row, null);
	        MusicBean favBean = getItem(position);
	        
	        TextView musicName=(TextView)result.findViewById(R.id.musicName);
	        musicName.setText(favBean.getMusicName());
	        
	        TextView singer=(TextView)result.findViewById(R.id.singer);
	        singer.setText(favBean.getSinger());
	        
	        ImageView state=(ImageView)result.findViewById(R.id.playState);
	        // Level 0 marks the playing track and level 1 the paused one; all other rows hide the
	        // icon.
	        if(MusicPlayer.getInstance().getPlayingId().equals(favBean.getId())){
	        	state.setImageLevel(0);
	        }else if(MusicPlayer.getInstance().getPausedId().equals(favBean.getId())){
	        	state.setImageLevel(1);
	        }else{
	        	state.setVisibility(View.INVISIBLE);
	        }

	    	viewMap.put(position, result);
	    } else { //从缓存中取数据
	    	result=rowView;
	    }

	    return result;
	}
}
