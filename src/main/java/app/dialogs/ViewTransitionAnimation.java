/*
 * Wraps one animation in an AnimationSet and drives the end of a view transition on the container.
 * The constructor posts the object to the container, each drawn frame sets scheduled, and run()
 * re-posts itself while frames keep arriving. Once the inner animation reports it is done, or a
 * post finds no frame drawn since the last one, run() calls endViewTransition on the view and sets
 * finished.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public final class ViewTransitionAnimation extends AnimationSet implements Runnable {
   public final ViewGroup container;
   public boolean ended;
   public boolean finished;
   public boolean scheduled = true;
   public final View view;

   public ViewTransitionAnimation(Animation animation, ViewGroup container, View view) {
      super(false);
      this.container = container;
      this.view = view;
      this.addAnimation(animation);
      container.post(this);
   }

   @Override
   public final boolean getTransformation(long currentTime, Transformation outTransformation) {
      this.scheduled = true;
      if(this.ended) {
         // finished ^ true is !finished, so frames keep being requested until run() has ended the
         // view transition.
         return this.finished ^ true;
      } else {
         if(!super.getTransformation(currentTime, outTransformation)) {
            this.ended = true;
            Q.u_2.a(this.container, this);
         }

         return true;
      }
   }

   @Override
   public final boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
      this.scheduled = true;
      if(this.ended) {
         return this.finished ^ true;
      } else {
         if(!super.getTransformation(currentTime, outTransformation, scale)) {
            this.ended = true;
            Q.u_2.a(this.container, this);
         }

         return true;
      }
   }

   @Override
   public final void run() {
      // scheduled is cleared before each re-post. If no getTransformation call sets it again by
      // the next run, the transition is ended even though the animation has not finished.
      if(!this.ended && this.scheduled) {
         this.scheduled = false;
         this.container.post(this);
      } else {
         this.container.endViewTransition(this.view);
         this.finished = true;
      }

   }
}
