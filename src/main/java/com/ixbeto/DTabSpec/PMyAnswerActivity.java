/*
 * Lists the signed-in user's answers in a pull-to-refresh list. Any refresh, from either end, runs
 * RefreshTask, which waits a second off the main thread and then calls loadAnswers. loadAnswers
 * fetches the whole list, replaces answerList and notifies AnswerAdapter, which reads rows
 * straight from that array. Empty results and errors go to the reminder view when the pull came
 * from the top and to a toast otherwise. Tapping a row opens a web page for that answer's
 * question.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ApiRequester;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title:   我的回答
 */
public class PMyAnswerActivity extends MyActivity {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Shared by loadAnswers, which swaps in a new array, and AnswerAdapter, which reads it on
     * every call; it starts empty, so no rows show before the first successful load.
     */
    public JSONArray answerList = new JSONArray();
    public AnswerAdapter adapter;
    /**
     * Formats epoch milliseconds in the device's default time zone; 0 gives "1970-01-01 00:00"
     * when that zone is UTC. A new formatter per call means no SimpleDateFormat instance is
     * shared.
     */
    public String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion);
        initTitle();
        initViews();
    }
    public final void loadAnswers() {
        Map<String, String> params = new HashMap<>();
        // The request carries no page or offset, so a pull from the end fetches the same list
        // again and replaces it instead of appending.
        params.put("type", "5");
        params.put("userId", LMApplication.getUid());
        params.put("collectionType", "0");
        ApiRequester.request(this, "我的回答", "myApplicationService", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int what, String result) {
                // Stops the refresh indicator first, whatever the outcome.
                listView.onRefreshComplete();
                switch (what) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Data counts only when "list" exists, passes LMApplication.isValid
                            // and holds at least one entry; otherwise the branch below reports an
                            // empty result.
                            if (json.has("list") && LMApplication.isValid(json.optString("list")) && json.optJSONArray("list").length() != 0) {
                                answerList = json.optJSONArray("list");
                                adapter.notifyDataSetChanged();
                            } else {
                                // The mode shows which end was pulled: from the top an empty
                                // result fills the reminder view, from the bottom it only shows a
                                // toast.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(PMyAnswerActivity.this, "暂无更多数据");
                                }
                                // Returning here skips the final setMode(BOTH) call, so the list
                                // keeps its current mode.
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed body leaves the previous answerList and its rows on
                            // screen.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // For failure and timeout, result holds the message text to display.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(PMyAnswerActivity.this, result);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(PMyAnswerActivity.this, result);
                        }
                        break;
                }
                // Restores pulling from both ends, which resetListToTop narrows to
                // PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
    public final void initTitle(){
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("我的回答");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PMyAnswerActivity.this.finish();
            }
        });
    }
    public final void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        adapter = new AnswerAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Reading through parent.getAdapter() keeps position and item in step even if the
                // list view wraps the adapter with header rows.
                JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PMyAnswerActivity.this, AWebViewActivity.class);
                // The page address joins the app's base URL with the row's questionId and the
                // current user id, and it travels in the "date" extra.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/wd_info.html?id=" + json.optString("questionId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "问答详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // 失败或超时时点击提示重新加载
                if (state == 2 || state == 3) {
                    resetListToTop();
                }
            }
        });

    }

    /**
     * Scrolls to the first row and limits pulling to the top before setRefreshing, so results of
     * the following load are treated as a top pull and errors land on the reminder view.
     */
    public void resetListToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    /**
     * The one-second sleep only delays the load. doInBackground returns null, and onPostExecute
     * ignores it and runs loadAnswers on the main thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public void onPostExecute(String[] result) {
            loadAnswers();
            super.onPostExecute(result);
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
    }

    public class AnswerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows whichever array answerList currently refers to, so
            // notifyDataSetChanged after a swap is enough to redraw.
            return answerList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the index is out of range or the entry is not a JSON object.
            JSONObject json = null;
            try {
                json = answerList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled, with the ViewHolder kept in the view's tag
            // to avoid repeated findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyanswer, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject json = answerList.getJSONObject(position);//questionsTitle        content    addTime
                // This view is set empty on every bind, so answer rows never show text in it, even
                // when the row is recycled.
                holder.answerView.setText("");
                holder.titleView.setText(json.getString("questionsTitle"));
                holder.contentView.setText("【我的回答】"+json.getString("content"));
                // addTime is read as a string and parsed as epoch milliseconds before formatting.
                String time = formatTime(Long.parseLong(json.getString("addTime")));
                holder.timeView.setText(time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the four text views of one row, looked up once when the row is inflated.
         */
        public class ViewHolder {
            public TextView titleView;
            public TextView timeView;
            public TextView answerView;
            public TextView contentView;
            public ViewHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_pmyquestion_title);
                timeView = (TextView) convertView.findViewById(R.id.tv_pmyquestion_time);
                answerView = (TextView) convertView.findViewById(R.id.tv_pmyquestion_num);
                contentView = (TextView) convertView.findViewById(R.id.tv_pmyquestion_content);
            }
        }
    }
}
