/*
 * Shows a bottom sheet with two share targets and a cancel row. The host sets a listener through a
 * chained setter before showing the sheet. Each target row dismisses the sheet first and then
 * calls the listener. The listener is optional: with none set, tapping a target only closes the
 * sheet.
 */
package com.dranotra.dell.brz002.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranotra.dell.brz002.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 分享面板: 微信好友, 朋友圈, 取消. 选中一项后关闭面板再回调
 */
public class ShareDialog extends BottomSheetDialogFragment {

    private OnShareClickListener onShareClickListener;

    /**
     * Returns this so the call can be chained onto new ShareDialog().
     */
    public ShareDialog setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_share_wx).setOnClickListener(v -> {
            // dismissAllowingStateLoss lets the sheet close even after the host's state was saved,
            // where plain dismiss would throw.
            dismissAllowingStateLoss();
            if (onShareClickListener != null) {
                onShareClickListener.onShareToWX();
            }
        });
        view.findViewById(R.id.tv_share_circle).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onShareClickListener != null) {
                onShareClickListener.onShareToWXCircle();
            }
        });
        // Cancel only closes the sheet and never calls the listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    public interface OnShareClickListener {
        /** 分享给微信好友 */
        void onShareToWX();

        /** 分享到朋友圈 */
        void onShareToWXCircle();
    }
}
