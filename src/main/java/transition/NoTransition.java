package transition;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/**
 * One shared instance serves every R because it never touches the resource.
 */
public class NoTransition<R> implements Transition<R> {
  @SuppressWarnings("rawtypes")
  public static final NoTransition<?> INSTANCE = new NoTransition();
  @SuppressWarnings("rawtypes")
  public static final TransitionFactory<?> FACTORY = new Factory();

  /**
   * Returns the factory whose transitions do nothing.
   *
   * @param <R> The type of resource that will be received.
   */
  @SuppressWarnings("unchecked")
  public static <R> TransitionFactory<R> getFactory() {
    // The cast changes only the static type; the same factory object serves all R.
    return (TransitionFactory<R>) FACTORY;
  }

  /**
   * Returning false tells Glide the transition did not set the resource, so Glide sets it on the
   * target itself.
   */
  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    // Do nothing.
    return false;
  }

  public static class Factory<R> implements TransitionFactory<R> {

    @SuppressWarnings("unchecked")
    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
      return (Transition<R>) NoTransition.INSTANCE;
    }
  }
}
