/*
 * Declares a factory that builds a Glide Transition from the load's data source and from whether
 * the resource is the first one.
 */
package transition;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public interface TransitionFactory<R> {
  Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
