package com.mimelor.widget.fileselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimelor.module.masp.utils.CallOtherOpeanFile;
import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.ActionNode;
import com.mimelor.widget.fileselector.bean.BaseNode;
import com.mimelor.widget.fileselector.bean.ExplorerNode;
import com.mimelor.widget.fileselector.bean.FileExplorerNode;
import com.mimelor.widget.fileselector.bean.FileProvider;
import com.mimelor.widget.fileselector.bean.PictureExplorerNode;
import com.mimelor.widget.fileselector.bean.RootExplorerNode;
import com.mimelor.widget.voicecapture.VoiceRecordActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Entry of the file selector. Lists the nodes of EXTRA_ROOT_DATA, opens sub-lists in place, and
 * hands files and captures on to the other screens. Finishes with RESULT_OK and the chosen files
 * in SELECTED_FILES (ArrayList of FileProvider).
 */
public class FileSelectIndexActivity extends Activity
{
    public static final String EXTRA_ROOT_DATA = "EXTRA_ROOT_DATA";
    
    public static final String CAPTURE_FILE_DIRECTORY = "CAPTURE_FILE_DIRECTORY";
    
    public static final String SELECTED_FILES = "SELECTED_FILES";
    
    /**
     * Where captures go when no directory is given or it cannot be made.
     */
    public static final String DEFAULT_CAPTURE_FILE_DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    
    private static final int REQUEST_SELECT = 1;
    
    private static final int REQUEST_CAPTURE = 2;
    
    private String mSelectMode;
    
    private String mCaptureDir;
    
    /**
     * Output file of a running camera or camcorder capture.
     */
    private String mCaptureFilePath;
    
    /**
     * Opened lists, the root first; the last one is shown.
     */
    private ArrayList<ExplorerNode> mOpenNodes = new ArrayList<ExplorerNode>();
    
    private ArrayList<BaseNode> mShownNodes = new ArrayList<BaseNode>();
    
    private ListDataAdapter mAdapter;
    
    private TextView mTitleView;
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            BaseNode node = mShownNodes.get(position);
            if (node instanceof ExplorerNode)
                openNode((ExplorerNode)node);
            else if (node instanceof FileExplorerNode)
                startSelect(LocalFileActivity.class, LocalFileActivity.EXTRA_FILE_EXPLORE_NODE, node);
            else if (node instanceof PictureExplorerNode)
                startSelect(LocalImageActivity.class, LocalImageActivity.EXTRA_PICTURE_EXPLORE_NODE, node);
            else if (node instanceof ActionNode)
                startCapture(((ActionNode)node).mAction);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exb_activity_file_select_index);
        RootExplorerNode root = (RootExplorerNode)getIntent().getSerializableExtra(EXTRA_ROOT_DATA);
        mSelectMode = root.mSelectMode;
        mCaptureDir = getIntent().getStringExtra(CAPTURE_FILE_DIRECTORY);
        // the pages' bridge hands "" when no media store directory was set
        if (TextUtils.isEmpty(mCaptureDir))
            mCaptureDir = DEFAULT_CAPTURE_FILE_DIRECTORY;
        // every opening of the selector starts a new selection
        BaseFileSelectActivity.mSelectFiles.clear();
        
        mTitleView = (TextView)findViewById(R.id.title);
        ListView listView = (ListView)findViewById(R.id.list_view);
        mAdapter = new ListDataAdapter(this, mShownNodes);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        openNode(root);
    }
    
    private void openNode(ExplorerNode node)
    {
        mOpenNodes.add(node);
        showLastNode();
    }
    
    private void showLastNode()
    {
        ExplorerNode node = mOpenNodes.get(mOpenNodes.size() - 1);
        mTitleView.setText(node.mTitle);
        mShownNodes.clear();
        mShownNodes.addAll(node.mDatas);
        mAdapter.notifyDataSetChanged();
    }
    
    private void startSelect(Class<?> cls, String extraKey, BaseNode node)
    {
        Intent intent = new Intent(this, cls);
        intent.putExtra(extraKey, node);
        intent.putExtra(BaseFileSelectActivity.EXTRA_SELECT_MODE, mSelectMode);
        startActivityForResult(intent, REQUEST_SELECT);
    }
    
    private void startCapture(ActionNode.Action action)
    {
        new File(mCaptureDir).mkdirs();
        Intent intent;
        if (action == ActionNode.Action.MICROPHONE)
        {
            intent = new Intent(this, VoiceRecordActivity.class);
            // VoiceRecordActivity appends its temp file name to the directory without a separator
            intent.putExtra(VoiceRecordActivity.EXTRA_VOICE_RECORD_FILEDIR, mCaptureDir + "/");
        }
        else
        {
            boolean isCamera = action == ActionNode.Action.CAMERA;
            mCaptureFilePath = mCaptureDir + "/" + System.currentTimeMillis() + (isCamera ? ".jpg" : ".mp4");
            intent = new Intent(isCamera ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
            // a content Uri of the app's FileProvider: a file Uri may not leave the app
            Uri output = CallOtherOpeanFile.getUri(this, new File(mCaptureFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        ArrayList<FileProvider> files = new ArrayList<FileProvider>();
        if (requestCode == REQUEST_SELECT)
        {
            files.addAll(BaseFileSelectActivity.mSelectFiles);
        }
        else
        {
            // the recorder names its file in the result; the camera apps write to EXTRA_OUTPUT
            FileProvider fp = new FileProvider();
            fp.file = new File(data != null && data.hasExtra(VoiceRecordActivity.VOICE_FILE_PATH)
                    ? data.getStringExtra(VoiceRecordActivity.VOICE_FILE_PATH) : mCaptureFilePath);
            files.add(fp);
        }
        Intent result = new Intent();
        result.putExtra(SELECTED_FILES, files);
        setResult(RESULT_OK, result);
        finish();
    }
    
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_back)
            onBackPressed();
    }
    
    @Override
    public void onBackPressed()
    {
        // a sub-list goes back to its parent list
        if (mOpenNodes.size() > 1)
        {
            mOpenNodes.remove(mOpenNodes.size() - 1);
            showLastNode();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
