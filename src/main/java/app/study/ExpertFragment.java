/*
 * Shows a paged grid of experts that reloads on pull-down, loads more on pull-up, and opens an
 * expert's web detail page on tap. onCreateView finds the views, and initList installs the adapter
 * and the click, refresh and reminder listeners. Each pull starts a RefreshTask, which waits about
 * one second on a background thread and then calls loadExperts on the main thread. loadExperts
 * picks page 1 or pageIndex + 1 from the grid's current mode and requests 30 items. It then
 * replaces or appends to expertList, the array the adapter reads.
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertFragment extends Fragment {
    public Context context; // 上下文
    public PullToRefreshGridView listView; // 专家列表
    public FriendlyReminderView reminderView; // 提示框
    public ExpertAdapter adapter;
    /**
     * Shared between loadExperts and ExpertAdapter. A pull-down replaces it and a pull-up appends
     * to it.
     */
    public JSONArray expertList = new JSONArray();
    /**
     * Number of the last page loaded successfully: 0 before any load, set to 1 after a pull-down
     * and increased by one after each non-empty pull-up.
     */
    public int pageIndex = 0; // 页码

    public final void findViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshGridView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
    }

    public void initList() { // 初始化列表
        adapter = new ExpertAdapter();
        listView.setAdapter(adapter);
        // BOTH enables both gestures. loadExperts later tells them apart by reading
        // getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 可以下拉刷新、上拉加载
        // 专家列表点击事件 -- 查看专家详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the JSONObject at this position from expertList.
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, CWebViewNewActivity.class); // web页
                // The expert's own "userId" field becomes the id parameter, and the logged-in
                // user's id becomes userId.
                String urlPath = LMApplication.baseUrl + "infoAPP/zj_info.html?id=" +
                        item.optString("userId") + "&userId=" + LMApplication.getUid();
                intent.putExtra("date", urlPath);
                intent.putExtra("name", "专家详情");
                startActivity(intent);
            }
        });
        // 刷新、加载更多
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> myPullToRefreshListView) {
                // Both pull directions use the same task. The direction is decided later in
                // loadExperts.
                new RefreshTask().execute();
            }
        });
        // 提示框监听
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int currentState) {
                // Only states 2 and 3 trigger a reload from the top. State 1 and any other value
                // do nothing.
                switch (currentState) {
                    case 1:
                        break;
                    case 2:
                        // listview直接滚动到顶部并重新加载
                        resetListToTop();
                        break;
                    case 3:
                        // listview直接滚动到顶部并重新加载
                        resetListToTop();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to position 0 and switches to PULL_FROM_START before entering the refreshing state.
     * The refresh that follows is therefore treated as a pull-down and loads page 1.
     */
    public void resetListToTop() {
        // 滚动到顶部并以下拉方式刷新
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is stored rather than the passed-in context. Requests, toasts and intents
        // all use it.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xexpert, container, false);
        findViews(rootView);
        initList();
        return rootView;
    }

    /**
     * 刷新，加载更多
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Sleeps about one second off the main thread and returns null. An interrupt simply ends
         * the wait early.
         */
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so loadExperts can touch the grid and the
            // adapter from here.
            loadExperts();
            super.onPostExecute(result);
        }
    }

    /**
     * 学习专家列表
     */
    public final void loadExperts() {
        int i_page;
        // Pull-down always asks for page 1. Pull-up asks for the next page, for example page 4
        // when pageIndex is 3.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉
            i_page = 1;
        } else { // 上拉
            i_page = pageIndex + 1;
        }
        // 接口参数
        Map<String, String> params = new HashMap<>();
        // Pages hold 30 items, and the page number is sent under the key "pageNum".
        params.put("pageSize", "30");
        params.put("pageNum", i_page + "");
        // 请求接口
        ApiRequester.request(context, "学习专家", "userExpertService/getUserExpert", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                // Called first for every status, so the pull indicator stops even when the request
                // fails.
                listView.onRefreshComplete();
                switch (status) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Covers a missing key, a value that LMApplication.isValid rejects,
                            // and an empty array. The return leaves the callback before the mode
                            // reset at its end, and pageIndex does not advance.
                            if (!json.has("list") || !LMApplication.isValid(json.optString("list")) || json.optJSONArray("list").length() == 0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else { // 上拉
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                return;
                            }
                            JSONArray array = json.optJSONArray("list");
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉
                                // Pull-down replaces the whole list and restarts the page count at
                                // 1.
                                pageIndex = 1;
                                expertList = array;
                            } else { // 上拉
                                // Pull-up appends each item of the new page to the existing array.
                                // pageIndex moves forward only after a non-empty page.
                                pageIndex++;
                                for (int t = 0; t < array.length(); t++) {
                                    expertList.put(array.getJSONObject(t));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // On malformed JSON the list stays unchanged, and control still
                            // reaches the mode reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // For pull-down the failure text goes to the reminder view, and for
                        // pull-up it is shown as a toast.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else { // 上拉
                            LMApplication.showToast(context, result);
                        }
                        break;
                    case 3: // 超时
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else { // 上拉
                            LMApplication.showToast(context, result);
                        }
                        break;
                }
                // Restores BOTH, because resetListToTop narrows the mode to PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class ExpertAdapter extends BaseAdapter {
        /**
         * Looks up the row's views once per inflated view. The holder is then stored in the view's
         * tag.
         */
        public class ExpertViewHolder {
            public TextView nameView;
            public TextView typeView;
            public CircleImageView avatarView;

            public ExpertViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_xexpert_name);
                typeView = view.findViewById(R.id.tv_xexpert_type);
                avatarView = view.findViewById(R.id.iv_xexpert_icon);
            }
        }

        @Override
        public int getCount() {
            return expertList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the position has no JSON object, since any
            // exception is caught.
            JSONObject item = null;
            try {
                item = expertList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexpert, null, false);
                ExpertViewHolder holder = new ExpertViewHolder(convertView);
                convertView.setTag(holder);
            }
            ExpertViewHolder holder = (ExpertViewHolder) convertView.getTag();
            try {
                // getString throws if userName is missing. The exception is caught, so the type
                // text and avatar for that row are not set on this bind.
                JSONObject item = expertList.getJSONObject(i);
                holder.nameView.setText(item.getString("userName"));
                holder.typeView.setText("禁毒专家");
                // The avatar URL is ossUrl followed by picImg, and R.mipmap.default_head is passed
                // to displayImage as the placeholder.
                String imageUrl = LMApplication.ossUrl + item.optString("picImg");
                ImageLoader.getInstance(context).displayImage(holder.avatarView, imageUrl, R.mipmap.default_head);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
