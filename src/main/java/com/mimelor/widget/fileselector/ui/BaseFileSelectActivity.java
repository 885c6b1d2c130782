package com.mimelor.widget.fileselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.BaseExploreNode;
import com.mimelor.widget.fileselector.bean.FileProvider;

import java.util.ArrayList;

/**
 * Base of the selector's file screens. The layout's btn_back, btn_finish and return_image call the
 * subclass's public onClick(View) through android:onClick.
 */
public abstract class BaseFileSelectActivity extends Activity
{
    public static final String EXTRA_SELECT_MODE = "EXTRA_SELECT_MODE";
    
    /**
     * The selection of the whole selector, shared by its screens. FileSelectIndexActivity clears it
     * when it opens and returns it when a screen finishes with RESULT_OK.
     */
    protected static ArrayList<FileProvider> mSelectFiles = new ArrayList<FileProvider>();
    
    /**
     * "SELECT_MODE_SINGLE" or "SELECT_MODE_MULTI", from EXTRA_SELECT_MODE.
     */
    protected String mSelectMode;
    
    protected AbsListView mListView;
    
    private TextView mTitleView;
    
    private Button mFinishBtn;
    
    protected abstract int getContentViewResId();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResId());
        mSelectMode = getIntent().getStringExtra(EXTRA_SELECT_MODE);
        mListView = (AbsListView)findViewById(R.id.list_view);
        mTitleView = (TextView)findViewById(R.id.title);
        mFinishBtn = (Button)findViewById(R.id.btn_finish);
    }
    
    protected void setTitleName(BaseExploreNode node)
    {
        mTitleView.setText(node.mTitle);
    }
    
    protected void addSelectFiles(FileProvider fp)
    {
        // single mode keeps only the latest file
        if ("SELECT_MODE_SINGLE".equals(mSelectMode))
            mSelectFiles.clear();
        mSelectFiles.add(fp);
    }
    
    protected void removeSelectFiles(FileProvider fp)
    {
        mSelectFiles.remove(fp);
    }
    
    /**
     * Shows the number of selected files; finishing needs at least one.
     */
    protected void refreshFinishBtn()
    {
        mFinishBtn.setText(getString(R.string.exb_fs_finish, mSelectFiles.size()));
        mFinishBtn.setEnabled(!mSelectFiles.isEmpty());
    }
}
