/*
 * Shows the weekly quiz list (每周一答) in an expandable list with one always-open group, and opens
 * web pages for an exam's details or its question bank. onCreateView inflates the layout, and
 * findViews sets up the adapter and the click listeners. onResume then calls loadExamList every
 * time the fragment is resumed. That call fetches the first page of four exams, replaces examList
 * with the result and notifies the adapter. The adapter reads examList for group 0 and
 * practiceList for any other group, and it uses the context stored in onAttach to start activities
 * and load drawables.
 */
package app.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.ApiRequester;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.ixbeto.BTabSpec.XExamActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFragment extends Fragment {
    public ImageView emptyImage;
    /**
     * Set in onAttach from getActivity(). Requests, intents and drawable lookups all go through
     * it, so it must be set before any of them run.
     */
    public Context activity; // 上下文
    public ExpandableListView expandList;
    public ExamAdapter examAdapter;
    /**
     * Starts as an empty array, so the list shows no rows until the first successful response
     * replaces it.
     */
    public JSONArray examList = new JSONArray(); // 每周一答
    public JSONArray practiceList = new JSONArray();

    /**
     * Must run before onResume. loadExamList's callback calls examAdapter.notifyDataSetChanged, so
     * the adapter has to exist by then.
     */
    public void findViews(View view) {
        expandList = view.findViewById(R.id.expend_list);
        emptyImage = view.findViewById(R.id.imageZwst);
        examAdapter = new ExamAdapter();
        // Passing null removes the default expand/collapse arrow from the group header.
        expandList.setGroupIndicator(null);
        expandList.setAdapter(examAdapter);
        // Returning true consumes the header tap, so the group never collapses. Instead the tap
        // opens the quiz activity with the extras "date" = "1" and a title.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent = new Intent(activity, XExamActivity.class);
                intent.putExtra("date", "1"); // 每周一答
                intent.putExtra("title", "每周一答");
                startActivity(intent);
                return true;
            }
        });
        // Returning true swallows taps on the row itself. A row's actions come only from the click
        // listeners set on its status and question-bank views in getChildView.
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
        // 让所有分组都展开
        ExamAdapter examAdapter = new ExamAdapter();
        // getGroupCount always returns 1, so this loop expands only group 0. Since header taps are
        // consumed, that group stays expanded.
        int i = examAdapter.getGroupCount();
        for (int j = 0; j < i; j++) {
            expandList.expandGroup(j);
        }
    }

    /**
     * Empty hook, called from onCreateView just before findViews.
     */
    public final void prepareViews(View rootView) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_xexam_new, container, false);
        prepareViews(rootView);
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the list is fetched again each time the
        // fragment returns to the foreground.
        loadExamList();
    }

    /**
     * Sends one request and handles it in the callback. Status 1 parses and shows the list,
     * statuses 2 and 3 show the result text as a toast, and any other status is ignored.
     */
    public final void loadExamList() {
        // 接口参数
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        params.put("userType", LMApplication.getUType());
        params.put("type", "1");
        // Only the first page of four items is requested, and no later pages are ever asked for
        // here.
        params.put("pageSize", "4"); // 每页数量
        params.put("pageNo", "1"); // 当前页数
        // 请求接口
        ApiRequester.request(activity, "考试-每周一答", "examService/getExamList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int status, String result) {
                switch (status) {
                    case 1:
                        try { // 创建JSON
                            JSONObject json = new JSONObject(result);
                            // When the response has no "list" array, break leaves the switch
                            // early, so examList and the adapter keep their current contents.
                            if (json.optJSONArray("list") == null) {
                                break;
                            }
                            // The whole array is replaced, not appended to, so each reload shows
                            // exactly the latest page.
                            examList = json.optJSONArray("list");
                            examAdapter.notifyDataSetChanged();
                            // The placeholder image is shown when the returned array is empty, for
                            // example a response of {"list":[]}.
                            if (examList == null || examList.length() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // On malformed JSON the previous examList stays in place and the
                            // adapter is not notified.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(activity, result);
                        break;
                }
            }
        });
    }

    /**
     * 考试-每周一答 adapter
     */
    public class ExamAdapter extends BaseExpandableListAdapter {
        /**
         * Caches the header's views in the view's tag, so recycled header views skip the
         * findViewById lookups.
         */
        public class GroupViewHolder {
            public TextView headerText;
            public View headerLine;
        }

        public class ExamViewHolder {
            public TextView titleView;
            public TextView typeNameView;
            public TextView bankCountView;
            public TextView statusView;
            public TextView tikuView;
            public ImageView statusIcon;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Position 0 maps to 每周一答 and any other position maps to 考题考试. Only position 0 is ever
            // requested because the group count is 1.
            return groupPosition == 0 ? "每周一答" : "考题考试";
        }

        @Override
        public View getGroupView(int groupPosition, boolean l, View view, ViewGroup parent) {
            // A new view is inflated and given a holder only when there is no recycled view.
            // Otherwise the holder from the existing tag is reused.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexam_head, null, false);
                GroupViewHolder holder = new GroupViewHolder();
                holder.headerText = view.findViewById(R.id.tv_xexam_head);
                holder.headerLine = view.findViewById(R.id.view_head);
                view.setTag(holder);
            }
            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            Object item = examAdapter.getGroup(groupPosition);
            holder.headerText.setText((String) item);
            String mColor = LMApplication.getUserColor();
            // Color.parseColor throws IllegalArgumentException if the stored user color is not a
            // valid color string such as "#RRGGBB".
            holder.headerLine.setBackgroundColor(Color.parseColor(mColor));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 counts examList. Every other group position counts practiceList.
            JSONArray array = groupPosition == 0 ? examList : practiceList;
            return array.length();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONArray array = groupPosition == 0 ? examList : practiceList;
            // optJSONObject returns null when the index is out of range or the entry is not an
            // object.
            return array.optJSONObject(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are simply child positions, which is what hasStableIds reports as stable.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xstuexam_bottom, null, false);
                ExamViewHolder holder = new ExamViewHolder();
                holder.titleView = view.findViewById(R.id.tv_xexam_title);
                holder.typeNameView = view.findViewById(R.id.tv_xexam_typeName);
                holder.bankCountView = view.findViewById(R.id.tv_xexam_bankCount);
                holder.statusView = view.findViewById(R.id.tv_xexam_status);
                holder.tikuView = view.findViewById(R.id.tv_xexam_tiku);
                holder.statusIcon = view.findViewById(R.id.wanchenImageView);
                view.setTag(holder);
            }
            ExamViewHolder holder = (ExamViewHolder) view.getTag();
            JSONObject item = (JSONObject) examAdapter.getChild(groupPosition, childPosition);
            holder.titleView.setText(item.optString("bankName"));
            holder.typeNameView.setText("分类：" + item.optString("typeName"));
            // optString gives "" for a missing key, so a row without bankCount reads "题数：题".
            holder.bankCountView.setText("题数：" + item.optString("bankCount") + "题");
            // Only bankDiff == 1 shows the completed icon. Any other value, including a missing
            // key (optInt gives 0), shows the not-completed icon.
            if (item.optInt("bankDiff") == 1) { // 1 为完成
                holder.statusIcon.setImageResource(R.mipmap.xwancheng);
            } else {
                holder.statusIcon.setImageResource(R.mipmap.xweiwancheng);
            }
            // Integer.parseInt throws NumberFormatException if the stored user type is not
            // numeric. Types 2, 5 and 6 get their own background, while 1 and every other value,
            // for example 3, fall to the default type1 shape.
            int UType = Integer.parseInt(LMApplication.getUType());
            int drawable;
            switch (UType) {
                case 1:
                default:
                    drawable = R.drawable.shape_corner_type1;
                    break;
                case 2:
                    drawable = R.drawable.shape_corner_type2;
                    break;
                case 5:
                    drawable = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    drawable = R.drawable.shape_corner_type6;
                    break;
            }
            holder.statusView.setBackground(activity.getDrawable(drawable));
            // The listener is replaced on every bind, so a recycled row opens the item at its
            // current position. The item is looked up again at tap time from the adapter.
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject item = (JSONObject) examAdapter.getChild(groupPosition, childPosition);
                    Intent intent = new Intent(activity, CWebViewNewActivity.class); // web页
                    // The URL is built by plain concatenation. For example, with id "42" and uid
                    // "7" it becomes baseUrl + "infoAPP/ks_info.html?id=42&userId=7".
                    String urlPath = LMApplication.baseUrl +
                            "infoAPP/ks_info.html?id=" + item.optString("id") + "&userId=" +
                            LMApplication.getUid();
                    intent.putExtra("date", urlPath);
                    intent.putExtra("name", "考试详情");
                    startActivity(intent);
                }
            });
            // Visibility is set on both branches because a recycled row may carry the other
            // group's state. The question-bank button is hidden for group 0.
            if (groupPosition == 0) { // 隐藏题库显示
                holder.tikuView.setVisibility(View.GONE);
            } else { // 显示题库
                holder.tikuView.setVisibility(View.VISIBLE);
            }
            holder.tikuView.setBackground(activity.getDrawable(drawable));
            holder.tikuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject item = (JSONObject) examAdapter.getChild(groupPosition, childPosition);
                    // Opens a different web activity. The row's "id" is sent as bankId to the
                    // question-bank result page.
                    Intent intent = new Intent(activity, AWebViewActivity.class); // web页
                    String urlPath = LMApplication.baseUrl +
                            "infoAPP/result_tk.html?bankId=" + item.optString("id") + "&userId=" +
                            LMApplication.getUid();
                    intent.putExtra("date", urlPath);
                    intent.putExtra("name", "题库详情");
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
