/*
 * Shows a pull-to-refresh list of questions fetched from the server in pages of 30, plus a button
 * that opens a submit screen and item taps that open a question's web page. Pulling from the top
 * asks for page 1 and replaces the shared `questions` array. Pulling from the end asks for the
 * page after `pageNum` and appends to it. The adapter reads that array directly. Each pull starts
 * a one-second task that calls loadQuestions, and its callback updates the list or the reminder
 * view and then restores both pull directions. onAttach must run before onCreateView, and
 * bindViews must run before setupViews, because later steps use the context and views these set.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.ApiRequester;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BSubmitActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFragment extends Fragment {
    /**
     * Set in onAttach from getActivity(); used as the context for the request, toasts and intents.
     */
    public Context          activity;
    public PullToRefreshListView pullListView;
    public FriendlyReminderView reminderView;
    public QuestionAdapter  adapter;
    /**
     * Backing data for QuestionAdapter: replaced on a top refresh, appended to on a bottom pull.
     */
    public JSONArray        questions = new JSONArray();
    /**
     * Last page loaded with data. It advances only when a bottom pull returns a non-empty list, so
     * an empty or failed bottom pull asks for the same next page again.
     */
    public int              pageNum = 1;
    
    /**
     * 绑定控件
     */
    public final void bindViews(View fragmentView) {
        pullListView = (PullToRefreshListView) fragmentView.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) fragmentView.findViewById(R.id.friendlyReminderView);
        
        RelativeLayout rl_submit = (RelativeLayout) fragmentView.findViewById(R.id.rl_submit);
        rl_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BSubmitActivity.class);
				intent.putExtra("type", 2); //问答
				startActivity(intent);
			}
		});
    }

    //=============================================网络加载数据=====================================
    public final void loadQuestions() {
    	// Page to request: 1 when pulled from the top, otherwise one past the last loaded page.
    	// For example, pageNum 3 requests page 4.
    	int pageNum2 = 1;
        if (pullListView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNum2 = pageNum + 1;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageType", "newQuestion");
        params.put("pageSize", "30");
        params.put("pageNum", pageNum2 +"");
        
        ApiRequester.request(activity, "学习问答", "questionsService/questions/getQuestionsByPageType", params, null, "1",
			new ApiRequester.ResultCallback() {
				@Override
				public void onResult(int what, String response) {
					// Ends the refresh indicator for every result code before the result is
					// handled.
					pullListView.onRefreshComplete();
					// Code 1 carries a JSON body. Codes 2 and 3 carry text that goes to the
					// reminder view on a top refresh and to a toast on a bottom pull.
					switch (what) {
						case 1:
							reminderView.hide();
							try {
								JSONObject object = new JSONObject(response);
								// Counts as data only when "list" exists, passes isValid and holds
								// at least one element; anything else is the empty case below.
								if (object.has("list")
										&& LMApplication.isValid(object.optString("list"))
											&& object.optJSONArray("list").length() != 0) {
									JSONArray contents = object.optJSONArray("list");
									// The mode still reflects which end was pulled, because
									// setMode(BOTH) runs only after this branch.
									if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
										pageNum = 1;
										questions = contents;
									} else {
										pageNum += 1;
										for (int i = 0; i < contents.length(); i++) {
											questions.put(contents.getJSONObject(i));
										}
									}
									adapter.notifyDataSetChanged();
								} else {
									if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
										reminderView.setFriendlyReminderStateFailure("暂无数据");
									} else {
										LMApplication.showToast(activity, "暂无更多数据");
									}
									// Returning here skips the setMode(BOTH) at the end, so the
									// list stays in the mode it was pulled in.
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								reminderView.setFriendlyReminderStateFailure(response);
							} else {
								LMApplication.showToast(activity, response);
							}
							break;
						case 3:
							if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								reminderView.setFriendlyReminderStateOvertime(response);
							} else {
								LMApplication.showToast(activity, response);
							}
							break;
					}
					// Re-enables pulling from both ends after success, failure or timeout;
					// resetList narrows it to the top only.
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				} 
			}
		);
    }
    
    //=============================================事件处理=====================================
	public void setupViews() {
	    adapter = new QuestionAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject content = (JSONObject) parent.getAdapter().getItem(position);
					Intent intent = new Intent(activity, AWebViewActivity.class);
					// The item's id and the current user id go into the detail page URL, passed
					// under the "date" extra.
					intent.putExtra("date", LMApplication.baseUrl + "infoAPP/wd_info.html?id="+ content.optString("id") +"&userId="+ LMApplication.getUid());
					intent.putExtra("name", "问答详情");
					startActivity(intent);
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a new task; the actual load runs after its delay.
                new QuestionRefreshTask().execute();
            }
        });
        // States 2 and 3 retry by resetting the list; state 1 and any other state do nothing.
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    default:
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Sleeps one second off the main thread, then calls loadQuestions from onPostExecute on the
     * main thread; the result is always null.
     */
    public class QuestionRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
	        loadQuestions();
            super.onPostExecute(result);
        }
    }

    /**
     * 重置列表
     */
    public void resetList() {
        // Scrolls to the top and limits the mode to PULL_FROM_START before setRefreshing, so any
        // load that follows is treated as a top refresh: page 1, list replaced.
        pullListView.getRefreshableView().setSelection(0);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_xquestion, container, false);
        // bindViews fills pullListView and reminderView, which setupViews uses, so the order
        // matters.
        bindViews(fragmentView);
        setupViews();
        return fragmentView;
    }
    
    public class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows the shared array, so notifyDataSetChanged after replacing or
            // appending is enough to redraw.
            return questions.length();
        }
        
        @Override
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = questions.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
        
        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler relies on getItem(position) instead.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder holder;
            // Inflates a row only when none is recycled, and keeps its holder in the view tag for
            // reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xquestion, null, false);
                holder = new QuestionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }
            try {
                // A missing field throws JSONException and stops filling the row, so the later
                // text views keep whatever a recycled row last showed.
                JSONObject item = questions.getJSONObject(position);
                holder.titleView.setText(item.getString("title"));
                holder.contentView.setText(item.getString("content"));
                holder.countView.setText(item.getString("replyCount"));
                holder.timeView.setText(item.getString("modelTime") +"");
                holder.userView.setText(item.getString("userName") +"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        
        /**
         * Caches the row's five text views so that findViewById runs once per inflated row, not on
         * every bind.
         */
        public class QuestionViewHolder {
            public TextView countView;
            public TextView titleView, contentView;
            public TextView timeView, userView;
            
            public QuestionViewHolder(View view) {
                countView = (TextView) view.findViewById(R.id.tv_xquestion_count);
                
                titleView = (TextView) view.findViewById(R.id.tv_xquestion_title);
                contentView = (TextView) view.findViewById(R.id.tv_xquestion_content);
                
                timeView = (TextView) view.findViewById(R.id.tv_xquestion_time);
                userView = (TextView) view.findViewById(R.id.tv_xquestion_user);
            }
        }
    }
}
