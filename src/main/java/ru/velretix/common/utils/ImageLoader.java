/*
 * Loads remote images into ImageViews asynchronously, with an in-memory cache. displayImage
 * records which URL each view last asked for and serves a cached drawable at once if one exists.
 * Otherwise it shows a loading animation and hands the download to a fixed thread pool. The
 * downloaded drawable is cached, then posted through a Handler to the thread that called
 * displayImage, which shows it only if the view still wants that URL and is on screen. Running
 * animations are tracked so startAnimations and stopAnimations can act on all of them.
 */
package ru.velretix.common.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.velretix.R;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Maps each URL to a SoftReference, so the garbage collector may clear an entry's drawable; a
     * cleared entry reads back as null.
     */
    private final Map memoryCache = new HashMap();
    /**
     * Strong references to recently cached drawables in insertion order, which keep them from
     * being collected while they are listed.
     */
    private final LinkedList cacheOrder = new LinkedList();
    public static int CACHE_SIZE = 80;
    /**
     * Latest URL requested per view. Weak keys let discarded views drop out, and the synchronized
     * wrapper covers access from both the worker and main threads.
     */
    private final Map viewUrls = Collections.synchronizedMap(new WeakHashMap());

    public int threadCount = 3;
    public List animations = new ArrayList();

    /**
     * The pool size is read once at construction, so later changes to threadCount do not resize
     * it.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    private Drawable downloadDrawable(String url) {
        Drawable drawable = null;
        try {
            try (InputStream stream = openStream(url)) {
                drawable = Drawable.createFromStream(stream, url);
            }
            cacheDrawable(url, drawable);
        } catch(Exception e) {
        }
        return drawable;
    }

    /**
     * The view's background must be null or an AnimationDrawable, since it is cast without a
     * check. Clearing it first removes the loading animation from the view.
     */
    private void stopAnimation(ImageView view) {
        Drawable drawable = view.getBackground();
        view.setBackgroundResource(0);
        if(drawable != null) {
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            if(animations.contains(animDrawable)) {
                animDrawable.stop();
                animations.remove(animDrawable);
            }
        }
    }

    private void startAnimation(ImageView view, int animationId) {
        view.setBackgroundResource(animationId);
        Drawable drawable = view.getBackground();
        if(drawable != null) {
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            if(!animations.contains(animDrawable)) {
                animations.add(animDrawable);
            }
        }
    }

    private void cacheDrawable(String url, Drawable drawable) {
        synchronized(this) {
            if(!memoryCache.containsKey(url)) {
                // Once the list exceeds CACHE_SIZE, the oldest half is dropped. At 81 entries with
                // CACHE_SIZE 80, the first 40 go and 41 remain before the new one is added. The
                // URL map is not trimmed here.
                if(cacheOrder.size() > CACHE_SIZE) {
                    cacheOrder.subList(0, CACHE_SIZE / 2).clear();
                }
                cacheOrder.addLast(drawable);
                memoryCache.put(url, new SoftReference(drawable));
            }
        }
    }

    private synchronized Drawable getCachedDrawable(String url) {
        return memoryCache.containsKey(url) ? (Drawable) ((SoftReference) memoryCache.get(url)).get() : null;
    }

    private void loadInBackground(String url, ImageView view, int animationId) {
        // The Handler is created on the calling thread, so displayImage must run on a thread with
        // a Looper, normally the main thread, where handleMessage then runs.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                String imageUrl = (String) viewUrls.get(view);
                // A view reused for another URL, or no longer shown, gets the placeholder instead
                // of this result, so stale downloads never overwrite a newer image.
                if(imageUrl == null || !imageUrl.equals(url)
                        || !view.isShown()) {
                    stopAnimation(view);
                    view.setImageResource(R.drawable.tym_no_icon);
                } else if(message.obj != null) {
                    stopAnimation(view);
                    view.setImageDrawable((Drawable) message.obj);
                } else {
                    stopAnimation(view);
                    view.setImageResource(R.drawable.tym_no_icon);
                    // A failed download leaves the placeholder and caches that placeholder under
                    // the URL. While that entry lasts, later requests for the URL show the
                    // placeholder from cache instead of downloading again.
                    cacheDrawable(imageUrl, view.getDrawable());
                }
            }
        };

        executor.submit(new Runnable() {
            public void run() {
                Drawable drawable = downloadDrawable(url);
                // A message is posted only if the view is still shown when the download finishes.
                if(view.isShown()) {
                    Message msg = Message.obtain();
                    msg.obj = drawable;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private InputStream openStream(String url) throws IOException {
        URL imageUrl = new URL(url);
        URLConnection connection = imageUrl.openConnection();
        connection.setUseCaches(true);
        connection.connect();
        return connection.getInputStream();
    }

    public void startAnimations() {
        for(Object animation : animations) {
            ((AnimationDrawable) animation).start();
        }
    }

    public void displayImage(String url, ImageView view, int animationId) {
        if(TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.tym_no_icon);
        } else {
            // Clearing the old drawable and recording the URL before loading means a reused view
            // shows nothing stale, and pending loads for its earlier URL get discarded.
            view.setImageDrawable(null);
            viewUrls.put(view, url);
            Drawable drawable = getCachedDrawable(url);
            if(drawable != null) {
                view.setImageDrawable(drawable);
            } else {
                startAnimation(view, animationId);
                loadInBackground(url, view, animationId);
            }
        }
    }

    public void stopAnimations() {
        for(Object animation : animations)
            ((AnimationDrawable) animation).stop();
    }
}
