/*
 * Lists the user's submitted resources from resourceService/getMyExpertSubmitList, with
 * pull-to-refresh, and opens a detail web page for a tapped row. onCreateView binds the list and
 * reminder views, then setupList attaches CourseAdapter and the listeners. Each pull runs
 * RefreshTask, and after a one-second delay it calls loadSubmitList through reloadList. A
 * successful answer replaces the shared items array and notifies the adapter. The current refresh
 * mode decides whether problems appear in the reminder view or as toasts.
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
import android.widget.ProgressBar;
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertUploadFragment extends Fragment {
    /**
     * Holds getActivity() from onAttach. Requests, toasts, image loading and the detail Intent all
     * use it.
     */
    public Context context;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public CourseAdapter adapter;
    /**
     * Current rows for CourseAdapter. The initial empty array makes getCount 0 until a load
     * succeeds. Each successful load replaces the whole array.
     */
    public JSONArray items = new JSONArray();

    /*
     * 获取宿主Activity
     * */
    private Context getHostActivity() {
        // Null until onAttach stores the activity.
        return context;
    }

    /*
     * 设置课程列表
     * */
    private void setItems(JSONArray pItems) {
        // Reference swap only; the list shows the new rows after notifyDataSetChanged, which
        // loadSubmitList calls straight after.
        this.items = pItems;
    }

    /*
     * 刷新课程列表
     * */
    private void reloadList() {
        // The path RefreshTask takes, so a pull repeats the same request as loadSubmitList.
        loadSubmitList();
    }

    /*
     * 加载列表数据
     * */
    public final void loadSubmitList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        // Only userId is sent. For code 1, response is parsed as JSON. For codes 2 and 3, it is
        // shown as a message.
        ApiRequester.request(context, "我的上传", "resourceService/getMyExpertSubmitList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String response) {
                // Stops the refresh animation before any branch, including the no-data branch that
                // returns early.
                listView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (code) {
                    case 1:
                        reminderView.hide();

                        JSONObject resi = null;
                        try {
                            resi = new JSONObject(response);
                            // Uses resourceList only when the key is present, its string passes
                            // isValid, and the array is not empty. An empty array falls to the
                            // no-data branch and keeps the earlier rows.
                            if (resi.has("resourceList") && LMApplication.isValid(resi.optString("resourceList")) && resi.optJSONArray("resourceList").length() != 0) {
                                JSONArray items = resi.optJSONArray("resourceList");
                                setItems(items);
                                adapter.notifyDataSetChanged();

                            } else {
                                // A top pull puts the no-data text in the reminder view. An end
                                // pull only toasts and leaves the rows in place.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(getHostActivity(), "暂无更多数据");
                                }
                                // Without data the refresh mode is left as it is
                                return;
                            }
                        } catch (JSONException e) {
                            // Unparseable JSON is logged, then break and the mode reset run as
                            // usual, with the list untouched.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The failure message goes to the reminder view for a top pull and to a
                        // toast otherwise.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(response);
                        } else {
                            LMApplication.showToast(getHostActivity(), response);
                        }
                        break;
                    case 3:
                        // A timeout shows the overtime state of the reminder, not the failure
                        // state.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(response);
                        } else {
                            LMApplication.showToast(getHostActivity(), response);
                        }
                        break;
                }
                // Re-enables pulling from both ends, which undoes scrollToTop's PULL_FROM_START,
                // on every path that reaches here.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /*
     * 绑定控件
     * */
    public final void bindViews(View view) {
        // Both fields are dereferenced without checks in setupList and loadSubmitList, so binding
        // has to come first.
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
    }

    /*
     * 设置列表
     * */
    public void setupList() {
        // CourseAdapter reads items on each call, so replacing the array needs only a notify, not
        // a new adapter.
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getHostActivity(), CWebViewActivity.class);
                // Builds the detail address from baseUrl, play_course_new.html, the current userId
                // and the tapped row's kpointId, and passes it in the "date" extra.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/play_course_new.html?userId=" + LMApplication.getUid() + "&kpointId=" + item.optString("kpointId"));
                intent.putExtra("name", "课程详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from either end schedules a RefreshTask; the request starts only after
                // its one-second sleep.
                new RefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int i) {
                // States 2 and 3 call scrollToTop; state 1 and other values are ignored.
                switch (i) {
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

    /*
     * 刷新任务
     * */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Waits one second on the background thread and returns null, which onPostExecute passes
         * on unused.
         */
        @Override
        public String[] doInBackground(Void... voids) {
            try {
                // An interrupt only shortens the wait; the reload is still triggered.
                Thread.sleep(1000);
            } catch (
                    InterruptedException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Called on the main thread once the delay ends, so the request begins from the UI
            // thread.
            reloadList();

            super.onPostExecute(result);
        }
    }

    /*
     * 滚动到顶部
     * */
    public void scrollToTop() {
        // Moves to the first row and allows only top pulls, so the next result shows problems in
        // the reminder view. The callback sets BOTH again unless no data was returned.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /*
     * 课程列表适配器
     * */
    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Tracks the current items array, giving 0 before the first successful load.
            return items.length();
        }

        @Override
        public Object getItem(int i) {
            // Null is returned, after logging, when the index is out of range or the entry is not
            // a JSONObject.
            JSONObject item = null;
            try {
                item = items.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            // Ids are always 0; clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // New rows are inflated and tagged with a fresh ViewHolder. Recycled rows reuse the
            // holder stored in their tag.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xcourse, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JSONObject item = items.optJSONObject(i);
            holder.nameView.setText(item.optString("name"));
            // Duration text is formatSeconds applied to playTime read as a string.
            holder.timeView.setText("时长:" + LMApplication.formatSeconds( item.optString("playTime")));
            holder.personView.setText("学分:" + item.optString("credit"));
            ImageLoader.getInstance(getHostActivity()).displayImage(holder.logoView, item.optString("imgUrl"), R.mipmap.default_image_h);
            // The user type is parsed but has no effect on the item
            if (Integer.parseInt(LMApplication.getUType()) != 1) {
            }

            // Progress branch: isOver 1 shows full, other histories compare playedTime with
            // playTime, and rows without a valid history show 0%.
            if (item.has("courseStudyhistory") && LMApplication.isValid(item.optString("courseStudyhistory"))) {
                JSONObject studyhistory = item.optJSONObject("courseStudyhistory");
                if (studyhistory.optInt("isOver") == 1) {
                    holder.completeIcon.setImageResource(R.mipmap.xwancheng);
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(100);
                    holder.progressText.setText("完成度:"+100 + "%");
                } else {
                    holder.completeIcon.setImageResource(R.mipmap.xweiwancheng);
                    int time = item.optInt("playTime");
                    int playTime = studyhistory.optInt("playedTime");
                    DecimalFormat df = new DecimalFormat("0");
                    // Guards playTime 0 by using 0. The "0" pattern rounds half-even, e.g. 45 of
                    // 360 is 12.5, shown as 12, and 90 of 240 is 37.5, shown as 38.
                    double baifen = time == 0 ? 0 : (double) playTime / time * 100;
                    String ProgressPerc = df.format(baifen);
                    // The raw seconds are used as max and progress, so the bar matches the
                    // percentage text without scaling.
                    holder.progressBar.setMax(time);
                    holder.progressBar.setProgress(playTime);

                    holder.progressText.setText("完成度:"+ProgressPerc + "%");
                }
            } else {
                holder.completeIcon.setImageResource(R.mipmap.xweiwancheng);
                // Only the progress is reset, so a reused row keeps its earlier max; with progress
                // 0 the bar shows empty regardless.
                holder.progressBar.setProgress(0);
                holder.progressText.setText("完成度:"+0 + "%");
            }

            return view;
        }

        /**
         * Caches a row's child views once per inflation so that rebinding a recycled row needs no
         * lookups.
         */
        public class ViewHolder {
            public TextView nameView;
            public ImageView logoView;
            public TextView timeView;
            public TextView personView;
            public TextView progressText;
            public ProgressBar progressBar;
            public ImageView completeIcon;

            public ViewHolder(View mView) {
                this.nameView = mView.findViewById(R.id.tv_xcourse_courseName);
                this.logoView = mView.findViewById(R.id.iv_xcourse_logo);
                this.timeView = mView.findViewById(R.id.tv_xcourse_time);
                this.personView = mView.findViewById(R.id.tv_xcourse_person);
                this.progressText = mView.findViewById(R.id.tv_xcourse_pro);
                this.progressBar = mView.findViewById(R.id.view_probar);
                this.completeIcon = mView.findViewById(R.id.wanchenImageView);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field gets getActivity() rather than the context argument; the rest of the fragment
        // reads this field.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pxcourse, container, false);
        // Binding has to come before setupList, which attaches the adapter and listeners to these
        // views.
        bindViews(view);

        setupList();
        return view;
    }
}
