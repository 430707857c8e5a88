/*
 * Base for simple pull-to-refresh lists. A subclass supplies the label, API path, result-array key
 * and title key, and may add request params, a detail page and an info key. onCreateView builds
 * the list, adapter and listeners. The reminder view's listener starts the first load, each pull
 * calls loadItems, and a successful response replaces items wholesale. Clicking a row opens the
 * detail web page when page is set.
 */
package app.garsavia;

import android.content.Context;
import android.content.Intent;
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
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉刷新的简单列表页：请求 path，显示返回数组中每项的标题和时间，点击打开详情
 */
public abstract class ListPageFragment extends Fragment {

    public Context context;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public JSONArray items = new JSONArray();
    public ItemAdapter adapter;

    public final String label;
    public final String path;
    public final String listKey;
    public final String titleKey;
    /**
     * Extra form fields that subclasses add in their constructors; loadItems puts userId on every
     * call, overwriting the previous value.
     */
    public final Map<String, String> params = new HashMap<>();
    //详情页: infoAPP 下的网址(接着是条目的objectId)和标题，没有时为null
    public String page;
    public String pageName;
    //列表第二行的字段，没有时显示收藏时间
    public String infoKey;

    public ListPageFragment(String label, String path, String listKey, String titleKey) {
        this.label = label;
        this.path = path;
        this.listKey = listKey;
        this.titleKey = titleKey;
    }

    //列表第二行
    public String itemInfo(JSONObject item) {
        // With infoKey null and no addTime field, optLong returns 0, so the line shows time 0
        // formatted by LMApplication.
        return infoKey != null ? item.optString(infoKey) : "收藏时间：" + LMApplication.formatTime(item.optLong("addTime"));
    }

    public void loadItems() {
        params.put("userId", LMApplication.getUid());
        // A null loading message means ApiRequester shows no progress dialog; the pull-to-refresh
        // header is the only progress shown.
        ApiRequester.request(context, label, path, params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // Runs for every result code, so the refresh header stops even on failure or
                // timeout.
                listView.onRefreshComplete();
                switch (code) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray array = new JSONObject(result).optJSONArray(listKey);
                            // A missing or empty array shows "暂无数据" and clears the list, so rows
                            // from an earlier load disappear.
                            if (array == null || array.length() == 0) {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                                array = new JSONArray();
                            }
                            items = array;
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Codes 2 and 3 show ApiRequester's failure or timeout message; any other code
                    // is ignored.
                    case 2:
                        reminderView.setFriendlyReminderStateFailure(result);
                        break;
                    case 3:
                        reminderView.setFriendlyReminderStateOvertime(result);
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for the ApiRequester calls and detail intents.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pxcourse, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (page != null) {
                    JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), AWebViewActivity.class);
                    // Example: page "st_info.html?id=" with objectId "42" opens baseUrl +
                    // "infoAPP/st_info.html?id=42&userId=" followed by the user id.
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/" + page + item.optString("objectId") + "&userId=" + LMApplication.getUid());
                    intent.putExtra("name", pageName);
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems();
            }
        });
        //设置监听器时会触发状态2，开始第一次加载
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // States 2 and 3 put the list into its refreshing state without scrolling; the
                // refresh listener above then calls loadItems.
                if (state == 2 || state == 3) {
                    listView.setRefreshing(false);
                }
            }
        });
        return view;
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Follows items, which is replaced wholesale on every successful load, so
            // notifyDataSetChanged is enough.
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their two texts are rewritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pcollecte, parent, false);
            }
            JSONObject item = items.optJSONObject(position);
            ((TextView) convertView.findViewById(R.id.tv_xcourse_courseName)).setText(item.optString(titleKey));
            ((TextView) convertView.findViewById(R.id.tv_xcourse_time)).setText(itemInfo(item));
            return convertView;
        }
    }
}
