/*
 * Adapter that draws each FileProvider as a row with a type icon and a name. For a file, the row
 * shows a checkbox set from the static LocalFileActivity.mSelectFiles, plus the file size and
 * creation date. For a folder, the checkbox and details are hidden and the exec image is shown
 * instead. The list is held by reference, so edits the activity makes in place appear after
 * notifyDataSetChanged, while changeSelection updates one visible row's checkbox without
 * rebinding.
 */
package com.mimelor.widget.fileselector.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.FileSelectCommonUtil;
import com.mimelor.widget.fileselector.bean.FileProvider;

import java.text.DecimalFormat;
import java.util.List;

class LocalFileListAdapter extends BaseAdapter
{
    private List<FileProvider> mListFiles;
    
    public LocalFileListAdapter(List<FileProvider> data)
    {
        mListFiles = data;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return mListFiles == null ? 0 : mListFiles.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mListFiles.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // Views are looked up once per inflated row and kept in the ViewHolder tag for reuse.
        if (convertView == null)
        {
            vh = new ViewHolder();
            
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.exb_view_local_file_list_item, parent, false);
            vh.mCheckBox = (CheckBox)convertView.findViewById(R.id.check);
            vh.mHeadIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
            vh.mFileName = (TextView)convertView.findViewById(R.id.file_name);
            vh.mFlieDetails = (LinearLayout)convertView.findViewById(R.id.file_details);
            vh.mFileSize = (TextView)convertView.findViewById(R.id.file_size);
            vh.mFileCreationTime = (TextView)convertView.findViewById(R.id.file_creation_time);
            vh.mExec = (ImageView)convertView.findViewById(R.id.iv_exec);
            convertView.setTag(vh);
            
        }
        else
        {
            vh = (ViewHolder)convertView.getTag();
        }
        
        FileProvider childProvider = mListFiles.get(position);
        
        vh.mFileName.setText(childProvider.getName());
        
        FileSelectCommonUtil.setFileTypeIcon(childProvider, vh.mHeadIcon);
        // Both branches set every visibility, because a recycled row may have shown the other kind
        // of entry.
        if (childProvider.file.isFile())
        {
            vh.mCheckBox.setVisibility(View.VISIBLE);
            vh.mFlieDetails.setVisibility(View.VISIBLE);
            vh.mExec.setVisibility(View.GONE);
            // The checkbox is set on every bind, because a recycled row keeps the previous row's
            // check.
            if (LocalFileActivity.mSelectFiles.contains(childProvider))
                vh.mCheckBox.setChecked(true);
            else
                vh.mCheckBox.setChecked(false);
            
            long size = childProvider.file.length();
            // Counts whole mebibytes: for 1572864 bytes m is 1, which gives 1.50 M; 2048 bytes
            // gives 2.00 KB, and 500 bytes gives 500 B.
            long m = size / 1024 / 1024;
            // Always two decimal places, so 1.5 is shown as 1.50.
            DecimalFormat df = new DecimalFormat("0.00");
            
            if (m > 0)
            {
                vh.mFileSize.setText(df.format(size / (1024 * 1024.0)) + " M");
            }
            else
            {
                if (size / 1024 > 0)
                    vh.mFileSize.setText(df.format(size / (1024.0)) + " KB");
                else
                    vh.mFileSize.setText(size + " B");
            }
            vh.mFileCreationTime.setText(childProvider.getCreateDate());
        }
        else
        {
            vh.mCheckBox.setVisibility(View.GONE);
            vh.mFlieDetails.setVisibility(View.GONE);
            vh.mExec.setVisibility(View.VISIBLE);
        }
        return convertView;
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
        // The view's tag is cast to ViewHolder, so the view must be a row made by getView.
        if (ischange)
            ((ViewHolder)view.getTag()).mCheckBox.setChecked(true);
        else
            ((ViewHolder)view.getTag()).mCheckBox.setChecked(false);
    }
    
    public class ViewHolder
    {
        public CheckBox mCheckBox;
        
        public ImageView mHeadIcon;
        
        public TextView mFileName;
        
        public LinearLayout mFlieDetails;
        
        public TextView mFileSize;
        
        public TextView mFileCreationTime;
        
        public ImageView mExec;
        
    }
    
}
