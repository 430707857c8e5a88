/*
 * Shows the current user's fans in a pull-to-refresh list, where each row has a name, a follow
 * time and a follow or unfollow button. A pull from either end runs FansRefreshTask, which waits a
 * second off the main thread and then calls loadFans. That request replaces dataList with the
 * server's list and notifies FansAdapter, which reads dataList on every redraw. A row's button
 * goes through requestFollow, and pressing 确定 on its result dialog calls loadFans again. The
 * list's current mode decides whether results go to reminderView (PULL_FROM_START) or to a toast.
 */
package app.garsavia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝页
 */
public class FansFragment extends Fragment {

    /**********************************成员变量**********************************/
    /**
     * Activity上下文
     */
    public Context context;
    /**
     * 下拉列表
     */
    public PullToRefreshListView listView;
    /**
     * 异常提示
     */
    public FriendlyReminderView reminderView;
    /**
     * 列表适配器
     */
    public FansAdapter adapter;
    /**
     * 数据列表
     */
    public JSONArray dataList = new JSONArray();
    /**********************************生命周期&初始化**********************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host Activity rather than the passed Context; ApiRequester, MessageDialog and
        // the toasts all use this field, so it must be set before any request or click runs.
        this.context = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xnotice, container, false);
        // bindViews must run before setupViews, because setupViews dereferences listView and
        // reminderView straight away.
        bindViews(view);
        setupViews();
        return view;
    }
    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);//列表
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);//异常提示
    }
    public void setupViews() {
        // dataList starts as an empty JSONArray, so the adapter reports 0 rows until the first
        // successful load.
        adapter = new FansAdapter();//创建列表适配器
        listView.setAdapter(adapter);//绑定列表适配器
        // BOTH lets a pull from the top or the bottom start a refresh; loadFans sets this mode
        // again at the end of most responses.
        listView.setMode(PullToRefreshBase.Mode.BOTH);//开启上下拉刷新
        //上下拉刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is created on each pull because an AsyncTask instance can be executed
                // only once.
                new FansRefreshTask().execute();
            }
        });
        //异常提示状态改变事件
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only reminder states 2 and 3 react; scrollToTop puts the list in
                // PULL_FROM_START, so the next loadFans result is reported in reminderView rather
                // than as a toast.
                switch (state){
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    public String formatTime(long timestamp){
        // Builds a new formatter per call using the device's default locale and time zone, with
        // minute precision; for example 0 in a UTC zone gives "1970-01-01 00:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp));
    }
    /**********************************自定义方法**********************************/
    /**
     * 滚动到顶部
     */
    public void scrollToTop(){
        listView.getRefreshableView().setSelection(0);
        // PULL_FROM_START is the mode loadFans checks when choosing between reminderView and a
        // toast.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }
    /**
     * 加载粉丝列表
     */
    public final void loadFans(){
        // Only userId varies, taken from LMApplication.getUid(); no page parameters are sent, so
        // repeated calls send the same request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "7");
        params.put("userId", LMApplication.getUid());
        params.put("collectionType", "0");
        ApiRequester.request(context, "我的粉丝", "myApplicationService", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String content) {
                // Ends the pull indicator first, whatever the state, before the result is handled.
                listView.onRefreshComplete();
                switch (state){
                    case 1:
                        reminderView.hide();
                        try{
                            JSONObject result=new JSONObject(content);
                            // Counts as empty when "list" is missing, rejected by
                            // LMApplication.isValid, or has length 0. The return skips the mode
                            // reset at the end, so the list keeps its current mode and old rows
                            // stay.
                            if (!result.has("list") || !LMApplication.isValid(result.optString("list")) || result.optJSONArray("list").length()==0){
                                if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }else{
                                    LMApplication.showToast(context,"暂无更多数据");
                                }
                                return;
                            }
                            // Replaces rather than appends, so a pull from the bottom reloads the
                            // same list and dataList only ever holds the latest response.
                            dataList= result.optJSONArray("list");
                            adapter.notifyDataSetChanged();
                        }catch (JSONException e){
                            // A body that is not JSON is only logged; the old rows stay and the
                            // mode is still reset to BOTH below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // State 2 puts content in reminderView as a failure at the top of the
                        // list; state 3 below does the same with the overtime state.
                        if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(content);
                        }else{
                            LMApplication.showToast(context,content);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(content);
                        }else{
                            LMApplication.showToast(context,content);
                        }
                        break;
                }
                // Restores both pull directions, which also undoes the PULL_FROM_START set by
                // scrollToTop.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
    /**
     * 粉丝关注或取消关注
     */
    public final void requestFollow(String userId,String type,String followUserId){
        // The adapter passes type "1" to follow at once and "2" after the user confirms
        // cancelling. It passes the current user as userId and the row's userId as followUserId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("userId", userId);
        params.put("followUserId", followUserId);
        ApiRequester.request(context, "粉丝关注或取消关注","blogService/toFollowOrUnfollow", params, "正在请求","1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String content) {
                switch (state){
                    case 1:
                        try {
                            // On state 1 the server's "msg" is shown in a dialog; the list reloads
                            // only when its 确定 button is pressed, so until then the row's button
                            // keeps its old label.
                            JSONObject resultData =new JSONObject(content);
                            MessageDialog dialog = MessageDialog.create(context);
                            dialog.setMessage(resultData.optString("msg"));
                            dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadFans();
                                }
                            });
                            dialog.show();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    // States 2 and 3 show content in a plain dialog and do not reload the list.
                    case 3:
                        MessageDialog dialog = MessageDialog.create(context);
                        dialog.setMessage(content);
                        dialog.setPositiveButton("确定",null);
                        dialog.show();
                        break;
                }
            }
        });
    }

    /**********************************子类**********************************/
    /**
     * 列表适配器
     */
    public class FansAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reads the outer dataList on each call, so after loadFans swaps the field,
            // notifyDataSetChanged is enough to show the new rows.
            return dataList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // getJSONObject throws for an index out of range or an element that is not an
                // object; in that case the error is logged and null is returned.
                return dataList.getJSONObject(position);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FansViewHolder holder;
            if (convertView==null){
                // Inflated with a null parent, so layout_ attributes on the row's root are not
                // resolved against the ListView.
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyfens,null,false);
                holder=new FansViewHolder(convertView);
                // The holder is stored in the tag so recycled rows skip findViewById.
                convertView.setTag(holder);
            }else{
                holder=(FansViewHolder) convertView.getTag();
            }
            final JSONObject data = dataList.optJSONObject(position);
            holder.nameView.setText(data.optString("username"));
            // followtime is expected in epoch milliseconds; a missing one counts as 0.
            holder.dateView.setText(formatTime(data.optLong("followtime")));
            // optInt yields 0 when focusFlag is missing, so such rows show 关注他; values other than
            // 0 and 1 leave the text and background the recycled view already had.
            final int focusFlag = data.optInt("focusFlag");
            if (focusFlag==0){
                holder.followButton.setText("关注他");
                holder.followButton.setBackgroundResource(R.drawable.shape_corner);
            }else if (focusFlag==1){
                holder.followButton.setBackgroundResource(R.drawable.shape_corner_gray);
                holder.followButton.setText("已关注");

            }
            // A new listener is set on each bind and captures this row's data and flag, so a
            // recycled view never acts on its earlier row; any non-zero flag takes the confirm
            // path.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(focusFlag == 0){
                        requestFollow(LMApplication.getUid(),"1", data.optString("userId"));
                    }else{
                        MessageDialog dialog = MessageDialog.create(context);
                        dialog.setMessage("是否取消关注？");
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestFollow(LMApplication.getUid(),"2", data.optString("userId"));
                            }
                        });
                        dialog.setNegativeButton("取消", null);
                        dialog.show();
                    }
                }
            });
            return convertView;
        }

       public class FansViewHolder{
            public TextView nameView,dateView,followButton;

           public FansViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_pmyfens_title);
                dateView = (TextView) view.findViewById(R.id.tv_pmyfens_date);
                followButton = (TextView) view.findViewById(R.id.tvButtonName);

            }
        }
    }
    /**
     * 粉丝刷新列表
     */
    public class FansRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // The one-second delay runs on a background thread; an interruption is ignored and
                // the load still follows.
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, where loadFans can read listView's mode and
            // update the adapter.
            loadFans();
            super.onPostExecute(result);
        }
    }
}
