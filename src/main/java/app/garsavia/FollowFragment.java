/*
 * Shows the users the current user follows in a pull-to-refresh list, loaded in one request to
 * myApplicationService, and lets each row be unfollowed. A pull from either end runs
 * FollowRefreshTask, which waits off the main thread and calls loadFollows; a non-empty reply
 * replaces items wholesale, with no paging, and FollowAdapter redraws from it. A row's button asks
 * for confirmation, then followOrUnfollow sends the request and shows the reply in a dialog whose
 * confirm button calls loadFollows again. The reminder view shows start-load failures, and its
 * state listener calls resetToTop for states 2 and 3.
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
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;
import com.tianyou.jindu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends Fragment{
    public PullToRefreshListView listView;
    /**
     * Taken from getActivity() in onAttach rather than from the passed context; it is the Context
     * for requests, toasts and dialogs.
     */
    public Context hostActivity;
    public FollowAdapter adapter;
    /**
     * Replaced as a whole by each non-empty load; the adapter reads it directly.
     */
    public JSONArray items=new JSONArray();
    public FriendlyReminderView reminderView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xnotice, container, false);
        // bindViews has to come first, as initList uses both bound views.
        bindViews(rootView);
        initList();
        return rootView;
    }
    /**
     * Formats in the device's default time zone and locale, so 0 gives 1970-01-01 only where the
     * offset is zero or ahead of UTC. Building a formatter per call means no SimpleDateFormat,
     * which is not thread-safe, is shared.
     */
    public  String formatDate(long dateTimeMillis){
        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");
        Date d=new Date(dateTimeMillis);
        return f.format(d);
    }
    /**
     * Fetches the whole follow list; the pull direction only decides how errors and empty replies
     * are shown, and a success always replaces items.
     */
    public final void loadFollows(){
        Map<String,String > paramsMap=new HashMap<>();
        paramsMap.put("type","6");
        paramsMap.put("userId", LMApplication.getUid());
        paramsMap.put("collectionType","0");

        ApiRequester.request(hostActivity, "我的关注", "myApplicationService", paramsMap, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int resultCode, String response) {
                // Ends the refresh indicator before any result handling.
                listView.onRefreshComplete();
                switch (resultCode){
                    case 2: // failure
                        if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(response);
                        }else{
                            LMApplication.showToast(hostActivity, response);
                        }
                        break;
                    case 3: // overtime
                        if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(response);
                        }else{
                            LMApplication.showToast(hostActivity, response);
                        }
                        break;
                    case 1: // success
                        reminderView.hide();
                        try{
                            JSONObject jsonObject=new JSONObject(response);
                            // A missing, invalid or empty list counts as no data.
                            if(jsonObject.has("list")&& LMApplication.isValid(jsonObject.optString("list"))&&jsonObject.optJSONArray("list").length()!=0){
                                // No paging: a pull from the end reloads the same full list rather
                                // than appending to it.
                                items=jsonObject.optJSONArray("list");
                                adapter.notifyDataSetChanged();
                            }else {
                                if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }else{
                                    LMApplication.showToast(hostActivity, "暂无更多数据");
                                }
                                // This return leaves items as they were, so rows from an earlier
                                // load stay listed, and it skips the reset to BOTH below.
                                return;
                            }
                        }catch (JSONException e) {
                            // A malformed reply is only logged; the rows stay as they were.
                            e.printStackTrace();
                        }
                        break;
                }

                // Restores pulls from both ends after resetToTop limited them to the start.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
    public final void bindViews(View layout){
        listView=(PullToRefreshListView)layout.findViewById(R.id.pullToRefreshListView);
        reminderView=(FriendlyReminderView)layout.findViewById(R.id.friendlyReminderView);
    }
    /**
     * Sends the follow change for followUserId, then reports the server's msg in a dialog; only
     * the success dialog reloads the list, and only when its button is pressed.
     */
    public final void followOrUnfollow(String userId,String type,String followUserId){

        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type",type);
        paramMap.put("userId",userId);
        paramMap.put("followUserId",followUserId);
        ApiRequester.request(hostActivity, "关注或取消关注", "blogService/toFollowOrUnfollow", paramMap, "正在请求", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int resultCode, String response) {
                switch (resultCode) {
                    case 1: // success
                        try{
                            JSONObject jsonObject=new JSONObject(response);
                            // The list is reloaded only once the user confirms this dialog, so the
                            // changed row stays visible until then.
                            MessageDialog messageDialog=MessageDialog.create(hostActivity);
                            messageDialog.setMessage(jsonObject.optString("msg"));
                            messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadFollows();
                                }
                            });
                            messageDialog.show();

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2: // failure
                    case 3: // overtime
                        // Failure and timeout share one dialog that shows the response text and
                        // does not reload.
                        MessageDialog messageDialog=MessageDialog.create(hostActivity);
                        messageDialog.setMessage(response);
                        messageDialog.setPositiveButton("确定", null);
                        messageDialog.show();
                        break;
                }
            }
        });
    }
    public void initList(){
        adapter = new FollowAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task for each pull, since an AsyncTask instance runs only once.
                new FollowRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch(state){
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetToTop();
                        break;
                }
            }
        });

    }
    /**
     * Limits pulling to the start before entering the refreshing state, so the mode checks in
     * loadFollows send errors and empty replies to the reminder view.
     */
    public void resetToTop(){
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);

    }
    /**
     * Only delays one second on a background thread; loadFollows then runs from onPostExecute on
     * the main thread.
     */
    public class FollowRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public void onPostExecute(String[] strings) {
            loadFollows();
            super.onPostExecute(strings);
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Brief delay before the list is reloaded.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Both paths return null; the result is never read.
                return null;
            }
            return null;
        }
    }
    public class FollowAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject=null;
            try {
               jsonObject = items.getJSONObject(position);
            }catch (Exception  e){
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowHolder holder;
            // Inflation and view lookup happen only for a new row; a recycled row brings its
            // holder in the tag.
            if(convertView==null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyfens,null,false);
                holder=new FollowHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder= (FollowHolder) convertView.getTag();
            }
            JSONObject item = items.optJSONObject(position);
            holder.titleView.setText(item.optString("username"));
           // followtime is in epoch milliseconds; a missing one counts as 0.
           final String dateStr = formatDate(item.optLong("followtime"));
            // Every row here is a followed user, so the button always shows the same label and
            // gray background.
            holder.buttonView.setText("取消关注");
            holder.buttonView.setBackgroundResource(R.drawable.shape_corner_gray);
            holder.dateView.setText(dateStr);

            // A new listener is set on every bind, so a recycled button acts on the row it now
            // shows, not the one it was built for.
            holder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // followUserId is read from the bound item when the button is pressed, not
                    // when the row is drawn.
                    final String followUserId=item.optString("followUserId");
                    MessageDialog messageDialog=MessageDialog.create(hostActivity);
                    messageDialog.setMessage("是否取消关注？");
                    // Nothing is sent unless the user confirms; the negative button has no
                    // listener and only closes the dialog.
                    messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followOrUnfollow(LMApplication.getUid(),"2",followUserId);
                        }
                    });
                    messageDialog.setNegativeButton("取消",null);
                    messageDialog.show();
                }
            });
            return convertView;
        }
        /**
         * Holds a row's three views so rebinding skips findViewById.
         */
        public class FollowHolder {
            public TextView titleView;//标题
            public TextView dateView;//日期
            public TextView buttonView;//关注按钮
            public FollowHolder(View v){
                titleView= (TextView) (v.findViewById(R.id.tv_pmyfens_title));
                dateView= (TextView) v.findViewById(R.id.tv_pmyfens_date);
                buttonView= (TextView) v.findViewById(R.id.tvButtonName);
            }
        }
    }

}
