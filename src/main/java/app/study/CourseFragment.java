/*
 * Shows a pull-to-refresh list of courses with each row's name, duration, credit, image and
 * completion progress, and opens a course play page when a row is tapped. A pull from either end
 * starts RefreshTask, which waits one second off the main thread and then calls loadJdxyCourses
 * when LMApplication.getUType() is "2" or loadStudyCourses otherwise. Both loaders send a request
 * through ApiRequester; their callbacks end the refresh animation, store rows in the shared
 * courseList and notify CourseAdapter, which reads courseList directly. The list's current mode
 * tells a callback whether a top pull (report in reminderView) or a bottom pull (report in a
 * toast) happened. bindViews must run before initList, which uses the views it finds.
 */
package app.study;

import android.content.Context;
import android.content.Intent;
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
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.ixbeto.BTabSpec.XCourseActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;
import app.common.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 学习URL：courseService/getStudyCourseList
* 督学URL：courseService/getJdxyCourseList

* */
public class CourseFragment extends Fragment {

    // 上下文对象
    public Context hostContext;

    /**
     * Rows shared by the loaders and CourseAdapter. The student loader replaces it on each
     * non-empty result; the Jdxy loader replaces it on a top pull and appends to it on a bottom
     * pull.
     */
    public JSONArray courseList = new JSONArray();

    public FriendlyReminderView reminderView;

    public PullToRefreshListView refreshListView;

    public CourseAdapter courseAdapter;

    /**
     * Last page fetched by loadJdxyCourses: set to 1 after a top pull and incremented after each
     * non-empty bottom pull. It starts at 0, so a bottom pull before any top pull asks for page 1.
     */
    public int pageIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from getActivity() rather than the context argument; used later for intents,
        // toasts, requests and drawables.
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_xcourse, container, false);

        // Fills refreshListView and reminderView, which initList dereferences, so the order of
        // these two calls matters.
        bindViews(rootView);

        initList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume puts the list back on its first row and in pull-from-start mode.
        scrollToTop();

    }

    public final void bindViews(View rootView) {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) rootView.findViewById(R.id.friendlyReminderView);

        // Color.parseColor throws IllegalArgumentException if the user colour string cannot be
        // parsed.
        rootView.findViewById(R.id.view_head).setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));


        rootView.findViewById(R.id.headLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext, XCourseActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initList() {
        // 设置适配器
        courseAdapter = new CourseAdapter();
        refreshListView.setAdapter(courseAdapter);

        // Both ends are enabled so a top pull reloads and a bottom pull asks for more; the loaders
        // read the current mode later to tell which one happened.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);


        // 下拉刷新或上接更多的动作监听器
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // The pull direction is not passed along; it is read from the list's mode when the
            // response arrives.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // 执行刷新数据任务
                new RefreshTask().execute();
            }
        });

        // 状态提醒控制器的状态改变动作监听器
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 does nothing; states 2 and 3 scroll back to the top, which also limits
                // the list to pull-from-start.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        // 滚动到顶部
                        scrollToTop();
                        break;
                }
            }
        });

        // 添加条目点击的相应监听器
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 根据点击条目对象添加条目的课程ID
                JSONObject itemInfo = (JSONObject) parent.getAdapter().getItem(position);
                // The row is the JSONObject from CourseAdapter.getItem; its kpointId and the user
                // id form the play page query, sent under the key "date" with the title under
                // "name".
                Intent intent = new Intent(hostContext, CWebViewNewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/play_course_new.html?userId="+ LMApplication.getUid() +"&kpointId=" + itemInfo.optString("kpointId"));
                intent.putExtra("name", "课程详情");

                startActivity(intent);

            }
        });
    }

    /**
     * 滚动很指定视图顶部的功能。
     */
    public void scrollToTop() {
        // 重置显示的条目
        refreshListView.getRefreshableView().setSelection(0);

        // After this only a top pull is possible, so any refresh that follows is handled by the
        // loaders as a top reload; the loaders set BOTH again when they finish.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshListView.setRefreshing(false);
    }

    //获取学生课程
    public final void loadStudyCourses() {
        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        //发出课程请求
        ApiRequester.request(hostContext, "请求课程", "courseService/getStudyCourseList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int what, String result) {
                // The refresh animation is ended first, whatever the outcome.
                refreshListView.onRefreshComplete();
                // Case 1 parses result as JSON, case 2 shows it as a failure, case 3 as an
                // overtime message; any other value only resets the mode.
                switch (what) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing key, a value rejected by LMApplication.isValid or an empty
                            // array all count as no data.
                            if (!jsonObject.has("courseKpointList") || !LMApplication.isValid(jsonObject.optString("courseKpointList")) || jsonObject.optJSONArray("courseKpointList").length() == 0) {
                                if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(hostContext, "暂无更多数据");
                                }
                                // Returning here skips the Mode.BOTH reset at the end of the
                                // callback.
                                return;
                            } else {
                                // The student list is not paged: a non-empty result replaces
                                // courseList whichever end was pulled.
                                courseList = jsonObject.optJSONArray("courseKpointList");
                                courseAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // On a parse failure the adapter keeps its previous rows.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(hostContext, result);
                        }
                        break;
                    case 3:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(hostContext, result);
                        }
                        break;
                }

                // Pulls from both ends are allowed again after scrollToTop limited them to the
                // top.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }


    //获取督学课程
    public final void loadJdxyCourses() {
        // A top pull asks for page 1; a bottom pull asks for the page after the last loaded, e.g.
        // pageIndex 2 gives pageNo 3.
        int retrievePage = 1;
        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            retrievePage = 1;
        } else {
            retrievePage = pageIndex + 1;
        }
        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        params.put("scope", "sjskxy,");
        // Pages hold 10 rows; like every parameter it is sent as a string.
        params.put("pageSize", "10");
        params.put("pageNo", retrievePage + "");

        //发出督学课程请求

        ApiRequester.request(hostContext, "请求课程", "courseService/getJdxyCourseList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int what, String result) {
                refreshListView.onRefreshComplete();
                switch (what) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.has("kpointList") || !LMApplication.isValid(jsonObject.optString("kpointList")) || jsonObject.optJSONArray("kpointList").length() == 0) {
                                if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(hostContext, "暂无更多数据");
                                }
                                return;
                            } else {
                                JSONArray refreshcourseList = jsonObject.optJSONArray("kpointList");
                                // A top pull resets pageIndex to 1 and swaps in the new array; a
                                // bottom pull appends each row and advances pageIndex, e.g. with
                                // two full pages loaded, 10 rows from page 3 grow courseList from
                                // 20 to 30.
                                if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    pageIndex = 1;
                                    courseList = refreshcourseList;
                                } else {
                                    pageIndex++;
                                    for (int i = 0; i < refreshcourseList.length(); i++) {
                                        // getJSONObject throws JSONException for an entry that is
                                        // not an object, which the catch below logs.
                                        courseList.put(refreshcourseList.getJSONObject(i));
                                    }
                                }

                                courseAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(hostContext, result);
                        }
                        break;
                    case 3:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(hostContext, result);
                        }
                        break;
                }

                // Pulls from both ends are allowed again after the response is handled.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * The String[] result carries null; the task exists only to delay the load by a second and
     * then run it on the main thread in onPostExecute.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            // 线程休眠，等待1秒
            try {
                // An interrupt only cuts the wait short; the load still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // 忽略这个异常
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Only user type "2" gets the paged Jdxy list; any other value, including null, gets
            // the student list.
            if ("2".equals(LMApplication.getUType())) {
                //督学用户
                loadJdxyCourses(); //请求课程列表
            } else {
                //学生用户
                loadStudyCourses(); //请求课程列表
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reads courseList on every call, so replacing that field and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    public class CourseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return courseList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject obj = null;
            try {
                // Returns null when the position is out of range or the entry is not an object;
                // the click handler in initList casts this value.
                obj = courseList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;

            // Recycled rows keep their holder in the view tag, so the branches below set the icon,
            // text, drawable and progress again for each bind.
            if (convertView == null) {
                convertView = (View) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_xcourse, null, false);
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }

            final JSONObject course = courseList.optJSONObject(position);
            //设置课程名,时长,学分
            holder.nameView.setText(course.optString("name"));
            holder.timeView.setText("时长:" + LMApplication.formatSeconds(course.optString("playTime")));

            holder.personView.setText("学分:" + course.optString("credit"));

            //设置课程图片
            String logoUrl = LMApplication.ossUrl + course.optString("imgUrl");
            // R.mipmap.default_image_h is passed to the loader as the fallback image for the row.
            ImageLoader.getInstance(hostContext).displayImage(holder.logo, logoUrl, R.mipmap.default_image_h);

            Integer.parseInt(LMApplication.getUType());
            // User types 1, 2, 5 and 6 get their own progress drawable; any other type keeps
            // shape_corner_type1. parseInt throws NumberFormatException if the type is not a
            // number.
            int probar = R.drawable.shape_corner_type1;
            switch (Integer.parseInt(LMApplication.getUType())) {
                case 1:
                    probar = R.drawable.progressbar_bg1;
                    break;
                case 2:
                    probar = R.drawable.progressbar_bg2;
                    break;
                case 5:
                    probar = R.drawable.progressbar_bg5;
                    break;
                case 6:
                    probar = R.drawable.progressbar_bg6;
                    break;
            }


            // Finished history shows 100%, partial history with nonzero playTime and playedTime
            // shows the played share, and anything else shows 0%.
            if (course.has("courseStudyhistory") && LMApplication.isValid(course.optString("courseStudyhistory"))) {
                JSONObject history = course.optJSONObject("courseStudyhistory");
                if (history.optInt("isOver") == 1) {
                    //课程已完成，显示完成标志
                    holder.progressBar.setProgressDrawable(hostContext.getDrawable(probar));
                    holder.progressText.setText("完成度：100%");
                    // Max is set to 100 here because a recycled bar may keep an earlier course's
                    // smaller max, and ProgressBar clamps progress to max.
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(100);
                    holder.doneIcon.setImageResource(R.mipmap.xwancheng);
                } else {
                    if (course.optInt("playTime") != 0 && history.optInt("playedTime") != 0) {

                        holder.doneIcon.setImageResource(R.mipmap.xweiwancheng);
                        //*******更改进度
                        holder.progressBar.setProgressDrawable(hostContext.getDrawable(probar));
                        // Max is playTime and progress playedTime, so the bar fills in the same
                        // ratio as the percentage text.
                        holder.progressBar.setMax(course.optInt("playTime"));
                        holder.progressBar.setProgress(history.optInt("playedTime"));

                        // Integer division gives a whole percent: playedTime 150 of playTime 600
                        // gives 15000 / 600 = 25, floor gives "25.0", and cutting at the dot
                        // leaves "25".
                        String s = String.valueOf(Math.floor(history.optInt("playedTime") * 100 / course.optInt("playTime")));
                        String precent = s.substring(0, s.indexOf("."));
                        holder.progressText.setText("完成度：" + precent + "%");
                    } else {
                        holder.doneIcon.setImageResource(R.mipmap.xweiwancheng);
                        // Max is not set in this branch, so it stays at whatever the view last
                        // had.
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setProgressDrawable(hostContext.getDrawable(probar));
                        holder.progressText.setText("完成度：0%");
                    }
                }
            } else {
                holder.doneIcon.setImageResource(R.mipmap.xweiwancheng);
                holder.progressBar.setProgressDrawable(hostContext.getDrawable(probar));
                holder.progressBar.setProgress(0);
                holder.progressText.setText("完成度：0%");
            }

            return convertView;
        }

        //课程项视图构造器
        public class CourseViewHolder {

            public TextView nameView;
            public TextView timeView;
            public TextView personView;
            public TextView progressText;
            public ProgressBar progressBar;
            public ImageView logo;
            public ImageView doneIcon;

            public CourseViewHolder(View v) {
                nameView = (TextView) v.findViewById(R.id.tv_xcourse_courseName);
                logo = (ImageView) v.findViewById(R.id.iv_xcourse_logo);
                timeView = (TextView) v.findViewById(R.id.tv_xcourse_time);
                personView = (TextView) v.findViewById(R.id.tv_xcourse_person);
                progressText = (TextView) v.findViewById(R.id.tv_xcourse_pro);
                progressBar = (ProgressBar) v.findViewById(R.id.view_probar);
                // The bar starts full; getView sets the real progress on each bind.
                progressBar.setProgress(100);
                doneIcon = (ImageView) v.findViewById(R.id.wanchenImageView);

            }
        }

    }

}
