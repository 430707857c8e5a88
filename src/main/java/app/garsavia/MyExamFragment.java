/*
 * Lists the user's exams page by page in a pull-to-refresh list and opens a tapped exam's answer
 * analysis in a web view. Refreshes run through RefreshTask, which waits about a second and then
 * calls requestExams on the UI thread. When pulled from the start, requestExams asks for page 1
 * and replaces array; otherwise it asks for page + 1 and appends, and ExamAdapter then redraws
 * from array. The row text and the detail URL both read fields from an examRecord object nested in
 * each list item.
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
 * 我的考试列表
 */
public class MyExamFragment extends Fragment {

    public PullToRefreshListView listView;
    public ExamAdapter adapter;
    /**
     * Backing data for ExamAdapter. A refresh from the start replaces it, and a pull from the end
     * appends one page to it.
     */
    public JSONArray array = new JSONArray();
    /**
     * Each refresh from the start sets it to 1, and each non-empty page appended from the end
     * raises it by one.
     */
    public int page=1;
    public FriendlyReminderView reminderView;
    /**
     * Set to the host activity in onAttach and used by requests, toasts and click intents.
     */
    public Context context;

    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public void setupList() {
        adapter = new ExamAdapter();
        adapter = new ExamAdapter();
        listView.setAdapter(adapter);
        // BOTH lets either end be pulled. requestExams reads the resulting mode to choose between
        // page 1 and the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject= (JSONObject) parent.getAdapter().getItem(position);
                Intent intent=new Intent(context, AWebViewActivity.class);

                // The detail URL uses recordsId from the item's nested examRecord plus the user
                // id. For an examRecord of {"recordsId":"9"} and user 7 the query is
                // recordsId=9&userId=7.
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/result_info.html?recordsId="+
                        jsonObject.optJSONObject("examRecord").optString("recordsId")+"&userId="+LMApplication.getUid());
                intent.putExtra("name","试题解析");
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
     * 1 and replaces array.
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
        View view=inflater.inflate(R.layout.fragment_pmyexam,container,false);
        bindViews(view);
        // No request is made here. Rows appear only after a refresh or a reminder state change
        // starts one.
        setupList();
        return view;
    }

    /**
     * Fetches one page of 30 exams of type 1 for the current user.
     */
    public final void requestExams() {
        int nextPage=1;
        // Any mode other than PULL_FROM_START counts as a pull from the end. After a top refresh
        // sets page to 1, a pull from the end sends pageNo 2, and a non-empty reply raises page to
        // 2.
        if(listView.getCurrentMode()!=PullToRefreshBase.Mode.PULL_FROM_START) {
            nextPage=page+1;
        }

        Map<String, String> params=new HashMap<>();
        params.put("userId",LMApplication.getUid());
        params.put("type","1");
        params.put("pageSize","30");
        params.put("pageNo",nextPage+"");
        ApiRequester.request(context, "我的考试", "examService/getMyExamList", params, null, "1", new ApiRequester.ResultCallback() {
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
                                // The mode is read when the response arrives, and it decides
                                // between replacing and appending.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    page = 1;
                                    array = newArray;
                                } else {
                                    // page advances only after a non-empty page arrives, so an
                                    // empty or failed pull from the end requests the same page
                                    // again next time.
                                    page++;
                                    for (int i = 0; i <newArray.length(); i++) {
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

    public class ExamAdapter extends BaseAdapter {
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
            ExamViewHolder holder = null;
            if (convertView == null) {
                // A row view is inflated only when there is none to recycle. The holder is stored
                // in the view's tag so recycled rows skip the lookups.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyexam_bottom, null, false);
                holder = new ExamViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ExamViewHolder) convertView.getTag();
            }

            JSONObject json = array.optJSONObject(position);
            // score and commitTime are read from the nested examRecord. bankName and commitTimeStr
            // are read from the item itself; an item without examRecord shows them empty.
            JSONObject examRecord=json.optJSONObject("examRecord");
            // Replacing a missing examRecord with an empty object lets the opt calls below run
            // without a null check. optLong then yields 0 for commitTime, and that 0 is what
            // formatTime receives.
            if (examRecord == null) examRecord = new JSONObject();
            holder.titleView.setText(json.optString("bankName"));
            holder.typeView.setText("考试分数："+examRecord.optString("score"));
            // The duration label reads commitTimeStr from the item, while the exam time formats
            // examRecord.commitTime, so the two texts come from different objects.
            holder.countView.setText("考试时长："+json.optString("commitTimeStr"));
            holder.timeView.setText("考试时间："+LMApplication.formatTime(examRecord.optLong("commitTime")));
            return convertView;
        }

        public class ExamViewHolder {

            public TextView titleView;

            public TextView typeView;

            public TextView countView;

            public TextView timeView;

            /**
             * Looks up the four row views once per inflated row. getView then reuses them through
             * the view tag.
             */
            public ExamViewHolder(View convertView) {
                titleView=  (TextView) convertView.findViewById(R.id.tv_xexam_title);
                typeView=  (TextView) convertView.findViewById(R.id.tv_xexam_typeName);
                countView=  (TextView) convertView.findViewById(R.id.tv_xexam_bankCount);
                timeView=  (TextView) convertView.findViewById(R.id.tv_xexam_time);
            }
        }
    }

    /**
     * Exists only to delay the reload. doInBackground sleeps about one second off the main thread,
     * then onPostExecute calls requestExams on the UI thread.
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
            requestExams();
            super.onPostExecute(result);
        }
    }
}
