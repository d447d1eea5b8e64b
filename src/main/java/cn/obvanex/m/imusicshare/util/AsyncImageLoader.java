package cn.obvanex.m.imusicshare.util;

/**
 * Image loader that FavoriteListAdapter holds; nothing loads images through it yet.
 */
public class AsyncImageLoader {
}
