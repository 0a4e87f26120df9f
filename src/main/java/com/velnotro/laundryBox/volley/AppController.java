/*
 * Android creates this Application before any screen, and onCreate stores it in a static field, so
 * the static getInstance gives screens the shared request queue, image loader and error toasts.
 * The queue is built on first use and the image loader is built on top of it, so both share one
 * disk cache and one network stack. Each request's tag is set before it is added, so requests can
 * be cancelled by tag.
 */
package com.velnotro.laundryBox.volley;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.Toast;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.FirebaseApp;
import com.velnotro.laundryBox.R;

import java.io.File;

/**
 * The application: holds the one Volley request queue and image loader of the app.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Set only in onCreate; getInstance returns null before that runs.
     */
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // from the google-services string resources, for FirebaseMessaging.getInstance()
        FirebaseApp.initializeApp(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built by hand: Volley.newRequestQueue names the Apache HTTP client of old Android
            // versions, which newer ones lack.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Ensures mRequestQueue is built before the image loader is given it.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // android.util.LruCache counts entries by default, so this keeps up to 20 bitmaps,
                // evicting the least recently used; the bitmap size is not counted.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Tells the user why a request failed, as the app's screens do.
     */
    public void handleVolleyError(VolleyError error) {
        // The order matters: in Volley, NoConnectionError is a kind of NetworkError, so it must be
        // tested first to get the timeout message rather than the network one.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(this, R.string.error_timeout, Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError || error instanceof ServerError) {
            Toast.makeText(this, R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(this, R.string.error_parser, Toast.LENGTH_SHORT).show();
        } else {
            // Any other error type shows its own message text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request has a tag to cancel by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
