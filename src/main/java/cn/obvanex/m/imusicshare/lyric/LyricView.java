/*
 * Draws lyrics inside a TextView. The current line appears at the vertical middle in a larger
 * yellow paint, with earlier lines stacked above and later ones below until they pass the edges.
 * Callers set lrcFile, musicName and singer, then call init, which parses a local file or a
 * downloaded or cached remote one into a Lyric and takes its sentence list. updateIndex maps
 * playback time to the current sentence, and onDraw reads that index together with the geometry
 * set in onSizeChanged.
 */
package cn.obvanex.m.imusicshare.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.Constants;
import cn.obvanex.m.imusicshare.util.CommUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单行歌词 滚动显示, 当前显示在中间.
 */
public class LyricView extends TextView
{
	private static final String TAG = "LyricView";
	/**
	 * This field is static, so every LyricView shares the list loaded by the most recent init.
	 */
	private static List<Sentence> list;
	private Paint mPaint;
	private Paint mPathPaint;
	private float mX;
	private int mY;
	// 行间距
	private static final int DY = 22;
	private float middleY;
	// 当前歌词索引
	public int index = 0;
	// 上一次歌词索引
	public int lastIndex = -1;

	private String lrcFile;
	/**
	 * 音频文件
	 */
	private String audioFile;
	/**
	 * 音乐名称
	 */
	private String musicName;
	/**
	 * 歌手
	 */
	private String singer;
	/**
	 * 解析类
	 */
	private Lyric mLyric;

	public String getSinger()
	{
		return singer;
	}

	public void setSinger(String singer)
	{
		this.singer = singer;
	}

	// 是否需要滚动
	private boolean needRoll = false;
	// 下次需要从什么位置开始绘制
	private int startRollPos = 0;
	public float mTouchHistoryY;
	// 待绘制字数
	private int countToDraw = 0;

	public LyricView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int getListSize()
	{
		return list.size();
	}
	
	public void init()
	{
		setFocusable(true);
		PlayListItem playListItem = new PlayListItem(musicName, audioFile, 0, true);
		lastIndex =  -1;
		needRoll = false;
		startRollPos = 0;
		countToDraw = 0;
		File savedFile = null;
		mLyric = null;
		// With an empty lrcFile, mLyric stays null and list keeps whatever it held before.
		if (!"".equals(lrcFile))
		{
			if (lrcFile.startsWith("http://"))
			{
				// For example, the musicName " Hello " and the singer "Ann" give Hello(Ann).lrc,
				// and an empty singer gives Hello.lrc.
				StringBuffer fileName = new StringBuffer();
				fileName.append(musicName.trim());
		    	if (!"".equals(singer)) {
					fileName.append("("+singer+")");
		    	}
				fileName.append(".lrc");
				// Existence is checked on /lrc/ plus the name through CommUtils, while a found
				// file is opened under Constants.LRC_HOME.
				boolean isExists = CommUtils.fileExists("/lrc/" + fileName.toString());
				if (!isExists)
				{
					try
					{
						savedFile = CommUtils.httpDownloadFile(lrcFile, fileName.toString(),getContext());
					} catch (IOException e)
					{
						Toast.makeText(getContext(), "歌词加载失败!", Toast.LENGTH_SHORT).show();
					}
				} else {
					savedFile =new File(Constants.LRC_HOME + File.separator + fileName.toString());
				}
				// A failed download leaves savedFile null, so mLyric stays null and list becomes
				// empty below.
				if (savedFile != null)
				{
					// 解析歌词
					mLyric = new Lyric(savedFile, playListItem);
				}
			} else {
				// 解析歌词
				mLyric = new Lyric(lrcFile, playListItem);
			}
			if (mLyric != null)
				list = mLyric.list;
			else
				list = new ArrayList<Sentence>();
		} 
	}

	public void pauseRefresh() {
		index =  -1;
	}
	
	// 待绘制字数
	public int getCountToDraw(){
		return countToDraw;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(CommUtils.dip2px(getContext(), 14));
		mPaint.setColor(Color.WHITE);

		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.rgb(255, 204, 0));
		mPathPaint.setFakeBoldText(true);
		mPathPaint.setTextSize(CommUtils.dip2px(getContext(), 18));

		mPaint.setTextAlign(Paint.Align.CENTER);
		
		// After pauseRefresh, only the plain TextView is drawn until updateIndex sets a new index.
		if (index == -1)
			return;
		mPathPaint.setTextAlign(Paint.Align.CENTER);
		if (list == null || list.size() <= 0)
			return;
		if (index < list.size())
		{
			if (needRoll)
			{
				// A change of sentence since the last draw restarts the scroll from the first
				// character.
				if (lastIndex != index)
				{
					needRoll = false;
					startRollPos = 0;
					countToDraw = 0;
				}
			}

			String text = list.get(index).getContent();
			String textToDraw = "";
			char[] chars = text.toCharArray();
			// breakText counts how many characters from startRollPos fit in the canvas width. For
			// example, if 20 characters of a 30-character line fit, the draw shows characters 0 to
			// 19, sets countToDraw to 30−1−20 = 9 and sets startRollPos to 1. Once startRollPos
			// plus counts reaches 30 (say 10 + 20), everything resets to 0 and the line starts
			// over.
			int counts = mPathPaint.breakText(text, startRollPos, chars.length, true, canvas.getWidth(), null);
			textToDraw = text.substring(startRollPos, startRollPos + counts);
			if ((startRollPos + counts) < chars.length)
			{
				// 继续加载
				countToDraw = chars.length - (startRollPos + 1) - counts; 
				needRoll = true;
				startRollPos = startRollPos + 1; 
			} else {
				countToDraw = 0;
				needRoll = false;
				startRollPos = 0;
			}

			canvas.drawText(textToDraw, mX, middleY, mPathPaint);
			lastIndex = index;

			float tempY = middleY;
			// 画出本句之前的句子
			for (int i = index - 1; i >= 0; i--)
			{
				// 向上推移
				tempY = tempY - CommUtils.dip2px(getContext(), DY);
				if (tempY < 0)
				{
					break;
				}
				text = list.get(i).getContent();
				// Neighbouring lines are cut to the width rather than scrolled.
				counts = mPaint.breakText(text, 0, text.length(), true,
						canvas.getWidth(), null);
				char[] chars1 = text.toCharArray();
				text = new String(chars1, 0, counts);
				canvas.drawText(text, mX, tempY, mPaint);
			}
			tempY = middleY;
			// 画出本句之后的句子
			for (int i = index + 1; i < list.size(); i++)
			{
				// 往下推移
				tempY = tempY + CommUtils.dip2px(getContext(), DY);
				if (tempY > mY)
				{
					break;
				}
				text = list.get(i).getContent();
				counts = mPaint.breakText(text, 0, text.length(), true,
						canvas.getWidth(), null);
				char[] chars1 = text.toCharArray();
				text = new String(chars1, 0, counts);
				canvas.drawText(text, mX, tempY, mPaint);
			}
			canvas.translate(0, CommUtils.dip2px(getContext(), DY));
		} 
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		mX = w * 0.5f;
		mY = h;
		middleY = h * 0.5f;
	}

	public long updateIndex(long time)
	{
		// The method returns -1 when there is no Lyric, no current sentence or an empty list.
		long resStartTime = -1;
		if (mLyric != null) {
			index = mLyric.getNowSentenceIndex(time);
			if (index != -1)
			{

				if (lastIndex != index)
				{
					// The next onDraw that reaches the drawing branch overwrites countToDraw.
					countToDraw = 10;
				}

				if (list == null || list.size() <= 0)
					return resStartTime;
				Sentence sen = list.get(index);
				// 当前采样时间下这句歌词持续的时间
				resStartTime = sen.getDuring(time);
			}
		}
		return resStartTime;
	}

	
	public String getAudioFile()
	{
		return audioFile;
	}

	public void setAudioFile(String audioFile)
	{
		this.audioFile = audioFile;
	}

	public String getLrcFile()
	{
		return lrcFile;
	}

	public void setLrcFile(String lrcFile)
	{
		this.lrcFile = lrcFile;
	}

	public String getMusicName()
	{
		return musicName;
	}

	public void setMusicName(String musicName)
	{
		this.musicName = musicName;
	}


}
