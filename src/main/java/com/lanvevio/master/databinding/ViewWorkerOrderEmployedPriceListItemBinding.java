/*
 * Implements ViewBinding around a RelativeLayout: getRoot returns the public rootLayout field,
 * which stays null until a caller assigns it.
 */
package com.lanvevio.master.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewWorkerOrderEmployedPriceListItemBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootLayout;

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootLayout;
  }

}
