/*
 * Hosts the Daily fragment inside a bare Robolectric activity, so tests can tap its views and read
 * them back the way the main screen would show them.
 */
package custom.wbr.com.funclibselftesting;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.fragment.DailyFragment;

import org.robolectric.Robolectric;

/** The Daily tab as the main screen shows it (its host here: a plain activity). */
final class DailyTab {

    final AppCompatActivity host;
    final DailyFragment fragment;

    private DailyTab(AppCompatActivity host, DailyFragment fragment) {
        this.host = host;
        this.fragment = fragment;
    }

    static DailyTab open() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DailyFragment fragment = new DailyFragment();
        // commitNow attaches the fragment and creates its view before open returns, so tap and
        // view can call requireView right away without it throwing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return new DailyTab(host, fragment);
    }

    void tap(int id) {
        fragment.requireView().findViewById(id).performClick();
    }

    <T extends android.view.View> T view(int id) {
        // The result is cast to whatever type the caller asks for; a wrong type fails with a
        // ClassCastException at the call site, not here.
        return fragment.requireView().findViewById(id);
    }
}
