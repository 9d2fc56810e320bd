package com.zenlevio.ui;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class MLApplication extends Application {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onCreate() {
        super.onCreate();
        // The map SDK is set up once per process here, before any screen uses it.
        SDKInitializer.initialize(this);
        
        initImageLoader(getApplicationContext());
    }

    /**
     * Configures the global ImageLoader. It runs before any fragment gets the instance to display
     * images.
     */
    public static void initImageLoader(Context context) {
    	File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"medicalapp/cache");
        // Disk files go under "medicalapp/cache" with MD5-hashed names, 60 files at most; the
        // builder ignores its own name and count settings once it is given a disk cache.
        DiskCache diskCache;
        try {
            diskCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 0, 60);
        } catch (IOException e) {
            diskCache = new UnlimitedDiscCache(cacheDir);
        }
        // Three low-priority threads with LIFO order, so the most recently requested images load
        // first. The connect timeout is 5 s and the read timeout 10 s.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .diskCache(diskCache)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(60).tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 10 * 1000))
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
