package cz.dorvezo.data.nrewrite;

import java.util.ArrayList;
import java.util.List;

/**
 * One rewriting rule: conditions that must all hold, and the actions then applied in order. The
 * lists are live and may be edited.
 */
public class Rule {

    private final List<RuleCondition> mConditions = new ArrayList<RuleCondition>();
    private final List<RuleAction> mActions = new ArrayList<RuleAction>();

    public List<RuleCondition> getConditions() {
        return mConditions;
    }

    public List<RuleAction> getActions() {
        return mActions;
    }
}
