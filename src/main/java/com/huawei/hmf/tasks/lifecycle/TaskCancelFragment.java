/*
 * Cancels registered tasks when this fragment stops, holding tasks weakly so collected ones are
 * skipped; the static map finds an activity's fragment without keeping either alive.
 */
package com.huawei.hmf.tasks.lifecycle;

import android.app.Activity;
import android.app.Fragment;

import cancellation.Cancelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class TaskCancelFragment extends Fragment {
  public static final WeakHashMap<Activity, WeakReference<TaskCancelFragment>>
      fragmentsByActivity = new WeakHashMap<>();
  public final List<WeakReference<Cancelable<?>>> pendingTasks = new ArrayList<>();

  @Override
  public final void onStop() {
    super.onStop();
    // Anything that adds to pendingTasks must lock the same list, since the loop and the clear
    // assume no concurrent change.
    synchronized (pendingTasks) {
      for (WeakReference<Cancelable<?>> weakReference : pendingTasks) {
        Cancelable<?> cancelable = weakReference.get();
        if (cancelable != null) {
          cancelable.cancel();
        }
      }
      pendingTasks.clear();
    }
  }
}
