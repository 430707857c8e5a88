/*
 * Shows the current user's PDF resources in a paged grid and opens a web page for the one tapped.
 * A pull in either direction starts a RefreshTask, which waits one second off the UI thread and
 * then calls loadResources. A pull from the start requests page 1 and replaces the shared
 * resources array. Any other pull requests the page after the last one loaded and appends to the
 * array, with pageIndex counting the pages loaded. initViews must run before initListeners, which
 * uses the grid that initViews binds.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XZjwxActivity extends MyActivity {
    private PullToRefreshGridView gridView;
    private FriendlyReminderView reminderView;
    private ResourceAdapter adapter;
    /**
     * Rows shown by ResourceAdapter; they are replaced by a first-page load and appended to by
     * later pages.
     */
    private JSONArray resources = new JSONArray();
    /**
     * Number of pages loaded so far; it stays 0 until the first non-empty load succeeds.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xweb);
        initTitleBar();

        initViews();
        initListeners();
    }


    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        // The screen's title is whatever the caller passed in the "name" extra.
        String resourceName = getIntent().getStringExtra("name");
        lMTitleView.setTitleName(resourceName);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Chooses the page from the pull mode and pageIndex: a pull from the start asks for page 1,
     * and any other mode asks for pageIndex + 1. For example, after one pull-down pageIndex is 1,
     * so a pull-up asks for page 2; if that page returns rows, pageIndex becomes 2 and the next
     * pull-up asks for page 3.
     */
    private void loadResources() {
        int page = 1;
        if (gridView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            page += pageIndex;
        }
        Map<String, String> params = new HashMap<>();
        params.put("resType", "pdf");
        // The page size of 30 is sent under both keys.
        params.put("limit", "30");
        params.put("pageSize", "30");
        params.put("uploadUserId", LMApplication.getUid());
        params.put("pageNum", page + "");
        ApiRequester.request(this, "我的文献", "resourceService/getZjwxList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // Ends the pull animation first, so it stops for every result code, including the
                // early returns below.
                gridView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                if (code == 1) {
                    reminderView.hide();
                    try {
                        JSONObject object = new JSONObject(result);
                            if (object.has("resourceList") && LMApplication.isValid(object.optString("resourceList"))) {
                            JSONArray resourcesArray = object.optJSONArray("resourceList");
                            if (resourcesArray.length()!=0){
                                if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A first-page load sets the count back to 1 no matter how
                                    // many pages were loaded before, so the next pull-up asks for
                                    // page 2.
                                    pageIndex = 1;
                                    resources = resourcesArray;
                                } else {
                                    // The count rises only when the page had rows, so an empty
                                    // page is requested again on the next pull-up.
                                    pageIndex += 1;
                                    for (int i = 0; i < resourcesArray.length(); i++) {
                                        // Appends in server order to the existing array, which the
                                        // adapter reads directly.
                                        resources.put(resourcesArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XZjwxActivity.this, "暂无更多数据");
                                }
                                // Returning here skips the setMode(BOTH) below, so the grid keeps
                                // its current mode.
                                return;
                            }
                        } else {
                            if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                            } else {
                                LMApplication.showToast(XZjwxActivity.this, "暂无更多数据");
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (code == 2) {
                    if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateFailure(result);
                    } else {
                        LMApplication.showToast(XZjwxActivity.this, result);
                    }
                } else if (code == 3) {
                    if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateOvertime(result);
                    } else {
                        LMApplication.showToast(XZjwxActivity.this, result);
                    }
                }
                // Re-enables pulling from both ends after every outcome that does not return
                // early.
                gridView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    private void initViews() {
        gridView = (PullToRefreshGridView) findViewById(R.id.myGridView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
    }

    private void initListeners() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        adapter = new ResourceAdapter();
        gridView.setAdapter(adapter);
        // BOTH lets the user pull down to reload page 1 or pull up to fetch the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(XZjwxActivity.this, CWebViewActivity.class);
                // The page URL is built from LMApplication.baseUrl, the user id and the row's
                // resourceId, and it is passed under the "date" key.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=" + LMApplication.getUid() + "&resourceId=" + object.optString("resourceId"));
                intent.putExtra("name", "文献详情");
                intent.putExtra("type", "flash");
                startActivity(intent);
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Each pull creates a new task, because an AsyncTask instance can execute only
                // once.
                new RefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // 2: failure, 3: timeout
                if (state == 2 || state == 3) {
                    // Retries the load at once, without RefreshTask's delay; the page requested
                    // still depends on the current mode.
                    loadResources();
                }
            }
        });
    }

    /**
     * doInBackground only sleeps for one second on a worker thread; onPostExecute then starts the
     * load on the UI thread, where the callback can touch the grid.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadResources();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the activity's resources field directly, so a replacement or an append followed by
     * notifyDataSetChanged refreshes the grid.
     */
    private class ResourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resources.length();
        }

        @Override
        public Object getItem(int position) {
            // Stays null when the position is outside the array, because the exception is caught
            // and logged.
            JSONObject object = null;
            try {
                object = resources.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0; the click handler uses the item's resourceId instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ResourceViewHolder holder = null;
            // A new cell is inflated once and tagged with its holder; recycled cells take the
            // holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xresources, null, false);
                holder = new ResourceViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ResourceViewHolder) view.getTag();
            }
            // optJSONObject returns null instead of throwing for an index it cannot read.
            JSONObject object = resources.optJSONObject(i);
            holder.nameView.setText(object.optString("resourceName"));
            // The shared ImageLoader loads the row's imgUrl into the icon, with
            // zy_wendang_default2x passed as the default image.
            ImageLoader.getInstance(XZjwxActivity.this).displayImage(holder.iconView, object.optString("imgUrl"),R.mipmap.zy_wendang_default2x);
            return view;
        }

        /**
         * Caches the name and icon views, so recycled cells skip the id lookups.
         */
        class ResourceViewHolder {
            private TextView nameView;
            private ImageView iconView;

            public ResourceViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_xhelp_name);
                iconView = (ImageView) view.findViewById(R.id.iv_xhelp_icon);
            }
        }
    }
}
