/*
 * Checks that NoTransition's factory hands back the shared INSTANCE. Running it returns false,
 * which under Glide's Transition contract leaves setting the resource to the target.
 */
package transition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.DataSource;

import org.junit.Test;

public class NoTransitionTest {

    @Test
    public void factoryBuildsTheTransitionThatDoesNothing() {
        TransitionFactory<Object> factory = NoTransition.getFactory();
        com.bumptech.glide.request.transition.Transition<Object> transition = factory.build(DataSource.REMOTE, true);
        assertSame(NoTransition.INSTANCE, transition);
        assertFalse(transition.transition(new Object(), null));
    }
}
