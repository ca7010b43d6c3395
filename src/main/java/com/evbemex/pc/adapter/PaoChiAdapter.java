/*
 * Base adapter for lists of JSON rows loaded a page at a time. addAll only stages a page in temp.
 * notifyDataSetChanged appends the staged rows to list, empties temp, increments index and then
 * redraws. Calling it without staging anything still increments index.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class PaoChiAdapter extends BaseAdapter {
	
	public int index;
	public int total;
	protected int visibleLastIndex;
	protected int visibleItemCount;
    public int pagesize;

	protected List<JSONObject> list;
	
	protected Context mContext;
	protected LayoutInflater inflater;
	protected LinearLayout linearLayout=null;
	protected List<JSONObject> temp;

    /**
     * Leaves list, temp and inflater null; hasData and getCount check for a null list.
     */
    public PaoChiAdapter() {
        super();
    }

    public PaoChiAdapter(Context context) {
		mContext = context;
        inflater = LayoutInflater.from(context);
		list = new LinkedList<JSONObject>();
		temp = new LinkedList<JSONObject>();
		total = 0;
		index = 0;
		pagesize = 20;
    }

	//得到list
	public List<JSONObject> getList(){
		return list;
	}
	
	//是否有数据
	public boolean hasData(){
		return (list != null && list.size() > 0);
	}
	
	//清空
    public void clear() {
		list.clear();
    }

	//获取数量
    @Override
    public int getCount() {
        // MyCollectAdapter, MyFriendAdapter and NearbyAdapter override this to return 1 when
        // empty, for their placeholder row.
        return (list != null && list.size()>0)?list.size():0;
    }
    
    @Override
    public Object getItem(int position) {
     	return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    //添加，每次增加一页
	public void addAll(List<JSONObject> temp) {
		// A null page is ignored.
		if (temp != null) {
			this.temp.addAll(temp);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		//每次添加以后，添加到列表
		list.addAll(temp);
		temp.clear();
		index++;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
