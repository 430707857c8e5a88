/*
 * Shows the signed-in user's blog posts in a pull-to-refresh list and opens a post's detail page
 * in a web view when a row is tapped. A pull from either end runs BlogRefreshTask, which waits
 * about a second off the main thread and then calls loadData from onPostExecute. loadData's
 * callback replaces the shared list array, notifies BlogAdapter, and sends empty or failed results
 * to the reminder view or a toast, depending on the list's current mode. When the reminder view
 * reports state 2 or 3, resetList switches the list to top-only mode before refreshing, so the
 * next result is handled as a top refresh.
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
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyBlogActivity extends MyActivity {

    private PullToRefreshListView listView;
    private FriendlyReminderView reminderView;
    private BlogAdapter adapter;
    /**
     * Starts empty, so getCount returns 0 before the first successful load. loadData replaces the
     * whole array instead of appending, so a pull from the bottom sends the same request as a pull
     * from the top and swaps in the response.
     */
    private JSONArray list = new JSONArray();

    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName("我的博客");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, since every view here is looked up by id. The adapter is
     * attached before any data exists and reads the list field on each call, so a later assignment
     * to list shows once notifyDataSetChanged runs.
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        adapter = new BlogAdapter();
        listView.setAdapter(adapter);
        // BOTH allows pulls from the top and the bottom; the result callback compares the current
        // mode with PULL_FROM_START to choose between the reminder view and a toast.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //视图项点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asking the parent's adapter rather than the field lets the list map the position
                // itself if it wraps BlogAdapter with extra rows such as a header.
                JSONObject blog = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PMyBlogActivity.this, AWebViewActivity.class);
                // The page gets the post id and the current user id as query parameters; the URL
                // travels under the extra key "date" and the screen title under "name".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/bk_info.html?id=" + blog.optString("id") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "博客详情");
                startActivity(intent);
            }
        });
        //拉动刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A fresh task is created on every pull because an AsyncTask instance can be
                // executed only once.
                new BlogRefreshTask().execute();
            }
        });
        //友提醒状态监听
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 is ignored; states 2 and 3 both reload from the top through resetList.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to the first row and sets top-only mode before calling setRefreshing, so when
     * loadData's callback checks the mode, an empty or failed result goes to the reminder view
     * rather than a toast.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * The background step only sleeps for one second and returns null; the real request starts in
     * onPostExecute, which runs on the main thread after the delay. An interrupt just ends the
     * sleep early.
     */
    private class BlogRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        protected void onPostExecute(String[] result) {
            loadData();
            super.onPostExecute(result);
        }
    }

    private void loadData(){

        // Fixed filter values, type "9" and collectionType "0", plus the current user id. Nothing
        // here depends on the pull direction, so every load asks for the same data.
        Map<String, String> map = new HashMap<>();
        map.put("type", "9");//博客 9
        map.put("userId", LMApplication.getUid());
        map.put("collectionType", "0");
        ApiRequester.request(this, "我的博客", "myApplicationService", map, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // The refresh indicator is stopped before the switch, so it ends for every result
                // code, including any code other than 1 to 3, which matches no case.
                listView.onRefreshComplete();
                switch (code){
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            // The key must exist, its string form must pass isValid, and the array
                            // must hold at least one item; for example, "list": [] fails on length
                            // 0 and takes the empty branch.
                            if(jsonObject.has("list")&&LMApplication.isValid(jsonObject.optString("list"))&&jsonObject.optJSONArray("list").length()!=0){
                                list=jsonObject.optJSONArray("list");
                                adapter.notifyDataSetChanged();
                            }else{
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }else{
                                    LMApplication.showToast(PMyBlogActivity.this,"暂无更多数据");
                                }
                                // Returning here skips the setMode(BOTH) at the end, so after an
                                // empty result the list keeps whatever mode it had.
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged: the reminder is already hidden, the
                            // old rows stay, and control goes on to the mode reset below.
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        // For codes 2 and 3, result is shown as a message: in the reminder view
                        // for a top refresh, otherwise as a toast. Code 3 uses the reminder view's
                        // overtime state.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        }else{
                            LMApplication.showToast(PMyBlogActivity.this,result);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        }else{
                            LMApplication.showToast(PMyBlogActivity.this,result);
                        }
                        break;
                }
                // Restores pulls from both ends, for example after a top-only refresh started by
                // resetList.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion);
        initTitleBar();
        initViews();
    }

    private class BlogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject obj = null;
            try {
                obj = list.getJSONObject(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and tagged with a new holder only when no view is given to
            // recycle. Otherwise the holder stored in the tag is reused, so findViewById runs once
            // per row view.
            BlogItemViewHolder holder = null;
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_pmyblog, null, false);
                holder = new BlogItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BlogItemViewHolder) convertView.getTag();
            }

            // getString throws when a key is missing, and parseLong when the date is missing or not
            // a number, so the fields after it keep whatever the recycled row last showed.
            try {
                //博客对象
                JSONObject blog = list.getJSONObject(position);
                // Every row shows the signed-in user's name, not a field of the post.
                holder.authorView.setText(LMApplication.getUName());
                // nearestModifyDate is read as a string and parsed to a long before formatTime
                // formats it.
                holder.timeView.setText(LMApplication.formatTime(Long.parseLong(blog.optString("nearestModifyDate"))));
                holder.titleView.setText(blog.getString("title"));
                holder.contentView.setText(blog.getString("summary"));
                // The post's keyWords value fills the view held as countView.
                holder.countView.setText(blog.getString("keyWords"));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the five text views of one row layout, looked up once when the row is inflated.
         */
        private class BlogItemViewHolder {
            private TextView titleView;
            private TextView timeView;
            private TextView authorView;
            private TextView contentView;
            private TextView countView;

            public BlogItemViewHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_pmyblog_title);
                timeView = (TextView) convertView.findViewById(R.id.tv_pmyblog_time);
                authorView = (TextView) convertView.findViewById(R.id.tv_pmyblog_name);
                contentView = (TextView) convertView.findViewById(R.id.tv_pmyblog_content);
                countView = (TextView) convertView.findViewById(R.id.tv_myblog_count);

            }
        }
    }
}
