/*
 * Tracks the index of the shown step and moves between steps with show. show builds the target
 * step's layout and wires its buttons to next, previous and the hide action. It adds the step to
 * the container once, then slides the old and new steps in opposite directions. Forward moves
 * slide the old step left and bring the new one in from the right; backward moves mirror this.
 * start shows the first step and stores the hide action used by the toolbar's close button.
 */
package me.dwnld.fragments.welcome.data;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.dwnld.R;
import me.dwnld.fragments.welcome.view.WelcomeBoardHideAction;

/**
 * Runs the welcome steps one after another inside @id/fl_screens_container of the wizard's root.
 * Each step's @id/btnPositive moves on (the last one finishes), an optional @id/btn_welcome_back
 * moves back, and the toolbar's negative button closes the wizard.
 */
public class WelcomeBoard {
    private final CustomizationAction mAction;
    private final ViewGroup mRoot;
    private final ViewGroup mContainer;
    private final View mToolbar;
    private final List<WelcomeStep> mSteps;
    private WelcomeBoardHideAction mHideAction;
    /**
     * -1 until the first step is shown, so show then has no old step to slide out.
     */
    private int mCurrent = -1;

    public WelcomeBoard(CustomizationAction action, ViewGroup root, View toolbar, List<WelcomeStep> steps) {
        mAction = action;
        mRoot = root;
        mContainer = (ViewGroup) root.findViewById(R.id.fl_screens_container);
        mToolbar = toolbar;
        mSteps = steps;
    }

    public void start(WelcomeBoardHideAction hideAction) {
        mHideAction = hideAction;
        show(0, true);
    }

    public void next() {
        // On the last step the forward button finishes the wizard instead of moving on.
        if (mCurrent == mSteps.size() - 1) {
            mAction.onFinish();
        } else {
            show(mCurrent + 1, true);
        }
    }

    public void previous() {
        // On the first step previous does nothing.
        if (mCurrent > 0) {
            show(mCurrent - 1, false);
        }
    }

    private void show(int index, boolean forward) {
        WelcomeStep step = mSteps.get(index);
        // initLayout and the listeners are redone on every visit, so a step shown again gets its
        // buttons wired afresh.
        step.initLayout(mRoot);
        step.withNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide action is null until start is called; before that a tap does nothing.
                if (mHideAction != null) {
                    mHideAction.onHideNeed();
                }
            }
        });
        step.layout.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        View back = step.layout.findViewById(R.id.btn_welcome_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previous();
                }
            });
        }
        // The last step finishes through its own button, so the toolbar's close button goes.
        View negative = mToolbar.findViewById(R.id.btnNegative);
        if (negative != null) {
            negative.setVisibility(index == mSteps.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        step.layout.animate().cancel();
        // A step is added to the container only once, since adding a view that already has a
        // parent throws.
        if (step.layout.getParent() == null) {
            mContainer.addView(step.layout);
        }
        // The old step slides out in the direction of the move. mCurrent changes only after both
        // slides have started, so here it still names the old step.
        if (mCurrent >= 0) {
            WelcomeStep old = mSteps.get(mCurrent);
            if (forward) {
                old.hideToLeft();
            } else {
                old.hideToRight();
            }
        }
        if (forward) {
            step.showFromRight();
        } else {
            step.showFromLeft();
        }
        mCurrent = index;
    }
}
