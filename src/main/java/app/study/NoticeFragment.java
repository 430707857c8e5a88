/*
 * Shows a paged, pull-to-refresh list of notices from "noticeService/getNoticeForPortal" and opens
 * a detail web page for a tapped row. onCreateView binds the list and reminder views, then wires
 * the adapter and listeners. Every pull runs NoticeRefreshTask, which waits about a second and
 * then calls fetchNotices. The reply either replaces notices (pull from start) or is appended as
 * the next page, and notices and page are shared with NoticeAdapter.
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
 * 宣教公告
 */
public class NoticeFragment extends Fragment {
    public PullToRefreshListView noticeList;
    public NoticeAdapter adapter;
    /**
     * Used for the empty, failure and timeout states of first-page loads only.
     */
    public FriendlyReminderView reminderView;

    /**
     * Set in onAttach and used for intents, requests and toasts, so those calls expect the
     * fragment to be attached.
     */
    public Context context;

    /**
     * Read directly by NoticeAdapter; a first-page reply replaces this object and a next-page
     * reply appends to it.
     */
    public JSONArray notices = new JSONArray();
    /**
     * The last page merged; only a non-empty next-page reply advances it.
     */
    public int page = 1;

    public final void fetchNotices() {
        // With page at 2, a pull from the end gives 3 and a pull from the start gives 1; the
        // number is sent as "pageNo".
        int pageNum = noticeList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 1 : page + 1;

        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "30");
        params.put("pageNo", "" + pageNum);
        ApiRequester.request(context, "学习公告", "noticeService/getNoticeForPortal", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String result) {
                // Called first, so the pull indicator stops on every outcome.
                noticeList.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1:
                        reminderView.hide();

                        try {
                            JSONObject obj = new JSONObject(result);
                            // Only a "list" entry that is present, valid and a non-empty array
                            // counts as data.
                            if (obj.has("list") && LMApplication.isValid(obj.optString("list")) && obj.optJSONArray("list").length() != 0) {
                                JSONArray array = obj.optJSONArray("list");
                                // A first-page reply resets page to 1 and takes the array as the
                                // whole list; later pages are copied into the existing array that
                                // the adapter reads.
                                if (noticeList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    page = 1;
                                    notices = array;
                                } else {
                                    page = page + 1;
                                    for (int i = 0; i < array.length(); i++)
                                        notices.put(array.getJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // With no data, a first page shows the reminder view and a later
                                // page shows a toast; the early return also skips the mode reset
                                // at the end.
                                if (noticeList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                else
                                    LMApplication.showToast(context, "暂无更多数据");
                                return;
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the rows stay and the mode is still
                            // reset below.
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        // Failure and timeout messages come from result and follow the same split
                        // between first and later pages.
                        if (noticeList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(result);
                        else
                            LMApplication.showToast(context, result);
                        break;
                    case 3:
                        if (noticeList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(result);
                        else
                            LMApplication.showToast(context, result);
                        break;
                }

                // Restores both pull directions, which scrollToTop narrows to PULL_FROM_START.
                noticeList.setMode(PullToRefreshBase.Mode.BOTH);

            }
        });
    }


    /**
     * Called before setupViews, which uses both fields.
     */
    public final void bindViews(View layout) {
        noticeList = (PullToRefreshListView) layout.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) layout.findViewById(R.id.friendlyReminderView);
    }

    public void setupViews() {
        // The adapter must exist before a reply arrives, because fetchNotices calls
        // notifyDataSetChanged on it.
        adapter = new NoticeAdapter();
        noticeList.setAdapter(adapter);
        noticeList.setMode(PullToRefreshBase.Mode.BOTH);
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, AWebViewActivity.class);
                // Builds the detail URL from LMApplication.baseUrl, the notice "id" and the user
                // id, passed under the "date" key. Unlike the article list, no title or summary
                // extras are sent.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/gg_info.html?id=" + obj.optString("id") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "公告详情");
                startActivity(intent);
            }
        });

        noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is made each time because an AsyncTask runs only once.
                NoticeRefreshTask task = new NoticeRefreshTask();
                task.execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int currentState) {
                // States 2 and 3 return to the first row with start-only pulling, so the next
                // fetch asks for page 1; state 1 does nothing.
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
     * The mode is set before setRefreshing, so a fetch started by this refresh reloads page 1.
     */
    public void scrollToTop() {
        noticeList.getRefreshableView().setSelection(0);
        noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        noticeList.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity; nothing here clears it after detach.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the article screen, this layout needs no category buttons.
        View layout = inflater.inflate(R.layout.fragment_xnotice, container, false);
        bindViews(layout);
        setupViews();
        return layout;
    }

    /**
     * 处理更新刷新方法
     */
    public class NoticeRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Waits about one second off the main thread; an interrupt just ends the wait
                // early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Runs on the main thread once the wait ends, then starts the request.
            fetchNotices();
            super.onPostExecute(result);
        }
    }

    /**
     * Draws rows straight from the outer notices field, so calling notifyDataSetChanged after a
     * change to that field is all it needs.
     */
    public class NoticeAdapter extends BaseAdapter {
        public class NoticeViewHolder {
            public TextView titleView, timeView, sourceView;

            /**
             * Looks up the three row text views once per inflated row.
             */
            public NoticeViewHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_xnotice_title);
                timeView = (TextView) convertView.findViewById(R.id.tv_xnotice_time);
                sourceView = (TextView) convertView.findViewById(R.id.tv_xnotice_sourceDeptName);
            }
        }


        @Override
        public int getCount() {
            return notices.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject obj = null;
            try {
                // An out-of-range or non-object entry is logged, and the method returns null.
                obj = notices.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder = null;
            // Inflates a row and tags it with a holder only when there is no recycled view;
            // recycled rows reuse their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xnotice, null, false);
                holder = new NoticeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }


            try {
                JSONObject obj = notices.getJSONObject(position);
                // Unlike optString, getString throws when a key is missing; the catch then skips
                // the remaining setters for that row.
                holder.titleView.setText(obj.getString("title"));
                holder.timeView.setText(obj.getString("createTimeStr"));
                holder.sourceView.setText("示例单位");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return convertView;
        }
    }
}
