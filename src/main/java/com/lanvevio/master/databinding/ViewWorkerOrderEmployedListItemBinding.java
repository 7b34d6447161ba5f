/*
 * Implements ViewBinding around a LinearLayout: getRoot returns the public rootLayout field, which
 * stays null until a caller assigns it.
 */
package com.lanvevio.master.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewWorkerOrderEmployedListItemBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootLayout;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootLayout;
  }

}
