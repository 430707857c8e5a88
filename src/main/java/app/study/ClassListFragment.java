/*
 * Shows the current user's classes as an expandable list, with each group a class and each child a
 * student from that class's studentList. onCreateView binds the views and then calls
 * loadClassList, which asks ApiRequester for the teacher record, stores its classList in the
 * shared classes array, expands every group and notifies the adapter. ClassListAdapter reads
 * classes on each call, so replacing that field is how new data reaches the list. The reminder
 * view covers the list when there is nothing to show, and on its states 2 and 3 it starts the same
 * load again.
 */
package app.study;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.BTabSpec.CircleTextView;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListFragment extends Fragment {
    public ExpandableListView listView;
    public ClassListAdapter adapter;
    public Context context;
    /**
     * Starts empty, so the adapter reports zero groups until the first successful load replaces
     * it.
     */
    public JSONArray classes = new JSONArray();
    public FriendlyReminderView reminderView;

    /**
     * Sends the signed-in user id. In the callback, state 1 parses the reply, while states 2 and 3
     * show the returned text as a toast.
     */
    public final void loadClassList() {
        // 构造网络请求参数
        Map<String, String> p = new HashMap<>();
        p.put("userId", LMApplication.getUid());
        ApiRequester.request(context, "我的班级", "teacherService/getTeacher", p, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String data) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONObject teacher = json.optJSONObject("teacher");
                            // A missing key, an invalid string value or an empty array each put
                            // the reminder into its failure state and keep the previous classes.
                            if(!teacher.has("classList")||!LMApplication.isValid(teacher.optString("classList"))||teacher.optJSONArray("classList").length()==0) {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                                return;
                            }
                            reminderView.hide();
                            JSONArray classList = teacher.optJSONArray("classList");
                            // The whole array is replaced rather than merged, so a reload shows
                            // only the latest reply.
                            classes = classList;
                            // This is counted after classes is replaced, so the loop expands the
                            // groups of the new data; with three classes, groups 0, 1 and 2 are
                            // expanded and every student is visible at once.
                            int groupCount = adapter.getGroupCount();
                            for (int i=0;i<groupCount;i++){
                                listView.expandGroup(i);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(context, data);
                        break;
                }
            }
        });
    }

    public final void bindViews(View contentView) {
        reminderView = (FriendlyReminderView) contentView.findViewById(R.id.friendlyReminderView);
        listView = (ExpandableListView) contentView.findViewById(R.id.expend_list);
        adapter = new ClassListAdapter();
        // Removes the built-in arrow, because getGroupView draws its own indicator image.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView adapterView, View view, int position, long l) {
                // Returning false leaves expanding and collapsing to the list's default handling.
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes the tap, so tapping a student does nothing.
                return true;
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 needs no action, while states 2 and 3 send the request again.
                switch (state) {
                    case 1:

                        break;
                    case 2:
                    case 3:
                        loadClassList();
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // Kept for ApiRequester and toasts, which use it later from callbacks.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 实例化布局文件
        View contentView = inflater.inflate(R.layout.fragment_xmyclass, container, false);
        bindViews(contentView);
        // Runs after bindViews because the callback uses reminderView, listView and adapter.
        loadClassList();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class ClassListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return classes.length();
        }

        @Override
        public int getChildrenCount(int position) {
            // A class with no studentList, or with an empty one, has zero children.
            JSONArray array = classes.optJSONObject(position).optJSONArray("studentList");
            if(array != null && array.length() > 0){
                return array.length();
            }
            return 0;
        }

        @Override
        public Object getGroup(int position) {
            return classes.optJSONObject(position);
        }

        @Override
        public Object getChild(int position, int childPosition) {
            JSONArray array = classes.optJSONObject(position).optJSONArray("studentList");
            if(array.length() > 0){
                return array.optJSONObject(childPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves, both here and in getChildId.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int position, boolean b, View view, ViewGroup seclect) {
            GroupViewHolder holder;
            // Recycled rows carry their holder in the tag, so the findViewById lookups run once
            // per inflated row.
            if (view == null) {
                view = LayoutInflater.from(seclect.getContext()).inflate(R.layout.item_xmyclass_head, null, false);
                holder = new GroupViewHolder();
                holder.headerView = (TextView) view.findViewById(R.id.tv_xexam_head);
                holder.dividerView = view.findViewById(R.id.view_head);
                holder.indicatorView = (ImageView) view.findViewById(R.id.iv_groupIndicator);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            JSONObject cls = classes.optJSONObject(position);
            //设置内容
            holder.headerView.setText(cls.optString("gradeName") + cls.optString("className"));
            String currentUserColorStr = LMApplication.getUserColor();
            // The divider takes the user's colour string, which Color.parseColor expects in a form
            // such as "#RRGGBB"; it throws on anything it cannot parse.
            holder.dividerView.setBackgroundColor(Color.parseColor(currentUserColorStr));

            // b is the expanded flag: collapsed groups show personal_right and expanded groups
            // show jiantouxiangshang2x.
            if (!b) {
                holder.indicatorView.setImageResource(R.mipmap.personal_right);
            } else {
                holder.indicatorView.setImageResource(R.mipmap.jiantouxiangshang2x);
            }
            return view;
        }

        @Override
        public View getChildView(int position, int childPosition, boolean b, View view, ViewGroup seclect) {
            StudentViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(seclect.getContext()).inflate(R.layout.item_xmyclass_bottom, null, false);
                holder = new StudentViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_xmyclass_title);
                holder.creditView = (TextView) view.findViewById(R.id.tv_xmyclass_sum);
                holder.scoreView = (TextView) view.findViewById(R.id.tv_xmyclass_score);
                holder.badgeView = (ImageView) view.findViewById(R.id.iv_pmyfens_icon);
                holder.numberView = (CircleTextView) view.findViewById(R.id.tv_xmyclass_num);
                view.setTag(holder);
            } else {
                holder = (StudentViewHolder) view.getTag();
            }
            JSONArray array = classes.optJSONObject(position).optJSONArray("studentList");
            // The row is filled only when the class has students; getChildrenCount already reports
            // zero children otherwise.
            if(array.length() > 0){
                JSONObject student = array.optJSONObject(childPosition);
                holder.nameView.setText(student.optString("userName"));
                holder.creditView.setText("总学分："+student.optString("currentCredit"));
                // The three labelled credit parts are read from the keys email, createUser and
                // updateUser.
                holder.scoreView.setText("课程学分:" + student.optString("email") + "分  " + "考试学分:" +
                        student.optString("createUser") + "分 " + " 资源学分:" + student.optString("updateUser") + "分");
                // The threshold is 80: a currentCredit of 80 gets wancheng2x and 79 gets
                // wancheng3x. A missing or non-numeric value reads as 0 through optInt.
                if (student.optInt("currentCredit") > 79) {
                    holder.badgeView.setBackgroundResource(R.mipmap.wancheng2x);
                } else {
                    holder.badgeView.setBackgroundResource(R.mipmap.wancheng3x);
                }
                // Numbering is one-based within each class, so the first student shows 1.
                holder.numberView.setText((childPosition + 1) + "");
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        /**
         * Caches a class row's views and is stored in that row's tag.
         */
        public class GroupViewHolder {
            public TextView headerView;
            public View dividerView;
            public ImageView indicatorView;
        }

        /**
         * Caches a student row's views and is stored in that row's tag.
         */
        public class StudentViewHolder {
            public TextView nameView;
            public TextView creditView;
            public TextView scoreView;
            public ImageView badgeView;
            public CircleTextView numberView;
        }
    }
}
