/*
 * Shows a paged, pull-to-refresh list of articles from "articleService/getArticleByPageForWork"
 * and opens a detail web page when a row is tapped. onCreateView binds the list and reminder
 * views, then wires the adapter and listeners, then the four category buttons. That order matters
 * because setupViews and fetchArticles use the fields that bindViews fills. Every pull starts
 * NewsRefreshTask, which waits about a second and then calls fetchArticles. The list mode decides
 * whether the reply replaces articles (pull from start, page 1) or is appended as the next page,
 * and NewsAdapter reads the same articles field.
 */
package app.study;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import app.net.ApiRequester;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.XNewsActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宣教资讯
 */
public class NewsFragment extends Fragment {
    /**
     * Filled by bindViews; its current mode tells fetchArticles whether to reload or load the next
     * page.
     */
    public PullToRefreshListView newsList;
    public NewsAdapter adapter;
    /**
     * Shows the empty, failure or timeout state, but only for first-page loads; problems on later
     * pages go to a toast instead.
     */
    public FriendlyReminderView reminderView;

    /**
     * Set in onAttach from getActivity() and used for every Intent, request and toast here, so
     * those calls expect the fragment to have been attached.
     */
    public Context context;

    /**
     * Backing data for NewsAdapter: a first-page load replaces it, and a next-page load appends to
     * it.
     */
    public JSONArray articles = new JSONArray();
    /**
     * The last page merged into articles; it starts at 1 and only advances after a non-empty
     * next-page reply.
     */
    public int page = 1;


    /**
     * 新闻菜单按钮点击事件
     *
     * @param layout
     */
    private void newsClick(View layout) {
        //警示资讯
        layout.findViewById(R.id.jszxLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four buttons opens XNewsActivity with a "type" from 1 to 4 and a
                // display "name"; those two extras are the only difference between the handlers.
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("name", "警示资讯");
                startActivity(intent);
            }
        });

        //案例分享
        layout.findViewById(R.id.alfxLinearLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("name", "案例分享");
                startActivity(intent);
            }
        });

        //感动人生
        layout.findViewById(R.id.gdrsLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("name", "感动人生");
                startActivity(intent);
            }
        });


        //帮扶政策
        layout.findViewById(R.id.bfzcLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "4");
                intent.putExtra("name", "帮扶政策");
                startActivity(intent);
            }
        });
    }

    /**
     * Requests one page of 30 articles and merges it into articles when the reply arrives. The
     * page number is 1 in PULL_FROM_START mode and page + 1 otherwise. For example, with page at
     * 3, a pull from the end asks for page 4, and page becomes 4 only if that reply holds rows.
     */
    public final void fetchArticles() {
        String pageNum = String.valueOf(newsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 1 : page + 1);
        Map<String, String> params = new HashMap<>();
        // All parameters are sent as strings; pageSize 30 caps how many rows one call can add.
        params.put("jdzxType", "0");
        params.put("pageType", "1");
        params.put("pageSize", "30");
        params.put("pageNum", pageNum);
        ApiRequester.request(context, "学习资讯", "articleService/getArticleByPageForWork", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String result) {
                // Ends the pull animation before anything else, so the list leaves its refreshing
                // state on every outcome, including parse errors.
                newsList.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject obj = new JSONObject(result);
                            // The reply counts as data only if "articleList" exists, passes
                            // LMApplication.isValid as a string and is a non-empty array; anything
                            // else takes the no-data branch.
                            if (obj.has("articleList") && LMApplication.isValid(obj.optString("articleList")) && obj.optJSONArray("articleList").length() != 0) {
                                JSONArray array = obj.optJSONArray("articleList");
                                // The mode is read again here, when the reply arrives, so it
                                // matches the page requested only if the mode has not changed
                                // while the request was pending.
                                if (newsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    page = 1;
                                    // A pull from the start drops all earlier rows by taking the
                                    // new array as it is.
                                    articles = array;
                                } else {
                                    page = page + 1;
                                    // Rows are copied one by one, so the articles object that the
                                    // adapter reads keeps its earlier rows.
                                    for (int i = 0; i < array.length(); i++)
                                        articles.put(array.getJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty first page shows the no-data message in the reminder
                                // view; an empty later page only shows a toast and leaves the list
                                // unchanged.
                                if (newsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                else
                                    LMApplication.showToast(context, "暂无更多数据");
                                // Returning here skips the setMode(BOTH) call at the end of the
                                // callback, so the list keeps whatever mode it had.
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the list keeps its rows and the
                            // mode is still reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Failure and timeout follow the same split: a full reminder for a
                        // first-page load and a toast for a later page, both using the server
                        // message as text.
                        if (newsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(result);
                        else
                            LMApplication.showToast(context, result);
                        break;
                    case 3:
                        if (newsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(result);
                        else
                            LMApplication.showToast(context, result);
                        break;
                }

                // Re-enables pulling from both ends, which scrollToTop narrows to PULL_FROM_START.
                newsList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }


    /**
     * Must run before setupViews, which dereferences both fields.
     */
    public final void bindViews(View layout) {
        newsList = (PullToRefreshListView) layout.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) layout.findViewById(R.id.friendlyReminderView);
    }

    /**
     * Creates the adapter, allows pulls in both directions, and registers the row-click, refresh
     * and reminder-state listeners.
     */
    public void setupViews() {
        adapter = new NewsAdapter();
        newsList.setAdapter(adapter);
        newsList.setMode(PullToRefreshBase.Mode.BOTH);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's JSON object comes from NewsAdapter.getItem, which returns null for a
                // position outside articles.
                JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, AWebViewActivity.class);
                // The detail URL joins LMApplication.baseUrl, the article id and the current user
                // id: id 42 and user 7 give "…infoAPP/zx_info.html?id=42&userId=7". It is passed
                // under the "date" key.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/zx_info.html?id=" + obj.optString("articleId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "资讯详情");
                intent.putExtra("title", obj.optString("title"));
                intent.putExtra("summary", obj.optString("summary"));
                startActivity(intent);
            }
        });

        newsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is made for each pull because an AsyncTask instance can execute only
                // once.
                NewsRefreshTask task = new NewsRefreshTask();
                task.execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int currentState) {
                // States 2 and 3 jump back to the top with start-only pulling, so the next fetch
                // asks for page 1 and replaces the list; state 1 does nothing.
                switch (currentState) {
                    case 1:
                        break;
                    case 2:
                        scrollToTop();
                        break;
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    /**
     * The mode is set to PULL_FROM_START before setRefreshing, so a fetch started by this refresh
     * requests page 1.
     */
    public void scrollToTop() {
        newsList.getRefreshableView().setSelection(0);
        newsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        newsList.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity, which stays in this field after detach because nothing here
        // clears it.
        this.context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain pullToRefreshListView, friendlyReminderView and the four
        // category buttons that the calls below look up.
        View layout = inflater.inflate(R.layout.fragment_xnews_new, container, false);
        bindViews(layout);
        setupViews();
        newsClick(layout);
        return layout;
    }

    /**
     * 处理更新刷新方法
     */
    public class NewsRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Sleeps about one second off the main thread and returns null; an interrupt just
                // ends the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Runs on the main thread after the wait, so every pull reaches the server about a
            // second late.
            fetchArticles();
            super.onPostExecute(result);
        }
    }

    /**
     * Draws rows straight from the outer articles field, so replacing or appending rows and then
     * calling notifyDataSetChanged is all it needs to redraw.
     */
    public class NewsAdapter extends BaseAdapter {

        /**
         * ViewHolder实体类
         */
        public class NewsViewHolder {
            public TextView titleView, typeView, countView, timeView;

            /**
             * Looks up the four row text views once per inflated row, so getView can reuse them.
             */
            public NewsViewHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_xnews_title);
                typeView = (TextView) convertView.findViewById(R.id.tv_xnews_type);
                countView = (TextView) convertView.findViewById(R.id.tv_xnews_count);
                timeView = (TextView) convertView.findViewById(R.id.tv_xnews_time);
            }
        }

        @Override
        public int getCount() {
            return articles.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject obj = null;
            try {
                // getJSONObject throws for an index out of range or a non-object entry; the catch
                // logs it and the method returns null.
                obj = articles.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to item-click callbacks carries no
            // information.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder = null;
            // A row is inflated and given a holder tag only when there is no recycled view;
            // recycled rows reuse the holder in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xnews, null, false);
                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }


            try {
                JSONObject obj = articles.getJSONObject(position);
                holder.titleView.setText(obj.optString("title"));
                // optString returns "" for a missing key, so a row without simpleName shows "[]".
                holder.typeView.setText("[" + obj.optString("simpleName") + "]");
                holder.timeView.setText(obj.optString("publishTimeStr"));
                holder.countView.setText("浏览量：" + obj.optString("clickNum") + "次");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return convertView;
        }
    }
}
