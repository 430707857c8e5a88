/*
 * Shows the user's study report as a pull-to-refresh list and opens a detail web page for a tapped
 * row. onCreate inflates the layout, then initViews looks up the title bar, list and reminder
 * view, and bindListeners attaches the adapter and listeners, so those two must run in that order.
 * onCreate issues no request itself; a pull on the list starts RefreshTask, which waits about a
 * second off the UI thread and then calls loadData on the main thread. loadData replaces the
 * shared dataArray and notifies ReportAdapter, which reads rows straight from it; a failure or
 * timeout reported by the reminder view leads to resetList.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.BWebViewActivity;
import com.tianyou.jindu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiRequester;

/************学习报表 ***************/
public class PMyStudyActivity extends MyActivity
{
    public PullToRefreshListView listView;
    public ReportAdapter adapter;
    public FriendlyReminderView reminderView;
    /**
     * Shared by loadData, which replaces it wholesale, and ReportAdapter, which counts and binds
     * rows from it; an empty array gives an empty list.
     */
    public JSONArray dataArray = new JSONArray();
    
    /**
     * 时间戳转换成时间
     */
    public String formatTime(long lt)
    {
        // lt is read as milliseconds since the epoch and formatted in the device's default time
        // zone with a 24-hour clock, so 2:05 pm prints as 14:05:00.
        Date date = new Date(lt);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    
    /**
     * 加载数据
     */
    public final void loadData()
    {
    	// The path embeds the current uid; status 1 carries a JSON body, while 2 (failure) and 3
    	// (timeout) carry a message that is shown as is.
    	ApiRequester.request(this, "学习报表", "/myApplicationService/8/" + LMApplication.getUid() + "/0", null, null, "1", new ApiRequester.ResultCallback()
		{
			@Override
			public void onResult(int status, String data)
			{
                // The refresh indicator is stopped before the switch, so it ends on every status,
                // including the early return for an empty list.
                PMyStudyActivity.this.listView.onRefreshComplete();
                switch(status){
					case 1:
						reminderView.hide();
						try
						{
							JSONObject jsonObject = new JSONObject(data);
		                    // Rows are replaced only when list is present, passes
		                    // LMApplication.isValid and has at least one element; otherwise the
		                    // previous rows stay on screen.
		                    if (jsonObject.has("list") && LMApplication.isValid(jsonObject.optString("list"))
		                    		&& jsonObject.optJSONArray("list").length() != 0)
		                    {
		                        dataArray = jsonObject.optJSONArray("list");
		                        adapter.notifyDataSetChanged();
		                    }
		                    else
		                    {
		        				// An empty result from a top pull shows the no-data text in the
		        				// reminder view, while a bottom pull only toasts; the return skips
		        				// the mode reset at the end of the callback.
		        				if (PMyStudyActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
		        				{
		        					reminderView.setFriendlyReminderStateFailure("暂无数据");
		        				}
		        				else
		        				{
		        					LMApplication.showToast(PMyStudyActivity.this, "暂无更多数据");
		        				}
		        				return;
		                    }
						}
						catch (JSONException e)
						{
							// A body that is not valid JSON is only logged; the list keeps its
							// rows and the mode is still reset below.
							e.printStackTrace();
						}
						break;
					case 2:
        				// Same split as the empty case: a top pull shows the error text in the
        				// reminder view, a bottom pull shows it as a toast.
        				if (PMyStudyActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
        				{
        					reminderView.setFriendlyReminderStateFailure(data);
        				}
        				else
        				{
        					LMApplication.showToast(PMyStudyActivity.this, data);
        				}
						break;
					case 3:
        				if (PMyStudyActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
        				{
        					reminderView.setFriendlyReminderStateOvertime(data);
        				}
        				else
        				{
        					LMApplication.showToast(PMyStudyActivity.this, data);
        				}
						break;
                }
                // Restores pull in both directions, which resetList narrows to pull-from-start for
                // a retry.
                PMyStudyActivity.this.listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
		});
    }
    
    /**
     * 初始化控件
     */
    public final void initViews()
    {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("学习报表");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PMyStudyActivity.this.finish();
            }
        });
        
        // Both fields must be set before bindListeners and any loadData callback, which use them
        // directly.
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
    }
    
    /**
     * 绑定事件监听器
     */
    public final void bindListeners()
    {
        adapter = new ReportAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 设置刷新模式为上拉加载和下拉刷新
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's id selects the detail page, passed to BWebViewActivity under the extra
                // key date together with a fixed title under name.
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position); // 获取列表中的一条数据
                Intent intent = new Intent(PMyStudyActivity.this, com.ixbeto.BTabSpec.BWebViewActivity.class); // 初始化一个意图对象
                intent.putExtra("date", "https://www.portal.example/infoAPP/bk_info.html?id=" + item.optString("id")); // 设置数据
                intent.putExtra("name", "报表详情"); // 设置名称
                PMyStudyActivity.this.startActivity(intent); // 开始新的activity
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> loadType)
            {
                // Every pull, from either end, creates a new task because an AsyncTask instance
                // can execute only once; both directions lead to the same full reload.
                new RefreshTask().execute(); // 刷新监听器
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() // 设置一个监听器
        {
            @Override
            public void onStateChanged(int request)
            {
                // Only failure (2) and timeout (3) trigger a retry through resetList; success (1)
                // does nothing.
                switch (request)
                {
                    case 1: // 访问成功
                        break;
                    case 2: // 访问失败
                        resetList();
                        break;
                    case 3: // 访问超时
                        resetList();
                        break;
                }
            }
        });
    }
    
    /**
     * 重置列表
     */
    public void resetList()
    {
        // Jumps to the first row and restricts the list to pull-from-start, so the retry is
        // handled as a top refresh whose outcome shows in the reminder view; loadData restores
        // both directions when it finishes.
        listView.getRefreshableView().setSelection(0);// 使屏幕滚动到第一项
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }
    
    /**
     * 学习报表列表适配器
     */
    public class ReportAdapter extends BaseAdapter
    {
        public class ViewHolder
        {
            public TextView titleView, timeView, numView, contentView;
            
            public ViewHolder(View view)
            {
                titleView = (TextView) view.findViewById(R.id.tv_pmyquestion_title);
                timeView = (TextView) view.findViewById(R.id.tv_pmyquestion_time);
                numView = (TextView) view.findViewById(R.id.tv_pmyquestion_num);
                contentView = (TextView) view.findViewById(R.id.tv_pmyquestion_content);
            }
        }
        
        @Override
        public int getCount()
        {
            return dataArray.length();
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns null instead of throwing when position cannot be read from dataArray, so
            // callers receive null for such a position.
            JSONObject item = null;
            try
            {
                item = dataArray.getJSONObject(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return item;
        }
        
        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler reads the id from the row's JSON instead.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is supplied; its four TextViews are
            // cached in a ViewHolder tag so recycled rows skip the lookups.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyanswer, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            try
            {
                // Fields are filled in order, so a missing key throws before the remaining fields
                // of the row are set; addTime must be a numeric string of epoch milliseconds that
                // formatTime turns into a date string.
                JSONObject jsonObject = dataArray.getJSONObject(position); 
                holder.numView.setText(jsonObject.getString("replyCount") + "条回答");
                holder.titleView.setText(jsonObject.getString("questionsTitle"));
                holder.contentView.setText("回答：" + jsonObject.getString("content"));
                String addTime = formatTime(Long.parseLong(jsonObject.getString("addTime")));
                holder.timeView.setText(addTime);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return convertView;
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion); // 设置内容视图
        
        // initViews must come first, because bindListeners uses listView and reminderView.
        initViews();
        bindListeners();
    }
    
    /**
     * 延迟一秒后重新加载数据的异步任务类
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        public void onPostExecute(String[] result)
        {
            // Runs on the main thread after the background pause, so the request starts from the
            // UI thread about a second after the pull began.
            loadData();
            super.onPostExecute(result);
        }
        
        @Override
        public String[] doInBackground(Void... params)
        {
            try
            {
                // The pause runs off the UI thread; an interrupt only cuts it short, and the
                // reload in onPostExecute still follows.
                Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
            }
            return null;
        }
    }
    
}
