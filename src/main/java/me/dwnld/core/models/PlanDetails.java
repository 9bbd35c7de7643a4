/*
 * Gson target for the plan list response. It holds a list of plans, each with identifiers, a name,
 * a price and a description.
 */
package me.dwnld.core.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan list served by charges/plans.
 */
public class PlanDetails {

    /**
     * Starts as an empty list, so getPlans is not null when the JSON has no plans key.
     */
    List<Plan> plans = new ArrayList<>();

    public List<Plan> getPlans() {
        return plans;
    }

    public static class Plan {
        public String id;
        public String name;
        public String iapProductId;
        public String price;
        public String description;
    }
}
