/*
 * Lists the user's level-challenge records page by page in a pull-to-refresh list and opens a
 * tapped record's article in a web view. A refresh from either end, or reminder state 2 or 3, runs
 * RefreshTask, which waits about a second and then calls requestRecords on the UI thread.
 * requestRecords reads the list's current mode to choose the page. From the start it asks for page
 * 1 and replaces array; otherwise it asks for page + 1 and appends. LevelHistoryAdapter reads
 * array directly, so each change is followed by notifyDataSetChanged.
 */
package app.garsavia;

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
 * 闯关历史
 */
public class LevelHistoryFragment extends Fragment {

    public PullToRefreshListView listView;
    public LevelHistoryAdapter adapter;
    /**
     * Starts empty. A pull from the start replaces it, a pull from the end appends to it.
     */
    public JSONArray array=new JSONArray();
    /**
     * The last page loaded. A pull from the end requests the page after it.
     */
    public int page=0;
    public FriendlyReminderView reminderView;
    /**
     * Set to the host activity in onAttach and used by requests, toasts and click intents.
     */
    public Context context;

    /**
     * Must run before setupList, which dereferences both fields.
     */
    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public void setupList() {
        adapter = new LevelHistoryAdapter();
        listView.setAdapter(adapter);
        // With BOTH set, the mode that requestRecords sees is whichever end the user pulled. That
        // mode decides between reloading page 1 and fetching the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject= (JSONObject) parent.getAdapter().getItem(position);
                Intent intent=new Intent(context, AWebViewActivity.class);

                // Builds the article page URL from the base URL, the record's objectId and the
                // user id. For objectId 15 and user 7 the query is id=15&userId=7.
                intent.putExtra("date",LMApplication.baseUrl+"infoAPP/zx_info.html?" +
                        "id="+(jsonObject.optString("objectId"))+"&userId="+LMApplication.getUid());
                intent.putExtra("name","文章详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts the delayed reload. The pull indicator stays active until the request
                // callback calls onRefreshComplete.
                new RefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 does nothing. States 2 and 3 reload from the top through scrollToTop.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    /**
     * Switches to PULL_FROM_START before setRefreshing, so any request that follows asks for page
     * 1 and replaces array instead of appending.
     */
    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores getActivity() rather than the parameter, so context is the activity the fragment
        // is attached to.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_pxsrdzls,container,false);

        bindViews(view);
        // No request is made here. The list stays empty until a refresh or a reminder state change
        // starts one.
        setupList();

        return view;
    }

    /**
     * Each call fetches one page of 30 records of object type examGame for the current user.
     */
    public final void requestRecords() {
        int nextPage=1;
        // Any mode other than PULL_FROM_START, including BOTH, counts as a pull from the end. With
        // page at 1 after a top refresh, a pull from the end sends pageNo 2; on success page
        // becomes 2 and up to 60 rows are shown.
        if(listView.getCurrentMode()!=PullToRefreshBase.Mode.PULL_FROM_START) {
            nextPage=page+1;
        }


        Map<String, String> params=new HashMap<>();
        params.put("pageSize","30");
        params.put("pageNo",nextPage+"");
        params.put("userId",LMApplication.getUid());
        params.put("objectType","examGame");

        ApiRequester.request(context, "闯关历史", "examService/getRecordList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String result) {
                // Clears the pull indicator first, so it stops on every outcome, including a parse
                // error.
                listView.onRefreshComplete();
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject json=new JSONObject(result);
                            // Only a present, valid and non-empty list is applied. Anything else
                            // is treated as no data.
                            if (json.has("list") && LMApplication.isValid(json.optString("list")) && json.optJSONArray("list").length()!=0) {
                                JSONArray newArray = json.optJSONArray("list");
                                // The mode is read again here, when the response arrives, rather
                                // than kept from when the request was sent.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    page = 1;
                                    array = newArray;
                                } else {
                                    // page advances only after a non-empty page arrives, so an
                                    // empty or failed pull from the end asks for the same page
                                    // next time.
                                    page++;
                                    for (int i = 0; i < newArray.length(); i++) {
                                        array.put(newArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // From the top, no data shows in the reminder view. From the
                                // bottom, a toast reports that there is nothing more, and the
                                // loaded rows stay.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                // Returning here skips the mode reset at the end, so the list
                                // keeps its current mode.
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
                            LMApplication.showToast(context, result);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(context, result);
                        }
                        break;
                }
                // Restores pulling from both ends after a reload started by scrollToTop narrowed
                // the mode.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class LevelHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when position is out of range or the entry is not
            // an object.
            JSONObject jsonObject =null;
            try {
                jsonObject = array.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        LevelViewHolder holder = null;
        if (convertView == null) {
            // A row view is inflated only when there is none to recycle. The holder is stored in
            // the view's tag so recycled rows reuse its lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_psrdz, null, false);
            holder = new LevelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LevelViewHolder) convertView.getTag();
        }

        JSONObject json = array.optJSONObject(position);
            // The title is cleared and the level label is fixed text. Only commitTimeStr and score
            // come from the record, with 分 appended to the score, so a score of 85 shows as 85分.
            holder.titleView.setText("");
            holder.levelView.setText("闯关");
            holder.timeView.setText(json.optString("commitTimeStr"));
            holder.scoreView.setText(json.optString("score")+"分");

        return convertView;
    }

        public class LevelViewHolder {

        public TextView titleView;

        public TextView levelView;

        public TextView timeView;

        public TextView scoreView;

        /**
         * Looks up the four row views once per inflated row. getView then reuses them through the
         * view tag.
         */
        public LevelViewHolder(View convertView) {
            titleView=  (TextView) convertView.findViewById(R.id.tv_xcourse_courseName);
            levelView=  (TextView) convertView.findViewById(R.id.tv_srdz_sy);
            timeView=  (TextView) convertView.findViewById(R.id.tv_xcourse_time);
            scoreView=  (TextView) convertView.findViewById(R.id.tv_xcourse_credit);
        }
    }

    }

    /**
     * Exists only to delay the reload. doInBackground sleeps about one second off the main thread,
     * then onPostExecute calls requestRecords on the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            //延迟一秒再重新加载
            try {
                // An interrupt ends the wait early, and the request still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            requestRecords();
            super.onPostExecute(result);
        }
    }
}
