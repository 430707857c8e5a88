/*
 * Shows a pull-to-refresh list of courses fetched from courseService/getExpertZbList with
 * examination set to "2". Each row shows a name, start time, lecturer, image and study-progress
 * bar, and tapping a row opens a web page for that course. onCreateView binds the views and wires
 * the listeners. Each refresh gesture starts LiveRefreshTask, which waits about a second off the
 * main thread and then calls loadCourses from onPostExecute. loadCourses replaces the shared items
 * array and notifies ExpertLiveAdapter, which reads its rows straight from items. The list mode
 * decides where messages go: PULL_FROM_START sends them to the reminder view, and any other mode
 * sends them to a toast.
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
import com.fenvirex.PullView.PullToRefreshBase.Mode;
import com.fenvirex.PullView.PullToRefreshBase.OnRefreshListener;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.tianyou.jindu.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertLiveFragment extends Fragment {

	private PullToRefreshListView refreshListView;
	private FriendlyReminderView reminderView;

	private ExpertLiveAdapter adapter;
	/**
	 * Starts empty so the adapter reports zero rows until the first successful load. After that,
	 * only a non-empty server list replaces it.
	 */
	private JSONArray items = new JSONArray(); 
	/**
	 * Set in onAttach to the host activity. Used for the intent, the request, toasts, image
	 * loading and drawables.
	 */
	private Context context;

	private void initViews(View rootView) {
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		reminderView = (FriendlyReminderView) rootView.findViewById(R.id.friendlyReminderView);
		// Color.parseColor throws IllegalArgumentException if the user colour string cannot be
		// parsed, and that would fail view creation.
		rootView.findViewById(R.id.view_head).setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
	}

	/**
	 * Must run after initViews, because every listener here uses refreshListView or reminderView.
	 */
	public void initListeners() {
		adapter = new ExpertLiveAdapter();
		refreshListView.setAdapter(adapter);
		// BOTH allows pulls from either end. Both directions run the same request with no page
		// parameter, so a pull from the end reloads the whole list.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getItem returns null when the position does not hold a JSON object.
				JSONObject jsonObject = (JSONObject) adapterView.getAdapter().getItem(position);
				Intent intent = new Intent(context, CWebViewNewActivity.class);
				// The extra named "date" carries the page URL: baseUrl, then the page path, then
				// the current uid and the row's kpointId as query parameters. A missing kpointId
				// becomes an empty value.
				intent.putExtra("date", LMApplication.baseUrl + "infoAPP/play_course_new.html?userId=" + LMApplication.getUid() + "&kpointId=" + jsonObject.optString("kpointId"));
				intent.putExtra("name", "课程详情");
				startActivity(intent);
			}
		});


		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LiveRefreshTask().execute();
			}
		});


		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onStateChanged(int state) {
				// State 1 is ignored; states 2 and 3 both rerun resetToTop.
				switch (state) {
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
	 * Scrolls to the first row and switches to PULL_FROM_START before setRefreshing. Because of
	 * that order, any failure from the reload that follows appears in the reminder view instead of
	 * as a toast.
	 */
	public void resetToTop() {
		refreshListView.getRefreshableView().setSelection(0);
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setRefreshing(false);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Stores the activity rather than the Context passed in.
		this.context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_xexpertzb, container, false);
		initViews(rootView);
		initListeners();
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list resets to the top and refreshes each time the fragment
		// becomes visible again.
		resetToTop();
	}


	private class LiveRefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Interruption is ignored; the task still returns normally and the load goes
				// ahead.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the main thread, so loadCourses and its view updates start
			// there.
			loadCourses();
			super.onPostExecute(result);
		}
	}

	private void loadCourses() {
		Map<String, String> params = new HashMap<>();
		params.put("examination", "2");
		ApiRequester.request(context, "请求课程", "courseService/getExpertZbList", params, null, "1", new ApiRequester.ResultCallback() {
			@Override
			public void onResult(int resultType, String info) {
				// Ends the refresh animation first, whatever the result type.
				refreshListView.onRefreshComplete();
				// 1 = success, 2 = failure, 3 = timeout
				switch (resultType) {
					case 2:
						if (refreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateFailure(info);
						} else {
							LMApplication.showToast(context, info);
						}
						break;

					case 1:
						reminderView.hide();
						try {
							JSONObject json = new JSONObject(info);
							// All three checks must pass before items is replaced. If the key is
							// absent, invalid, or holds an empty array, the old rows stay on
							// screen.
							if (json.has("courseKpointList")  && LMApplication.isValid(json.optString("courseKpointList")) && json.optJSONArray("courseKpointList").length() != 0) {
								items = json.optJSONArray("courseKpointList");
								adapter.notifyDataSetChanged();
							} else {
								if (refreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
									reminderView.setFriendlyReminderStateFailure("暂无数据");
								} else {
									LMApplication.showToast(context, "暂无更多数据");
								}
								// Returning here skips the setMode(BOTH) below, so the list keeps
								// the mode it had during this refresh.
								return;
							}
						} catch (JSONException e1) {
							// On malformed JSON the old items stay and execution falls through to
							// restore BOTH.
							e1.printStackTrace();
						}
						break;

					case 3:
						if (refreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateOvertime(info);
						} else {
							LMApplication.showToast(context, info);
						}
						break;

				}
				refreshListView.setMode(Mode.BOTH);
			}
		});
	}

	private class ExpertLiveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows whatever array items currently refers to, so it changes only after
			// notifyDataSetChanged is called.
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = items.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LiveViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent, so the row layout's own layout parameters are not
				// applied from the list.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexpertzb, null, false);
				holder = new LiveViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (LiveViewHolder) convertView.getTag();
			}

			// optJSONObject returns null for a non-object entry, and the calls that follow assume
			// it is not null.
			JSONObject jsonObject = (JSONObject) items.optJSONObject(position);
			holder.courseNameView.setText(jsonObject.optString("name")); 
			holder.timeView.setText("开始时间:" + LMApplication.formatSeconds(jsonObject.optString("liveTime")));
			holder.personView.setText("讲师:" + jsonObject.optString("liverUserName")); 
			final String imgUrl = jsonObject.optString("imgUrl");
			ImageLoader.getInstance(context).displayImage(holder.logoView, imgUrl, R.mipmap.default_image_h);
			Integer.parseInt(LMApplication.getUType());
			int progressDrawableId = R.drawable.shape_corner_type1;
			// parseInt throws NumberFormatException if the user type is not numeric. 1 picks
			// progressbar_bg1, 2 or 4 picks bg2, 5 picks bg5, 6 picks bg6, and anything else keeps
			// shape_corner_type1.
			int utype = Integer.parseInt(LMApplication.getUType());
			if (utype == 1) {
				progressDrawableId = R.drawable.progressbar_bg1;
			} else if (utype == 2 || utype == 4) {
				progressDrawableId = R.drawable.progressbar_bg2;
			} else if (utype == 5) {
				progressDrawableId = R.drawable.progressbar_bg5;
			} else if (utype == 6) {
				progressDrawableId = R.drawable.progressbar_bg6;
			}
			if (jsonObject.has("courseStudyhistory") && LMApplication.isValid(jsonObject.optString("courseStudyhistory"))) {
				JSONObject sjsonObject = jsonObject.optJSONObject("courseStudyhistory");
				//初始进度
				if (sjsonObject.optInt("isOver") == 1) {
					holder.progressBar.setProgressDrawable(context.getDrawable(progressDrawableId));
					holder.progressText.setText("完成度：100%");
					// Setting max to 100 is needed because a recycled row may still carry an
					// earlier row's playTime as its max.
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(100);
					holder.wanchenImageView.setImageResource(R.mipmap.xwancheng);
				} else {
					// Either time being 0 shows 0 percent, which also avoids dividing by a zero
					// playTime below.
					if (jsonObject.optInt("playTime") == 0 || sjsonObject.optInt("playedTime") == 0) {
						holder.wanchenImageView.setImageResource(R.mipmap.xweiwancheng);
						holder.progressBar.setProgress(0);
						holder.progressBar.setProgressDrawable(context.getDrawable(progressDrawableId));
						holder.progressText.setText("完成度：0%");
					} else {
						holder.wanchenImageView.setImageResource(R.mipmap.xweiwancheng);
						holder.progressBar.setProgressDrawable(context.getDrawable(progressDrawableId));
						holder.progressBar.setMax(jsonObject.optInt("playTime"));
						holder.progressBar.setProgress(sjsonObject.optInt("playedTime"));
						DecimalFormat df = new DecimalFormat("0");
						// Example: playedTime 50 and playTime 120 give 50 * 100 / 120 = 41.67. The
						// "0" pattern rounds this to "42", while the bar shows 50 of 120.
						float lastPlayedTime = (sjsonObject.optInt("playedTime") * 100f / jsonObject.optInt("playTime"));
						holder.progressText.setText("完成度：" + df.format(lastPlayedTime) + "%");
					}
				}
			} else {
				// Rows without a study history always render as unfinished with 0 percent.
				holder.wanchenImageView.setImageResource(R.mipmap.xweiwancheng);
				holder.progressBar.setProgressDrawable(context.getDrawable(progressDrawableId));
				holder.progressBar.setProgress(0);
				holder.progressText.setText("完成度：0%");
			}
			return convertView;
		}

		/**
		 * Created once per inflated row and kept as its tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		private class LiveViewHolder {
			TextView courseNameView;
			TextView timeView;
			TextView personView;
			ImageView logoView;
			TextView progressText;
			private ProgressBar progressBar;
			private ImageView wanchenImageView;

			public LiveViewHolder(View rootView) {
				courseNameView = (TextView) rootView.findViewById(R.id.tv_xcourse_courseName);
				logoView = (ImageView) rootView.findViewById(R.id.iv_xcourse_logo);
				timeView = (TextView) rootView.findViewById(R.id.tv_xcourse_time);
				personView = (TextView) rootView.findViewById(R.id.tv_xcourse_person);
				progressText = (TextView) rootView.findViewById(R.id.tv_xcourse_pro);
				progressBar = (ProgressBar) rootView.findViewById(R.id.view_probar);
				wanchenImageView = (ImageView) rootView.findViewById(R.id.wanchenImageView);
			}

		} 

	}




}
