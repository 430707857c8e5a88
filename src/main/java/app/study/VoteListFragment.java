/*
 * Shows a pull-to-refresh list of vote entries from a single unpaged request. Each row shows a
 * title, a creation date, an image and a completion bar. Every successful load replaces the whole
 * `votes` array, so pulling from either end fetches the same full list; the pull direction only
 * chooses where empty and error messages appear. onResume calls resetList, which reloads the list
 * whenever the fragment comes back into view. getView fills the progress bar from a nested study
 * history and the entry's play time. Tapping a row opens a web page for that vote.
 */
package app.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jindu.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteListFragment extends Fragment {
    /**
     * Set in onAttach from getActivity(); used for requests, toasts, intents, drawables and the
     * image loader.
     */
    public Context          context;
    public PullToRefreshListView pullListView;
    public FriendlyReminderView reminderView;
    public VoteAdapter      adapter;
    /**
     * Backing data for VoteAdapter, replaced as a whole on each non-empty load.
     */
    public JSONArray        votes = new JSONArray();
    /**
     * Formats the numeric createTime of each row as year-month-day.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * 绑定控件
     */
    public final void bindViews(View fragmentView) {
        pullListView = (PullToRefreshListView) fragmentView.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) fragmentView.findViewById(R.id.friendlyReminderView);
        View view_head = fragmentView.findViewById(R.id.view_head);
        // The header background takes the user's color string, parsed by Color.parseColor.
        view_head.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
    }

    //=============================================网络加载数据=====================================
    public final void loadVotes() {
        // Sends no parameters, so every call fetches the same full list whatever end was pulled.
        ApiRequester.request(context, "请求问卷调查", "voteService/vote/getList", null, null, "1",
			new ApiRequester.ResultCallback() {
				@Override
				public void onResult(int what, String response) {
					pullListView.onRefreshComplete();
					switch (what) {
						case 1:
							reminderView.hide();
							try {
								JSONObject object = new JSONObject(response);
								if (object.has("list")
										&& LMApplication.isValid(object.optString("list"))
											&& object.optJSONArray("list").length() != 0) {
									// Replaces the list rather than appending, so a bottom pull
									// shows the same data again.
									votes = object.optJSONArray("list");
									adapter.notifyDataSetChanged();
								} else {
									if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
										reminderView.setFriendlyReminderStateFailure("暂无数据");
									} else {
										LMApplication.showToast(context, "暂无更多数据");
									}
									// Returning skips the setMode(BOTH) below, leaving the list in
									// the mode it was pulled in.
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
								LMApplication.showToast(context, response);
							}
							break;
						case 3:
							if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								reminderView.setFriendlyReminderStateOvertime(response);
							} else {
								LMApplication.showToast(context, response);
							}
							break;
					}
					// Restores both pull directions after success, failure or timeout.
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				} 
			}
		);
    }
    
    //=============================================事件处理=====================================
	public void setupViews() {
	    adapter = new VoteAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject content = (JSONObject) parent.getAdapter().getItem(position);
					Intent intent = new Intent(context, CWebViewActivity.class);
					// The item's id is sent as voteId together with the current user id in the
					// page URL.
					intent.putExtra("date", LMApplication.baseUrl + "infoAPP/vote_info_list.html?voteId="+ content.optString("id") +"&userId="+ LMApplication.getUid());
					intent.putExtra("name", "问卷调查");
					startActivity(intent);
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new VoteRefreshTask().execute();
            }
        });
        // States 2 and 3 retry through resetList; every other state is ignored.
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
     * Waits one second off the main thread, then calls loadVotes on the main thread.
     */
    public class VoteRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
        	loadVotes();
            super.onPostExecute(result);
        }
    }

    /**
     * 重置列表
     */
    public void resetList() {
        // Scrolls to the top and sets the mode to PULL_FROM_START before setRefreshing, so a
        // failure that follows goes to the reminder view rather than a toast.
        pullListView.getRefreshableView().setSelection(0);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_xquestionnaire, container, false);
        bindViews(fragmentView);
        setupViews();
        return fragmentView;
    }
    
    
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so this also starts the first load; no other initial
		// load call exists.
		resetList();
	}

    public class VoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return votes.length();
        }
        
        @Override
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = votes.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xquestionnaire, null, false);
                holder = new VoteViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VoteViewHolder) convertView.getTag();
            }
            
            // optJSONObject returns null if the position holds no object.
            JSONObject vote = votes.optJSONObject(position);
        	holder.courseNameView.setText(vote.optString("title"));
        	
        	// createTime must be decimal text. Long.valueOf throws NumberFormatException on
        	// anything else, and format treats the Long as milliseconds since the epoch.
        	Long studyTime = Long.valueOf(vote.optString("createTime"));
        	String studyTimeStr = dateFormat.format(studyTime);
        	holder.timeView.setText("时间:" + studyTimeStr);
        	
            // The image URL is ossUrl joined directly with headImgId, with no separator added.
            String logoUrl = LMApplication.ossUrl + vote.optString("headImgId");
            ImageLoader.getInstance(context).displayImage(holder.logoView, logoUrl, R.mipmap.default_image_h);
            
        	int progressBarResId = Integer.parseInt(LMApplication.getUType()) == 1 ? 
        			R.drawable.shape_corner_type1 : R.drawable.shape_corner_type1;
        	// The switch replaces the drawable for user types 1, 2, 5 and 6; any other type keeps
        	// the value chosen above.
        	int uType = Integer.parseInt(LMApplication.getUType());
			switch (uType) {
				case 1:
					progressBarResId = R.drawable.progressbar_bg1;
					break;
				case 2:
					progressBarResId = R.drawable.progressbar_bg2;
					break;
				case 5:
					progressBarResId = R.drawable.progressbar_bg5;
					break;
				case 6:
					progressBarResId = R.drawable.progressbar_bg6;
					break;
			}
        	
        	/*=============进度完成度======*/
        	if (vote.has("courseStudyhistory")
        			&& LMApplication.isValid(vote.optString("courseStudyhistory"))) {
        		JSONObject history = vote.optJSONObject("courseStudyhistory");
        		// isOver 1 shows a full bar at 100 of 100 and returns before the 0% text below.
        		if (history.optInt("isOver") == 1) { //已经学完
        			holder.progressBar.setProgressDrawable(context.getDrawable(progressBarResId));
        			holder.progressTextView.setText("完成度：100%");
        			holder.progressBar.setMax(100);
        			holder.progressBar.setProgress(100);
        			holder.doneImageView.setImageResource(R.mipmap.xwancheng);
        			return convertView;
        		}
        		// A zero playTime or playedTime shows an empty bar and falls through to the 0%
        		// text; this also avoids dividing by zero below.
        		if (vote.optInt("playTime") == 0 || history.optInt("playedTime") == 0) {
        			holder.doneImageView.setImageResource(R.mipmap.xweiwancheng);
        			holder.progressBar.setProgress(0);
        			holder.progressBar.setProgressDrawable(context.getDrawable(progressBarResId));
        		} else {
        			holder.doneImageView.setImageResource(R.mipmap.xweiwancheng);
        			holder.progressBar.setProgressDrawable(context.getDrawable(progressBarResId));
        			// The bar uses raw seconds as its scale. For example, playTime 60 and
        			// playedTime 45 set max 60 and progress 45.
        			holder.progressBar.setMax(vote.optInt("playTime"));
        			holder.progressBar.setProgress(history.optInt("playedTime"));
        			
        			DecimalFormat df = new DecimalFormat("0");// 格式化小数，不足的补0
        			
        			// Percentage as a float. For example, 45 * 100 / 60 = 75.0 shows "75%", and 2
        			// of 3 gives 66.67, which shows "67%".
        			float num = history.optInt("playedTime") * 100.0F / vote.optInt("playTime");
        			holder.progressTextView.setText("完成度："+ df.format(num) + "%");
        			return convertView;
        		}
        	} else {
        		holder.doneImageView.setImageResource(R.mipmap.xweiwancheng);
        		holder.progressBar.setProgressDrawable(context.getDrawable(progressBarResId));
        		holder.progressBar.setProgress(0);
        	}
        	// Reached only from the zero-time branch and the no-history branch; both the completed
        	// and the partial cases return earlier.
        	holder.progressTextView.setText("完成度：0%");
        	
            return convertView;
        }
        
        /**
         * Holds the six views of a row so that findViewById runs once per inflated row.
         */
        public class VoteViewHolder {
        	public TextView courseNameView;
        	public ImageView logoView;
        	public TextView timeView;
        	public TextView progressTextView;
        	public ProgressBar progressBar;
        	public ImageView doneImageView;
        	
            public VoteViewHolder(View view) {
            	courseNameView = (TextView) view.findViewById(R.id.tv_xcourse_courseName);
            	logoView = (ImageView) view.findViewById(R.id.iv_xcourse_logo);
            	timeView = (TextView) view.findViewById(R.id.tv_xcourse_time);
            	progressTextView = (TextView) view.findViewById(R.id.tv_xcourse_pro);
            	progressBar = (ProgressBar) view.findViewById(R.id.view_probar);
            	doneImageView = (ImageView) view.findViewById(R.id.wanchenImageView);
            }
        }
    }
}
