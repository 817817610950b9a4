package com.zalnelia.bluestack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.bluestack.R;

/**
 * This class is container layout for Ads.
 * This class displays ads items and ad-choice
 * */
public final class NativeContainer extends FrameLayout {


    /**
     * Parent View of Original view
     */
    private ViewGroup mSubstituteParent;

    /**
     * Holds the ad-choice view added by addAdChoice, so addView can keep it above every other
     * child.
     */
    private LinearLayout mAdChoiceViewContainer;

    public NativeContainer(@NonNull Context context) {
        super(context);
    }

    public NativeContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves children back out of the substitute parent, always taking index 0 until it is empty.
     * Only children tagged by addSubParent return to this container; any others are dropped with
     * the substitute. The tag is left on returned children.
     */
    private void removeSubParent(){
        if(mSubstituteParent!=null) {
            while (mSubstituteParent.getChildCount() > 0) {
                View childToRescue = mSubstituteParent.getChildAt(0);
                mSubstituteParent.removeViewAt(0);
                Object presentInOriginal = childToRescue.getTag(R.id.nativeAdTag);
                if(presentInOriginal!=null){
                    // Goes through the overridden addView, so the ad-choice container is raised
                    // again after each returned child.
                    this.addView(childToRescue);
                }
            }
            this.removeView(mSubstituteParent);
            mSubstituteParent = null;
        }
    }

    /**
     * Method for adding a view to this container. if ad-choice has been added.
     * it will bring ad-choice to front
     */
    @Override
    public void addView(View child) {
        // Only this one-argument overload raises the ad-choice container. Children added with
        // layout params, as in addAdChoice, skip that step.
        super.addView(child);
        if(mAdChoiceViewContainer!=null){
            this.bringChildToFront(mAdChoiceViewContainer);
        }
    }

    public void addAdChoice(@NonNull View view, int gravity){
        mAdChoiceViewContainer = new LinearLayout(this.getContext());
        mAdChoiceViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Position codes: 1 top-start, 2 bottom-end, 3 bottom-start, anything else top-end
        switch (gravity){
            case 1:
                gravity = Gravity.START|Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.END|Gravity.BOTTOM;
                break;
            case 3:
                gravity = Gravity.START|Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.END|Gravity.TOP;
        }
        // A view can have only one parent; adding it while still attached makes ViewGroup throw
        // IllegalStateException.
        ViewParent parent = view.getParent();
        if(parent!=null){
            ViewGroup adViewParent = (ViewGroup)parent;
            adViewParent.removeView(view);
        }

        mAdChoiceViewContainer.setGravity(gravity);
        mAdChoiceViewContainer.addView(view);
        // The same gravity is used twice: on the layout params it pins the container to a corner
        // of this FrameLayout, and on the LinearLayout it places the view inside the container.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        this.addView(mAdChoiceViewContainer, params);
    }

    public void resetContainer(){
        // The substitute parent goes first, as it may hold the ad-choice container and move it back.
        removeSubParent();
        if(mAdChoiceViewContainer!=null){
            this.removeView(mAdChoiceViewContainer);
        }
    }

    /**
     *
     * Adds a given Viewgroup as the parent of all views in the Customers original native view structure.
     * @param parent - The user created FrameLayout that will become the parent of the Customer's views.
     */
    public void addSubParent(@NonNull FrameLayout parent){
        // Children are moved before the substitute is attached here, so the loop never picks up
        // the substitute itself. Each moved child is tagged so removeSubParent can tell it apart
        // from views added later.
        mSubstituteParent = parent;
        while (this.getChildCount() > 0) {
            View childToRescue = this.getChildAt(0);
            this.removeViewAt(0);
            childToRescue.setTag(R.id.nativeAdTag, true);
            mSubstituteParent.addView(childToRescue);
        }
        // Detach from any earlier parent first, or addView would throw.
        if(mSubstituteParent.getParent()!=null){
            ViewGroup parentContainer = (ViewGroup) mSubstituteParent.getParent();
            parentContainer.removeView(mSubstituteParent);
        }
        addView(mSubstituteParent);
    }

}
