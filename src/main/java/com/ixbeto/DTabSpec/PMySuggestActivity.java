/*
 * Shows the signed-in user's submitted suggestions in a pull-to-refresh list, with each row giving
 * the content and its creation time. onCreate inflates the layout, then initTitleBar binds
 * listView and reminderView, which initList needs, so that order must hold. A pull in either
 * direction, or a retry from the reminder view through resetList, starts RefreshTask. RefreshTask
 * waits a second off the main thread and then calls loadSuggestions. The request callback either
 * replaces the shared suggestions array and notifies SuggestAdapter, or reports an empty, failed
 * or timed-out result: in the reminder view for a pull from the top, and as a toast otherwise.
 */
package com.ixbeto.DTabSpec;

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
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMySuggestActivity extends MyActivity {
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Starts empty so the adapter reports zero rows before the first response; loadSuggestions
     * swaps in a new array rather than appending to this one.
     */
    public JSONArray suggestions = new JSONArray();
    public SuggestAdapter adapter;

    /**
     * Reads the outer suggestions field on each call, so reassigning that field and calling
     * notifyDataSetChanged is enough to show new data.
     */
    public class SuggestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suggestions.length();
        }

        @Override
        public Object getItem(int position) {
            // Stays null when the position holds no JSON object, so callers may receive null.
            JSONObject obj = null;
            try {
                obj = suggestions.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this class looks items up by id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SuggestViewHolder holder;
            // Rows are recycled: a fresh row is inflated and its holder cached in the view's tag
            // once, and later calls reuse that holder to skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmsuggest, null, false);
                holder = new SuggestViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SuggestViewHolder) view.getTag();
            }
            try {
                JSONObject suggest = suggestions.getJSONObject(position);
                holder.contentView.setText(suggest.getString("content"));
                // createTime arrives as a string of epoch milliseconds and is parsed to a long
                // before formatting.
                String timeStr = formatTime(Long.parseLong(suggest.getString("createTime")));
                holder.timeView.setText(timeStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        public class SuggestViewHolder {
            public TextView timeView;
            public TextView contentView;

            public SuggestViewHolder(View root) {
                timeView = root.findViewById(R.id.tv_pmyquestion_time);
                contentView = root.findViewById(R.id.tv_pmyquestion_content);
            }
        }
    }

    /**
     * Builds a new formatter per call and uses the device's default time zone; for example, 0
     * gives 1970-01-01 00:00 when that zone is UTC.
     */
    public String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Each call fetches the whole list again with fixed query values, so a pull from the end
     * reloads the same data instead of adding a page.
     */
    public final void loadSuggestions() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "12");
        params.put("userId", LMApplication.getUid());
        params.put("collectionType", "0");
        ApiRequester.request(this, "我的意见", "myApplicationService", params, null, "1",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        // Ends the pull animation first, for every result code, before any branch
                        // below can return early.
                        listView.onRefreshComplete();
                        switch (resultCode) {  // 1: success, 2: failure, 3: timeout
                            case 1:
                                reminderView.hide();
                                try {
                                    JSONObject rspns = new JSONObject(result);
                                    // The array counts as data only if the key exists, its string
                                    // form passes isValid and it has at least one element;
                                    // otherwise the empty branch runs.
                                    if (rspns.has("list") && LMApplication.isValid(rspns.optString("list")) && rspns.optJSONArray("list").length() != 0) {
                                        JSONArray courses = rspns.optJSONArray("list");
                                        suggestions = courses;
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A pull from the top means the list itself is being
                                        // loaded, so emptiness is shown in the reminder view; a
                                        // pull from the end only warrants a toast.
                                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        } else {
                                            LMApplication.showToast(PMySuggestActivity.this, "暂无更多数据");
                                        }
                                        // Returning here skips the setMode call at the end, so the
                                        // list keeps the mode the pull was started in.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure(result);
                                } else {
                                    LMApplication.showToast(PMySuggestActivity.this, result);
                                }
                                break;
                            case 3:
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateOvertime(result);
                                } else {
                                    LMApplication.showToast(PMySuggestActivity.this, result);
                                }
                                break;
                        }
                        // resetList narrows the mode to PULL_FROM_START; this restores pulling
                        // from both ends after a response.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName("我的意见");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PMySuggestActivity.this.finish();
            }
        });
        // listView and reminderView are bound here rather than in initList, which relies on them
        // already being set.
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
    }

    public final void initList() {
        adapter = new SuggestAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });
        // States 2 and 3 match the failure and timeout states set by loadSuggestions, and both
        // lead to a fresh load from the top.
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {  // 2: failure, 3: timeout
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

    //回到顶部并重新刷新列表
    public void resetList() {
        // Scrolls to the first row and limits the mode to PULL_FROM_START, so the next response is
        // handled as a top pull and shows empty or error results in the reminder view.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmysuggest);
        initTitleBar();
        initList();
    }

    /**
     * Delays the load by one second; the result array is always null and is not used.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // An interrupted sleep is ignored, and the load still goes ahead.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so the request and its view updates start
            // from there.
            loadSuggestions();
            super.onPostExecute(result);
        }
    }
}
