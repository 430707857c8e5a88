/*
 * Shows learning resources in a pull-to-refresh grid fed by resourceService/getResourceList, plus
 * nine category tiles that each open XResourceActivity with a resType. Pulling from the start
 * reloads page 1 and replaces mResourceList. Any other load requests page mPage + 1 and appends,
 * with mPage tracking the last page that returned rows. Pulls in either direction go through
 * RefreshTask, which waits one second and then calls loadResources on the main thread;
 * FriendlyReminderView also starts loadResources from its states 2 and 3. onCreateView wires the
 * views in the order bindViews, setupViews, resourceTypeClick, after onAttach has set mContext.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.XResourceActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

public class ResourceFragment extends Fragment {

    /**
     * Host activity, assigned in onAttach and null until then.
     */
    public Context mContext;

    public PullToRefreshGridView mGridView;
    public FriendlyReminderView mFriendlyReminderView;
    /**
     * Shared by the load callback and ResourceAdapter: replaced on a start pull and appended to
     * otherwise.
     */
    public JSONArray mResourceList = new JSONArray();
    public ResourceAdapter mAdapter;

    /**
     * Last page that returned rows. It is 0 before any load, so a first pull from the end asks for
     * page 1.
     */
    public int mPage = 0;

    /**
     * Each of the nine tiles starts XResourceActivity with a resType and a display name. The
     * resType strings are the same ones ResourceAdapter.getView switches on to choose placeholder
     * images.
     */
    private void resourceTypeClick(final View v) {

        v.findViewById(R.id.flashLinearLayout).setOnClickListener(new View.OnClickListener() {// FLASH
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("resType", "flash");
                intent.putExtra("name", "Flash");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.yinpinLinearLayout).setOnClickListener(new View.OnClickListener() {// 音频
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("resType", "audio");
                intent.putExtra("name", "音频");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.imageLinearLayout).setOnClickListener(new View.OnClickListener() {// 图片
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("resType", "picture");
                intent.putExtra("name", "图片");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.wendangLinearLayout).setOnClickListener(new View.OnClickListener() {// 文档
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("resType", "document");
                intent.putExtra("name", "文档");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.pptLinearLayout).setOnClickListener(new View.OnClickListener() {// PPT
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("name", "PPT");
                intent.putExtra("resType", "ppt");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.donghuaLinearLayout).setOnClickListener(new View.OnClickListener() {// 动画
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("name", "动画");
                intent.putExtra("resType", "animation");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.gameLinearLayout).setOnClickListener(new View.OnClickListener() {// 游戏
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("name", "游戏");
                intent.putExtra("resType", "game");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.manhuaLinearLayout).setOnClickListener(new View.OnClickListener() {// 漫画
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("name", "漫画");
                intent.putExtra("resType", "cartoon");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.shipingLinearLayout).setOnClickListener(new View.OnClickListener() {// 视频
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mContext, XResourceActivity.class);
                intent.putExtra("name", "视频");
                intent.putExtra("resType", "video");
                startActivity(intent);
            }
        });

    }

    /**
     * The page comes from the grid's current mode: a pull from the start means page 1, and
     * anything else means mPage + 1. For example, with mPage 2, a pull from the end requests
     * pageNum 3.
     */
    public final void loadResources() {

        int page;
        if (mGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
        } else {
            page = mPage + 1;
        }

        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("order", "NEW");
        jsonMap.put("resType", "");
        // The scope is chosen by user type, each value ending with a comma. Types 1, 2, 3 and 6
        // get their own scope, and every other type gets public. Integer.parseInt throws
        // NumberFormatException if the stored type is not an integer.
        int uType = Integer.parseInt(LMApplication.getUType());
        String scop = "";
        switch (uType) {
            case 1:
                scop = "jdsg,";
                break;
            case 2:
                scop = "sjskxy,";
                break;
            case 3:
                scop = "jdsgj,";
                break;
            case 6:
                scop = "xs,";
                break;
            default:
                scop = "public,";
                break;
        }
        jsonMap.put("scope", scop);
        // limit and pageSize both carry 30, and pageNum is sent as a decimal string.
        jsonMap.put("limit", "30");
        jsonMap.put("pageSize", "30");
        jsonMap.put("pageNum", page + "");
        ApiRequester.request(mContext, "学习资源", "resourceService/getResourceList", jsonMap, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int resultcode, String result) {

                // Stops the refresh indicator for every result code, before any branching.
                mGridView.onRefreshComplete();
                JSONObject jsonObject;
                JSONArray jsonArray;
                switch (resultcode) {
                    case 1:// SUCCESS
                        // Any success hides the reminder view first, even when the list turns out
                        // empty and a state is shown again below.
                        mFriendlyReminderView.hide();
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.has("resourceList") && LMApplication.isValid(jsonObject.optString("resourceList"))) {
                                if (jsonObject.optJSONArray("resourceList").length() != 0) {
                                    jsonArray = jsonObject.optJSONArray("resourceList");
                                    // The mode is read again at response time to decide between
                                    // replacing and appending. mPage moves only on a non-empty
                                    // success, so an empty or failed load from the end asks for
                                    // the same page again next time.
                                    if (mGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        mPage = 1;
                                        mResourceList = jsonArray;
                                    } else {
                                        mPage = mPage + 1;
                                        // Appends each new object after the existing ones, so rows
                                        // already shown keep their positions.
                                        for (int i = 0; i < jsonArray.length(); i++)
                                            mResourceList.put(jsonArray.getJSONObject(i));
                                    }
                                    // Notifies after both the replace and the append, so the grid
                                    // rebinds from the updated array.
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // For an empty or missing list, a start pull shows the no-data state
                            // in the reminder view, while any other load only toasts. The return
                            // also skips the setMode call after the switch, which every other path
                            // reaches.
                            if (mGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                mFriendlyReminderView.setFriendlyReminderStateFailure("暂无数据");
                            else
                                LMApplication.showToast(mContext, "暂无更多数据");
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // For failure and login timeout, a start pull puts the message into the
                    // reminder view (failure or overtime state). Any other load only toasts it,
                    // and the loaded rows stay.
                    case 2:// FAILED
                        if (mGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            mFriendlyReminderView.setFriendlyReminderStateFailure(result);
                        else
                            LMApplication.showToast(mContext, result);
                        break;
                    case 3:// 登陆超时
                        if (mGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            mFriendlyReminderView.setFriendlyReminderStateOvertime(result);
                        else
                            LMApplication.showToast(mContext, result);
                        break;
                }
                // Re-enables both pull directions once a result has been handled.
                mGridView.setMode(PullToRefreshBase.Mode.BOTH);

            }
        });
    }

    /**
     * Must run before setupViews, which uses mGridView and mFriendlyReminderView.
     */
    public final void bindViews(View view) {
        mGridView = (PullToRefreshGridView) view.findViewById(R.id.myGridView);
        mFriendlyReminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public void setupViews() {
        mAdapter = new ResourceAdapter();
        mGridView.setAdapter(mAdapter);

        // Allows pulling from the start to reload page 1 and pulling from the end to fetch the
        // next page.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem supplies the row's JSONObject, and its resourceId plus the user id go
                // into the ziyuan.html URL passed under the date extra.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(mContext, CWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=" + LMApplication.getUid() + "&resourceId=" + object.optString("resourceId"));
                intent.putExtra("name", "资源详情");
                intent.putExtra("type", "flash");
                startActivity(intent);

            }
        });

        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Every pull, in either direction, waits through RefreshTask's one-second delay
                // before loading.
                new RefreshTask().execute();
            }
        });

        mFriendlyReminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int newState) {
                // States 2 and 3 retry the load, and state 1 does nothing.
                switch (newState) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        loadResources();
                        break;
                }
            }
        });

    }

    /**
     * Sleeps one second off the main thread and ignores interruption. Then onPostExecute runs
     * loadResources on the main thread, where the grid and adapter may be touched. The String[]
     * result is always null.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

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
            loadResources();
            super.onPostExecute(result);
        }
    }

    public class ResourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mResourceList.length();
        }

        /**
         * Returns null instead of throwing when the index is out of range or the entry is not an
         * object.
         */
        @Override
        public Object getItem(int position) {
            JSONObject object;
            try {
                object = mResourceList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceHolder holder;
            // Only a freshly inflated row builds a ResourceHolder; recycled rows take the one
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xresources, null, false);
                holder = new ResourceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceHolder) convertView.getTag();
            }
            try {
                JSONObject object = mResourceList.getJSONObject(position);
                // getString throws when resourceName is missing. The catch below then skips the
                // icon as well, so a recycled row keeps the previous resource's title and image.
                holder.title.setText(object.getString("resourceName"));

                // The resourceType chooses only the default image resource passed to displayImage,
                // while the URL is always ossUrl + imgUrl. The nine known types each have their
                // own default, and any other type uses the document one.
                switch (object.optString("resourceType")) {
                    case "flash":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_flash_default2x);
                        break;
                    case "audio":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_yinpin_default2x);
                        break;
                    case "picture":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_image_default2x);
                        break;
                    case "document":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_wendang_default2x);
                        break;
                    case "ppt":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_ppt_default2x);
                        break;
                    case "animation":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_donghua_default2x);
                        break;
                    case "game":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_game_default2x);
                        break;
                    case "cartoon":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_manhua_default2x);
                        break;
                    case "video":
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_shipin_default2x);
                        break;
                    default:
                        ImageLoader.getInstance(mContext).displayImage(holder.icon, LMApplication.ossUrl + object.optString("imgUrl"), R.mipmap.zy_wendang_default2x);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * 拿到view.
         */
        public class ResourceHolder {

            public TextView title;
            public ImageView icon;

            /**
             * Looks up the two views once for each inflated row.
             */
            public ResourceHolder(View view) {
                this.title = (TextView) view.findViewById(R.id.tv_xhelp_name);

                this.icon = (ImageView) view.findViewById(R.id.iv_xhelp_icon);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity as mContext, which the requests, the image loader and the
        // intents use.
        this.mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xresources, container, false);

        this.bindViews(view);
        this.setupViews();
        // Needs the inflated root to find the nine category tiles, so it runs after inflation; it
        // does not depend on setupViews.
        this.resourceTypeClick(view);
        return view;
    }


}
