/*
 * Builds a styled alert dialog. The constructor resolves a theme, reads four inset dimensions and
 * a fill colour from styled attributes, and prepares a background drawable with an optional corner
 * radius. When a() builds the dialog, that background is wrapped in an InsetDrawable using the
 * stored padding and set on the window, and a touch listener receives the same padding. The set*
 * methods write title, message, list items and button texts with their listeners into the object
 * held in the inherited field d.
 */
package app.dialog;

import N.h_2;

import Q.G_2;
import Q.T_2;

import S2.C_2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import i.f_2;

import app.ui2.SettingsDialogClickListener;

import java.util.WeakHashMap;

import app.image.m_2;

import m.d_2;

import o1.n_2;

import u1.l_2;

public final class StyledAlertDialogBuilder extends h_2 {
   public final u1.h_2 background;
   public final Rect padding;

   public StyledAlertDialogBuilder(Context context) {
      super(wrapContext(context), resolveDialogTheme(context));
      // All later attribute, resource and theme lookups in the constructor use this context
      // instead of the context argument.
      Context themedContext = ((i.b_2)this.d).a;
      Resources.Theme theme = themedContext.getTheme();
      int[] attrs = V0.a_2.s;
      n_2.a(themedContext, null, 2130968620, 2131886381);
      n_2.b(themedContext, null, attrs, 2130968620, 2131886381, new int[0]);
      TypedArray array = themedContext.obtainStyledAttributes(null, attrs, 2130968620, 2131886381);
      // Styled-array indices 2, 3, 1 and 0 give start, top, end and bottom; each falls back to its
      // own dimension resource when the attribute is not set.
      int start = array.getDimensionPixelSize(2, themedContext.getResources().getDimensionPixelSize(2131165766));
      int top = array.getDimensionPixelSize(3, themedContext.getResources().getDimensionPixelSize(2131165767));
      int end = array.getDimensionPixelSize(1, themedContext.getResources().getDimensionPixelSize(2131165765));
      int bottom = array.getDimensionPixelSize(0, themedContext.getResources().getDimensionPixelSize(2131165764));
      array.recycle();
      // Rect holds absolute left and right, so in right-to-left layouts start and end trade
      // places: start 24 and end 16 become left 16 and right 24.
      if(themedContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
         int swap = end;
         end = start;
         start = swap;
      }

      this.padding = new Rect(start, top, end, bottom);
      // Used only when index 4 of the styled array holds no colour.
      int fallbackColor = C_2.A(themedContext, 2130968847, StyledAlertDialogBuilder.class.getCanonicalName());
      // The same attribute set is obtained a second time just to read the colour at index 4, and
      // it is recycled right after.
      TypedArray colorArray = themedContext.obtainStyledAttributes(null, attrs, 2130968620, 2131886381);
      int color = colorArray.getColor(4, fallbackColor);
      colorArray.recycle();
      u1.h_2 drawable = new u1.h_2(themedContext, null, 2130968620, 2131886381);
      drawable.j(themedContext);
      drawable.m(ColorStateList.valueOf(color));
      // android.R.attr.dialogCornerRadius is only read on API 28 and later.
      if(Build.VERSION.SDK_INT >= 28) {
         TypedValue cornerValue = new TypedValue();
         theme.resolveAttribute(android.R.attr.dialogCornerRadius, cornerValue, true);
         float cornerRadius = cornerValue.getDimension(((i.b_2)this.d).a.getResources().getDisplayMetrics());
         // The radius replaces the drawable's shape only when the theme gives a real dimension of
         // zero or more; otherwise the drawable's shape is left as built.
         if(cornerValue.type == TypedValue.TYPE_DIMENSION && cornerRadius >= 0.0F) {
            l_2 shapeBuilder = drawable.c.a.e();
            shapeBuilder.c(cornerRadius);
            drawable.setShapeAppearanceModel(shapeBuilder.a());
         }
      }

      this.background = drawable;
   }

   /**
    * Reads one theme attribute. When it resolves to a non-zero id, the overlay context from
    * C1.a_2.a is wrapped again with that theme; otherwise the overlay context is returned
    * unchanged.
    */
   private static Context wrapContext(Context context) {
      TypedValue value = m_2.B(context, 2130969275);
      int themeId;
      if(value == null) {
         themeId = 0;
      } else {
         themeId = value.data;
      }

      Context overlayContext = C1.a_2.a(context, null, 2130968620, 2131886381);
      Context wrapped = overlayContext;
      if(themeId != 0) {
         wrapped = new d_2(overlayContext, themeId);
      }

      return wrapped;
   }

   /**
    * Repeats the attribute lookup from wrapContext and returns the id, or 0 when the attribute
    * does not resolve, as the theme argument for the superclass.
    */
   private static int resolveDialogTheme(Context context) {
      TypedValue value = m_2.B(context, 2130969275);
      int themeId;
      if(value == null) {
         themeId = 0;
      } else {
         themeId = value.data;
      }

      return themeId;
   }

   @Override
   public final f_2 a() {
      // After the superclass builds the dialog, its window gets the prepared background and
      // padding. background is final and set once in the constructor, so every call wraps the same
      // drawable in a new InsetDrawable.
      f_2 dialog = super.a();
      Window window = dialog.getWindow();
      View decorView = window.getDecorView();
      u1.h_2 background = this.background;
      if(background != null) {
         WeakHashMap viewMap = T_2.a;
         background.l(G_2.i(decorView));
      }

      Rect padding = this.padding;
      // The InsetDrawable draws the background shrunk by the padding on each side, leaving that
      // margin of the window undrawn.
      window.setBackgroundDrawable(new InsetDrawable(background, padding.left, padding.top, padding.right, padding.bottom));
      // The touch listener gets the dialog and the same padding rect that sets the inset.
      decorView.setOnTouchListener(new OutsideTouchListener(dialog, padding));
      return dialog;
   }

   /**
    * The array and listener are stored as given, with no null or empty check.
    */
   public final void setListItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
      i.b_2 params = (i.b_2)this.d;
      params.p = items;
      params.r = listener;
   }

   /**
    * The resource is resolved to text now, when this setter runs, not when the dialog is built.
    */
   public final void setMessageRes(int resId) {
      i.b_2 params = (i.b_2)this.d;
      params.f = params.a.getText(resId);
   }

   public final void setNegativeAction(int resId, DialogInterface.OnClickListener listener) {
      i.b_2 params = (i.b_2)this.d;
      params.i = params.a.getText(resId);
      params.j = listener;
   }

   /**
    * Writes the same two fields as setPositiveAction, so whichever of the two runs last wins.
    */
   public final void setPositiveActionText(String text, SettingsDialogClickListener listener) {
      i.b_2 params = (i.b_2)this.d;
      params.g = text;
      params.h = listener;
   }

   public final void setPositiveAction(int resId, DialogInterface.OnClickListener listener) {
      i.b_2 params = (i.b_2)this.d;
      params.g = params.a.getText(resId);
      params.h = listener;
   }

   /**
    * Writes the same two fields as setNegativeAction, so the last call wins.
    */
   public final void setNegativeActionText(String text, DialogInterface.OnClickListener listener) {
      i.b_2 params = (i.b_2)this.d;
      params.i = text;
      params.j = listener;
   }

   public final void setTitleRes(int resId) {
      i.b_2 params = (i.b_2)this.d;
      params.d = params.a.getText(resId);
   }
}
