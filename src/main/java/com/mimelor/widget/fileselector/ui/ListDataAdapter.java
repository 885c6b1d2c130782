/*
 * Adapter for a mixed list of BaseNode items: explorer nodes are drawn as an icon-and-title row,
 * and SpaceLineNode items as a spacer row. The node's class decides its view type, and that type
 * is used as the index into ITEM_RES to choose the layout, so the type constants and the order of
 * the array must stay matched. The list passed in is held by reference and read on every call.
 */
package com.mimelor.widget.fileselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.BaseExploreNode;
import com.mimelor.widget.fileselector.bean.BaseNode;
import com.mimelor.widget.fileselector.bean.SpaceLineNode;

import java.util.ArrayList;

class ListDataAdapter extends BaseAdapter
{
    private static final int TYPE_NULL = -1;
    
    private static final int TYPE_NODE = 0;
    
    private static final int TYPE_SPACE = 1;
    
    /**
     * Indexed by TYPE_NODE and TYPE_SPACE; its length is also the view type count.
     */
    private static final int[] ITEM_RES = new int[]
        {R.layout.exb_view_file_select_item, R.layout.exb_view_file_select_item_space};
    
    private LayoutInflater mInflater;
    
    private ArrayList<BaseNode> mData;
    
    @Override
    public int getViewTypeCount()
    {
        // With two types reported, ListView hands getView only a convertView inflated for the same
        // type, which the tag reuse in getView relies on.
        return ITEM_RES.length;
    }
    
    public ListDataAdapter(Context context, ArrayList<BaseNode> data)
    {
        mData = data;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getItemViewType(int position)
    {
        return getType((BaseNode)getItem(position));
    }
    
    private int getType(BaseNode node)
    {
        if (node instanceof BaseExploreNode)
            return TYPE_NODE;
            
        else if (node instanceof SpaceLineNode)
            return TYPE_SPACE;
        else
            return TYPE_NULL;
    }
    
    @Override
    public int getCount()
    {
        return mData.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        BaseNode node = (BaseNode)getItem(position);
        int type = getType(node);
        if (convertView == null)
        {
            holder = new ViewHolder();
            
            // A TYPE_SPACE node picks ITEM_RES[1], the spacer layout; a TYPE_NODE node picks
            // ITEM_RES[0].
            convertView = mInflater.inflate(ITEM_RES[type], parent, false);
            initViewHolder(holder, convertView, type);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Spacer rows have no views to fill, so only explorer nodes are bound.
        if (type == TYPE_NODE)
        {
            BaseExploreNode exploreNode = (BaseExploreNode)node;
            holder.mTv.setText(exploreNode.mTitle);
            holder.mImg.setImageResource(exploreNode.mImgResId);
        }
        
        return convertView;
    }
    
    /**
     * Only the node layout has name and image views; for spacer rows the holder stays empty.
     */
    private void initViewHolder(ViewHolder holder, View convertView, int type)
    {
        if (type == TYPE_NODE)
        {
            holder.mTv = (TextView)convertView.findViewById(R.id.name);
            holder.mImg = (ImageView)convertView.findViewById(R.id.img);
        }
    }
    
    class ViewHolder
    {
        public TextView mTv;
        
        public ImageView mImg;
    }
    
}
