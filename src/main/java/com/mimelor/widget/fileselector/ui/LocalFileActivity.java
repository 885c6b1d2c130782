/*
 * Activity that browses local folders and lets the user pick files. It starts from the
 * FileProvider list in the FileExplorerNode passed as an intent extra and keeps a copy of it in
 * mOriFileList. It shows mFileList, which the adapter shares by reference, so each navigation step
 * refills mFileList in place and then notifies the adapter. Tapping a folder enters it and shows
 * its path; the return button climbs one level using that path text and mOpenDepth, and restores
 * the starting list at the top. Tapping a file adds it to the shared selection or removes it.
 */
package com.mimelor.widget.fileselector.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.FileExplorerNode;
import com.mimelor.widget.fileselector.bean.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class LocalFileActivity extends BaseFileSelectActivity
{
    /**
     * Intent extra key under which the caller passes the FileExplorerNode to show.
     */
    public static final String EXTRA_FILE_EXPLORE_NODE = "EXTRA_FILE_EXPLORE_NODE";
    
    private ArrayList<FileProvider> mFileList;
    
    /**
     * Snapshot of the starting entries, used to restore them after mFileList has been cleared and
     * refilled.
     */
    private ArrayList<FileProvider> mOriFileList;
    
    private LocalFileListAdapter mAdapter;
    
    private FileExplorerNode mRootData;
    
    /**
     * Row last checked in single-select mode; it is unchecked when another file is chosen.
     */
    private View mLastCheckedFileView;
    
    private TextView mFilePathView;
    
    private View mFileView;
    
    /**
     * Number of folders entered below the starting list; 0 means the starting list is shown.
     */
    private int mOpenDepth = 0;
    
    private AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener()
            {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    handleFileClick(itemView, position);
                }
            };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mRootData = (FileExplorerNode)getIntent().getExtras().get(EXTRA_FILE_EXPLORE_NODE);
        setTitleName(mRootData);
        mFileList = mRootData.mData;
        // A node without data opens as an empty list.
        if (mFileList == null)
            mFileList = new ArrayList<FileProvider>();
        mAdapter = new LocalFileListAdapter(mFileList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mFilePathView = (TextView)findViewById(R.id.file_path_name);
        mFileView = findViewById(R.id.local_file);
        mOriFileList = new ArrayList<FileProvider>();
        // The copy is taken before any navigation, while mFileList still holds the starting
        // entries.
        mOriFileList.addAll(mFileList);
        // The path bar stays hidden until a folder is entered.
        mFileView.setVisibility(View.GONE);
        refreshFinishBtn();
        
    }
    
    @Override
    protected int getContentViewResId()
    {
        return R.layout.exb_activity_local_file;
    }
    
    private void handleFileClick(View view, int position)
    {
        // A tap on a file is handled as a selection; any other entry is treated as a folder to
        // enter.
        boolean isFileItem = handleFileItemClick(view, position);
        if (!isFileItem)
        {
            FileProvider fp = mFileList.get(position);
            mFileView.setVisibility(View.VISIBLE);
            mFilePathView.setText(fp.file.getAbsolutePath());
            // mFileList is refilled in place, so the adapter shows the children after the notify
            // that follows.
            setFilesData(fp.file);
            mAdapter.notifyDataSetChanged();
            mOpenDepth += 1;
        }
    }
    
    private boolean handleFileItemClick(View curView, int position)
    {
        FileProvider fp = mFileList.get(position);
        if (fp.file.isFile())
        {
            boolean isContains = mSelectFiles.contains(fp);
            if (!isContains)
            {
                // In single mode, the previously checked row is unchecked before this one is
                // recorded.
                if ("SELECT_MODE_SINGLE".equals(mSelectMode))
                {
                    if (mLastCheckedFileView != null)
                        mAdapter.changeSelection(mLastCheckedFileView, false);
                    mLastCheckedFileView = curView;
                }
                addSelectFiles(fp);
            }
            else
            {
                removeSelectFiles(fp);
            }
            refreshFinishBtn();
            // isContains holds the state before the toggle, so the clicked row shows the new
            // state.
            mAdapter.changeSelection(curView, !isContains);
            return true;
        }
        return false;
    }
    
    private void setFilesData(File f)
    {
        // The list is cleared first, so a folder that cannot be listed shows as empty.
        mFileList.clear();
        
        File[] files = f.listFiles();
        // unreadable directories yield no listing
        if (files == null)
            return;
        for (File n : files)
        {
            // Entries that no longer exist are skipped.
            if (!n.exists())
                continue;
            
            FileProvider childProvider = new FileProvider();
            childProvider.file = n;
            mFileList.add(childProvider);
        }
        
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
        else if (v.getId() == R.id.return_image)
        {
            // Deeper than one folder: the parent comes from the path shown in mFilePathView, so
            // /sdcard/DCIM/Camera becomes /sdcard/DCIM.
            if (mOpenDepth > 1)
            {
                String path = mFilePathView.getText().toString();
                path = path.substring(0, path.lastIndexOf("/"));
                File f = new File(path);
                mFilePathView.setText(f.getAbsolutePath());
                setFilesData(f);
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                // At the first folder, the starting entries are restored and the path bar is
                // hidden.
                mFileList.clear();
                mFileList.addAll(mOriFileList);
                mFileView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
            // The depth drops in both branches, so leaving depth 1 returns it to 0.
            mOpenDepth -= 1;
        }
    }
    
}
