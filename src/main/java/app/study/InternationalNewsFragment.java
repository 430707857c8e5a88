/*
 * Shows a paged list of international news items from the server and opens a detail web page for
 * the tapped row. After onCreateView inflates the layout, bindViews locates the list and reminder
 * view, and setupListeners, which depends on them, attaches the adapter and listeners. Pulling the
 * list runs RefreshTask, whose main-thread completion calls requestNews. The request's page and
 * the way its result is merged into the shared news array both depend on the list's refresh mode,
 * which resetToTop and the request callback switch.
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
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国际资讯列表
 */
public class InternationalNewsFragment extends Fragment {

    /**
     * Holds getActivity() from onAttach; used for the detail intent and for toasts.
     */
    public Context context;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public NewsAdapter adapter;

    /**
     * setupListeners dereferences both fields, so this has to be called first.
     */
    public final void bindViews(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) rootView.findViewById(R.id.friendlyReminderView);
    }

    /**
     * Backing data for NewsAdapter: overwritten by a first-page result, extended by each later
     * page.
     */
    public JSONArray news = new JSONArray();
    public void setupListeners(){
        // 列表适配器
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        // With BOTH, a pull down reloads page 1 and a pull up loads the next page, as decided in
        // requestNews by the mode at that moment.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem yields the JSONObject at this position or null; its "id" forms the query
                // of the detail URL built on LMApplication.baseUrl.
                JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/viewJdxs.html?jdxsId=" + obj.optString("id"));
                intent.putExtra("name", "资讯详情");
                startActivity(intent);

            }
        });
        //下拉刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新开始调用
                new RefreshTask().execute();
            }
        });

        // Only states 2 and 3 act, calling resetToTop; state 1 and other values are ignored.
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetToTop();
                        break;
                }
            }
        });
    }
    /**
     * After this, requestNews sees PULL_FROM_START, so it asks for page 1 and replaces news with
     * the result.
     */
    public void resetToTop() {
        // 回到顶部
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Pages already merged into news; starts at 1, is reset to 1 by a first-page load and grows by
     * one per non-empty appended page.
     */
    public int pageIndex = 1;
    /**
     * Sleeps one second in the background and returns null; onPostExecute, on the main thread,
     * then calls requestNews.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                //模拟耗时的过程
                Thread.sleep(1000);

            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {

            // 重新加载数据
            requestNews();
            super.onPostExecute(result);
        }

    }
    public class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads news on every call, so the list redraws only after notifyDataSetChanged.
            return news.length();
        }

        @Override
        public Object getItem(int position) {
            // Failure to read the position, for example past the end, yields null rather than an
            // exception.
            JSONObject obj = null;
            try {
                obj = news.getJSONObject(position);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0; clicks take the id from the JSONObject.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // New rows are inflated and get a ViewHolder stored as their tag; recycled rows reuse
            // it without another findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xzx, null, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // A missing "title" or "timeStr" is printed only; the unset TextView keeps old text,
            // possibly from another item on a recycled row.
            try {
                JSONObject obj = news.getJSONObject(position);
                vh.titleView.setText(obj.getString("title"));
                vh.timeView.setText(obj.getString("timeStr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView timeView;
            public ViewHolder(View v) {
                titleView = (TextView) v.findViewById(R.id.tv_xnotice_title);
                timeView = (TextView) v.findViewById(R.id.tv_xnotice_time);
            }
        }
    }
    /**
     * Example: pull from the end with pageIndex 2 requests page 1 + 2 = 3; pull from the start
     * requests page 1; 30 items per page.
     */
    public final void requestNews() {
        // 获取数据
        int page = 1 + (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 0 : pageIndex);
        // 获取数据
        Map<String, String> reqBody = new HashMap<>();
        reqBody.put("pageSize", "30");
        reqBody.put("pageNo", page + "");
        // Each callback first ends the refresh indicator; tag 1 parses msg as JSON, tag 2 shows
        // msg as a failure, tag 3 shows msg as an overtime state.
        ApiRequester.request(context, "国际资讯", "jdxsService/getJdxsEnPageForPortal", reqBody, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int tag, String msg) {
                // 结束刷新
                listView.onRefreshComplete();
                switch (tag) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject result = new JSONObject(msg);
                            // Requires the key to be present, its string to pass
                            // LMApplication.isValid and at least one entry; otherwise news is not
                            // touched.
                            if (result.has("list") && LMApplication.isValid(result.optString("list")) && result.optJSONArray("list").length() != 0) {
                                JSONArray jsonArray = result.optJSONArray("list");
                                // The mode is checked when the response arrives; a first-page
                                // result resets pageIndex to 1 and replaces the array.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    pageIndex = 1;
                                    news = jsonArray;
                                } else {
                                    // Example: with pageIndex 1, page 2 is appended and pageIndex
                                    // becomes 2, so the next load-more asks for page 3.
                                    pageIndex++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        news.put(jsonArray.getJSONObject(i));//合并两个jsonArray
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // No items: first page shows "暂无数据" in the reminder view, later
                                // pages show a toast; returning here skips setMode(BOTH), leaving
                                // the current mode.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            // Invalid JSON is only logged, and setMode(BOTH) still runs
                            // afterwards.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // First-page failures show in the reminder view; load-more failures keep
                        // the rows and show a toast.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(msg);
                        } else {
                            LMApplication.showToast(context, msg);
                        }

                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(msg);
                        } else {
                            LMApplication.showToast(context, msg);
                        }

                        break;
                }
                // Re-enables both pull directions after every result that reaches here, clearing
                // PULL_FROM_START from resetToTop.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xnotice, container, false);
        bindViews(rootView);
        // Makes no request; data comes only when a refresh calls requestNews.
        setupListeners();
        return rootView;
    }
}
