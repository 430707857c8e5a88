/*
 * Lists help-menu entries fetched from the server and opens a web page for the tapped entry.
 * onCreate only wires up the views and listeners. Refreshes come from pulls on the list, and also
 * from refreshList, which the reminder view calls on state 2 or 3. A pull starts RefreshHelpTask,
 * which calls loadHelpMenu after its delay. The loadHelpMenu callback replaces menuArray and
 * notifies HelpMenuAdapter, which reads that same field for its rows. The callback also uses the
 * list's current mode to choose between the reminder view and a toast, and it resets the mode to
 * BOTH except when the list comes back empty.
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
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyHelpActivity extends MyActivity {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Starts empty, so the adapter shows no rows until a load succeeds; loadHelpMenu replaces this
     * array rather than appending to it.
     */
    public JSONArray menuArray = new JSONArray();
    public HelpMenuAdapter menuAdapter;

    public final void initViews() {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("使用帮助");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);

        reminderView = (FriendlyReminderView) this.findViewById(R.id.friendlyReminderView);
    }

    /**
     * Must run after initViews, because it attaches to the listView and reminderView that
     * initViews assigns.
     */
    public final void setupListeners() {
        menuAdapter = new HelpMenuAdapter();
        listView.setAdapter(menuAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject jsonObject = (JSONObject) parent
                        .getAdapter().getItem(position);

                Intent intent = new Intent(PMyHelpActivity.this, AWebViewActivity.class);
                // The detail URL joins baseUrl, the helpMenu page path and the entry's id as
                // menuId; an entry without an id gives an empty menuId.
                intent.putExtra("date", LMApplication.baseUrl + "helpMenu/page/helpMenu-mobile.html?menuId=" + jsonObject.optString("id"));
                intent.putExtra("name", "帮助详情");
                startActivity(intent);

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pulls from either end run the same full reload; the request carries only
                // userType, with no page or offset.
                new RefreshHelpTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // 2 and 3 are the failure and overtime states; both retry the load
                if (state != 1 && (state == 2 || state == 3)) {
                    refreshList();
                }
            }
        });
    }

    /**
     * Scrolls to the first row and sets PULL_FROM_START before refreshing. loadHelpMenu's callback
     * then treats the result as a fresh load and shows empty, failure or overtime results in the
     * reminder view instead of a toast.
     */
    public void refreshList() {
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.setRefreshing(false);
    }

    /**
     * Requests the help-menu list for the current user type. The callback gets state 1 for
     * success, 2 for failure and 3 for overtime. responseContent holds the JSON body on success
     * and the message to show otherwise.
     */
    public final void loadHelpMenu() {
        Map<String, String> params = new HashMap<>();
        params.put("userType", LMApplication.getUType());

        ApiRequester.request(this, "使用帮助", "helpMenuService/getHelpMenuList", params, null, "1",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int state, String responseContent) {
                        // Stops the refresh indicator first, whatever the outcome, including the
                        // early return on empty data.
                        listView.onRefreshComplete();

                        switch (state) {
                            case 1: {
                                reminderView.hide();
                                try {
                                    JSONObject responseJson = new JSONObject(responseContent);

                                    JSONArray contentArray = responseJson.optJSONArray("list");

                                    // The list counts as empty when the key is missing, when
                                    // LMApplication.isValid rejects its string form, or when the
                                    // array has no entries; for example, {"list":[]} reaches the
                                    // length check and counts as empty.
                                    if (!responseJson.has("list") || !LMApplication.isValid(responseJson.optString("list")) || responseJson.optJSONArray("list").length() == 0) {
                                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");

                                        } else {
                                            LMApplication.showToast(PMyHelpActivity.this, "暂无更多数据");
                                        }
                                        // The list mode is left unchanged when there is no data
                                        return;

                                    } else {
                                        // Only the menuTwo array of the first list entry is shown.
                                        // If that key is missing, getJSONArray throws and the
                                        // catch below keeps the previous menuArray.
                                        menuArray = contentArray.optJSONObject(0).getJSONArray("menuTwo");
                                        menuAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 3: {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateOvertime(responseContent);

                                } else {
                                    LMApplication.showToast(PMyHelpActivity.this, responseContent);
                                }
                                break;
                            }

                            case 2: {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure(responseContent);

                                } else {
                                    LMApplication.showToast(PMyHelpActivity.this, responseContent);
                                }
                                break;
                            }

                        }
                        // Restores pulls from both ends after success, failure, overtime or a
                        // parse error; only the empty-data return skips this.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion);
        initViews();
        setupListeners();
    }

    public class HelpMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuArray.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject jsonObject = null;
            try {
                jsonObject = menuArray.optJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            HelpItemHolder viewHolder;

            // Inflates a row only when no recycled view is passed in. The holder is stored as the
            // view's tag, so reused rows skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pmyhelp, null, false);
                viewHolder = new HelpItemHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HelpItemHolder) view.getTag();
            }

            JSONObject jsonObject = menuArray.optJSONObject(i);
            viewHolder.titleView.setText(jsonObject.optString("name"));

            return view;
        }

        public class HelpItemHolder {

            public TextView titleView;

            public HelpItemHolder(View itemView) {
                titleView = (TextView) itemView.findViewById(R.id.tv_pmytitle);
            }
        }
    }

    /**
     * Waits a second in the background, then reloads the help menu.
     */
    public class RefreshHelpTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Runs off the main thread, so the one-second sleep does not block the UI; an interrupt
         * just ends the wait early.
         */
        @Override
        public String[] doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] strings) {
            // onPostExecute runs on the main thread, so the request is started from there.
            loadHelpMenu();
            super.onPostExecute(strings);
        }
    }
}
