/*
 * Receives the course list for the report screen and builds its tabs. An empty list shows state 4;
 * otherwise the pager gets a course adapter and the mediator creates one tab per course. Each tab
 * view gets a layout listener, and margins are set per position. Errors show state 1 with the
 * message.
 */
package app.screens;

import android.view.ViewGroup;

import app.marks.CourseTabAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public final class TabSetupCallback implements e9.p_2 {
    public final ReportFragment fragment;
    public final float density;

    public TabSetupCallback(ReportFragment f, float density) {
        this.fragment = f;
        this.density = density;
    }

    @Override
    public void a(f9.c_2 d) {
    }

    @Override
    public void onSuccess(Object result) {
        List courseList = (List) result;
        if (courseList.size() == 0) {
            fragment.showState(4, null, null);
            return;
        }

        fragment.viewPager.setAdapter(new CourseTabAdapter(courseList));

        TabLayoutMediator mediator = new TabLayoutMediator(
                fragment.tabLayout,
                fragment.viewPager,
                new TabTitleConfigurator(0, courseList)
        );
        // Tabs exist only after attach, so the listener and margin loops must come after it.
        mediator.attach();

        for (int i = 0; i < fragment.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = fragment.tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.addOnLayoutChangeListener(new TabLayoutChangeListener(tab, 0));
            }
        }

        // Margins are in dp scaled by density and truncated: at density 2.75, 20 dp is 55 px and 5
        // dp is 13 px. Edge tabs get 20 outside and 5 inside; a single tab gets 20 on both sides.
        int tabCount = fragment.tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = (ViewGroup) fragment.tabLayout.getChildAt(0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getChildAt(i).getLayoutParams();
            if (tabCount == 1) {
                params.setMarginStart((int) (20 * density));
                params.setMarginEnd((int) (20 * density));
                break;
            } else if (i == 0) {
                params.setMarginStart((int) (20 * density));
                params.setMarginEnd((int) (5 * density));
            } else if (i == fragment.tabLayout.getTabCount() - 1) {
                params.setMarginStart((int) (5 * density));
                params.setMarginEnd((int) (20 * density));
            } else {
                params.setMarginStart((int) (5 * density));
                params.setMarginEnd((int) (5 * density));
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        fragment.showState(1, "Error: " + e.getLocalizedMessage(), null);
    }
}
