/*
 * Shows a paged, pull-to-refresh list of courses from courseService/getCourseList and opens a web
 * page for a tapped course. onCreate builds the title bar and the list. A pull in either direction
 * starts CourseRefreshTask, which waits one second and then calls loadCourses. loadCourses asks
 * for page 1 on a pull from the top or for pageIndex + 1 otherwise, and its callback either
 * replaces courseItems or appends to it before notifying CourseAdapter, which reads courseItems
 * directly. FriendlyReminderView shows the empty, failure and timeout states for full refreshes,
 * and its states 2 and 3 start loading again through resetCourseList.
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

public class XCourseActivity extends MyActivity {
    public PullToRefreshListView courseList;
    public FriendlyReminderView reminderView;
    /**
     * Rows on screen. A top refresh replaces this reference with the response array, a bottom load
     * appends to it, and CourseAdapter reads it on every call.
     */
    public JSONArray courseItems = new JSONArray();
    /**
     * Number of the last page merged into courseItems. It starts at 1 and moves forward only when
     * a bottom load returns rows.
     */
    public int pageIndex = 1;
    public XCourseActivity.CourseAdapter courseAdapter;

    public XCourseActivity() {
    }

    /**
     * Builds the request for the next page and merges the answer into the list. The pull direction
     * is read here and again in the callback, so the list's mode must not change while a request
     * is in flight.
     */
    public final void loadCourses() {
        int page = this.pageIndex;
        // A pull from the top always asks for page 1, and any other mode asks for the page after
        // pageIndex; for example, pageIndex 3 requests page 4. pageIndex itself stays unchanged
        // until the response arrives.
        if (this.courseList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
        } else {
            ++page;
        }

        Map<String, String> params = new HashMap<>();
        // getUType must hold a decimal integer, otherwise parseInt throws NumberFormatException
        // before any request is made.
        int type = Integer.parseInt(LMApplication.getUType());
        String scopeStr;
        // Maps the user type to the scope parameter. Types 1, 2, 3 and 6 have their own value, and
        // any other type, such as 4 or 5, falls back to the public scope.
        switch(type) {
            case 1:
                scopeStr = "jdsg,";
                break;
            case 2:
                scopeStr = "sjskxy,";
                break;
            case 3:
                scopeStr = "jdsgj,";
                break;
            case 6:
                scopeStr = "xs,";
                break;
            default:
                scopeStr = "public,";
        }

        params.put("scope", scopeStr);
        params.put("pageSize", "10");
        params.put("pageNo", page + "");
        // The callback state is 1 for a usable result and 2 or 3 for the two error kinds, which
        // carry a message in result.
        ApiRequester.request(this, "更多课程", "courseService/getCourseList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String result) {
                // Stops the spinner first, whatever the outcome, so the list can be pulled again.
                XCourseActivity.this.courseList.onRefreshComplete();
                switch(state) {
                    case 1:
                        XCourseActivity.this.reminderView.hide();

                        try {
                            JSONObject item = new JSONObject(result);
                            // Rows are used only when kpointList is present, passes isValid and is
                            // a non-empty array. Anything else counts as no data.
                            if (item.has("kpointList") && LMApplication.isValid(item.optString("kpointList")) && item.optJSONArray("kpointList").length() != 0) {
                                JSONArray items1 = item.optJSONArray("kpointList");
                                // A top refresh resets pageIndex to 1 and replaces the array
                                // outright. A bottom load adds one to pageIndex and copies each
                                // new row to the end, so 10 rows plus a second page of 10 gives
                                // 20.
                                if (XCourseActivity.this.courseList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    XCourseActivity.this.pageIndex = 1;
                                    XCourseActivity.this.courseItems = items1;
                                } else {
                                    ++XCourseActivity.this.pageIndex;

                                    for(int i = 0; i < items1.length(); ++i) {
                                        XCourseActivity.this.courseItems.put(items1.getJSONObject(i));
                                    }
                                }

                                XCourseActivity.this.courseAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page fills the screen with the reminder view,
                                // while an empty extra page only shows a toast and keeps the rows
                                // already shown.
                                if (XCourseActivity.this.courseList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    XCourseActivity.this.reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XCourseActivity.this, "暂无更多数据");
                                }
                                // No data: the current pull mode is left unchanged
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that fails to parse is only logged. The list keeps its old
                            // rows and the mode is still set back to BOTH below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Errors follow the same split: the full-screen reminder on a top refresh,
                        // a toast on a bottom load.
                        if (XCourseActivity.this.courseList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            XCourseActivity.this.reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(XCourseActivity.this, result);
                        }
                        break;
                    case 3:
                        // State 3 uses the reminder view's overtime state in place of the failure
                        // state.
                        if (XCourseActivity.this.courseList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            XCourseActivity.this.reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(XCourseActivity.this, result);
                        }
                }

                // Allows pulls in both directions again, replacing the PULL_FROM_START forced by
                // resetCourseList.
                XCourseActivity.this.courseList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Sets the bar colour from the user's colour, a fixed title, and a back button that closes
     * this screen.
     */
    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)this.findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lmTitleView.setTitleName("课程列表");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XCourseActivity.this.finish();
            }
        });
    }

    /**
     * Must run after setContentView, since every view is looked up by id. It wires the adapter,
     * both pull directions, row taps and the reminder's retry.
     */
    public final void initViews() {
        this.courseList = (PullToRefreshListView)this.findViewById(R.id.pullToRefreshListView);
        this.reminderView = (FriendlyReminderView)this.findViewById(R.id.friendlyReminderView);
        this.courseAdapter = new CourseAdapter();
        this.courseList.setAdapter(this.courseAdapter);
        this.courseList.setMode(PullToRefreshBase.Mode.BOTH);
        this.courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject)parent.getAdapter().getItem(position);
                Intent i = new Intent(XCourseActivity.this, CWebViewActivity.class);
                // The detail page gets the user id and the row's kpointId in its query string,
                // passed under the extra named date, while name carries the page title.
                i.putExtra("date", LMApplication.baseUrl + "infoAPP/play_course_new.html?userId=" + LMApplication.getUid() + "&kpointId=" + item.optString("kpointId"));
                i.putExtra("name", "课程详情");
                XCourseActivity.this.startActivity(i);
            }
        });
        // Every pull, in either direction, goes through the delayed task. The direction is read
        // later from the list's current mode.
        this.courseList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                (new CourseRefreshTask()).execute(new Void[0]);
            }
        });
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // States 2 and 3 start a fresh load from page 1, and other states do nothing.
                switch(state) {
                    case 2:
                    case 3:
                        XCourseActivity.this.resetCourseList();
                    default:
                }
            }
        });
    }

    /**
     * Scrolls to the first row and forces PULL_FROM_START before entering the refreshing state, so
     * the load that follows counts as a top refresh and replaces courseItems.
     */
    public void resetCourseList() {
        this.courseList.getRefreshableView().setSelection(0);
        this.courseList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.courseList.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain lMTitleView, pullToRefreshListView and friendlyReminderView,
        // because the init methods look them up by id.
        this.setContentView(R.layout.activity_xexam);
        this.initTitleBar();
        this.initViews();
    }

    // Waits a second in the background, then reloads the list
    public class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {
        public CourseRefreshTask() {
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Runs off the main thread, so the one-second sleep does not block the UI, and an
                // interrupt only ends the wait early.
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
                ;
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, which loadCourses needs because it reads and
            // changes views.
            XCourseActivity.this.loadCourses();
            super.onPostExecute(result);
        }
    }

    /**
     * Exposes courseItems to the list without copying it, so each notifyDataSetChanged reflects
     * whichever array courseItems refers to at that moment.
     */
    public class CourseAdapter extends BaseAdapter {
        public CourseAdapter() {
        }

        @Override
        public int getCount() {
            return XCourseActivity.this.courseItems.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject item = null;

            try {
                // getJSONObject throws for an index outside the array or for a non-object element.
                // The exception is logged and null is returned.
                item = XCourseActivity.this.courseItems.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            XCourseActivity.CourseAdapter.CourseViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, and stores its views in a
            // holder set as the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xcourseactivity, null, false);
                holder = new XCourseActivity.CourseAdapter.CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (XCourseActivity.CourseAdapter.CourseViewHolder)convertView.getTag();
            }

            JSONObject item = XCourseActivity.this.courseItems.optJSONObject(position);
            holder.courseName.setText(item.optString("name"));
            // playTime is passed as a string to formatSeconds, and credit is shown as given.
            holder.time.setText("时长:" + LMApplication.formatSeconds(item.optString("playTime")));
            holder.person.setText("学分" + ":" + item.optString("credit"));
            // The image path from the row is appended to ossUrl, and default_image_h is passed to
            // the loader as the placeholder resource.
            String imgUrl = LMApplication.ossUrl + item.optString("imgUrl");
            ImageLoader.getInstance(XCourseActivity.this).displayImage(holder.logo, imgUrl, R.mipmap.default_image_h);
            return convertView;
        }

        /**
         * Holds the four views of one row so recycled rows reuse their lookups.
         */
        public class CourseViewHolder {
            public TextView courseName;
            public ImageView logo;
            public TextView person;
            public TextView time;

            public CourseViewHolder(View convertView) {
                this.courseName = (TextView)convertView.findViewById(R.id.tv_xcourse_courseName);
                this.logo = (ImageView)convertView.findViewById(R.id.iv_xcourse_logo);
                this.time = (TextView)convertView.findViewById(R.id.tv_xcourse_time);
                this.person = (TextView)convertView.findViewById(R.id.tv_xcourse_person);
            }
        }
    }
}
