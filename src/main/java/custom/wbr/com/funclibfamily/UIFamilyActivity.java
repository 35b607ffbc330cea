/*
 * Shows the user's family members in a list, with a switch per row that sends a notify-status
 * update to the server. The list is fetched with Retrofit when the screen opens, whenever a
 * FamilyBean event arrives (the add screen posts one after a successful add), and after each
 * successful update. Each fetch clears and refills lst_familyBean in place, and that list is the
 * same one the adapter reads, so notifyDataSetChanged shows the new rows. Every request shows the
 * loading dialog first, and its callback closes it. Code 1 means success, code 2 opens the login
 * screen, and any other code toasts the server message.
 */
package custom.wbr.com.funclibfamily;

import adapter.UIFamilyAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.FamilyBean;
import bean.FamilyBeanList;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libnewwork.BaseData;
import custom.wbr.com.libnewwork.HttpUtils;

import http.FamilyIHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 家人列表
 */
public class UIFamilyActivity extends Activity implements UIFamilyAdapter.notifySwitch {
    private ListView lsv_family;
    private ImageView imgv_right;
    /**
     * Shared with uiFamilyAdapter, so it must be changed in place and never replaced.
     */
    private List<FamilyBeanList.DataBean.FamilyListBean> lst_familyBean;
    private LoadingUtils commonUtils;
    private UIFamilyAdapter uiFamilyAdapter;

    private void bindView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的家人");
        imgv_right = (ImageView) findViewById(R.id.title_right);
        imgv_right.setImageDrawable(getResources().getDrawable(R.drawable.ui_add));
        imgv_right.setVisibility(View.VISIBLE);
        lsv_family = (ListView) findViewById(R.id.lsv_family);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_family);
        // Registered before the first load so events posted while this screen is open trigger a
        // reload.
        EventBus.getDefault().register(this);
        bindView();
        setListener();
        initData();
        commonUtils=new LoadingUtils(this);
        // This dialog is closed in getFamilyList's callbacks.
        commonUtils.showLoading(this,"");
        getFamilyList(new HashMap<String, Object>());
    }

    private void initData() {
        lst_familyBean = new ArrayList<>();
        // This activity is passed as the adapter's notifySwitch listener, so switch changes come
        // back to notifyFamily.
        uiFamilyAdapter = new UIFamilyAdapter(this, lst_familyBean, this);
        lsv_family.setAdapter(uiFamilyAdapter);
        // The empty view is shown whenever the adapter holds no rows, including before the first
        // response.
        lsv_family.setEmptyView(findViewById(R.id.emptyView));

    }

    private void setListener() {
        ImageView title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIFamilyActivity.this.finish();
            }
        });

        imgv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intFamily = new Intent(UIFamilyActivity.this, UIAddFamilyActivity.class);
                startActivity(intFamily);
            }
        });
    }


    /**
     * The event's content is ignored; any FamilyBean posted reloads the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FamilyBean familyBean) {
        commonUtils.showLoading(this,"");
        getFamilyList(new HashMap<String, Object>());

    }


    /**
     * Fetches with an empty map as the body.
     */
    private void getFamilyList(Map<String, Object> map) {
        HttpUtils.getRetrofit(this).create(FamilyIHttpRequest.class).familyList(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<FamilyBeanList>() {
                    @Override
                    public void onResponse(Call<FamilyBeanList> call, Response<FamilyBeanList> response) {
                        commonUtils.dismissAll();
                        try {
                            FamilyBeanList familyBeanList = new FamilyBeanList();
                            familyBeanList = response.body();
                            if (1 == familyBeanList.getCode()) {
                                // The list is cleared first so the response replaces the rows
                                // rather than adding to them.
                                lst_familyBean.clear();
                                // A null familyList in the data is shown as an empty list.
                                List<FamilyBeanList.DataBean.FamilyListBean> familyList = familyBeanList.getData().getFamilyList();
                                if (familyList != null) {
                                    lst_familyBean.addAll(familyList);
                                }
                                uiFamilyAdapter.notifyDataSetChanged();
                            } else if (2 == familyBeanList.getCode()) {
                                Class name = Class.forName("com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity");
                                Intent intent = new Intent(UIFamilyActivity.this, name);
                                startActivity(intent);
                                ToastUtils.showLength(UIFamilyActivity.this, familyBeanList.getCode() + "/" + familyBeanList.getMsg() + "/");
                            } else {
                                ToastUtils.showLength(UIFamilyActivity.this, familyBeanList.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception, such as a null body or null data, refreshes the
                            // adapter and shows the connection-lost toast.
                            uiFamilyAdapter.notifyDataSetChanged();
                            ToastUtils.showLength(UIFamilyActivity.this, "服务已断开，请检查网络连接");
                        }
                    }

                    @Override
                    public void onFailure(Call<FamilyBeanList> call, Throwable t) {
                        commonUtils.dismissAll();
                        ToastUtils.showLength(UIFamilyActivity.this, "服务已断开，请检查网络连接");
                    }
                });
    }

    /**
     * Callback from the adapter's switch; position must be a valid index into lst_familyBean, which
     * backs the adapter.
     */
    @Override
    public void notifyFamily(int position, boolean bool) {
        // position 0 reads the first row, whose familyId keys the update.
        FamilyBeanList.DataBean.FamilyListBean familyListBean = lst_familyBean.get(position);
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyListBean.getFamilyId());

        // The switch turned on sends notifyStatus 10, and off sends 0.
        if (bool) {
            map.put("notifyStatus", 10);
        } else {
            map.put("notifyStatus", 0);
        }
        // This dialog is closed in familyUpdate's callbacks.
        commonUtils.showLoading(this,"正在更新亲属状态...");
        familyUpdate(map);

    }


    private void familyUpdate(Map<String, Object> map) {
        HttpUtils.getRetrofit(this).create(FamilyIHttpRequest.class).familyUpdate(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<BaseData>() {
                    @Override
                    public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                        commonUtils.dismissAll();
                        try {
                            BaseData<String> baseData = new BaseData<>();
                            baseData = response.body();
                            if (1 == baseData.getCode()) {
                                ToastUtils.showLength(UIFamilyActivity.this, baseData.getMsg());
                                HashMap<String, Object> map = new HashMap<>();
                                // After a successful update the list is fetched again, so rows
                                // show the server's state.
                                getFamilyList(map);

                            } else if (2 == baseData.getCode()) {
                                // The login screen is resolved by class name at runtime, as in
                                // getFamilyList.
                                Class nameClass = Class.forName("com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity");
                                Intent intent = new Intent(UIFamilyActivity.this, nameClass);
                                startActivity(intent);
                                ToastUtils.showLength(UIFamilyActivity.this, baseData.getCode() + "/" + baseData.getMsg() + "/");
                            } else {
                                ToastUtils.showLength(UIFamilyActivity.this, baseData.getMsg());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<BaseData> call, Throwable t) {
                        commonUtils.dismissAll();
                        // A transport failure only closes the dialog and toasts, without reloading
                        // the list.
                        ToastUtils.showLength(UIFamilyActivity.this, "服务已断开，请检查网络连接");
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getString(R.string.UIFamilyActivity));
        MobclickAgent.onResume(this);         //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.UIFamilyActivity));
        MobclickAgent.onPause(this);         //统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
