/*
 * Compound view that inflates view_card_manager into itself and shows a title above a two-column
 * grid driven by a CardManagerAdapter. Callers set the title, replace the card list, attach the
 * item click listener and update one card's unread count. That count is written into the
 * CardEntity and redrawn through notifyItemChanged.
 */
package com.dranotra.dell.brz002;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CardManagerAdapter;

import bean.CardEntity;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

/**
 * 服务页的卡片区: 标题加两列卡片, 卡片行用 item_card_manager (CardManagerAdapter 绑定的 id)。
 */
public class CardManagerView extends LinearLayout {

    private final TextView mTvTitle;
    private final CardManagerAdapter mAdapter;

    public CardManagerView(Context context) {
        // The shorter constructors chain to the three-argument one, so inflation and grid setup
        // happen in one place.
        this(context, null);
    }

    public CardManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.view_card_manager, this);
        mTvTitle = findViewById(R.id.tv_card_title);
        RecyclerView recyclerView = findViewById(R.id.recycler_card);
        // 外层页面负责竖向滚动, 卡片网格本身不滚动
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new CardManagerAdapter(R.layout.item_card_manager);
        recyclerView.setAdapter(mAdapter);
    }

    public void setTvTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setData(List<CardEntity> list) {
        mAdapter.setNewInstance(list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    /**
     * 设置第 position 张卡片的未读数, 大于 0 时显示小红点。
     */
    public void showOrHideRedDot(int position, int count) {
        // getItemOrNull returns null for a position outside the list, so out-of-range calls are
        // ignored.
        CardEntity item = mAdapter.getItemOrNull(position);
        if (item == null) {
            return;
        }
        item.unreadCount = count;
        // Only that card is rebound, picking up the new unreadCount.
        mAdapter.notifyItemChanged(position);
    }
}
