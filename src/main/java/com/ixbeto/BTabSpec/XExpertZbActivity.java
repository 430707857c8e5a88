/*
 * Shows a paged, pull-to-refresh list of courses from the course service and opens a tapped course
 * in a web view. Each pull, in either direction, starts a CourseRefreshTask, which waits a second
 * and then calls loadCourses on the UI thread. loadCourses reads the list's current pull mode to
 * choose between reloading page 1 and asking for the next page. Its callback replaces or extends
 * the shared courses array and page counter, then notifies CourseListAdapter, which reads courses
 * directly. initViews must run before any load, since loadCourses and its callback use listView,
 * reminderView and adapter.
 */
package com.ixbeto.BTabSpec;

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

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多课程界面
 */
public class XExpertZbActivity extends MyActivity {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public CourseListAdapter adapter;
    /**
     * Backing data for the adapter; a first-page refresh replaces it wholesale and a load-more
     * appends to it, so it grows by up to ten entries per successful load.
     */
    public JSONArray courses = new JSONArray();
    /**
     * Number of the last page merged into courses; it moves forward only after a non-empty
     * load-more, so a failed or empty load-more asks for the same page again.
     */
    public int page = 1;

    /**
     * 请求更多课程界面数据
     */
    public final void loadCourses() {
        // A top pull reloads from page 1, and any other mode asks for the page after the last one
        // merged; for example, page 2 gives pageNo 3.
        int requestPageNo;
        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            requestPageNo = 1;
        }
        else{
            requestPageNo = page+1;
        }
        Map<String, String> map = new HashMap<>();
        String scope ="";
        // The user type from LMApplication picks the scope sent to the service, and any type other
        // than 1, 2, 3 or 6 falls back to the public scope; parseInt throws NumberFormatException
        // if the stored type is not a number.
        switch (Integer.parseInt(LMApplication.getUType())) {
            case 1:
                scope = "jdsg,";
                break;
            case 2:
                scope = "sjskxy,";
                break;
            case 3:
                scope = "jdsgj,";
                break;
            case 6:
                scope = "xs,";
                break;
            default:
                scope = "public,";
                break;
        }
        map.put("scope", scope);
        // Ten per page, so a full load-more adds ten rows.
        map.put("pageSize", "10");
        map.put("pageNo", requestPageNo + "");
        ApiRequester.request(this, "更多课程", "courseService/getCourseList", map, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String data) {
                // Ends the pull animation first, whatever the result code.
                listView.onRefreshComplete();
                switch (code) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject info = new JSONObject(data);
                            // Only a present, valid and non-empty kpointList counts as data;
                            // anything else goes to the no-data branch below.
                            if (info.has("kpointList")
                                    && LMApplication.isValid(info.optString("kpointList"))
                                    && info.optJSONArray("kpointList").length() != 0) {
                                JSONArray array = info.optJSONArray("kpointList");
                                // The mode is read again at response time to choose between
                                // replacing the list and appending to it; for example, 20 courses
                                // plus a page of 10 gives 30, and page moves from 2 to 3.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    page = 1;
                                    courses = array;
                                } else {
                                    page++;
                                    for (int i = 0; i < array.length(); i++) {
                                        courses.put(array.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty first page shows the reminder view, while an empty
                                // later page only shows a toast, so rows already loaded stay
                                // visible.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XExpertZbActivity.this, "暂无更多数据");
                                }
                                // 无数据时保持当前刷新模式
                                return;
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; it still breaks out to the mode
                            // reset below and leaves the list as it was.
                            e.printStackTrace();
                        }
                        break;
                    // Codes 2 and 3 show the returned message in the reminder view for a top pull
                    // and as a toast otherwise; code 3 uses the reminder's overtime state instead
                    // of the failure state.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(data);
                        } else {
                            LMApplication.showToast(XExpertZbActivity.this, data);
                        }

                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(data);
                        } else {
                            LMApplication.showToast(XExpertZbActivity.this, data);
                        }

                        break;
                }
                // Re-enables both pull directions, undoing the top-only mode set by resetList, for
                // every outcome except the no-data return above.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName("课程列表");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                XExpertZbActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面控件
     */
    public final void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        adapter = new CourseListAdapter();

        listView.setAdapter(adapter);
        // Both directions let the user refresh from the top and load more from the bottom;
        // loadCourses tells them apart by the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the JSONObject at that position in courses; its kpointId and the
                // user id form the page URL, which is passed under the "date" extra.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(XExpertZbActivity.this, CWebViewActivity.class);
                String url = LMApplication.baseUrl + "infoAPP/play_course_new.html?userId=" + LMApplication.getUid() + "&kpointId=" + object.optString("kpointId");
                intent.putExtra("date", url);
                intent.putExtra("name", "课程详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull starts a new delayed task rather than loading directly.
                new CourseRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Reminder states 2 and 3 both restart a first-page load through resetList; state
                // 1 does nothing.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                        resetList();
                        break;
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * 发出刷新数据的信号
     */
    public class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... voids) {
            try {
                // The one-second pause runs off the UI thread; an interrupt just ends it early,
                // and the null result is never used.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Runs on the UI thread, so loadCourses reads the list's mode and starts the request
            // from there.
            loadCourses();
            super.onPostExecute(result);
        }
    }

    /**
     * 重置listview
     */
    public void resetList() {
        // Scrolls to the top and switches to top-only mode before showing the refresh, so any load
        // that follows sees PULL_FROM_START and replaces the list from page 1.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xexam);
        // The title bar is set up first, then the views; onCreate itself sends no request.
        initTitleBar();
        initViews();
    }

    public class CourseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so an array swapped in by a first-page refresh is
            // picked up on the next notifyDataSetChanged.
            return courses.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSONObject; the JSONException is only
            // logged.
            JSONObject object = null;
            try {
                object = courses.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;
            // Inflates a row only when there is no recycled view; recycled rows carry their holder
            // in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xcourseactivity, null, false);
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }

            JSONObject object = courses.optJSONObject(position);

            holder.nameView.setText(object.optString("name"));
            // playTime goes through LMApplication.formatSeconds before display, while credit is
            // shown as received.
            holder.timeView.setText("时长:"+LMApplication.formatSeconds(object.optString("playTime")));
            holder.personView.setText("学分:"+object.optString("credit"));
            // The image path is appended to the OSS base URL, and default_image_h is passed to the
            // loader as the placeholder.
            String url = LMApplication.ossUrl + object.optString("imgUrl");
            ImageLoader.getInstance(XExpertZbActivity.this).displayImage(holder.logoView, url, R.mipmap.default_image_h);
            return convertView;
        }

        /**
         * Caches the four row views so that findViewById runs only once per inflated row.
         */
        public class CourseViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView personView;
            public ImageView logoView;

            public CourseViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_xcourse_courseName);
                logoView = (ImageView) view.findViewById(R.id.iv_xcourse_logo);
                timeView = (TextView) view.findViewById(R.id.tv_xcourse_time);
                personView = (TextView) view.findViewById(R.id.tv_xcourse_person);
            }
        }
    }

}
