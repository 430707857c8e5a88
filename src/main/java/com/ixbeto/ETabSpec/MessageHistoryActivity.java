/*
 * Shows the user's messages in a pull-to-refresh list, fetched page by page from the message
 * service. A pull from either end starts RefreshTask, which waits about a second and then calls
 * requestMessages on the UI thread. The list's current pull mode decides whether page 1 replaces
 * the list or the next page is appended. messages and pageNo are shared by the request callback
 * and MessageAdapter, which renders each JSON object as a row, and tapping a row opens the
 * message's detail page. The reminder view shows empty, failure and timeout states, and its states
 * 2 and 3 set the list up for a fresh top refresh.
 */
package com.ixbeto.ETabSpec;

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

public class MessageHistoryActivity extends MyActivity {

    public PullToRefreshListView listView;
    public MessageAdapter adapter;
    public FriendlyReminderView reminderView;

    /**
     * The data MessageAdapter reads; a refresh replaces this array and a next-page load appends to
     * it.
     */
    public JSONArray messages = new JSONArray();
    /**
     * Number of the last page merged into messages, with page 1 as the first.
     */
    public int pageNo = 1;

    public final void requestMessages() {
        // The pull direction decides the request: from the start it is a refresh asking for page
        // 1, from the end a request for the next page. Example: with pageNo 3, a pull from the end
        // asks for page 4, and pageNo becomes 4 only if that page comes back non-empty.
        boolean isRefresh = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;

        // 加载更多时请求下一页，pageNo 在请求成功后才递增
        String pageNoText = String.valueOf(!isRefresh ? pageNo + 1 : 1);

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", LMApplication.getUid());
        map.put("appType", LMApplication.getAppType());
        map.put("status", "");// 空:全部
        map.put("pageNo", pageNoText);

        ApiRequester.request(MessageHistoryActivity.this,
                "请求全部消息",
                "msgService/getMsgListByUserId",
                map,
                null,
                "2",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int flag, String result) {
                        listView.onRefreshComplete();
                        // Read again here, so the mode at the time the reply arrives decides
                        // whether the result replaces or extends the list.
                        boolean isRefresh = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
                        switch (flag) {
                            case 1:
                                reminderView.hide();
                                try {
                                    JSONObject data = new JSONObject(result);
                                    // A page only counts when "list" is present, passes
                                    // LMApplication.isValid and holds at least one entry; anything
                                    // else is treated as no data.
                                    if (data.has("list") && LMApplication.isValid(data.optString("list")) && data.optJSONArray("list").length() != 0) {
                                        JSONArray temp = data.optJSONArray("list");
                                        if (isRefresh) {
                                            pageNo = 1;
                                            // Replacing the field's array is enough for the
                                            // adapter, which reads messages on every call.
                                            messages = temp;
                                        } else {
                                            // The counter moves on by one, and each object of the
                                            // new page is appended after the existing ones.
                                            ++pageNo;
                                            for (int i = 0; i < temp.length(); i++) {
                                                messages.put(temp.getJSONObject(i));
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (isRefresh) {
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        } else {
                                            LMApplication.showToast(MessageHistoryActivity.this, "暂无更多数据");
                                        }
                                        // Returning here skips the setMode call below, so after an
                                        // empty page the list keeps the mode of this pull.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Flag 2 carries a failure message, shown in the reminder view on a
                            // refresh and as a toast on a next-page load; flag 3 does the same
                            // with the timeout state.
                            case 2:
                                if (isRefresh) {
                                    reminderView.setFriendlyReminderStateFailure(result);
                                } else {
                                    LMApplication.showToast(MessageHistoryActivity.this, result);
                                }
                                break;
                            case 3:
                                if (isRefresh) {
                                    reminderView.setFriendlyReminderStateOvertime(result);
                                } else {
                                    LMApplication.showToast(MessageHistoryActivity.this, result);
                                }
                        }
                        // Re-enables pulling from both ends, since resetList narrows the mode to
                        // the start only.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }

    public final void initTitle() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName("全部消息");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject)parent.getAdapter().getItem(position);
                Intent intent = new Intent(MessageHistoryActivity.this, AWebViewActivity.class);
                // The detail address carries the message id, the user id and the app type; it is
                // passed under the "date" extra, with the screen title under "name".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/msg_info.html?id=" + item.optString("id") + "&userId=" + LMApplication.getUid() + "&appType=" + LMApplication.getAppType());
                intent.putExtra("name", "消息详情");
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request goes through RefreshTask, so it starts about one second after the
                // pull.
                new RefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 is ignored; states 2 and 3 set the list up to reload from the top.
                if (state == 1) {
                } else if (state == 2 || state == 3) {
                    resetList();
                }
            }
        });
    }

    public void resetList() {
        // Scrolling to the top and setting PULL_FROM_START before setRefreshing makes the next
        // requestMessages treat the load as a page-1 refresh.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xexam);

        initTitle();
        initViews();
    }

    public class ViewHolder {

        public TextView typeView;
        public TextView timeView;
        public TextView senderView;
        public TextView titleView;

        /**
         * Caches the row's four text views so a recycled row skips findViewById.
         */
        public ViewHolder(View view) {
            typeView = (TextView) view.findViewById(R.id.tv_xnotice_title);
            timeView = (TextView) view.findViewById(R.id.tv_xnotice_time);
            senderView = (TextView) view.findViewById(R.id.tv_xnotice_sourceDeptName);
            titleView = (TextView) view.findViewById(R.id.tvXmsgType);
        }
    }

    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject obj = null;
            try {
                // getJSONObject throws for a position out of range or an entry that is not an
                // object, and the catch turns that into a null item.
                obj = messages.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no row is available to recycle, so a new one is inflated
            // and its holder stored as the tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xmessages, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            try {
                JSONObject obj = messages.optJSONObject(position);
                // Only a status of "1" shows the read label, and any other value shows unread; a
                // missing "status" key makes getString throw JSONException.
                if ("1".equals(obj.getString("status")))//1:已读
                    holder.titleView.setText("【已读】");
                else
                    holder.titleView.setText("【未读】");
                // A missing key here also throws; the catch prints the trace and returns the row
                // with only the fields set so far.
                holder.typeView.setText(obj.getString("title"));
                holder.timeView.setText(obj.getString("sendTime"));
                holder.senderView.setText(obj.getString("sender"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Delays the request: doInBackground sleeps for one second off the UI thread, then
     * onPostExecute calls requestMessages on the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public void onPostExecute(String[] strings) {
            requestMessages();
            super.onPostExecute(strings);
        }

        @Override
        public String[] doInBackground(Void... voids) {
            try {
                // An interruption only ends the wait early; the request still follows.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
    }
}
