/*
 * Adapter that shows local image files as thumbnails, each loaded asynchronously through the
 * ImageLoader that the activity passes in. The adapter holds a reference to the caller's list
 * rather than a copy, so it reads whatever the activity has put in that list each time a row is
 * drawn. In getView, the selection mark on each row comes from the static
 * LocalImageActivity.mSelectFiles. changeSelection flips the mark on one visible row directly,
 * without a full refresh.
 */
package com.mimelor.widget.fileselector.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.FileProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 
 * 图像适配器
 * 
 * 
 */
public class ImageAdapter extends BaseAdapter
{
    /**
     * Shared decode options: placeholder drawables while loading, for an empty URI and on failure;
     * caching in memory and on disc; RGB_565, which takes half the memory of ARGB_8888; and
     * EXACTLY scaling to the target view size.
     */
    private DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.exb_loading_image)
        .showImageForEmptyUri(R.drawable.exb_null_img)
        .showImageOnFail(R.drawable.exb_load_fail_img)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
    
    private ArrayList<FileProvider> mFileList;
    
    private ImageLoader mImageLoader;
    
    /**
     * 构造函数
     * 
     * @param lf
     *            数据
     */
    public ImageAdapter(ImageLoader imageLoader, ArrayList<FileProvider> lf)
    {
        this.mFileList = lf;
        this.mImageLoader = imageLoader;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the view can be bound before any data exists.
        return mFileList == null ? 0 : mFileList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mFileList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A row is inflated and its views cached in a ViewHolder tag only when convertView is
        // null; otherwise the tag from the recycled row is reused.
        ViewHolder vh = null;
        if (convertView == null)
        {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.exb_view_local_file_image_item, parent, false);
            vh.mImageView = (ImageView)convertView.findViewById(R.id.img);
            vh.mChakedState = (ImageView)convertView.findViewById(R.id.chcked_state);
            convertView.setTag(vh);
            
        }
        else
        {
            vh = (ViewHolder)convertView.getTag();
        }
        
        FileProvider imageFile = mFileList.get(position);
        // A recycled row may still show the mark of an earlier image, so the visibility is set in
        // both branches.
        if (LocalImageActivity.mSelectFiles.contains(imageFile))
            vh.mChakedState.setVisibility(View.VISIBLE);
        else
            vh.mChakedState.setVisibility(View.GONE);
        
        mImageLoader.displayImage("file://" + imageFile.file.getPath(), vh.mImageView, mDisplayOptions);
        
        return convertView;
    }
    
    public static interface IImageAdapter
    {
        /**
         * 选中状态改变
         * 
         * @param str
         *            str
         * @param bc
         *            bc
         */
        public void onCheckedChanged(String str, boolean bc);
    }
    
    /**
     * 选中状态改变
     * 
     * @param view
     *            view
     * @param ischange
     *            ischange
     */
    public void changeSelection(View view, boolean ischange)
    {
        // The view's tag is cast to ViewHolder, so the view must be a row made by getView; only
        // the mark changes, not mSelectFiles.
        if (ischange)
            ((ViewHolder)view.getTag()).mChakedState.setVisibility(View.VISIBLE);
        else
            ((ViewHolder)view.getTag()).mChakedState.setVisibility(View.GONE);
    }
    
    /**
     * Holds the thumbnail view and the selection mark view of one row.
     */
    public class ViewHolder
    {
        public ImageView mImageView;
        
        public ImageView mChakedState;
        
    }
}
