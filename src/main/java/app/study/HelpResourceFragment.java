/*
 * Shows a paged grid of resources from resourceService/getResourceList and opens a tapped item in
 * AWebViewActivity. Pull gestures start a RefreshTask, which waits in the background and then
 * calls loadResourceList. That method reads the grid's current pull mode to choose between
 * reloading page 1 and fetching page plus one. On a reply, a start pull replaces the shared
 * resources array and a pull from the end appends to it, with page tracking the last page
 * received. The reminder view's retry states go through scrollToTop, which switches the grid to
 * start-pull mode and sets it refreshing.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpResourceFragment extends Fragment {

	public FriendlyReminderView reminderView;
	public PullToRefreshGridView resourceGrid;
	public Context context;

	public JSONArray resources = new JSONArray();
	public ResourceAdapter adapter;
	/**
	 * Zero until the first successful load, and afterwards the number of the last page received.
	 */
	public int page = 0;
	public final void bindViews(View contentView) {
		resourceGrid=(PullToRefreshGridView) contentView.findViewById(R.id.pullToRefreshGridView);
		reminderView=(FriendlyReminderView) contentView.findViewById(R.id.friendlyReminderView);
	}
	/**
	 * Must run after bindViews, since it uses resourceGrid and reminderView.
	 */
	public void setupGrid(){
		adapter = new ResourceAdapter();
		resourceGrid.setAdapter(adapter);
		resourceGrid.setMode(PullToRefreshBase.Mode.BOTH);
		resourceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The item is the JSON object at the tapped position, as returned by
				// ResourceAdapter.getItem.
				JSONObject data = (JSONObject) adapterView.getAdapter().getItem(i);
				Intent intent = new Intent(context, AWebViewActivity.class);
				// The detail URL joins baseUrl, the page path, the user id and the resource id,
				// and is passed under the key date.
				intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId="
						+ LMApplication.getUid() + "&resourceId="+data.optString("resourceId"));
				intent.putExtra("name", "帮扶教案详情");
				startActivity(intent);
			}
		});
		resourceGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
				new RefreshTask().execute();
			}
		});
		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onStateChanged(int state) {
				switch (state) {
					case 1:

						break;
					case 2:
					case 3:
						scrollToTop();
						break;
				}
			}
		});
	}
	public final void loadResourceList() {

		// A start pull asks for page 1 and any other mode asks for the next page; with page at 2,
		// a pull from the end requests page 3.
		int pageNumber = resourceGrid.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 1 : (page + 1);
		Map<String,String> params = new HashMap<>();
		params.put("order", "NEW");
		params.put("resType", "plan");
		params.put("scope", "jdsg");
		params.put("limit","30");
		params.put("pageSize","30");
		params.put("pageNum", pageNumber + "");
		ApiRequester.request(context, "学习帮扶教案", "resourceService/getResourceList", params, null, "1", new ApiRequester.ResultCallback() {
			@Override
			public void onResult(int state, String data) {
				// Stops the refresh indicator before any branch runs, including the empty-list
				// return.
				resourceGrid.onRefreshComplete();
				switch (state) {
					case 1:
						reminderView.hide();
						try {
							JSONObject json=new JSONObject(data);
							if(json.has("resourceList")&& LMApplication.isValid(json.optString("resourceList"))&&json.optJSONArray("resourceList").length()!=0){
								JSONArray message=json.optJSONArray("resourceList");
								// The mode is checked again in the reply to choose between
								// replacing and appending; after an append, page goes from 2 to 3
								// to match the page that was requested.
								if (resourceGrid.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
									page = 1;
									resources = message;
								} else {
									page++;
									// Objects are appended one by one to the existing array.
									for (int i = 0; i < message.length(); i++)
										resources.put(message.getJSONObject(i));
								}
								adapter.notifyDataSetChanged();
							}else {
								// An empty reply covers the grid only on a start pull; at the end
								// of the list it shows a toast and the loaded items stay.
								if (resourceGrid.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
									reminderView.setFriendlyReminderStateFailure("暂无数据");
								else
									LMApplication.showToast(context, "暂无更多数据");
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					case 2:
						if (resourceGrid.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
							reminderView.setFriendlyReminderStateFailure(data);//以默认的方式显示出错信息
						else{
							LMApplication.showToast(context, data);
						}
						break;

					case 3:
						if (resourceGrid.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
							reminderView.setFriendlyReminderStateOvertime(data);//以默认的方式显示出错信息
						else
							LMApplication.showToast(context, data);
						break;
				}
				// Restores pulling from both ends after scrollToTop switched the grid to
				// start-pull only.
				resourceGrid.setMode(PullToRefreshBase.Mode.BOTH);
			}
		});
	}

    public void scrollToTop() {
		resourceGrid.getRefreshableView().setSelection(0);
		// Setting this mode before refreshing makes loadResourceList treat the next load as a
		// reload of page 1.
		resourceGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		resourceGrid.setRefreshing(false);
	}

	public void onAttach(Context activity) {
		super.onAttach(activity);
		// getActivity gives the hosting activity, which is used for requests, toasts, intents and
		// image loading.
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_xexpert, container, false);
		bindViews(contentView);
		setupGrid();
		return contentView;
	}

	public class ResourceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return resources.length();
		}

		@Override
		public Object getItem(int i) {
			// Stays null when the index is out of range or the entry is not an object.
			JSONObject date=null;
			try {
				date=resources.getJSONObject(i);
			}catch (Exception e){
				e.printStackTrace();
			}
			return date;
		}

		@Override
		public long getItemId(int i) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ResourceViewHolder holder;
			if(view==null) {
				view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xhelp,null,false);
				holder=new ResourceViewHolder(view);
				view.setTag(holder);
			}else {
				holder=(ResourceViewHolder)view.getTag();
			}
			try {
				JSONObject jsonObject=resources.getJSONObject(i);
				holder.getTitleView().setText(jsonObject.getString("resourceName"));
				// The image path from the reply is appended to ossUrl, and displayImage is also
				// given zy_wendang_default2x.
				final String imgUrl = LMApplication.ossUrl + jsonObject.getString("imgUrl");

				ImageLoader.getInstance(context).displayImage(holder.getIconView(), imgUrl, R.mipmap.zy_wendang_default2x);

			} catch (JSONException e) {
				e.printStackTrace();
			}


			return view;
		}

		public class ResourceViewHolder {
			public ImageView iconView;
			public TextView titleView;

			public ResourceViewHolder(View view) {
				this.titleView=(TextView)view.findViewById(R.id.tv_xhelp_name);
				this.iconView = (ImageView) view.findViewById(R.id.iv_xhelp_icon);
			}

			public ImageView getIconView() {
				return iconView;
			}

			public TextView getTitleView() {
				return titleView;
			}
		}
	}

	// 延时一秒后重新加载列表
	public class RefreshTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Runs on the UI thread once the sleep ends, so loadResourceList starts there and reads
		 * the grid's mode at that moment.
		 */
		@Override
		public void onPostExecute(String[] result) {
			loadResourceList();
			super.onPostExecute(result);
		}

		@Override
		public String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
	}
}
