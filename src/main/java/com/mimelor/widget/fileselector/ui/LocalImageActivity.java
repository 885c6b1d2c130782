/*
 * Activity that shows the pictures listed in a PictureExplorerNode as selectable thumbnails.
 * onCreate reads the node and calls initData, which runs a task on ThreadPool.GENERAL_THREAD_POOL.
 * That task configures the static ImageLoader the first time, attaches a scroll listener, and
 * copies the node's files into mImageFiles. The Feedback given to the task creates the
 * ImageAdapter over that same list. Taps toggle files in the shared selection, and in single mode
 * only one row stays marked.
 */
package com.mimelor.widget.fileselector.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.mimelor.exbase.threadhelper.ExRunable;
import com.mimelor.exbase.threadhelper.Feedback;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.FileProvider;
import com.mimelor.widget.fileselector.bean.PictureExplorerNode;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览
 * 
 */
public class LocalImageActivity extends BaseFileSelectActivity
{
    public static final String EXTRA_PICTURE_EXPLORE_NODE = "EXTRA_PICTURE_EXPLORE_NODE";
    
    /**
     * Folder under the external storage root that holds the loader's disc cache.
     */
    private static final String CACHE_DIR = "/.temp_tmp";
    
    /**
     * Static, so one configured loader is shared by later instances of the activity and set up
     * only once.
     */
    private static ImageLoader mImageLoader;
    
    private ArrayList<FileProvider> mImageFiles;
    
    private ImageAdapter mImageAdapter;
    
    private PictureExplorerNode mRootData;
    
    private View mLastCheckedImgView;
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            FileProvider imageFile = mImageFiles.get(position);
            boolean isContains = mSelectFiles.contains(imageFile);
            if (!isContains)
            {
                // In single mode, the previously marked thumbnail is cleared before this one is
                // remembered.
                if ("SELECT_MODE_SINGLE".equals(mSelectMode))
                {
                    if (mLastCheckedImgView != null)
                        mImageAdapter.changeSelection(mLastCheckedImgView, false);
                    mLastCheckedImgView = view;
                }
                addSelectFiles(imageFile);
            }
            else
            {
                removeSelectFiles(imageFile);
            }
            refreshFinishBtn();
            // isContains holds the state before the toggle, so the row shows the new state.
            mImageAdapter.changeSelection(view, !isContains);
            
        }
    };
    
    {
        // The list is created at construction, so it exists before the task fills it and before
        // the adapter wraps it.
        mImageFiles = new ArrayList<FileProvider>();
    }
    
    private void initImageLoader()
    {
        
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + CACHE_DIR;
        File f = new File(cachePath);
        // The cache folder is created before the loader is pointed at it.
        f.mkdirs();
        File fileCache = StorageUtils.getOwnCacheDirectory(this, cachePath);
        // Weak references back the memory cache, and disc entries expire after 86400 seconds, one
        // day. Fresh loads and cached loads run on separate pools in FIFO order.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new WeakMemoryCache())
                    .discCache(new LimitedAgeDiscCache(fileCache, 24 * 60 * 60))
                    .taskExecutor(ThreadPool.PICTURE_THREAD_POOL)
                    .taskExecutorForCachedImages(ThreadPool.GENERAL_THREAD_POOL)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mRootData = (PictureExplorerNode)getIntent().getExtras().get(EXTRA_PICTURE_EXPLORE_NODE);
        setTitleName(mRootData);
        initData();
        refreshFinishBtn();
    }
    
    @Override
    protected int getContentViewResId()
    {
        return R.layout.exb_activity_local_image;
    }
    
    private void initData()
    {
        Feedback uiFeedback = new Feedback()
        {
            
            @Override
            public void feedback(Object obj)
            {
                mImageAdapter = new ImageAdapter(mImageLoader, mImageFiles);
                mListView.setAdapter(mImageAdapter);
                mListView.setOnItemClickListener(mOnItemClickListener);
            }
        };
        ThreadPool.GENERAL_THREAD_POOL.execute(new ExRunable(uiFeedback)
        {
            
            @Override
            public Object execute()
            {
                if (mImageLoader == null)
                {
                    initImageLoader();
                }
                // With both flags true, loading pauses while the list scrolls and while it is
                // flung.
                PauseOnScrollListener listener =
                        new PauseOnScrollListener(mImageLoader, true, true);
                mListView.setOnScrollListener(listener);
                mListView.setOnItemClickListener(mOnItemClickListener);
                // The list is cleared before copying, so a rerun does not duplicate entries.
                mImageFiles.clear();
                mImageFiles.addAll(mRootData.mData);
                
                return null;
            }
        });
        
    }
    
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_back)
        {
            finish();
        }
        else if (v.getId() == R.id.btn_finish)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        clearCache();
        super.onDestroy();
    }
    
    /**
     * Drops only the bitmaps held in memory; files in the disc cache stay until their age limit.
     */
    public void clearCache()
    {
        // null until the first background task has set the loader up
        if (mImageLoader != null)
            mImageLoader.clearMemoryCache();
    }
    
}
