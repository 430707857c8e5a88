/*
 * Lists the signed-in user's favorited questions with pull-to-refresh and opens a tapped
 * question's detail page in a web view. Each refresh, whether from a pull gesture or from the
 * reminder view reaching state 2 or 3 through scrollToTop, runs RefreshTask. RefreshTask sleeps
 * one second off the main thread and then calls loadFavorites. The request callback replaces
 * dataArray, which QuestionAdapter reads directly, and chooses between the reminder view and a
 * toast for messages by the list's current mode.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.ApiRequester;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteQuestionFragment extends Fragment {

    private Context activityContext;
    private PullToRefreshListView listView;
    private FriendlyReminderView reminderView;
    private QuestionAdapter adapter;
    /**
     * Shared with QuestionAdapter and replaced, never merged, by each successful non-empty load.
     * It is empty until then.
     */
    private JSONArray dataArray = new JSONArray();

    /**
     * Called only after RefreshTask's delay. The parameters ask myApplicationService for favorites
     * of collection type "question" belonging to the current user id.
     */
    private void loadFavorites() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        params.put("userId", LMApplication.getUid());
        params.put("collectionType", "question");

        ApiRequester.request(activityContext, "收藏试题", "myApplicationService", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int status, String data) {
                // Ends the refreshing state first, for every status.
                listView.onRefreshComplete();
                switch (status) {
                    case 1: {
                        reminderView.hide();
                        try {
                            JSONObject result = new JSONObject(data);
                            // All three checks must pass: "list" exists, passes isValid and has at
                            // least one element. Otherwise the old rows stay on screen and only a
                            // message appears.
                            if (result.has("list") && LMApplication.isValid(result.optString("list")) && result.optJSONArray("list").length() != 0) {
                                dataArray = result.optJSONArray("list");
                                adapter.notifyDataSetChanged();
                            } else {
                                // PULL_FROM_START puts the message in the reminder view; any other
                                // mode falls back to a toast. The error statuses below follow the
                                // same rule.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(activityContext, "暂无更多数据");
                                }
                                // The early return bypasses the final setMode(BOTH), so an empty
                                // result leaves the list in whatever mode it was in.
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed body is logged and otherwise ignored, then the mode is
                            // reset to BOTH like the other statuses.
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Statuses 2 and 3 show the returned text as is. Status 3 uses the reminder
                    // view's overtime state instead of its failure state.
                    case 2: {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(data);
                        } else {
                            LMApplication.showToast(activityContext, data);
                        }
                        break;
                    }
                    case 3: {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(data);
                        } else {
                            LMApplication.showToast(activityContext, data);
                        }
                        break;
                    }
                }
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public void setupListView() {
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                // Unlike the article fragment, this one builds the intent from getActivity()
                // rather than the stored activityContext.
                Intent intent = new Intent(getActivity(), AWebViewActivity.class);
                // With objectId "8" and user id "3" the "date" extra becomes baseUrl +
                // "infoAPP/st_info.html?id=8&userId=3".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/st_info.html?id=" + object.optString("objectId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "试题详情");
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
            public void onStateChanged(int newState) {
                // newState != 1 adds nothing beyond the second test, so only states 2 and 3 reach
                // scrollToTop.
                if (newState != 1 && (newState == 2 || newState == 3)) {
                    scrollToTop();
                }
            }
        });
    }

    /**
     * Selects row 0, narrows the mode to PULL_FROM_START and calls setRefreshing(false). That mode
     * is what loadFavorites tests to show messages in the reminder view instead of a toast.
     */
    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment keeps getActivity() here and uses it for the request and toasts.
        activityContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pxcourse, container, false);
        bindViews(view);
        setupListView();
        return view;
    }

    // Reloads the list after a one second delay.
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadFavorites();
            super.onPostExecute(result);
        }
    }

    private class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataArray.length();
        }

        /**
         * Returns null instead of throwing when position is outside dataArray or the entry is not
         * an object.
         */
        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = dataArray.getJSONObject(position);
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
            ViewHolder viewHolder;
            // Only a fresh row view is inflated and given a ViewHolder; a recycled one brings its
            // holder back through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pcollecte, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JSONObject content = dataArray.optJSONObject(position);
            viewHolder.titleView.setText(content.optString("name"));
            // A missing addTime becomes 0 through optLong and is formatted like any other
            // timestamp.
            viewHolder.timeView.setText("收藏时间：" + LMApplication.formatTime(content.optLong("addTime")));
            return convertView;
        }

        private class ViewHolder {
            private TextView titleView, timeView;

            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_xcourse_courseName);
                timeView = (TextView) view.findViewById(R.id.tv_xcourse_time);
            }
        }
    }
}
