/*
 * Gives the BMI history pager its two pages: a fresh chart fragment at position 0 and a fresh list
 * fragment at position 1. The three constructors only choose whether an activity, a fragment, or a
 * manager and lifecycle host the pages.
 */
package custom.wbr.com.funclibselftesting;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class SelfTestBMIHistoryAdapter extends FragmentStateAdapter {
    public SelfTestBMIHistoryAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public SelfTestBMIHistoryAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public SelfTestBMIHistoryAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        return position == 0 ? new SelfTestBMIChartFragment() : new SelfTestBMIListFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
