/*
 * Lists the signed-in user's messages and opens a detail screen for the one tapped. A pull in
 * either direction starts a RefreshTask, which waits one second off the UI thread and then calls
 * loadMessages. Its callback either replaces the shared messages array and has MessageAdapter
 * redraw, or reports an empty or failed result. The pull view's current mode decides where that
 * report goes: PULL_FROM_START shows it in the reminder view, and any other mode shows a toast. A
 * load starts only from a refresh, since onCreate only builds the title bar and the views.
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
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WdlyActivity extends MyActivity{
    /**
     * Pull-to-refresh wrapper whose getRefreshableView() is the inner ListView; loadMessages reads
     * its current mode to decide where empty and error results are reported.
     */
    private PullToRefreshListView listView;
    /**
     * Shows the empty, failure and timeout states of a first-page load and reports its state
     * changes back through the listener set in initViews.
     */
    private FriendlyReminderView reminderView;
    private MessageAdapter adapter;
    /**
     * Whole current result set, shared by MessageAdapter and loadMessages; it starts empty so the
     * adapter reports zero rows before any load, and each non-empty load swaps in a new array
     * instead of appending.
     */
    private JSONArray messages = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyly);
        // Both setup steps look views up by id, so they must come after setContentView.
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("我的留言");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // BOTH lets the user pull from the top or the bottom, and either pull runs the same full
        // reload, because loadMessages sends no page number.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's JSONObject comes from MessageAdapter.getItem, and its id is passed on
                // as the "id" extra that WdlyxqActivity uses to fetch the detail.
                JSONObject object = (JSONObject) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(WdlyActivity.this,WdlyxqActivity.class);
                intent.putExtra("id",object.optString("id"));
                intent.putExtra("name","留言详情");
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull creates a new RefreshTask, because an AsyncTask instance can execute
                // only once.
                new RefreshTask().execute();
            }
        });

        // These state codes match loadMessages' result codes for failure (2) and timeout
        // (3).
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // 2: failure, 3: timeout
                if (state == 2 || state == 3) {
                    resetListToTop();
                }
            }
        });
    }

/**
 * Scrolls to the first row, limits pulling to the top so the next load counts as a first-page load
 * and reports into the reminder view, and passes false to the pull view's setRefreshing.
 */
public void resetListToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * doInBackground only sleeps for one second on a worker thread and returns null; onPostExecute
     * then calls loadMessages on the UI thread, where the callback can touch the views.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadMessages();
            super.onPostExecute(result);
        }
    }
    /**
     * Requests the whole list for the current user id and handles every outcome in the callback;
     * no page number is sent and pages are never merged.
     */
    private void loadMessages() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());

        ApiRequester.request(this, "我的留言", "msgService/getMessagesList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // Ends the pull animation first, so it stops for every result code, including the
                // early returns below.
                listView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                if (code == 1) {
                    reminderView.hide();
                    try {
                        JSONObject object = new JSONObject(result);
                        // A missing "list" key and a value that LMApplication.isValid rejects both
                        // land in the same "no data" branch as an empty array.
                        if (object.has("list") && LMApplication.isValid(object.optString("list"))) {
                            JSONArray bannerArray = object.optJSONArray("list");
                            if (bannerArray.length() != 0) {
                                // Reassigning the field is enough for the adapter, which reads
                                // messages on every call; for example, a pull-up that returns the
                                // same 5 items still shows 5 rows.
                                messages = bannerArray;
                                adapter.notifyDataSetChanged();
                            } else {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(WdlyActivity.this, "暂无更多数据");
                                }
                                // Returning here skips the setMode(BOTH) at the end, so the list
                                // keeps the mode it had during this pull.
                                return;
                            }
                        } else {
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                            } else {
                                LMApplication.showToast(WdlyActivity.this, "暂无更多数据");
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the reminder view is already hidden and
                        // the mode is still reset below.
                        e.printStackTrace();
                    }
                } else if (code == 2) {
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateFailure(result);
                    } else {
                        LMApplication.showToast(WdlyActivity.this, result);
                    }
                } else if (code == 3) {
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateOvertime(result);
                    } else {
                        LMApplication.showToast(WdlyActivity.this, result);
                    }
                }
                // Re-enables pulling from both ends after a non-empty success, a parse error, a
                // failure or a timeout, which undoes the PULL_FROM_START set by resetListToTop.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }


    /**
     * Reads the activity's messages field directly, so a reload needs only a field swap plus
     * notifyDataSetChanged.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.length();
        }

        @Override
        public Object getItem(int position) {
            // Stays null when the position is outside the array, because the lookup's exception is
            // caught and logged.
            JSONObject object = null;
            try {
                object = messages.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers identify rows by position or by the item's own
            // "id" field.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MessageViewHolder holder = null;
            // A new row is inflated once and tagged with its holder; recycled rows take the holder
            // back from the tag and skip the id lookups.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pmyliuyan, null, false);
                holder = new MessageViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }


            try {
                JSONObject object = messages.getJSONObject(i);
                // Only the exact string "1" shows the replied label, and any other status value
                // shows the unreplied label.
                if ("1".equals(object.getString("status"))){
                    holder.statusView.setText("已回复");
                }else{
                    holder.statusView.setText("未回复");
                }

                holder.titleView.setText(object.getString("title"));
                holder.contentView.setText(object.getString("content"));
                // createTime is read as text and parsed as epoch milliseconds before it is
                // formatted.
                String time = formatTime(Long.parseLong(object.getString("createTime")));
                holder.timeView.setText(time);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        class MessageViewHolder {
            private TextView titleView;
            private TextView timeView;
            private TextView statusView;
            private TextView contentView;

            public MessageViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_pmyquestion_title);
                timeView = (TextView) view.findViewById(R.id.tv_pmyquestion_time);
                statusView = (TextView) view.findViewById(R.id.tv_pmyquestion_num);
                contentView = (TextView) view.findViewById(R.id.tv_pmyquestion_content);
            }
        }
    }

    /**
     * Formats epoch milliseconds as year-month-day hour:minute in the default time zone; a new
     * formatter is built on each call, so calls never share one.
     */
    String formatTime(long timestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(timestamp));
    }
}
