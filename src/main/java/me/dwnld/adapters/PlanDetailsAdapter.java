/*
 * A fragment pager with one page per plan in PlanDetails. getItem serializes the plan with Gson
 * into the fragment's arguments, and PlanPageFragment parses it back in onCreateView to fill in
 * the name, price and description. The page's select button passes the parsed plan to planSelected
 * of the hosting ActivityPlanPurchase.
 */
package me.dwnld.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.dwnld.ActivityPlanPurchase;
import me.dwnld.R;
import me.dwnld.core.models.PlanDetails;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;
import me.dwnld.utils.Utils;

/**
 * Pager of the plans in ActivityPlanPurchase: one page each, whose button selects the plan.
 */
public class PlanDetailsAdapter extends FragmentStatePagerAdapter {

    /**
     * May be null, in which case getCount reports no pages.
     */
    private final PlanDetails planDetails;

    public PlanDetailsAdapter(FragmentManager fm, ActivityPlanPurchase activity, PlanDetails planDetails) {
        super(fm);
        this.planDetails = planDetails;
    }

    @Override
    public Fragment getItem(int position) {
        PlanPageFragment fragment = new PlanPageFragment();
        Bundle bundle = new Bundle();
        // Passing the plan as JSON in the arguments Bundle lets the framework recreate the
        // fragment with its plan after a restore, without any reference to this adapter.
        bundle.putString(PlanPageFragment.ARG_PLAN, Utils.getGson().toJson(planDetails.getPlans().get(position)));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null planDetails gives zero pages, so getItem is never asked for one.
        return planDetails != null ? planDetails.getPlans().size() : 0;
    }

    /**
     * One plan: name, price, description and a button that hands the plan to
     * ActivityPlanPurchase.planSelected.
     */
    public static class PlanPageFragment extends Fragment {

        static final String ARG_PLAN = "plan";

        /**
         * The framework recreates fragments through this public no-argument constructor.
         */
        public PlanPageFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.plan_details_page, container, false);
            // The arguments must hold ARG_PLAN as written by getItem.
            final PlanDetails.Plan plan = Utils.getGson().fromJson(getArguments().getString(ARG_PLAN), PlanDetails.Plan.class);
            ((TextView) view.findViewById(R.id.tv_plan_name)).setText(plan.name);
            ((TextView) view.findViewById(R.id.tv_plan_price)).setText(plan.price);
            ((TextView) view.findViewById(R.id.tv_plan_description)).setText(plan.description);
            view.findViewById(R.id.btn_plan_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check makes the button do nothing when the fragment is detached
                    // (getActivity is null) or is hosted by another activity.
                    if (getActivity() instanceof ActivityPlanPurchase) {
                        ((ActivityPlanPurchase) getActivity()).planSelected(plan);
                    }
                }
            });
            return view;
        }
    }
}
