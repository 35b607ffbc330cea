/*
 * Lists the current user's saved items of collect type 03 with pull-to-refresh and load-more,
 * opens one on tap and deletes one after a confirm dialog on long press. Each pull runs getList on
 * a Timer thread, which builds the token, page, size and type map and hands it to collectlist. The
 * reply replaces or extends lst_collect and closes the refresh animation. A confirmed delete posts
 * token, collectType and collectId to collect/delcollect; on success it calls autoRefresh, which
 * reloads from page 0 through the refresh path. The page field is shared between the pull handlers
 * and the reply callback, which clears the list only when page is 0.
 */
package com.dranotra.dell.brz002.activity;

import adapter.CollectListTieZiAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.CollectListTieZi;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;

/**
 * 帖子列表
 */

public class UsTieZiListActivity extends AppCompatActivity {

    private ListView lsv_info;
    private SmartRefreshLayout smartRefresh;

    /**
     * Backing list shared by the adapter and the click handlers; the positions the item listeners
     * receive index into it.
     */
    private List<CollectListTieZi.CollectListBean> lst_collect;
    private CollectListTieZiAdapter collectListTieZiAdapter;
    /**
     * Zero-based page of the latest request, read in collectlist's callback to choose between
     * replacing and appending.
     */
    private int page = 0;


    public static Intent jumpIntent(Activity context, String docId) {
        Intent intent = new Intent(context, UsTieZiListActivity.class);
        intent.putExtra("docId", docId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_list);


        bindViews();

        lst_collect = new ArrayList<>();
        collectListTieZiAdapter = new CollectListTieZiAdapter(this, lst_collect);
        lsv_info.setAdapter(collectListTieZiAdapter);


        // Fires the refresh listener set in bindViews, so the first load goes through the same
        // page-0 path.
        smartRefresh.autoRefresh();

        lsv_info.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                new BaseDialog.Builder(UsTieZiListActivity.this)
                        .setContentView(R.layout.dialog_custom)
                        .setText(R.id.dialog_confirm, "删除")
                        .setText(R.id.dialog_message, "是否删除")
                        .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog, View view) {
                                dialog.dismiss();

                            }
                        })
                        .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog, View view) {
                                // The request map is built from the item at the long-pressed
                                // position only when confirm is tapped.
                                dialog.dismiss();
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", SpfUser.getInstance().getCurrUserToken());
                                map.put("collectType", lst_collect.get(i).getCollectType());
                                map.put("collectId", lst_collect.get(i).getCollectId());
                                delcollect(map);

                            }
                        })
                        .create()
                        .show();
                // Returning true consumes the long press so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }

    private void bindViews() {

        ((TextView) findViewById(R.id.tv_title)).setText("我的帖子");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        smartRefresh = findViewById(R.id.smartRefresh);
        lsv_info = findViewById(R.id.lsv_info);


        smartRefresh.setRefreshHeader(new MaterialHeader(this));
        smartRefresh.setEnableHeaderTranslationContent(false);


        View emptyview = findViewById(R.id.emptyView);
        lsv_info.setEmptyView(emptyview);


        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // The zero-delay Timer moves request setup onto a Timer thread; page is reset
                // there before getList so the reply clears the list.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            page = 0;
                            getList(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, 0);

            }
        });


        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Each pull advances page by one and appends whatever that page
                            // returns; no page total is consulted here.
                            page++;
                            getList(page);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, 0);


            }
        });

        lsv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(UsTieZiListActivity.this, NewTieZiInfoActivity.class);
                intent.putExtra("postId", lst_collect.get(i).getCollectId());
                intent.putExtra("userImg", lst_collect.get(i).getCollectUrl());
                // Same type code the list is requested with in getList.
                intent.putExtra("collectType", "03");
                intent.putExtra("userName", lst_collect.get(i).getCollectName());
                startActivity(intent);

            }
        });


    }


    /**
     * Finishes only the animation actually running, so one helper serves both refresh and
     * load-more replies.
     */
    private void closeSmartRefresh() {
        if (smartRefresh.getState() == RefreshState.Refreshing) {
            smartRefresh.finishRefresh();
        }

        if (smartRefresh.getState() == RefreshState.Loading) {
            smartRefresh.finishLoadMore();
        }
    }


    private void collectlist(Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "collect/collectlist")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        CollectListTieZi info = baseResult.convert(new TypeToken<CollectListTieZi>() {
                        }.getType());
                        if (page == 0) {
                            lst_collect.clear();
                        }
                        // When conversion gives null the list keeps its rows, but the adapter is
                        // still notified and the animation is still closed.
                        if (info != null) {
                            lst_collect.addAll(info.getCollectList());
                        }
                        collectListTieZiAdapter.notifyDataSetChanged();
                        closeSmartRefresh();
                    }
                });

    }

    //删除帖子
    private void delcollect(Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "collect/delcollect")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        if (baseResult.isSuccess()) {
                            // On success the list is reloaded from page 0 through the refresh
                            // listener instead of removing the row locally.
                            smartRefresh.autoRefresh();
                        }
                        // Runs whether or not the delete succeeded.
                        closeSmartRefresh();

                    }
                });

    }

    /**
     * The parameter shadows the field, so the value sent is the one the caller passed; size is
     * fixed at 5 and collectType at 03.
     */
    private void getList(int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        map.put("page", page);
        map.put("size", 5);
        map.put("collectType", "03");
        collectlist(map);
    }

}
