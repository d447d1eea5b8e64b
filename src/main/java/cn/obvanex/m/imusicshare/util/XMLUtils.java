/*
 * Keeps a list of MusicBean objects as an XStream XML file under MUSIC_HOME. Every mutator loads
 * the whole list with getList, changes it in memory and rewrites the file through saveToXml, so
 * each call builds on the file the previous call left. Reading and writing go through CommUtils'
 * stream helpers, and new items are placed at the front.
 */
package cn.obvanex.m.imusicshare.util;

import android.content.Context;

import cn.obvanex.m.imusicshare.MusicBean;

import com.thoughtworks.xstream.XStream;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XMLUtils {
	
    @SuppressWarnings("unchecked")
	public static List<MusicBean> getList(Context context, String xmlFileName) {
    	XStream xStream = new XStream();
    	// Turns on XStream's type allowlist and adds MusicBean, so a file naming other classes
    	// fails to parse and falls into the empty-list case.
    	XStream.setupDefaultSecurity(xStream);
    	xStream.allowTypes(new Class[] { MusicBean.class });
    	xStream.alias("item", MusicBean.class);
    	
    	FileInputStream fileInput = CommUtils.creatFileInputStream(xmlFileName);
    	List<MusicBean> list;
    	// A missing file or unmounted storage gives an empty, mutable list, so callers can add to
    	// it.
    	if (fileInput == null) {
    		list = new ArrayList<MusicBean>();
    	} else {
    		try {
    			list = (List<MusicBean>) xStream.fromXML(fileInput);
    		} catch (Exception e) {
    			e.printStackTrace();
    			list = new ArrayList<MusicBean>();
    		} finally {
    			close(fileInput);
    		}
    	}
    	
    	return list;
    }
    
    public static void saveToXml(Context context, List<MusicBean> list, String xmlFileName) {
    	XStream xStream = new XStream();
    	// Aliases the list's runtime class as "list" and beans as "item", the same element name
    	// getList aliases when reading.
    	xStream.alias("list", list.getClass());
    	xStream.alias("item", MusicBean.class);
    	FileOutputStream fos = CommUtils.createFileOutputStream(xmlFileName);
    	xStream.toXML(list, fos);
    	close(fos);
    }
    
    private static void close(Closeable stream) {
    	try {
    		stream.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    public static MusicBean getItemByName(Context context, String itemName, String xmlFileName) {
    	List<MusicBean> beans = getList(context, xmlFileName);
    	MusicBean bean = null;
    	for (int i = 0; i < beans.size(); i++) {
    		MusicBean fben = beans.get(i);
    		// The scan keeps going, so with duplicate names the last match wins; null when none
    		// match.
    		if (fben.getMusicName().equals(itemName)) {
    			bean = fben;
    		}
    	}
    	return bean;
    }
    
    public static void addItem(Context context, MusicBean ben, String xmlFileName) {
    	List<MusicBean> beans = getList(context, xmlFileName);
    	// Removes at most one earlier item with the same name, then puts the new one at index 0,
    	// so re-adding an item moves it to the front.
    	for (int i = 0; i < beans.size(); i++) {
    		MusicBean fben = beans.get(i);
    		if (ben.getMusicName().equals(fben.getMusicName())) {
    			beans.remove(i);
    			break;
    		}
    	}
    	if (beans != null) {
    		beans.add(0, ben);
    		saveToXml(context, beans, xmlFileName);
    	}
    }

    
    public static void addAll(Context context, List<MusicBean> mList, String xmlFileName) {
    	List<MusicBean> beans = getList(context, xmlFileName);
    	// Prepends the whole batch without removing duplicates.
    	beans.addAll(0, mList);
    	
        saveToXml(context, beans, xmlFileName);
    }
    
    public static void delItem(Context context, String itemName, String xmlFileName) {
    	List<MusicBean> beans = getList(context, xmlFileName);
    	for (int i = 0; i < beans.size(); i++) {
    		MusicBean ben = beans.get(i);
    		if (ben.getMusicName().equals(itemName)) {
    			beans.remove(i);
    			break;
    		}
    	}
    	saveToXml(context, beans, xmlFileName);
    }
    
    public static void delAll(Context context, String xmlFileName) {
    	List<MusicBean> beans = getList(context, xmlFileName);
    	// removeAll(beans) empties the list on the first pass, so the loop runs once, and an empty
    	// list is then written.
    	for (int i =0; i < beans.size(); i++) {
    		beans.removeAll(beans);
    	}
    	saveToXml(context, beans, xmlFileName);
    }
}
