/*
 * Shows one post with its images, like count and like state, and a paged list of comments, and
 * lets the user like or unlike it, report it and add a comment. onCreate registers with
 * EventManager and asks TieZilManagerApi for the post, and each reply comes back as an event whose
 * bean type selects one of the four onMessageEvent overloads on the main thread. A successful post
 * reply runs initData, which creates the comment list and its adapter and stores postParent, and
 * then calls autoRefresh, so the first comment page is requested only after those exist. The
 * listeners and handlers share page, totalPage, type and lst_argument, and in every handler code 1
 * means success and code 2 opens the login screen.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseTieZiInfoBean;
import ResponseBean.ResponseTieZiRevBean;
import ResponseBean.ResponseTieZiRevPostBean;
import ResponseBean.ResponseTieZiZanBean;

import adapter.NewTieZiInfoArgumentAdapter;
import adapter.NewTieZiInfoImageAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.manager.TieZilManagerApi;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 帖子详情
 */
public class NewTieZiInfoActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView tv_title;
    private GridView gv_thumb;
    private TextView tv_content;
    private TextView tv_date;
    private ImageView img_zan;
    private TextView tv_zan;
    private TextView tv_argument;
    private ImageView imgv_doctor;
    private TextView tv_doctorname;
    private TextView tv_position;
    private LinearLayout linear_zan;
    /**
     * Backs the image grid adapter; it is filled in initData and read again to build the preview
     * URL list when a thumbnail is tapped.
     */
    List<ResponseTieZiInfoBean.DataBean.ParentPostBean.ImgRelatesBean> lst_img;
    private ImageView imgv_jubao;
    private MyListView lsv_tiezi;
    NewTieZiInfoImageAdapter imageAdapter;
    NewTieZiInfoArgumentAdapter tieZiInfoArgumentAdapter;
    //加载器
    private LoadingUtils loadingUtils;


    /**
     * 下拉刷新控件
     */
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * 页码
     */
    private final int size = 5;
    /**
     * Zero-based comment page index: a refresh sets it to 0 and a load-more adds 1; a reply
     * received while it is 0 replaces the list instead of appending to it.
     */
    private int page = 0;

    /**
     * Created in initData together with its adapter, so it stays null until a post reply succeeds.
     */
    List<ResponseTieZiRevPostBean.DataBean.RevPostListBean> lst_argument;
    //空白布局
    private LinearLayout emptyView;
    /**
     * Post id taken from the post reply in initData and sent with each comment list request.
     */
    private long postParent = 0l;
    private TieZilManagerApi tieZilManagerApi;
    private Button btn_send;
    private EditText edt_content;
    /**
     * Page count from the latest comment reply; load-more stops asking once page reaches it.
     */
    private int totalPage = 0;

    /**
     * Only postId is put here, while initData also reads the userName and userImg extras for the
     * author name and avatar, so callers add those to the returned intent if they should be shown.
     */
    public static Intent jumpIntent(Activity activity, long postId) {
        Intent intent = new Intent(activity, NewTieZiInfoActivity.class);
        intent.putExtra("postId", postId);
        return intent;
    }

    //点赞状态：0 未点赞，1 已点赞
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tiezi_info);
        lst_img = new ArrayList<>();
        bindView();
        setListener();
        // Registered before the request below so the reply event has a subscriber when it arrives;
        // onDestroy undoes this.
        EventManager.register(this);
        loadingUtils = LoadingUtils.newBuilder().withContext(this).build();
        // Hidden again by whichever onMessageEvent handler receives a non-null reply.
        loadingUtils.show();
        Map<String, Object> map = new HashMap<>();
        // A missing extra gives postId 0.
        map.put("postId", getIntent().getLongExtra("postId", 0));
        tieZilManagerApi = new TieZilManagerApi();
        tieZilManagerApi.postSelect(map);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    private void bindView() {
        tv_title = findViewById(R.id.tv_title);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title.setText("帖子详情");
        gv_thumb = findViewById(R.id.gv_thumb);
        tv_content = findViewById(R.id.tv_content);
        tv_date = findViewById(R.id.tv_date);
        img_zan = findViewById(R.id.img_zan);
        tv_zan = findViewById(R.id.tv_zan);
        tv_argument = findViewById(R.id.tv_argument);
        linear_zan = findViewById(R.id.linear_zan);
        imgv_doctor = findViewById(R.id.imgv_doctor);
        tv_doctorname = findViewById(R.id.tv_doctorname);
        tv_position = findViewById(R.id.tv_position);
        imgv_jubao = findViewById(R.id.imgv_jubao);
        lsv_tiezi = findViewById(R.id.lsv_tiezi);
        emptyView = findViewById(R.id.emptyView);
        btn_send = findViewById(R.id.send);
        edt_content = findViewById(R.id.input);

        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Keeps the list in place while the header is pulled down.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
    }


    /**
     * 关闭刷新
     */
    private void closeSmartRefresh() {
        // Each state is checked on its own so only the gesture that is actually running gets
        // finished; in any other state nothing is called.
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();//传入false表示刷新失败
        }
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();//传入false表示加载失败
        }
    }

    /**
     * 没有更多数据时关闭刷新并提示
     */
    private void loadMoreData() {
        // Used when load-more is asked for after the last page, so the loading footer still
        // closes.
        closeSmartRefresh();
        ToastUtils.showToast(NewTieZiInfoActivity.this, "没有更多数据了");
    }


    private void initData(ResponseTieZiInfoBean responseTieZiInfoBean) {
        ResponseTieZiInfoBean.DataBean.ParentPostBean parentPostBean = responseTieZiInfoBean.getData().getParentPost();
        tv_doctorname.setText(getIntent().getExtras().getString("userName"));
        // Long timestamps are cut to characters 5 through 15: for a 19-character value the first
        // five and last three characters are dropped, leaving 11, while values shorter than 16 are
        // shown whole.
        if (responseTieZiInfoBean.getData().getParentPost().getUpdateTime().length() >= 16) {
            tv_position.setText(responseTieZiInfoBean.getData().getParentPost().getUpdateTime().substring(5, 16));
        } else {
            tv_position.setText(responseTieZiInfoBean.getData().getParentPost().getUpdateTime());
        }
        tv_content.setText(parentPostBean.getPostContent());
        LoaderFactory.getInstance().getImage().displayImage(getIntent().getExtras().getString("userImg"), imgv_doctor);
        // Appends rather than replaces, so each successful post reply adds its images to lst_img.
        lst_img.addAll(responseTieZiInfoBean.getData().getParentPost().getImgRelates());
        imageAdapter = new NewTieZiInfoImageAdapter(this,
                lst_img);
        gv_thumb.setAdapter(imageAdapter);
        tv_date.setText(parentPostBean.getCreateTime());
        tv_zan.setText(parentPostBean.getLikeCount() + "");
        tv_argument.setText(parentPostBean.getRevCount() + "");
        // type mirrors the server's like flag so the next tap on linear_zan chooses between add
        // and delete.
        if (parentPostBean.isLikeFlag()) {
            type = 1;
            img_zan.setImageDrawable(getResources().getDrawable(R.drawable.dianzan_h));
        } else {
            type = 0;
            img_zan.setImageDrawable(getResources().getDrawable(R.drawable.dianzan_n));
        }
        // The empty view shows until a comment page arrives with entries.
        lsv_tiezi.setEmptyView(emptyView);
        lst_argument = new ArrayList<>();
        tieZiInfoArgumentAdapter = new NewTieZiInfoArgumentAdapter(this,
                lst_argument);
        lsv_tiezi.setAdapter(tieZiInfoArgumentAdapter);
        // Must be set before the autoRefresh that follows in the post handler, because onRefresh
        // sends this id.
        postParent = responseTieZiInfoBean.getData().getParentPost().getPostId();
    }

    /**
     * Runs in onCreate before initData; the refresh and load-more listeners read postParent only
     * when they fire, not when registered.
     */
    private void setListener() {
        imgv_jubao.setOnClickListener(this);
        linear_zan.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        //下拉刷新与更多加载
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadingUtils.show("正在加载评论信息，请等待...");
                // Resetting to 0 makes the reply handler clear the list before adding, so a
                // refresh replaces the comments.
                page = 0;
                Map<String, Object> map = new HashMap<>();
                map.put("postId", postParent);
                map.put("page", page);
                map.put("size", size);
                tieZilManagerApi.postRevlist(map);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with totalPage 3 and page 0 after a refresh, successive load-mores
                // request pages 1, 2 and 3, and the next one only closes the footer and shows the
                // no-more-data toast.
                if (page < totalPage) {
                    loadingUtils.show("正在加载评论信息，请等待...");
                    page = page + 1;
                    Map<String, Object> map = new HashMap<>();
                    map.put("postParent", postParent);
                    map.put("page", page);
                    map.put("size", size);
                    map.put("imgSize", 3);
                    tieZilManagerApi.postRevlist(map);
                } else {
                    loadMoreData();
                }
            }
        });
        gv_thumb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each relative image path is prefixed with SpfUser.getDoctorUrl(), and the
                // preview opens at the tapped position i.
                ArrayList<String> datas = new ArrayList<>();
                for (ResponseTieZiInfoBean.DataBean.ParentPostBean.ImgRelatesBean image : lst_img) {
                    datas.add(SpfUser.getDoctorUrl() + image.getImgUrl());
                }
                LoaderFactory.getInstance().getPicture().startPreview(NewTieZiInfoActivity.this, i, datas);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_jubao:
                //跳转到举报列表
                startActivity(JuBaoActivity.jumpIntent(this));
                break;
            case R.id.linear_zan:
                //点赞
                if (type == 0) {
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    stringObjectMap.put("postId", getIntent().getLongExtra("postId", 0));
                    stringObjectMap.put("username", tv_doctorname.getText().toString());
                    tieZilManagerApi.likeAdd(stringObjectMap);
                }
                if (type == 1) {
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    stringObjectMap.put("postId", getIntent().getLongExtra("postId", 0));
                    tieZilManagerApi.likeDelete(stringObjectMap);
                }
                break;
            case R.id.send:
                //发送消息
                if (TextUtils.isEmpty(edt_content.getText().toString().trim())) {
                    ToastUtils.showToast(this, "评论内容不能为空");
                    return;
                }
                loadingUtils.show("正在提交评论信息...");
                Map<String, Object> objectMap = new HashMap<>();
                // The comment goes out with the stored user token and the trimmed text, and its
                // reply is handled by the ResponseTieZiRevBean handler.
                objectMap.put("token", SpfUser.getInstance().getCurrUserToken());
                objectMap.put("postContent", edt_content.getText().toString().trim());
                objectMap.put("postId", getIntent().getLongExtra("postId", 0));
                tieZilManagerApi.postRev(objectMap);
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Like and unlike replies share this bean, so on success the icon and type are flipped from
     * their current value rather than set from the reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseTieZiZanBean response) {
        if (response == null) {
            return;
        }
        loadingUtils.hide();
        switch (response.getCode()) {
            case 1:
                if (type == 0) {

                    img_zan.setImageDrawable(getResources().getDrawable(R.drawable.dianzan_h));
                    type = 1;
                } else if (type == 1) {
                    img_zan.setImageDrawable(getResources().getDrawable(R.drawable.dianzan_n));
                    type = 0;
                }
                ToastUtils.showToast(this, response.getMsg());
                break;
            case 2:
                startActivity(UserLoginActivity.jumpIntent(this));
                ToastUtils.showToast(this, response.getMsg());
                break;
            default:
                ToastUtils.showToast(this, response.getMsg());
                break;

        }
    }

    /**
     * On success initData fills the page, then autoRefresh triggers onRefresh, which requests
     * comment page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseTieZiInfoBean response) {
        if (response == null) {
            return;
        }
        loadingUtils.hide();
        switch (response.getCode()) {
            case 1:
                initData(response);
                smartRefreshLayout.autoRefresh();
                break;
            case 2:
                startActivity(UserLoginActivity.jumpIntent(this));
                ToastUtils.showToast(this, response.getMsg());
                break;
            default:
                ToastUtils.showToast(this, response.getMsg());
                break;

        }
    }

    /**
     * Because closeSmartRefresh runs before the code check, the refresh header or load footer ends
     * whatever the outcome.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseTieZiRevPostBean response) {
        if (response == null) {
            return;
        }
        loadingUtils.hide();
        closeSmartRefresh();
        switch (response.getCode()) {
            case 1:
                // totalPage is updated before the page check so the next load-more compares
                // against the latest count.
                totalPage = response.getData().getRevTotalPage();
                // page 0 means this is a refresh reply, so earlier comments are dropped; later
                // pages are appended.
                if (page == 0) {
                    lst_argument.clear();
                }
                lst_argument.addAll(response.getData().getRevPostList());
                tieZiInfoArgumentAdapter.notifyDataSetChanged();
                break;
            case 2:
                startActivity(UserLoginActivity.jumpIntent(this));
                ToastUtils.showToast(this, response.getMsg());
                break;
            default:
                ToastUtils.showToast(this, response.getMsg());
                break;

        }
    }

    /**
     * On success the input is cleared and autoRefresh reloads the comments from page 0, so the new
     * comment appears in a rebuilt list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseTieZiRevBean responseTieZiRevBean) {
        if (responseTieZiRevBean == null) {
            return;
        }
        loadingUtils.hide();
        switch (responseTieZiRevBean.getCode()) {
            case 1:
                edt_content.setText("");
                smartRefreshLayout.autoRefresh();
                ToastUtils.showToast(this, responseTieZiRevBean.getMsg());
                break;
            case 2:
                startActivity(UserLoginActivity.jumpIntent(this));
                ToastUtils.showToast(this, responseTieZiRevBean.getMsg());
                break;
            default:
                ToastUtils.showToast(this, responseTieZiRevBean.getMsg());
                break;

        }
    }
}
