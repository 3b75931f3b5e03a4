/*
 * Checks DelayedTransitionManager on one laid-out FrameLayout: of two beginDelayedTransition calls
 * only the first leaves a pending transition, and a dispatched pre-draw plays it once it is in the
 * root's running list.
 */
package android.support.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionTest {
   static final List<String> played = new ArrayList<>();
   static final List<Boolean> runningWhenPlayed = new ArrayList<>();

   /**
    * Notes, when played, whether DelayedTransitionManager has put it among the running transitions
    * of the root.
    */
   static class Noting extends Fade {
      final String name;

      Noting(String name) {
         this.name = name;
      }

      @Override
      void playTransition(ViewGroup sceneRoot) {
         played.add(name);
         // The instance that plays is the one clone() returned, so this asks whether onPreDraw put
         // that copy in the list before calling playTransition.
         runningWhenPlayed.add(DelayedTransitionManager.getRunningTransitions().get(sceneRoot).contains(this));
         super.playTransition(sceneRoot);
      }
   }

   @Test
   public void pendingRootTakesOneTransitionAndPreDrawRunsIt() {
      FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
      // Without a layout ViewCompat.isLaidOut is false and beginDelayedTransition would skip the
      // root entirely.
      root.layout(0, 0, 100, 100);

      DelayedTransitionManager.beginDelayedTransition(root, new Noting("first"));
      DelayedTransitionManager.beginDelayedTransition(root, new Noting("second"));
      assertTrue(DelayedTransitionManager.sPendingTransitions.contains(root));

      root.getViewTreeObserver().dispatchOnPreDraw();

      assertEquals(List.of("first"), played);
      assertEquals(List.of(true), runningWhenPlayed);
      // The list stays in the map but empty: the test expects the end listener added in onPreDraw
      // to have removed the transition by the time dispatchOnPreDraw returns.
      assertTrue(DelayedTransitionManager.getRunningTransitions().get(root).isEmpty());
      assertFalse(DelayedTransitionManager.sPendingTransitions.contains(root));
   }
}
