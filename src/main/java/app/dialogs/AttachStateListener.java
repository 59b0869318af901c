/*
 * Listens for a view being attached to a window. On attach it calls update() on the handler, then
 * starts a transition from TransitionManagerCompat.forGroup for the parent of the handler's host
 * view, using the owner's manager. Detaching does nothing.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
   public final AttachOwner owner;
   public final TransitionHandler handler;

   public AttachStateListener(AttachOwner owner, TransitionHandler handler) {
      this.owner = owner;
      this.handler = handler;
   }

   @Override
   public final void onViewAttachedToWindow(View view) {
      TransitionHandler handler = this.handler;
      handler.update();
      ViewGroup parent = (ViewGroup)handler.host.view.getParent();
      TransitionManagerCompat.forGroup(parent, this.owner.manager).start();
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
   }
}
