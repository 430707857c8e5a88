/*
 * Shows a pull-to-refresh list of expert live courses from courseService/getExpertZbList, with
 * each course's name, start time, lecturer and image. A refresh can come from a user pull, from
 * resetToTop on resume, or from a retry in the reminder view. Each one runs RefreshTask, which
 * waits about a second off the main thread and then calls loadCourses. loadCourses replaces the
 * shared courses array with the response's courseKpointList and tells ExpertAdapter to redraw, and
 * the adapter reads that same array on every call. The list's current mode decides whether an
 * empty or failed load shows in the reminder view or as a toast.
 */
package app.study;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertLiveFragment2 extends Fragment {
    /**
     * Set to the host activity in onAttach and used for requests, toasts and image loading, so it
     * is null before the fragment is attached.
     */
    public Context context;

    /**
     * Rows drawn by ExpertAdapter; it starts empty so getCount is 0 before the first load, and
     * each successful load replaces it whole rather than appending to it.
     */
    public JSONArray courses = new JSONArray();

    public PullToRefreshListView listView;
    public ExpertAdapter adapter;

    public FriendlyReminderView reminderView;

    /**
     * Formats epoch milliseconds in the device's default time zone, building a new formatter on
     * each call; a missing liveTime reaches here as 0 through optLong and prints as the start of
     * 1970 in that zone.
     */
    public String formatTime(long time) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf1.format(new Date(time));
    }

    /**
     * Sends no page parameter, so a pull from the end fetches the same list again and replaces the
     * rows. The callback first ends the pull animation; every path except an empty list finishes
     * by putting the list back into BOTH mode.
     */
    public final void loadCourses() {
        Map<String, String> params = new HashMap<>();
        params.put("examination", "1");
        ApiRequester.request(context, "请求课程", "courseService/getExpertZbList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int result_code, String content) {
                listView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (result_code) {
                    case 1: {
                        reminderView.hide();
                        try {
                            JSONObject responseJson = new JSONObject(content);
                            // An absent, invalid or zero-length courseKpointList counts as no
                            // data; the early return leaves courses as it was and also skips the
                            // setMode(BOTH) at the end of the callback.
                            if (!responseJson.has("courseKpointList") || !LMApplication.isValid(responseJson.optString("courseKpointList")) || responseJson.optJSONArray("courseKpointList").length() == 0) {
                                // A pull from the start reports the empty result in the reminder
                                // view, while any other mode only shows a toast and keeps the
                                // current rows.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                return;
                            }
                            // The array is swapped before notifyDataSetChanged; if content is not
                            // valid JSON the catch is taken, the old rows stay and the adapter is
                            // not told.
                            courses = responseJson.optJSONArray("courseKpointList");
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2: {
                        // Failure and timeout follow the same mode split and pass the callback's
                        // message text straight through.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(content);
                        } else {
                            LMApplication.showToast(context, content);
                        }
                    }
                    break;
                    case 3: {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(content);
                        } else {
                            LMApplication.showToast(context, content);
                        }
                    }
                    break;
                }
                // Undoes the start-only mode that resetToTop sets, so both pull directions work
                // again after a load.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Looks up the list, the reminder view and the header, and tints the header with the user's
     * colour; Color.parseColor throws IllegalArgumentException if that string is not a colour it
     * can parse.
     */
    public final void bindViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
        View view_head = view.findViewById(R.id.view_head);
        int user_color = Color.parseColor(LMApplication.getUserColor());
        view_head.setBackgroundColor(user_color);
    }

    /**
     * Must run after bindViews because it dereferences listView and reminderView. Both pull
     * directions start enabled, and a pull in either direction runs a new RefreshTask.
     */
    public void setupViews() {
        adapter = new ExpertAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject course = (JSONObject) parent.getAdapter().getItem(position);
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
            public void onStateChanged(int event_id) {
                // retry on failure or timeout
                switch (event_id) {
                    case 2:
                    case 3: {
                        resetToTop();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Scrolls to the first row and switches to start-only mode before starting a refresh, so
     * loadCourses treats it as a full load and reports empty or failed results in the reminder
     * view rather than as toasts.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Stores the host activity, which the request, toast and image calls later use as their
        // context.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xexpertzbing, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment resumes, including the first time it is shown.
        resetToTop();
    }

    /**
     * Delays each load by about one second: the sleep runs in doInBackground, and loadCourses then
     * runs on the main thread in onPostExecute.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public void onPostExecute(String[] result) {
            loadCourses();
            super.onPostExecute(result);
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // An interrupt only cuts the wait short; the task is not cancelled, so the load
                // still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
    }

    /**
     * Reads the fragment's courses field on every call, so assigning a new array and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    public class ExpertAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.length();
        }

        @Override
        public Object getItem(int position) {
            // getJSONObject throws for a position outside the array or for an entry that is not an
            // object; the catch turns that into a null return.
            JSONObject course = null;
            try {
                course = courses.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return course;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its holder in its tag, so findViewById runs only when a row
            // is inflated for the first time.
            ExpertViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexpertzbing, null, false);
                holder = new ExpertViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ExpertViewHolder) convertView.getTag();
            }
            JSONObject course = courses.optJSONObject(position);

            // optString and optLong give empty text and 0 for missing fields, so a row with gaps
            // still shows its fixed labels.
            holder.nameView.setText(course.optString("name"));
            holder.timeView.setText("开始时间:" + formatTime(course.optLong("liveTime")));
            holder.personView.setText("讲师:" + course.optString("liverUserName"));

            String imgUrl = course.optString("imgUrl");
            ImageLoader.getInstance(context).displayImage(holder.logoView, imgUrl, R.mipmap.default_image_h);
            Integer.parseInt(LMApplication.getUType());
            Integer.parseInt(LMApplication.getUType());

            return convertView;
        }

        public class ExpertViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView personView;
            public ImageView logoView;

            public ExpertViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_xcourse_courseName);
                logoView = view.findViewById(R.id.iv_xcourse_logo);
                timeView = view.findViewById(R.id.tv_xcourse_time);
                personView = view.findViewById(R.id.tv_xcourse_person);
            }
        }
    }
}
