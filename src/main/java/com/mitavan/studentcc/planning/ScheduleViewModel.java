package com.mitavan.studentcc.planning;

import android.app.Application;

import androidx.lifecycle.z_2;

import java.util.ArrayList;

/** Owns UI state for the schedule screen. */
public final class ScheduleViewModel extends PlanViewModel {

  public ScheduleViewModel(Application application, z_2 state) {
    super(application, withDefaults(state));
  }

  // Seeds the classes mode and an empty session list before the base constructor runs.
  private static z_2 withDefaults(z_2 state) {
    state.c("Classes", "mode");
    state.c(new ArrayList<String>(), "sessions");
    // The same state instance is returned, so the caller's state also holds these values.
    return state;
  }
}
