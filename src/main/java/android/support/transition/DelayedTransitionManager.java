package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DelayedTransitionManager {
   private static Transition sDefaultTransition = new AutoTransition();
   /**
    * Held per thread and only weakly, so the map can be collected; getRunningTransitions() builds a
    * new one when that happens.
    */
   private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions = new ThreadLocal();
   /**
    * Roots with a pending transition. beginDelayedTransition skips a root already listed, so each
    * root has at most one pending until pre-draw or detach removes it.
    */
   static ArrayList<ViewGroup> sPendingTransitions = new ArrayList();

   /**
    * Returns this thread's map, creating and caching a new empty one when none exists or the
    * previous one was collected.
    */
   static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
      WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> reference = sRunningTransitions.get();
      if(reference != null) {
         ArrayMap<ViewGroup, ArrayList<Transition>> transitions = reference.get();
         if(transitions != null) {
            return transitions;
         }
      }

      ArrayMap<ViewGroup, ArrayList<Transition>> created = new ArrayMap<>();
      sRunningTransitions.set(new WeakReference<>(created));
      return created;
   }

   /**
    * One listener handles both detach and pre-draw. Whichever fires first unregisters both
    * callbacks.
    */
   private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
      if(transition != null && sceneRoot != null) {
         MultiListener listener = new MultiListener(transition, sceneRoot);
         sceneRoot.addOnAttachStateChangeListener(listener);
         sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
      }

   }

   /**
    * Runs before the new transition is registered: each transition already running on the root
    * gets pause(), then the new one gets captureValues(root, true).
    */
   private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
      ArrayMap runningTransitions = getRunningTransitions();
      ArrayList transitions = (ArrayList)runningTransitions.get(sceneRoot);
      if(transitions != null && transitions.size() > 0) {
         Iterator iterator = transitions.iterator();

         while(iterator.hasNext()) {
            Transition running = (Transition)iterator.next();
            running.pause(sceneRoot);
         }
      }

      if(transition != null) {
         transition.captureValues(sceneRoot, true);
      }

      Scene scene = Scene.getCurrentScene(sceneRoot);
      if(scene != null) {
         scene.exit();
      }

   }

   public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
      // A second call for a root that is still pending is ignored, as is a root for which
      // isLaidOut returns false.
      if(!sPendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
         sPendingTransitions.add(sceneRoot);
         Transition base;
         if(transition == null) {
            base = sDefaultTransition;
         } else {
            base = transition;
         }

         // The transition returned by clone() is the one used from here on, including by the listener.
         transition = base.clone();
         sceneChangeSetup(sceneRoot, transition);
         Scene.setCurrentScene(sceneRoot, null);
         sceneChangeRunTransition(sceneRoot, transition);
      }

   }

   private static class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
      Transition mTransition;
      ViewGroup mSceneRoot;

      MultiListener(Transition transition, ViewGroup sceneRoot) {
         this.mTransition = transition;
         this.mSceneRoot = sceneRoot;
      }

      private void removeListeners() {
         this.mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
         this.mSceneRoot.removeOnAttachStateChangeListener(this);
      }

      public void onViewAttachedToWindow(View view) {
      }

      /**
       * On detach, pause() is never reached for this root. The root leaves the pending list, every
       * running transition gets resume(), and this one gets clearValues(true).
       */
      public void onViewDetachedFromWindow(View view) {
         this.removeListeners();
         sPendingTransitions.remove(this.mSceneRoot);
         ArrayList transitions = (ArrayList)getRunningTransitions().get(this.mSceneRoot);
         if(transitions != null && transitions.size() > 0) {
            for(int i = 0; i < transitions.size(); ++i) {
               ((Transition)transitions.get(i)).resume(this.mSceneRoot);
            }
         }

         this.mTransition.clearValues(true);
      }

      public boolean onPreDraw() {
         this.removeListeners();
         // A false result means detach or an earlier pre-draw already handled this root. Returning
         // true lets the frame draw.
         if(!sPendingTransitions.remove(this.mSceneRoot)) {
            return true;
         } else {
            final ArrayMap runningTransitions = getRunningTransitions();
            ArrayList transitions = (ArrayList)runningTransitions.get(this.mSceneRoot);
            Object previousTransitions;
            if(transitions == null) {
               transitions = new ArrayList();
               runningTransitions.put(this.mSceneRoot, transitions);
               previousTransitions = null;
            } else if(transitions.size() > 0) {
               // The copy is taken before this.mTransition is added, so the loop below visits only
               // the earlier transitions.
               previousTransitions = new ArrayList(transitions);
            } else {
               previousTransitions = null;
            }

            transitions.add(this.mTransition);
            // runningTransitions is captured here, so this callback keeps the map reachable until
            // it runs.
            this.mTransition.addListener(new TransitionListenerAdapter() {
               public void onTransitionEnd(Transition finished) {
                  ((ArrayList)runningTransitions.get(MultiListener.this.mSceneRoot)).remove(finished);
               }
            });
            this.mTransition.captureValues(this.mSceneRoot, false);
            if(previousTransitions != null) {
               Iterator iterator = ((ArrayList)previousTransitions).iterator();

               while(iterator.hasNext()) {
                  Transition previous = (Transition)iterator.next();
                  previous.resume(this.mSceneRoot);
               }
            }

            this.mTransition.playTransition(this.mSceneRoot);
            return true;
         }
      }
   }
}
