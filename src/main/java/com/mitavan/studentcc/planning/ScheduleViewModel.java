package com.mitavan.studentcc.planning;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import java.util.ArrayList;

/** Owns UI state for the schedule screen. */
public final class ScheduleViewModel extends PlanViewModel {

  public ScheduleViewModel(Application application, SavedStateHandle state) {
    super(application, withDefaults(state));
  }

  // Seeds the classes mode and an empty session list before the base constructor runs.
  private static SavedStateHandle withDefaults(SavedStateHandle state) {
    state.set("mode", "Classes");
    state.set("sessions", new ArrayList<String>());
    // The same state instance is returned, so the caller's state also holds these values.
    return state;
  }
}
