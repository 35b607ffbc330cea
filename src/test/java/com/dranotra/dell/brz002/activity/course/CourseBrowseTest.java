/*
 * Walks a logged-in user from the course list to one course's home page. It waits for at least
 * five list items, opens the item at position 1, and waits for the home page's start button to
 * show the first-training text. The item count and the session's title, number and button text are
 * printed rather than asserted, so only the waits can stop the test.
 */
package com.dranotra.dell.brz002.activity.course;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseBrowseTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void browse() {
        rule.login();
        // A plain activity serves as the context the list screen is launched from.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class,
                new Intent(main, CourseListActivity.class)).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> recycler.getAdapter().getItemCount() >= 5);
        System.out.println("items " + recycler.getAdapter().getItemCount());
        // A view holder at position 1 exists only after the items have been laid out, so the count
        // alone is not enough before clicking.
        Ui.waitFor(() -> recycler.findViewHolderForAdapterPosition(1) != null);
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        CourseHomeActivity home = Ui.next(list, CourseHomeActivity.class);
        TextView title = home.findViewById(R.id.session_title);
        TextView number = home.findViewById(R.id.session_number);
        TextView start = home.findViewById(R.id.btn_start);
        Ui.waitFor(() -> "开始第 1 次训练".contentEquals(start.getText()));
        System.out.println(title.getText() + " / " + number.getText() + " / " + start.getText());
    }
}
