/*
 * Shows a paged, pull-to-refresh list of public course resources from
 * resourceService/getResourceList, thirty per page, ordered NEW, and opens a tapped one as a web
 * page. A user pull, onResume or a retry in the reminder view runs RefreshTask, which waits about
 * a second and then calls loadCourses. loadCourses reads the list's mode to choose the page. A
 * pull from the start fetches page 1 and replaces the shared courses array, while a pull from the
 * end fetches the next page and appends it, with pageIndex counting the pages loaded.
 * CourseAdapter draws rows directly from courses.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCourseFragment extends Fragment {
    /**
     * Set to the host activity in onAttach and used for requests, toasts, the detail intent and
     * image loading.
     */
    public Context context;

    /**
     * Rows drawn by CourseAdapter; a start load replaces it and an end load appends to it, so its
     * length is the total of all pages loaded so far.
     */
    public JSONArray courses = new JSONArray();

    public PullToRefreshListView listView;
    public CourseAdapter adapter;

    public FriendlyReminderView reminderView;

    /**
     * Counts the pages held in courses: 0 until the first successful load, set to 1 by a start
     * load, and increased by one for each appended page.
     */
    public int pageIndex = 0;

    /**
     * Worked example: after a start load pageIndex is 1, so a pull from the end asks for pageNum
     * 2. If that page has rows they are appended and pageIndex becomes 2, so the next pull asks
     * for 3; if it comes back empty, pageIndex stays and the next pull asks for the same page
     * again.
     */
    public final void loadCourses() {
        int pageNumber = 1;
        // The mode read here and the one read in the callback must match for the page number and
        // the pageIndex update to agree; the callback resets the mode to BOTH only at its end.
        if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNumber += pageIndex;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageSize","30");
        params.put("pageNum", pageNumber + "");
        params.put("resType","publicCourse");
        params.put("order","NEW");
        ApiRequester.request(context, "公共课程", "resourceService/getResourceList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int result_code, String content) {
                // Ends the pull animation before any branch runs, so it stops on success, failure
                // and timeout alike.
                listView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (result_code) {
                    case 1: {
                        reminderView.hide();
                        try {
                            JSONObject responseJson = new JSONObject(content);
                            // An absent, invalid or zero-length resourceList counts as no data;
                            // the early return leaves courses and pageIndex unchanged and also
                            // skips the setMode(BOTH) at the end of the callback.
                            if (!responseJson.has("resourceList") || !LMApplication.isValid(responseJson.optString("resourceList")) || responseJson.optJSONArray("resourceList").length() == 0) {
                                // Only a start load uses the reminder view; an empty next page is
                                // reported by a toast, and the rows already loaded stay.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                return;
                            }
                            JSONArray all_courses = responseJson.optJSONArray("resourceList");
                            // A pull from the start replaces courses, a pull from the end appends
                            // the page it fetched.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                courses = all_courses;
                                pageIndex = 1;
                            } else {
                                for (int i = 0; i < all_courses.length(); i++) {
                                    // getJSONObject throws JSONException for an element that is
                                    // not an object; the catch then keeps the rows appended so far
                                    // but skips the pageIndex increment and the redraw.
                                    courses.put(all_courses.getJSONObject(i));
                                }
                                pageIndex++;
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2: {
                        // Failure and timeout follow the same mode split and pass the callback's
                        // message text through.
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
     * Must run before setupViews, which dereferences both fields.
     */
    public final void bindViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
    }

    public void setupViews() {
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        // Both directions start enabled: pulling down reloads page 1, and pulling up loads the
        // next page through loadCourses.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject course = (JSONObject) parent.getAdapter().getItem(position);
                // Opens the tapped resource in CWebViewActivity. The page URL is built from
                // LMApplication.baseUrl plus the signed-in user's id (a guest's fixed id without a
                // session) and the row's resourceId, and it goes under the extra key "date".
                Intent intent = new Intent(context, CWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId="+(LMApplication.isValid(LMApplication.getUid()) ? LMApplication.getUid() : "2019649100")+"&resourceId="+course.optString("resourceId"));
                intent.putExtra("name", "课程详情");
                intent.putExtra("type", "flash");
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
     * loadCourses requests page 1, replaces the rows and reports problems in the reminder view.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Stores the host activity; the intent built on item click and the request calls use it as
        // their context.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xcggkc, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts again from page 1, so pages appended earlier are dropped once that
        // load succeeds and pageIndex returns to 1.
        resetToTop();
    }

    /**
     * Delays each load by about one second: the sleep runs off the main thread, and loadCourses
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
                // An interrupt only shortens the wait; the task is not cancelled, so onPostExecute
                // still loads.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
    }

    /**
     * Reads the fragment's courses field on every call, so both replacing and appending show up
     * after notifyDataSetChanged.
     */
    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject course = null;
            try {
                // getJSONObject throws for a position outside the array or for a non-object entry;
                // the catch turns that into a null return for the click handler.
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
            CourseViewHolder holder = null;
            // A recycled row carries its holder in its tag, so the view lookups run only when a
            // row is inflated for the first time.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xggkc, null, false);
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }
            JSONObject course = courses.optJSONObject(position);

            // optString returns empty text for a missing field, so a row with gaps still shows its
            // fixed labels.
            holder.nameView.setText(course.optString("resourceName"));
            holder.timeView.setText("浏览量:" + course.optString("pageViewCount"));
            holder.proView.setText("作者："+course.optString("authorDes"));

            // The server's imgUrl is appended to LMApplication.ossUrl with no separator added, so
            // any slash between them must come from one of the two strings.
            String imgUrl = LMApplication.ossUrl+course.optString("imgUrl");
            ImageLoader.getInstance(context).displayImage(holder.logoView, imgUrl, R.mipmap.default_image_h);

            return convertView;
        }

        public class CourseViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView proView;
            public ImageView logoView;

            public CourseViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_xcourse_courseName);
                logoView = view.findViewById(R.id.iv_xcourse_logo);
                timeView = view.findViewById(R.id.tv_xcourse_time);
                proView = view.findViewById(R.id.tv_xcourse_pro);
            }
        }
    }
}
