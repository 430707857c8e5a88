/*
 * Shows the user's favorited courses in a pull-to-refresh list and opens a tapped course in a web
 * view. A pull at either end, or reminder state 2 or 3, runs RefreshTask, which waits about a
 * second off the main thread and then calls requestCourses on the UI thread. requestCourses sends
 * one fixed query, and a non-empty list in the response replaces the whole array that
 * CourseAdapter reads. Empty, failed and timed-out results go to the reminder view or a toast. The
 * context field, set in onAttach, is used by every request, toast, image load and click.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的收藏课程
 */
public class FavoriteCourseFragment extends Fragment {

    public PullToRefreshListView listView;
    public CourseAdapter adapter;
    /**
     * Backing data for CourseAdapter. It is empty until the first successful request, and each
     * later response's list replaces it whole; nothing is appended.
     */
    public JSONArray array = new JSONArray();
    public FriendlyReminderView reminderView;
    /**
     * Holds the host activity from onAttach. Requests, toasts, the image loader and click intents
     * all use it.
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
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        // BOTH lets the user pull from the top or the bottom. requestCourses sends the same query
        // in either mode, so the mode only decides whether problems appear in the reminder view or
        // as a toast.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from CourseAdapter.getItem, which reads array at this
                // position.
                JSONObject jsonObject= (JSONObject) parent.getAdapter().getItem(position);
                Intent intent=new Intent(context, CWebViewActivity.class);
                // The course page URL joins the shared base URL, the current user id and the
                // item's objectId. For objectId 42 and user 7 the query is
                // userId=7&kpointId=42&type=1.
                intent.putExtra("date",LMApplication.baseUrl+"infoAPP/play_course_new.html?userId="+LMApplication.getUid()+
                        "&kpointId="+(jsonObject.optString("objectId"))+"&type=1");
                intent.putExtra("name","课程详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts the delayed reload. The list stays in its refreshing state until the
                // request callback calls onRefreshComplete.
                new RefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 does nothing. States 2 and 3 force a reload from the top through
                // scrollToTop.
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
     * Jumps to the first row and switches to PULL_FROM_START before setRefreshing. Any request
     * that follows then sees that mode and reports an empty or failed result in the reminder view
     * instead of a toast.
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
        View view=inflater.inflate(R.layout.fragment_pxcourse,container,false);
        bindViews(view);
        // No request is made here. The list stays empty until a refresh or a reminder state change
        // starts one.
        setupList();

        return  view;
    }

    /**
     * Queries the favorites service with type 4, the user id and collection type course. No page
     * number is sent, so every call fetches the same list.
     */
    public final void requestCourses() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "4");
        map.put("userId", LMApplication.getUid());
        map.put("collectionType","course");
        ApiRequester.request(context, "收藏课程", "myApplicationService", map, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String result) {
                // The refresh indicator is cleared first, so it stops on every outcome, including
                // a JSON parse error.
                listView.onRefreshComplete();
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject shouye = new JSONObject(result);
                            // Only a present, valid and non-empty list replaces the data. Anything
                            // else is treated as no data.
                            if (shouye.has("list") && LMApplication.isValid(shouye.optString("list")) && shouye.optJSONArray("list").length() != 0) {
                                array =shouye.optJSONArray("list");
                                adapter.notifyDataSetChanged();
                            } else {
                                // A refresh from the top shows a no-data message in the reminder
                                // view. A pull from the bottom only shows a toast and keeps the
                                // current rows.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                // Returning here skips the mode reset at the end, so the list
                                // keeps the mode it had when the callback ran.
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
                // Restores pulling from both ends after a reload started by scrollToTop, which
                // narrowed the mode to PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class CourseAdapter extends BaseAdapter {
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
            CourseViewHolder holder = null;
            if (convertView == null) {
                // A row view is inflated only when there is none to recycle. The holder is stored
                // in the view's tag so recycled rows skip the findViewById lookups.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmycourse, null, false);
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }

            JSONObject json = array.optJSONObject(position);
            holder.nameView.setText(json.optString("name"));
            // optLong returns 0 when addTime is missing, and that 0 is what gets formatted.
            holder.timeView.setText("收藏时间：" + LMApplication.formatTime(json.optLong("addTime")));

            // Loads imgUrl into the logo view and passes the default image resource along with the
            // URL.
            ImageLoader.getInstance(context).displayImage(holder.logoView, json.optString("imgUrl"), R.mipmap.default_image_h);

            return convertView;
        }

        public class CourseViewHolder {

            public TextView timeView;

            public TextView nameView;

            public ImageView logoView;

            public CourseViewHolder(View convertView) {
                nameView=  (TextView) convertView.findViewById(R.id.tv_xcourse_courseName);
                logoView = (ImageView) convertView.findViewById(R.id.iv_xcourse_logo);
                timeView = (TextView) convertView.findViewById(R.id.tv_xcourse_time);
            }
        }

    }

    /**
     * Exists only to delay the reload. doInBackground sleeps about one second off the main thread
     * and returns null, then onPostExecute runs requestCourses on the UI thread.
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
            requestCourses();
            super.onPostExecute(result);
        }
    }
}
