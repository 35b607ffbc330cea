/*
 * Supplies the two ViewPager2 pages of the follow chat screen: the message page at position 0 and
 * the info page at position 1. Each page gets the same DoctorEntity under the "docInfo" argument
 * key.
 */
package adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import bean.DoctorEntity;

import com.dranotra.dell.brz002.fragment.FollowChatInfoFragment;
import com.dranotra.dell.brz002.fragment.FollowChatMsgFragment;

import java.util.Objects;

public class FollowChatMainAdapter extends FragmentStateAdapter {
    private final DoctorEntity doctorEntity;

    public FollowChatMainAdapter(FragmentActivity fragmentActivity, DoctorEntity doctorEntity) {
        super(fragmentActivity);
        this.doctorEntity = doctorEntity;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = new FollowChatMsgFragment();
        } else if (position == 1) {
            fragment = new FollowChatInfoFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("docInfo", doctorEntity);
        // Positions other than 0 and 1 leave fragment null and make requireNonNull throw;
        // getItemCount returns 2, which keeps requests within range.
        Objects.requireNonNull(fragment).setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
