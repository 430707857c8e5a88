/*
 * Lists the courses the signed-in user is studying in a pull-to-refresh list and opens a course
 * player page in a web view when a row is tapped. A pull runs CourseRefreshTask, which waits about
 * a second and then calls loadCourses from onPostExecute. The callback replaces the shared list
 * array and notifies CourseAdapter. Each row shows the name, duration, credit and cover image,
 * plus a progress bar whose drawable depends on the user type and whose fill comes from the
 * course's study history.
 */
package com.ixbeto.DTabSpec;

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

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyCourseActivity extends MyActivity {

    private PullToRefreshListView listView;
    private FriendlyReminderView reminderView;
    private CourseAdapter adapter;
    /**
     * Starts empty; loadCourses assigns the response array on each non-empty success instead of
     * appending, so a pull from the bottom reloads the same rows.
     */
    private JSONArray list = new JSONArray();

    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName("我的课程");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, since views are looked up by id. The adapter reads the list
     * field on every call, so reassigning list and then calling notifyDataSetChanged is enough to
     * show new rows.
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //视图项点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Going through the parent's adapter lets the list map the position itself if it
                // wraps CourseAdapter with extra rows.
                JSONObject course = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent=new Intent(PMyCourseActivity.this, CWebViewActivity.class);
                // The player page is keyed by the row's kpointId and the current user id; the URL
                // travels under the extra key "date" and the title under "name".
                intent.putExtra("date",LMApplication.baseUrl+"infoAPP/play_course_new.html?userId="+LMApplication.getUid()+"&kpointId="+course.optString("kpointId"));
                intent.putExtra("name","课程详情");
                startActivity(intent);
            }
        });
        //拉动刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A new task is needed on each pull because an AsyncTask instance can be executed
                // only once.
                new CourseRefreshTask().execute();
            }
        });
        //友提醒状态监听
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Top-only mode is set before setRefreshing, so the callback reports an empty or failed reload
     * in the reminder view instead of a toast.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * The background step only sleeps for one second; the request itself is started from
     * onPostExecute on the main thread.
     */
    private class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        protected void onPostExecute(String[] result) {
            loadCourses();
            super.onPostExecute(result);
        }
    }

    private void loadCourses() {

        Map<String, String> map = new HashMap<>();
        // Only the user id is sent; the courses come back under the "courseKpointList" key.
        map.put("userId", LMApplication.getUid());
        ApiRequester.request(this, "我的课程", "courseService/getMyStudyCourseList", map, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // Stopping the indicator before the switch ends it for every code, including codes
                // no case matches.
                listView.onRefreshComplete();
                switch (code) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The array must exist, pass isValid and hold at least one entry; for
                            // example, "courseKpointList": [] takes the empty branch.
                            if (jsonObject.has("courseKpointList") && LMApplication.isValid(jsonObject.optString("courseKpointList")) && jsonObject.optJSONArray("courseKpointList").length() != 0) {
                                list = jsonObject.optJSONArray("courseKpointList");
                                adapter.notifyDataSetChanged();
                            } else {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(PMyCourseActivity.this, "暂无更多数据");
                                }
                                // This return skips the final setMode(BOTH), so the list keeps its
                                // current mode after an empty result.
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged; the existing rows stay
                            // and the mode is still reset below.
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(PMyCourseActivity.this, result);
                        }
                        break;
                    case 3:
                        // A timeout shows the reminder view's overtime state on a top refresh and
                        // a toast otherwise.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(PMyCourseActivity.this, result);
                        }
                        break;
                }
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion);
        initTitleBar();
        initViews();
    }

    private class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject obj = null;
            try {
                obj = list.getJSONObject(position);
            } catch (Exception ex) {
                ex.printStackTrace();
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
            CourseItemViewHolder holder = null;
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_xcourse, null, false);
                holder = new CourseItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseItemViewHolder) convertView.getTag();
            }
            // optJSONObject returns null instead of throwing when the entry is missing or is not
            // an object.
            JSONObject course = list.optJSONObject(position);
            holder.courseNameView.setText(course.optString("name"));
            // Duration text comes from formatSeconds applied to the playTime string. Below, the
            // cover URL is the ossUrl prefix plus the row's imgUrl, with default_image_h passed as
            // the fallback image.
            holder.timeView.setText("时长:" + LMApplication.formatSeconds(course.optString("playTime")));
            holder.personView.setText("学分:" + course.optString("credit"));
            //添加图片
            ImageLoader.getInstance(PMyCourseActivity.this).displayImage(holder.logoView, LMApplication.ossUrl + course.optString("imgUrl"), R.mipmap.default_image_h);

            // User types 1, 2, 5 and 6 get their own progress drawable, and any other number keeps
            // shape_corner_type1. Integer.parseInt throws NumberFormatException if the stored type
            // is not numeric, and the choice is the same for every row.
            int id = R.drawable.shape_corner_type1;
            switch (Integer.parseInt(LMApplication.getUType())) {
                case 1:
                    id = R.drawable.progressbar_bg1;
                    break;
                case 2:
                    id = R.drawable.progressbar_bg2;
                    break;
                case 5:
                    id = R.drawable.progressbar_bg5;
                    break;
                case 6:
                    id = R.drawable.progressbar_bg6;
                    break;
            }

            holder.progressBar.setProgressDrawable(getDrawable(id));
            // A row counts as started only when courseStudyhistory exists and its string form
            // passes isValid; otherwise the not-started branch below runs.
            if (course.has("courseStudyhistory") && LMApplication.isValid(course.optString("courseStudyhistory"))) {
                // isOver is read with optInt, so a missing field counts as 0 and the course is
                // treated as unfinished.
                JSONObject courseStudyhistory = course.optJSONObject("courseStudyhistory");
                //是否完成学习
                if (courseStudyhistory.optInt("isOver") == 1) {//已经完成
                    holder.finishedIcon.setImageResource(R.mipmap.xwancheng);

                    // A finished course gets a full bar on a 0 to 100 scale, whatever its played
                    // time.
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(100);
                    holder.progressTextView.setText("完成度:100%");

                } else {//尚未完成
                    holder.finishedIcon.setImageResource(R.mipmap.xweiwancheng);

                    int total = course.optInt("playTime");
                    int readed = courseStudyhistory.optInt("playedTime");//已经完成

                    // The percentage is played over total times 100, formatted by
                    // DecimalFormat("0"), which rounds half-even. For example, playedTime 90 of
                    // playTime 240 gives 37.5 and shows "38%", while 30 of 240 gives 12.5 and
                    // shows "12%". A total of 0 shows "0%" instead of dividing by zero.
                    String per = new DecimalFormat("0").format(total == 0 ? 0 : readed / (double) total * 100);
                    // The bar uses the raw times as max and progress, so its fill follows the same
                    // ratio as the text without rounding.
                    holder.progressBar.setMax(total);
                    holder.progressBar.setProgress(readed);
                    holder.progressTextView.setText("完成度:" + per + "%");
                }

            } else {
                // Every branch sets the icon, the progress and the text, so a recycled row never
                // keeps a previous course's state. Here max is left as the recycled row had it,
                // which does not matter while progress is 0.
                holder.finishedIcon.setImageResource(R.mipmap.xweiwancheng);

                //尚未学习
                holder.progressBar.setProgress(0);
                holder.progressTextView.setText("完成度:" + "0%");

            }
            return convertView;
        }

        /**
         * Holds the seven views of one course row, looked up once when the row is inflated.
         */
        private class CourseItemViewHolder {
            private TextView courseNameView;
            private TextView timeView;
            private TextView personView;
            private ImageView logoView;
            private ProgressBar progressBar;
            private TextView progressTextView;
            private ImageView finishedIcon;

            public CourseItemViewHolder(View convertView) {
                courseNameView = (TextView) convertView.findViewById(R.id.tv_xcourse_courseName);
                logoView = (ImageView) convertView.findViewById(R.id.iv_xcourse_logo);
                timeView = (TextView) convertView.findViewById(R.id.tv_xcourse_time);
                personView = (TextView) convertView.findViewById(R.id.tv_xcourse_person);
                progressTextView = (TextView) convertView.findViewById(R.id.tv_xcourse_pro);
                progressBar = (ProgressBar) convertView.findViewById(R.id.view_probar);
                finishedIcon = (ImageView) convertView.findViewById(R.id.wanchenImageView);//是否完成课程
            }

        }
    }
}
