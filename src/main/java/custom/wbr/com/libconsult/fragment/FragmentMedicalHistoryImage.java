/*
 * Lets the user pick up to nine check sheets (BrzDbCheckList rows loaded from local storage) in a
 * full-screen popup and shows the confirmed picks in a list on the page. On Next, the picks are
 * copied into the host activity's ConsultMsg and posted on EventBus after a JumpEvent(5). Two
 * lists back the two adapters: lst_bingliPop holds every valid row with its check state, and
 * lst_bingli holds the confirmed selection. Both adapters report clicks to the same itemClick, and
 * the isShow flag decides which list the position refers to. EventBus subscribers reload the popup
 * list when a sheet is added elsewhere and can pre-tick the new one.
 */
package custom.wbr.com.libconsult.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranotra.dell.brz002.event.EventChecklist;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;
import custom.wbr.com.libconsult.adapter.BingLiAdapter;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.JumpEvent;
import custom.wbr.com.libconsult.bean.ResponseAddBingLiBean;
import custom.wbr.com.libdb.BrzDbCheckList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 病历
 */

public class FragmentMedicalHistoryImage extends Fragment implements BingLiAdapter.ItemClickListener {
    private LinearLayout linearLayout_add;
    /**
     * Hidden until a selection is confirmed; after that it reopens the popup synced to the current
     * picks, while linearLayout_add is hidden.
     */
    private LinearLayout relative_add;
    private Button btn_next;
    private ListView lsv_medicalHistoryImage;
    /**
     * Backing list of bingLiAdapter, changed only in place so the adapter keeps seeing it.
     */
    private List<BrzDbCheckList> lst_bingli;
    /**
     * Backing list of bingLiAdapterPop, cleared and refilled in place by
     * showMedicalHistoryImageByTime.
     */
    private List<BrzDbCheckList> lst_bingliPop;
    private TextView tv_bingliInfo;
    private BingLiAdapter bingLiAdapter;
    private BingLiAdapter bingLiAdapterPop;
    /**
     * Replaced on every showWindow call; the dismiss handlers act on the latest one.
     */
    private PopupWindow popupWindow;
    private Button btn_exit;
    private Button btn_cancel;
    /**
     * 1 while the popup is open and 0 otherwise. Every dismiss path in showWindow resets it to 0.
     */
    private int isShow = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicalhistoryimage, null);
        bindView(view);
        lst_bingli = new ArrayList<>();
        bingLiAdapter = new BingLiAdapter(getContext(), lst_bingli, this, true, false);
        // Only the page adapter gets setIsDel(1); the popup adapter keeps its default.
        bingLiAdapter.setIsDel(1);
        lsv_medicalHistoryImage.setAdapter(bingLiAdapter);
        lst_bingliPop = new ArrayList<>();
        bingLiAdapterPop = new BingLiAdapter(getContext(), lst_bingliPop, this, true, false);
        // Must follow the creation of lst_bingliPop, which this call clears and fills.
        showMedicalHistoryImageByTime();
        setListener();
        // Registered here and unregistered in onDestroy.
        EventManager.register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
       MobclickAgent.onPageStart(getString(R.string.FragmentMedicalHistoryImage));
    }

    @Override
    public void onPause() {
        super.onPause();
       MobclickAgent.onPageEnd(getString(R.string.FragmentMedicalHistoryImage));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    /**
     * Popup mode toggles the row's check mark. Page mode removes a checked row and checks an
     * unchecked one. The page rows are the same objects as the popup rows they were confirmed
     * from, so they are normally checked. For example, clicking position 0 of [A, B] unchecks A
     * and leaves [B]; A is unchecked in the popup list too until it is reloaded.
     */
    @Override
    public void itemClick(int pos) {
        if (isShow == 1) {
            lst_bingliPop.get(pos).setChecked(!lst_bingliPop.get(pos).isChecked());
            bingLiAdapterPop.notifyDataSetChanged();
        } else {
            if (lst_bingli.get(pos).isChecked()) {
                lst_bingli.get(pos).setChecked(false);
                lst_bingli.remove(pos);
            } else {
                lst_bingli.get(pos).setChecked(true);
            }
            bingLiAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseAddBingLiBean event) {
        // Only code 1 counts. The popup list is reloaded and the row whose checklistId matches the
        // event is ticked, so a newly added sheet appears already selected.
        if (event != null && event.getCode() == 1) {
            showMedicalHistoryImageByTime();
            for (BrzDbCheckList checkList : lst_bingliPop) {
                if (checkList.checklistId == event.getChecklistId()) {
                    checkList.setChecked(true);
                }
            }
            bingLiAdapterPop.notifyDataSetChanged();
        }
    }

    /**
     * A sheet saved in AddBingLiCheckActivity (opened from the popup's 新增): the popup list is
     * reloaded so that it shows there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventChecklist event) {
        if (event.action == EventChecklist.ACTION_ADD) {
            showMedicalHistoryImageByTime();
            bingLiAdapterPop.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new popup view and window on each call, bound to the shared bingLiAdapterPop; the
     * callers in this class ignore the returned window.
     */
    public PopupWindow showWindow(View parent, Context context) {
        // 获得view
        View convertView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_bingli, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.title_left);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isShow = 0;
            }
        });

        TextView titleTxt = (TextView) convertView.findViewById(R.id.tv_title);
        titleTxt.setText(SpfUser.getInstance().getCurrUserRealName());
        Button btnleft = (Button) convertView.findViewById(R.id.title_right);
        btnleft.setVisibility(View.VISIBLE);

        btnleft.setTextColor(getResources().getColor(R.color.color_333333));
        btnleft.setText("新增");
        btnleft.setTextSize(18.0f);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The activity is looked up by class name at run time; if it cannot be found,
                    // the stack trace is printed and nothing opens.
                    Class<?> clazz = Class.forName("com.dranotra.dell.brz002.activity.AddBingLiCheckActivity");
                    Intent intent = new Intent(getActivity(), clazz);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        btn_exit = (Button) convertView.findViewById(R.id.btn_exit);
        btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
        ListView listView = (ListView) convertView.findViewById(R.id.lsv_medicalHistoryImagePop);
        listView.setAdapter(bingLiAdapterPop);
        popupWindow = new PopupWindow(convertView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With focus and outside touches off, the popup closes only through the back arrow, cancel
        // or a confirm within the limit. The first two leave lst_bingli unchanged, but any check
        // marks toggled in the popup stay on those row objects.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        btn_exit.setText("确定");
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is replaced only within the limit. If more than nine items are
                // checked, the page list and the popup's click handling stay as they were.
                List<BrzDbCheckList> checked = new ArrayList<>();
                int count = 0;
                for (BrzDbCheckList bean : lst_bingliPop) {
                    if (bean.isChecked()) {
                        count++;
                        checked.add(bean);
                    }
                }
                // Checked rows are copied in popup order, so ticking rows 1, 4 and 7 gives a page
                // list of those three in that order; a count of ten shows the toast instead.
                if (count <= 9) {
                    lst_bingli.clear();
                    lst_bingli.addAll(checked);
                    isShow = 0;
                    popupWindow.dismiss();
                    // Swaps the first-time add entry for the list and its re-open entry.
                    linearLayout_add.setVisibility(View.GONE);
                    bingLiAdapter.notifyDataSetChanged();
                    lsv_medicalHistoryImage.setVisibility(View.VISIBLE);
                    relative_add.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast(getContext(), "最多只能选择九项");
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isShow = 0;
            }
        });

        return popupWindow;
    }

    private void bindView(View view) {
        tv_bingliInfo = (TextView) view.findViewById(R.id.tv_bingliInfo);
        linearLayout_add = (LinearLayout) view.findViewById(R.id.linearLayout_add);
        relative_add = (LinearLayout) view.findViewById(R.id.relative_add);
        lsv_medicalHistoryImage = (ListView) view.findViewById(R.id.lsv_medicalHistoryImage);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        // The page list and the re-open entry start hidden; only linearLayout_add shows until the
        // first confirm.
        lsv_medicalHistoryImage.setVisibility(View.GONE);
        relative_add.setVisibility(View.GONE);
    }

    private void setListener() {
        linearLayout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first open uses the popup list as loaded in onCreateView, or as last changed
                // by an event, with no resync against lst_bingli.
                showWindow(tv_bingliInfo, getContext());
                isShow = 1;
            }
        });

        relative_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the rows, then sets each check mark from membership in lst_bingli by
                // checklistId. For example, with popup ids 1, 2, 3 and a confirmed id 2, only row
                // 2 is ticked.
                showMedicalHistoryImageByTime();
                // mark every pop item that is already among the selected records
                for (BrzDbCheckList listBean : lst_bingliPop) {
                    boolean selected = false;
                    for (BrzDbCheckList popBean : lst_bingli) {
                        if (listBean.checklistId == popBean.checklistId) {
                            selected = true;
                            break;
                        }
                    }
                    listBean.setChecked(selected);
                }
                showWindow(tv_bingliInfo, getContext());
                isShow = 1;
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be NewPatientZiXunActivity. The message's list is
                // created or cleared, then JumpEvent(5) is posted before the list is filled and
                // the message is posted.
                ConsultMsg consultMsg = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
                if (consultMsg.lst_bingli == null) {
                    consultMsg.lst_bingli = new ArrayList<>();
                } else {
                    consultMsg.lst_bingli.clear();
                }
                EventBus.getDefault().post(new JumpEvent(5));//跳转页面
                // Copies the row references, so later edits to those objects also show in the
                // message's list.
                consultMsg.lst_bingli.addAll(lst_bingli);
                EventBus.getDefault().post(consultMsg);
            }
        });
    }

    private void showMedicalHistoryImageByTime() {
        // The contents are replaced in place so the adapter's list reference stays valid; callers
        // must notify the adapter themselves or bind it to a fresh ListView, as showWindow does.
        List<BrzDbCheckList> userLoad = BrzDbCheckList.loadAllValid(requireContext(), BrzDbCheckList.class);
        lst_bingliPop.clear();
        lst_bingliPop.addAll(userLoad);
    }
}
