/*
 * Keeps a MaterialCardView's background, foreground and content-layer drawables in step with its
 * shape, elevation, padding and clickable state. The constructor builds the background shape from
 * styled attributes and resolves the fade interpolator and durations; setShapeAppearance then
 * pushes one shape model into every shape drawable created so far. The foreground is either the
 * plain foregroundShape or, for clickable cards, a lazily built three-layer drawable whose content
 * layer is swapped by setContentDrawable, placed by updateLayerInsets and faded by
 * setForegroundVisible. wrapWithInset, getMaxInset and shouldPreventCornerOverlap supply the inset
 * math used when updateForeground and updateBackground install drawables on the card.
 */
package app.ui.card;

import view.ViewCompat;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.card.MaterialCardView;

import java.util.WeakHashMap;

import app.image.AbstractCompatHelper;
import app.image.FileUtils;
import app.ui.AnimatorUpdateHandler;

import drawable.DrawableCompat;
import delegate.CardViewBackgroundDelegate;
import ripple.RippleStateAttrs;
import attrs.CardViewAttrs;
import motion.MotionDefaults;

import cardview.CardViewBase;
import cardview.CardViewBackgroundDrawable;
import cardview.CardViewMath;

import shape.CutCornerTreatment;
import shape.MaterialShapeDrawable;
import shape.RoundedCornerTreatment;
import shape.ShapeAppearanceModel;
import shape.ShapeAppearanceModelBuilder;

public final class CardHelper {
    /**
     * cos 45° ≈ 0.7071, so 1 - SHADOW_ANGLE_COS ≈ 0.2929 is the factor used for rounded corners and
     * the radius offset.
     */
    public static final double SHADOW_ANGLE_COS = Math.cos(Math.toRadians(45.0d));
    /**
     * On API 28 and below this is an empty ColorDrawable; above that it is null, so
     * setContentDrawable(null) then leaves contentDrawable null.
     */
    public static final ColorDrawable PLACEHOLDER_DRAWABLE = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    public final MaterialCardView card;
    /**
     * Base rectangle that updateContentPadding offsets by the computed inset before copying it
     * into the card; this class only reads it.
     */
    public final Rect contentBounds = new Rect();
    public ShapeAppearanceModel shapeAppearance;
    public Drawable contentDrawable;
    /**
     * Null until buildForegroundLayer first runs; setShapeAppearance updates it only once it
     * exists.
     */
    public MaterialShapeDrawable rippleShapeDrawable;
    public LayerDrawable layerDrawable;
    /**
     * When true, updateBackground leaves the card background as it is and only reinstalls the
     * foreground.
     */
    public boolean backgroundDirty = false;
    public final MaterialShapeDrawable foregroundShape;
    /**
     * Fade position of the content layer, 0 for hidden and 1 for shown; the animator starts from
     * this value, so a reversed fade resumes from the current point.
     */
    public float animationProgress = 0.0f;
    public ValueAnimator alphaAnimator;
    public final TimeInterpolator interpolator;
    /**
     * Full-fade durations in milliseconds, which setForegroundVisible scales by the distance still
     * to travel.
     */
    public final int showDuration;
    public final int hideDuration;
    public final MaterialShapeDrawable backgroundDrawable;
    public Drawable foregroundDrawable;
    public ColorStateList rippleColor;
    public RippleDrawable rippleDrawable;
    public ColorStateList strokeColor;
    /**
     * With gravity, iconSize and iconMargin set the size and placement of the content layer in
     * updateLayerInsets.
     */
    public int iconSize;
    public int iconMargin;
    public int gravity;
    public ColorStateList borderColor;
    public boolean dirty;
    public int cachedMode;

    public CardHelper(MaterialCardView materialCardView, AttributeSet attributeSet) {
        this.card = materialCardView;
        // The two numeric resource arguments select the default style attribute and style used
        // when resolving the background shape.
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(materialCardView.getContext(), attributeSet, 2130969300, 2131887115);
        this.backgroundDrawable = materialShapeDrawable;
        materialShapeDrawable.j(materialCardView.getContext());
        materialShapeDrawable.o();
        // The builder starts from the background drawable's existing model; the value at attribute
        // index 3 is passed to it only when that attribute is set.
        ShapeAppearanceModelBuilder builder = materialShapeDrawable.c.a.e();
        TypedArray attributes = materialCardView.getContext().obtainStyledAttributes(attributeSet, CardViewAttrs.MATERIAL_CARD_VIEW, 2130969300, 2131886368);
        if (attributes.hasValue(3)) {
            builder.c(attributes.getDimension(3, 0.0f));
        }
        // foregroundShape has to exist before setShapeAppearance runs on the next line, so that it
        // receives the same model as the background.
        this.foregroundShape = new MaterialShapeDrawable();
        setShapeAppearance(builder.a());
        // MotionDefaults.INTERPOLATOR and 300 ms are passed as the fallback interpolator and
        // durations.
        this.interpolator = FileUtils.resolveInterpolator(materialCardView.getContext(), 2130969370, MotionDefaults.INTERPOLATOR);
        this.showDuration = FileUtils.resolveInteger(materialCardView.getContext(), 2130969360, 300);
        this.hideDuration = FileUtils.resolveInteger(materialCardView.getContext(), 2130969359, 300);
        // Recycled last, after every read from the array above.
        attributes.recycle();
    }

    /**
     * Rounded corners give (1 - 0.7071) * size, so size 8 gives about 2.34; cut corners give size
     * / 2, so 8 gives 4; any other treatment gives 0.
     */
    public static float cornerEdgeInset(AbstractCompatHelper cornerTreatment, float size) {
        if (cornerTreatment instanceof RoundedCornerTreatment) {
            return (float) ((1.0d - SHADOW_ANGLE_COS) * size);
        }
        if (cornerTreatment instanceof CutCornerTreatment) {
            return size / 2.0f;
        }
        return 0.0f;
    }

    /**
     * Largest cornerEdgeInset over four pairs of a corner treatment from shapeAppearance and a
     * size read from backgroundDrawable; for example three rounded corners of size 8 and one cut
     * corner of size 8 give max(2.34, 4) = 4.
     */
    public final float getMaxInset() {
        AbstractCompatHelper topLeft = this.shapeAppearance.a;
        MaterialShapeDrawable materialShapeDrawable = this.backgroundDrawable;
        return Math.max(Math.max(cornerEdgeInset(topLeft, materialShapeDrawable.h()), cornerEdgeInset(this.shapeAppearance.b, materialShapeDrawable.c.a.f.a(materialShapeDrawable.g()))), Math.max(cornerEdgeInset(this.shapeAppearance.c, materialShapeDrawable.c.a.g.a(materialShapeDrawable.g())), cornerEdgeInset(this.shapeAppearance.d, materialShapeDrawable.c.a.h.a(materialShapeDrawable.g()))));
    }

    public final LayerDrawable buildForegroundLayer() {
        // Ripple and layer are each created only on the first call and reused afterwards, so
        // rippleColor and shapeAppearance are read only at that point.
        if (this.rippleDrawable == null) {
            int[] states = RippleStateAttrs.STATE_SET;
            this.rippleShapeDrawable = new MaterialShapeDrawable(this.shapeAppearance);
            ColorStateList colorStateList = this.rippleColor;
            this.rippleDrawable = new RippleDrawable(colorStateList, null, this.rippleShapeDrawable);
        }
        if (this.layerDrawable == null) {
            // Layers are ripple, then foregroundShape, then content; index 2, the content layer,
            // gets the id that setContentDrawable swaps by and is the layer updateLayerInsets
            // positions.
            Drawable[] drawableArr = {this.rippleDrawable, this.foregroundShape, this.contentDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
            this.layerDrawable = layerDrawable;
            layerDrawable.setId(2, 2131296672);
        }
        return this.layerDrawable;
    }

    public final InsetDrawableWrapper wrapWithInset(Drawable drawable) {
        int verticalInset;
        int horizontalInset;
        MaterialCardView materialCardView = this.card;
        // With compat padding the vertical inset is 1.5 times the max elevation and the horizontal
        // one 1 times it, each plus getMaxInset when overlap is prevented, rounded up; elevation 4
        // with no corner inset gives 6 and 4. Without compat padding both are 0.
        if (materialCardView.getUseCompatPadding()) {
            float cornerInset = 0.0f;
            verticalInset = (int) Math.ceil((shouldPreventCornerOverlap() ? getMaxInset() : 0.0f) + (materialCardView.getMaxCardElevation() * 1.5f));
            if (shouldPreventCornerOverlap()) {
                cornerInset = getMaxInset();
            }
            horizontalInset = (int) Math.ceil(cornerInset + materialCardView.getMaxCardElevation());
        } else {
            horizontalInset = 0;
            verticalInset = 0;
        }
        // The horizontal value goes in the first and third positions, the vertical one in the
        // second and fourth.
        return new InsetDrawableWrapper(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }

    // Places the content layer in the card corner chosen by gravity, mirrored for right-to-left layouts.
    public final void updateLayerInsets(int width, int height) {
        LayerDrawable layerDrawable = this.layerDrawable;
        if (layerDrawable != null) {
            MaterialCardView materialCardView = this.card;
            int verticalPadding;
            int horizontalPadding;
            if (materialCardView.getUseCompatPadding()) {
                // Twice the unrounded per-side amounts used in wrapWithInset, to cover both sides;
                // elevation 4 with no corner inset gives 12 vertical and 8 horizontal.
                verticalPadding = (int) Math.ceil((materialCardView.getMaxCardElevation() * 1.5f + (shouldPreventCornerOverlap() ? getMaxInset() : 0.0f)) * 2.0f);
                horizontalPadding = (int) Math.ceil((materialCardView.getMaxCardElevation() + (shouldPreventCornerOverlap() ? getMaxInset() : 0.0f)) * 2.0f);
            } else {
                verticalPadding = 0;
                horizontalPadding = 0;
            }
            int cardGravity = this.gravity;
            int startInset;
            // The far-side offset leaves a box iconSize plus the padding wide, placed
            // iconMargin from the chosen edge.
            if ((cardGravity & Gravity.END) == Gravity.END) {
                // Example: width 200, iconMargin 16, iconSize 24 and horizontal padding 8 give
                // startInset 152 and endInset 16, leaving 32 px.
                startInset = width - this.iconMargin - this.iconSize - horizontalPadding;
            } else {
                startInset = this.iconMargin;
            }
            // Vertical placement mirrors the horizontal one: BOTTOM gravity keeps iconMargin below
            // and pushes the top down, otherwise the layer sits iconMargin below the top.
            int bottomInset = (cardGravity & Gravity.BOTTOM) == Gravity.BOTTOM ? this.iconMargin : height - this.iconMargin - this.iconSize - verticalPadding;
            int endInset;
            if ((cardGravity & Gravity.END) == Gravity.END) {
                endInset = this.iconMargin;
            } else {
                endInset = width - this.iconMargin - this.iconSize - horizontalPadding;
            }
            int topInset = (cardGravity & Gravity.BOTTOM) == Gravity.BOTTOM ? height - this.iconMargin - this.iconSize - verticalPadding : this.iconMargin;
            WeakHashMap weakHashMap = ViewCompat.a;
            // setLayerInset takes left, top, right, bottom, so in right-to-left layouts the start
            // value goes to the right edge.
            if (materialCardView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                layerDrawable.setLayerInset(2, endInset, topInset, startInset, bottomInset);
            } else {
                layerDrawable.setLayerInset(2, startInset, topInset, endInset, bottomInset);
            }
        }
    }

    public final void setForegroundVisible(boolean visible, boolean animate) {
        float target;
        float remaining;
        Drawable drawable = this.contentDrawable;
        // Does nothing while there is no content drawable.
        if (drawable != null) {
            if (animate) {
                if (visible) {
                    target = 1.0f;
                } else {
                    target = 0.0f;
                }
                if (visible) {
                    remaining = 1.0f - this.animationProgress;
                } else {
                    remaining = this.animationProgress;
                }
                ValueAnimator valueAnimator = this.alphaAnimator;
                // Any running fade is cancelled first so that two animators never drive the layer
                // at once.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    this.alphaAnimator = null;
                }
                float[] values = {this.animationProgress, target};
                ValueAnimator ofFloat = ValueAnimator.ofFloat(values);
                this.alphaAnimator = ofFloat;
                ofFloat.addUpdateListener(new AnimatorUpdateHandler(1, this));
                this.alphaAnimator.setInterpolator(this.interpolator);
                // Duration scales with the distance left: progress 0.4 fading in with showDuration
                // 300 runs 0.6 × 300 = 180 ms, and a call already at its target runs 0 ms.
                this.alphaAnimator.setDuration((long) (remaining * (visible ? this.showDuration : this.hideDuration)));
                this.alphaAnimator.start();
                return;
            }
            // The non-animated path sets alpha to 255 or 0 directly and records the matching
            // progress, so a later animated call starts from the right point.
            drawable.setAlpha(visible ? 255 : 0);
            this.animationProgress = visible ? 1.0f : 0.0f;
        }
    }

    public final void setContentDrawable(Drawable drawable) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint applied next does not reach
            // other drawables created from the same resource.
            Drawable mutated = drawable.mutate();
            this.contentDrawable = mutated;
            DrawableCompat.h(mutated, this.strokeColor);
            // Visibility is applied without animation, so a new drawable appears at full or zero
            // alpha instead of fading in.
            setForegroundVisible(this.card.l, false);
        } else {
            // A null argument falls back to PLACEHOLDER_DRAWABLE, which is itself null above API
            // 28.
            this.contentDrawable = PLACEHOLDER_DRAWABLE;
        }
        LayerDrawable layerDrawable = this.layerDrawable;
        // If the layer already exists its content layer is replaced by id; otherwise
        // buildForegroundLayer picks up contentDrawable when it first runs.
        if (layerDrawable != null) {
            layerDrawable.setDrawableByLayerId(2131296672, this.contentDrawable);
        }
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        MaterialShapeDrawable materialShapeDrawable = this.backgroundDrawable;
        materialShapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        materialShapeDrawable.y = !materialShapeDrawable.k();
        MaterialShapeDrawable foreground = this.foregroundShape;
        if (foreground != null) {
            foreground.setShapeAppearanceModel(shapeAppearanceModel);
        }
        // rippleShapeDrawable stays null until buildForegroundLayer, which creates it from the
        // current shapeAppearance.
        MaterialShapeDrawable ripple = this.rippleShapeDrawable;
        if (ripple != null) {
            ripple.setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * All three conditions must hold; wrapWithInset and updateLayerInsets add getMaxInset only in
     * that case.
     */
    public final boolean shouldPreventCornerOverlap() {
        MaterialCardView materialCardView = this.card;
        return materialCardView.getPreventCornerOverlap() && this.backgroundDrawable.k() && materialCardView.getUseCompatPadding();
    }

    // Walks up through parents whose state this view duplicates and checks whether that view is clickable.
    public final boolean isClickableInHierarchy() {
        View view = this.card;
        if (view.isClickable()) {
            return true;
        }
        // Example: a non-clickable card that duplicates its parent's state, inside a clickable
        // parent that does not, returns true; without duplication only the card's own flag counts.
        boolean duplicatesParentState = view.isDuplicateParentStateEnabled();
        View current = view;
        // Stops at the first ancestor that does not duplicate its parent's state, or when the
        // parent is not a View, and tests that view.
        while (duplicatesParentState) {
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            current = (View) parent;
            duplicatesParentState = current.isDuplicateParentStateEnabled();
        }
        return current.isClickable();
    }

    public final void updateForeground() {
        Drawable drawable;
        Drawable previous = this.foregroundDrawable;
        // Clickable cards get the ripple layer, others only the plain foreground shape.
        if (isClickableInHierarchy()) {
            drawable = buildForegroundLayer();
        } else {
            drawable = this.foregroundShape;
        }
        this.foregroundDrawable = drawable;
        // The card's foreground is touched only when the choice changed; an existing InsetDrawable
        // keeps its insets and just receives the new inner drawable, otherwise a freshly computed
        // wrapper is installed.
        if (previous != drawable) {
            MaterialCardView materialCardView = this.card;
            if (materialCardView.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable) materialCardView.getForeground()).setDrawable(drawable);
            } else {
                materialCardView.setForeground(wrapWithInset(drawable));
            }
        }
    }

    public final void updateContentPadding() {
        float cornerInset;
        float radiusOffset;
        MaterialCardView materialCardView = this.card;
        // Needs prevent-overlap on, plus either backgroundDrawable.k() false or
        // shouldPreventCornerOverlap true.
        if ((materialCardView.getPreventCornerOverlap() && !this.backgroundDrawable.k()) || shouldPreventCornerOverlap()) {
            cornerInset = getMaxInset();
        } else {
            cornerInset = 0.0f;
        }
        if (materialCardView.getPreventCornerOverlap() && materialCardView.getUseCompatPadding()) {
            // Example: card radius 10 gives 0.2929 × 10 ≈ 2.93.
            radiusOffset = (float) ((1.0d - SHADOW_ANGLE_COS) * materialCardView.getCardViewRadius());
        } else {
            radiusOffset = 0.0f;
        }
        // The cast truncates toward zero: cornerInset 4 minus 2.93 gives 1.07 and so 1, and a
        // difference of -0.5 gives 0.
        int inset = (int) (cornerInset - radiusOffset);
        Rect rect = this.contentBounds;
        materialCardView.e.set(rect.left + inset, rect.top + inset, rect.right + inset, rect.bottom + inset);
        CardViewBackgroundDelegate backgroundDelegate = materialCardView.g;
        CardViewBase cardViewBase = (CardViewBase) backgroundDelegate.cardView;
        // Without compat padding the delegate's shadow padding is cleared to zero; otherwise it is
        // the CardViewMath paddings for the drawable's shadow size and corner radius, each rounded
        // up.
        if (!cardViewBase.getUseCompatPadding()) {
            backgroundDelegate.setShadowPadding(0, 0, 0, 0);
            return;
        }
        CardViewBackgroundDrawable cardViewBackgroundDrawable = (CardViewBackgroundDrawable) ((Drawable) backgroundDelegate.backgroundDrawable);
        float shadowSize = cardViewBackgroundDrawable.shadowSize;
        float cornerRadius = cardViewBackgroundDrawable.cornerRadius;
        boolean preventCornerOverlap = cardViewBase.getPreventCornerOverlap();
        int horizontalPadding = (int) Math.ceil((double) CardViewMath.horizontalPadding(shadowSize, cornerRadius, preventCornerOverlap));
        int verticalPadding = (int) Math.ceil((double) CardViewMath.verticalPadding(shadowSize, cornerRadius, ((CardViewBase) backgroundDelegate.cardView).getPreventCornerOverlap()));
        backgroundDelegate.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    public final void updateBackground() {
        // A set backgroundDirty skips replacing the background, but the foreground is wrapped
        // again either way, with insets recomputed from the current elevation and corners.
        if (!this.backgroundDirty) {
            this.card.setBackgroundInternal(wrapWithInset(this.backgroundDrawable));
        }
        this.card.setForeground(wrapWithInset(this.foregroundDrawable));
    }
}
