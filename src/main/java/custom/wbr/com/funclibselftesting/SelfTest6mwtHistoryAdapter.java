/*
 * Supplies the two pages of the history pager: position 0 creates the chart fragment and every
 * other position creates the list fragment, while getItemCount fixes the count at two.
 */
package custom.wbr.com.funclibselftesting;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class SelfTest6mwtHistoryAdapter extends FragmentStateAdapter {
    public SelfTest6mwtHistoryAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public SelfTest6mwtHistoryAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public SelfTest6mwtHistoryAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? new SelfTest6mwtChartFragment() : new SelfTest6mwtListFragment();
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the tabs, since the pager's page callback selects the tab at each
        // page position.
        return 2;
    }
}
