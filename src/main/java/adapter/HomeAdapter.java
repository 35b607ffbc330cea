/*
 * Supplies the four main tabs to a ViewPager2. Positions 0 to 3 create HomeFragment,
 * DailyFragment, ServiceFragment and WoFragment in that order, and getItemCount fixes the page
 * count at four.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dranotra.dell.brz002.fragment.DailyFragment;
import com.dranotra.dell.brz002.fragment.HomeFragment;
import com.dranotra.dell.brz002.fragment.ServiceFragment;
import com.dranotra.dell.brz002.fragment.WoFragment;

import custom.wbr.com.libcommonview.base.BaseFragment;

import java.util.Objects;

import wbr.com.libbase.utils.Logger;

public class HomeAdapter extends FragmentStateAdapter {

    public HomeAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public HomeAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public HomeAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call builds a new fragment instance; FragmentStateAdapter manages the fragment's
        // lifecycle and saved state after it is returned.
        BaseFragment fragment = null;
        if (position == 0) {
            fragment = new HomeFragment();
        } else if (position == 1) {
            fragment = new DailyFragment();
        } else if (position == 2) {
            fragment = new ServiceFragment();
        } else if (position == 3) {
            fragment = new WoFragment();
        }
        // A position outside 0–3 leaves fragment null, so requireNonNull throws
        // NullPointerException here, before anything is logged.
        Logger.d("createFragment" + Objects.requireNonNull(fragment).getClass().getSimpleName());
        return Objects.requireNonNull(fragment);
    }

    @Override
    public int getItemCount() {
        // Must match the branches in createFragment; raising it without adding a branch makes the
        // new positions throw.
        return 4;
    }
}
