/*
 * Abstract base for layout along one axis: subclasses report sizes, paddings and view edges and
 * react to layout passes. It keeps a mutable currentPosition plus two fixed objects whose kind
 * depends on the constructor: two strings, a LayoutHelper with a Rect, or a ConfigLoadListener
 * with a SizeHolder. create returns a LinearOrientation for orientation 0 or 1.
 */
package app.emoji;

import android.graphics.Rect;
import android.view.View;

import recycler.LayoutHelper;
import recycler.LinearOrientation;

import storage.DatabaseConnection;

import layout.ItemRange;

public abstract class OrientationHelper {
    public abstract int getCurrentStart();

    public abstract int getEndPadding();

    public abstract int getLayoutSize();

    public abstract int getModeSize();

    public abstract int getParentSize();

    public abstract int getStartPadding();

    public abstract int getTotalSpace();

    public abstract int getViewEnd(View view);

    public abstract int getViewEndWithMargin(View view);

    public abstract int getViewMargin(View view);

    public abstract int getViewSize(View view);

    public abstract int getViewStart(View view);

    public abstract int getViewStartWithMargin(View view);

    public abstract void offsetChildren(int amount);

    public abstract void onAfterLayout(DatabaseConnection connection);

    public abstract void onBeforeLayout(DatabaseConnection connection);

    public abstract void onChildAttached(DatabaseConnection connection);

    public abstract void onChildDetached(DatabaseConnection connection);

	public abstract void onMeasure(DatabaseConnection connection);
	
	public abstract void onLayout(DatabaseConnection connection);
	
	public abstract ItemRange createSpace(DatabaseConnection connection);

    /**
     * Integer.MIN_VALUE marks a position that has not been set.
     */
    public int currentPosition;

    /**
     * Typed as Object because each constructor stores a different kind of value here and in
     * rectOrSize.
     */
    public final Object layoutManager;

    public final Object rectOrSize;

    public OrientationHelper(String primary, String secondary, int position) {
        this.currentPosition = position;
        this.layoutManager = primary;
        this.rectOrSize = secondary;
    }

    /**
     * Any orientation other than 0 or 1 throws IllegalArgumentException.
     */
    public static OrientationHelper create(LayoutHelper layoutHelper, int orientation) {
        if (orientation == 0) {
            return new LinearOrientation(layoutHelper, 0);
        }
        if (orientation == 1) {
            return new LinearOrientation(layoutHelper, 1);
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    public int getTotalSpaceChange() {
        // Example: a current total space of 900 against a stored 800 gives 100. An unset position
        // gives 0 instead of a subtraction that would overflow.
        return Integer.MIN_VALUE == this.currentPosition ? 0 : getTotalSpace() - this.currentPosition;
    }

    /**
     * The position starts unset, so getTotalSpaceChange returns 0 until a position is stored.
     */
    public OrientationHelper(LayoutHelper layoutHelper) {
        this.currentPosition = Integer.MIN_VALUE;
        this.rectOrSize = new Rect();
        this.layoutManager = layoutHelper;
    }

    /**
     * The position starts at 0, so getTotalSpaceChange returns the full getTotalSpace() right
     * away.
     */
    public OrientationHelper(ConfigLoadListener layoutManager) {
        this.currentPosition = 0;
        this.rectOrSize = new SizeHolder();
        this.layoutManager = layoutManager;
    }
}
