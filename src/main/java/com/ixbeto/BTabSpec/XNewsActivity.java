/*
 * Lists the articles of one news category, named by the launching intent's "type" extra, in a
 * pull-to-refresh list and opens a tapped article in a web view. Pulls in either direction start a
 * NewsRefreshTask, which sleeps a second and then calls loadArticles on the UI thread.
 * loadArticles uses the list's current pull mode to reload page 1 or to request the next page. Its
 * callback replaces or extends the shared articles array and page counter before notifying
 * NewsListAdapter. initViews has to run before any load, because the request path uses listView,
 * reminderView and adapter.
 */
package com.ixbeto.BTabSpec;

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

/**
 * 更多资讯界面
 */
public class XNewsActivity extends MyActivity {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public NewsListAdapter adapter;
    /**
     * Rows shown by the adapter; a page-1 refresh replaces it and a load-more appends to it, up to
     * thirty entries per page.
     */
    public JSONArray articles = new JSONArray();
    /**
     * Last page merged into articles; only a non-empty load-more advances it, so an empty or
     * failed load-more requests the same page next time.
     */
    public int page = 1;

    /**
     * 请求更多资讯界面数据
     */
    public final void loadArticles() {
        int requestPageNo;
        // A top pull asks for page 1, otherwise the next page is requested; for example, page 4
        // leads to pageNo 5.
        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            requestPageNo = 1;
        }
        else{
            requestPageNo = page+1;
        }
        Map<String, String> map = new HashMap<>();
        // The category comes from the launching intent and is sent unchanged as jdzxType.
        String type = getIntent().getStringExtra("type");
        map.put("jdzxType", type);
        map.put("pageType", "1");
        // Thirty articles per page, so a full load-more adds thirty rows.
        map.put("pageSize", "30");
        map.put("pageNo", requestPageNo + "");
        ApiRequester.request(this, "请求更多资讯", "articleService/getArticleByPageForWork", map, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String data) {
                // Stops the pull animation before any result code is handled.
                listView.onRefreshComplete();
                switch (code) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject info = new JSONObject(data);
                            // Data counts only when articleList exists, is valid and is non-empty.
                            if (info.has("articleList")
                                    && LMApplication.isValid(info.optString("articleList"))
                                    && info.optJSONArray("articleList").length() != 0) {
                                JSONArray array = info.optJSONArray("articleList");
                                // The mode is checked at response time: a top pull resets page to
                                // 1 and takes the new array, while a load-more copies each article
                                // onto the end; for example, 30 articles plus 30 gives 60, and
                                // page goes from 1 to 2.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    page = 1;
                                    articles = array;
                                } else {
                                    page++;
                                    for (int i = 0; i < array.length(); i++) {
                                        articles.put(array.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // With no data, a top pull shows the reminder view and a load-more
                                // only shows a toast, so the loaded rows stay visible.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XNewsActivity.this, "暂无更多数据");
                                }
                                // 无数据时保持当前刷新模式
                                return;
                            }
                        } catch (JSONException e) {
                            // Parse errors are logged and still fall through to restoring both
                            // pull directions.
                            e.printStackTrace();
                        }
                        break;
                    // Codes 2 and 3 send the message to the reminder view on a top pull and to a
                    // toast otherwise; code 3 uses the overtime state.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(data);
                        } else {
                            LMApplication.showToast(XNewsActivity.this, data);
                        }

                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(data);
                        } else {
                            LMApplication.showToast(XNewsActivity.this, data);
                        }

                        break;
                }
                // Restores both pull directions after the top-only mode set by resetList, except
                // after the no-data return.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        // The title comes from the launching intent's "name" extra.
        String name = getIntent().getStringExtra("name");
        titleView.setTitleName(name);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XNewsActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面控件
     */
    public final void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        adapter = new NewsListAdapter();

        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The article id and the user id build the detail page URL, which is passed to
                // AWebViewActivity under the "date" extra.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(XNewsActivity.this, AWebViewActivity.class);
                String url = LMApplication.baseUrl + "infoAPP/zx_info.html?id=" + object.optString("articleId") + "&userId=" + LMApplication.getUid();
                intent.putExtra("date", url);
                intent.putExtra("name", "资讯详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new NewsRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // States 2 and 3 each trigger resetList for a fresh first-page load; state 1 is
                // ignored.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                        resetList();
                        break;
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * 发出刷新数据的信号
     */
    public class NewsRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... voids) {
            try {
                // Runs off the UI thread; an interrupt only shortens the one-second wait, and the
                // null result is unused.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Called on the UI thread after the delay, so the pull mode read by loadArticles is
            // the one in effect now.
            loadArticles();
            super.onPostExecute(result);
        }
    }

    /**
     * 重置listview
     */
    public void resetList() {
        // Top-only mode is set before refreshing, so a load that follows treats itself as a page-1
        // reload.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_xexam layout, which must contain the ids looked up in initViews.
        setContentView(R.layout.activity_xexam);
        initTitleBar();
        initViews();
    }

    public class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so a replaced array shows up on the next
            // notifyDataSetChanged.
            return articles.length();
        }

        @Override
        public Object getItem(int position) {
            // Gives null if the position holds no JSONObject, after logging the exception.
            JSONObject object = null;
            try {
                object = articles.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            // A new row is inflated only when none is recycled, and its holder is stored in the
            // tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xnews, null, false);
                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            JSONObject object = articles.optJSONObject(position);

            holder.titleView.setText(object.optString("title"));
            // The category name is wrapped in square brackets, and the click count is shown
            // between a label and a unit suffix.
            holder.typeView.setText("["+object.optString("simpleName")+"]");
            holder.timeView.setText(object.optString("publishTimeStr"));
            holder.countView.setText("浏览量："+object.optString("clickNum") +"次");
            String url = object.optString("imageUrl");

            return convertView;
        }

        /**
         * Holds the four text views of a row so each is looked up once per inflation.
         */
        public class NewsViewHolder {
            public TextView titleView;
            public TextView timeView;
            public TextView typeView;
            public TextView countView;

            public NewsViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_xnews_title);
                typeView = (TextView) view.findViewById(R.id.tv_xnews_type);
                countView = (TextView) view.findViewById(R.id.tv_xnews_count);
                timeView = (TextView) view.findViewById(R.id.tv_xnews_time);
            }
        }
    }

}
