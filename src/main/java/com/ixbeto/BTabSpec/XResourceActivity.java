/*
 * Shows a paged grid of resources of the type given by the "resType" intent extra, and opens a
 * tapped resource's detail page in CWebViewActivity. onCreate only builds the title and wires
 * listeners. Loading starts from a pull gesture, which runs RefreshTask and then reloadList, or
 * from the reminder view reporting state 2 or 3, which calls reloadList directly. reloadList asks
 * the resource service for one page of 30 items. Its callback replaces or extends the shared
 * resources array and the page counter, depending on the grid's current pull mode. ResourceAdapter
 * then draws from that same array.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import app.common.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XResourceActivity extends MyActivity {

    public PullToRefreshGridView gridView;
    public FriendlyReminderView reminderView;
    /**
     * Holds every item shown in the grid. A fresh load replaces it and a load from the end appends
     * to it, so its order is page order.
     */
    public JSONArray resources = new JSONArray();
    public ResourceAdapter adapter;

    /**
     * Number of the last page merged into resources. It is 0 until a load succeeds and is only
     * changed in the reloadList callback.
     */
    public int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xweb);
        initTitle();
        bindViews();
        setupViews();
    }

    public final void initTitle(){
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        // The title text is the "name" extra passed by whoever started this activity.
        titleView.setTitleName(getIntent().getStringExtra("name"));
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void bindViews() {
        gridView = (PullToRefreshGridView) findViewById(R.id.myGridView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
    }

    /**
     * Depends on bindViews having set gridView already.
     */
    public void setupViews() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        adapter = new ResourceAdapter();
        gridView.setAdapter(adapter);
        // BOTH allows pulling from either edge. reloadList tells the two apart through
        // getCurrentMode, and its callback sets BOTH again after each result it reaches the end
        // with.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject resource = (JSONObject) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(XResourceActivity.this, CWebViewActivity.class);
                // The result is baseUrl + "infoAPP/ziyuan.html?userId=<uid>&resourceId=<id>", with
                // the id read from the tapped item.
                String url = LMApplication.baseUrl + "infoAPP/ziyuan.html?" +
                        "userId=" + LMApplication.getUid() + "&" +
                        "resourceId=" + resource.optString("resourceId");
                // The URL travels under the "date" key, alongside a fixed title and the type
                // "flash".
                intent.putExtra("date",url);
                intent.putExtra("name","资源详情");
                intent.putExtra("type", "flash");
                startActivity(intent);
            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Both pull directions go through the same task. reloadList later picks the page
                // from the mode that was pulled.
                new RefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int i) {
                // State 1 does nothing. States 2 and 3 retry the load.
                switch (i) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        reloadList();
                        break;
                }
            }
        });
    }

    /**
     * Adds a one-second delay before reloading and carries no result of its own.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... voids) {
            try {
                // An interruption only ends the wait early, and the reload still follows.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] strings) {
            // onPostExecute runs on the main thread, so reloadList and its view updates happen
            // there.
            reloadList();
            super.onPostExecute(strings);
        }
    }

    public final void reloadList(){
        int reloadPage;
        // A pull from the start always asks for page 1. Any other mode asks for the page after the
        // last one loaded, so with page = 3 it requests pageNum 4.
        if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reloadPage = 1;
        } else {
            reloadPage = page + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("order", "NEW");
        params.put("resType", getIntent().getStringExtra("resType"));
        // The user type must parse as an int. Types 1, 2, 3 and 6 get their own scope, and every
        // other value falls back to "public,". Each scope ends with a comma.
        int userType = Integer.parseInt(LMApplication.getUType());
        String scope;
        switch (userType) {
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
        params.put("scope", scope);
        // Both limit and pageSize are sent as 30.
        params.put("limit", "30");
        params.put("pageSize", "30");
        params.put("pageNum", "" + reloadPage);
        ApiRequester.request(this, "资源",
                "resourceService/getResourceList",
                params, null, "1", new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int state, String msg) {
                        // Runs first so the pull indicator stops whatever the outcome is.
                        gridView.onRefreshComplete();
                        switch (state) {
                            case 1:
                                reminderView.hide();
                                try {
                                    JSONObject object = new JSONObject(msg);
                                    // A page counts as non-empty only if "resourceList" exists,
                                    // passes isValid, and has at least one element.
                                    if (object.has("resourceList") &&
                                            LMApplication.isValid(object.optString("resourceList")) &&
                                            object.optJSONArray("resourceList").length() != 0) {
                                        JSONArray resourceList = object.optJSONArray("resourceList");
                                        // A fresh load sets page to 1 and swaps in the new array.
                                        // A load from the end increments page and appends item by
                                        // item. For example, page 2 holding 60 items plus a
                                        // 30-item reply gives page 3 with 90 items.
                                        if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            page = 1;
                                            resources = resourceList;
                                        } else {
                                            page++;
                                            for (int i = 0; i < resourceList.length(); i++) {
                                                resources.put(resourceList.getJSONObject(i));
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty reply shows "no data" in the reminder view on a
                                        // fresh load, or a "no more data" toast when loading more.
                                        // The return leaves the callback before the mode reset
                                        // below.
                                        if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        } else {
                                            LMApplication.showToast(XResourceActivity.this, "暂无更多数据");
                                        }
                                        return;
                                    }
                                } catch (JSONException e) {
                                    // A body that fails to parse changes no data. The code still
                                    // reaches the break and the mode reset.
                                    e.printStackTrace();
                                }
                                break;
                            // State 2 shows a failure and state 3 shows a timeout. Each goes to
                            // the reminder view on a fresh load, and to a toast otherwise.
                            case 2:
                                if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure(msg);
                                } else {
                                    LMApplication.showToast(XResourceActivity.this, msg);
                                }
                                break;
                            case 3:
                                if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateOvertime(msg);
                                } else {
                                    LMApplication.showToast(XResourceActivity.this, msg);
                                }
                                break;
                        }
                        gridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }

    /**
     * Draws every cell from the activity's resources array, so it needs notifyDataSetChanged after
     * each change there.
     */
    public class ResourceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resources.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the index has no JSONObject.
            JSONObject user = null;
            try {
                user = resources.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0. Row identity comes only from its position.
            return 0;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            ResourceViewHolder holder;
            // A new cell gets its holder stored as the tag, and recycled cells reuse it, so
            // findViewById runs once per cell.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xresources, null, false);
                holder = new ResourceViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ResourceViewHolder) view.getTag();
            }
            final JSONObject resource = resources.optJSONObject(i);
            holder.nameView.setText(resource.optString("resourceName"));
            int index = -1;
            // The activity's resType chooses the placeholder icon for all cells alike. A value not
            // listed leaves index at -1, and no image call is made for the icon.
            switch (getIntent().getStringExtra("resType")) {
                case "flash":
                    index = 0;
                    break;
                case "audio":
                    index = 1;
                    break;
                case "picture":
                    index = 2;
                    break;
                case "document":
                    index = 3;
                    break;
                case "ppt":
                    index = 4;
                    break;
                case "animation":
                    index = 5;
                    break;
                case "game":
                    index = 6;
                    break;
                case "cartoon":
                    index = 7;
                    break;
                case "video":
                    index = 8;
                    break;
            }
            switch (index) {
                case 0:
                    // Loads imgUrl into the icon, with a placeholder matching the type.
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_flash_default2x);
                    break;
                case 1:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_yinpin_default2x);
                    break;
                case 2:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_image_default2x);
                    break;
                case 3:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_wendang_default2x);
                    break;
                case 4:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_ppt_default2x);
                    break;
                case 5:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_donghua_default2x);
                    break;
                case 6:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_game_default2x);
                    break;
                case 7:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_manhua_default2x);
                    break;
                case 8:
                    ImageLoader.getInstance(XResourceActivity.this).displayImage(holder.iconView,
                            resource.optString("imgUrl"), R.mipmap.zy_shipin_default2x);
                    break;
            }
            return view;
        }

        /**
         * Caches a cell's name and icon views.
         */
        public class ResourceViewHolder {

            public TextView nameView;
            public ImageView iconView;

            public ResourceViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_xhelp_name);
                iconView = (ImageView) view.findViewById(R.id.iv_xhelp_icon);
            }
        }
    }
}
