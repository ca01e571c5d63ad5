package cz.dorvezo.data.nrewrite;

import cz.dorvezo.ali.XML;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable number-rewriting rule set. Its XML (root name kept, "rewriting" by default):
 * <pre>
 * &lt;rewriting&gt;
 *   &lt;rule&gt;
 *     &lt;condition type="1"&gt;420&lt;/condition&gt;   (one per condition, param as text)
 *     &lt;action type="2"&gt;00&lt;/action&gt;         (one per action, in order)
 *   &lt;/rule&gt;
 * &lt;/rewriting&gt;
 * </pre>
 * Condition types: 1 starts with param, 2 does not start with, 3 equals, 4 length equals, 5 length
 * shorter than, 6 length longer than. Action types: 1 replace the matched prefix with param, 2
 * prepend param, 3 append param, 4 go on with the next rules, 5 override the dial-out account
 * (4 and 5 take no param). Rules are tried in order; a rule matches when all its conditions hold;
 * the first matching rule's actions apply and end the rewriting unless one of them is 4.
 */
public class NRewriting {

    private final String mName;
    private final List<Rule> mRules = new ArrayList<Rule>();

    /**
     * @param rules the rule-set XML; null gives an empty set
     */
    public NRewriting(XML rules) {
        mName = rules == null ? "rewriting" : rules.getName();
        if (rules == null)
            return;
        for (XML r : rules.getChildren()) {
            if (!r.getName().equals("rule"))
                continue;
            Rule rule = new Rule();
            for (XML item : r.getChildren()) {
                if (item.getName().equals("condition")) {
                    RuleCondition c = new RuleCondition();
                    c.setType(Integer.parseInt(item.getAttribute("type")));
                    c.setParam(item.getValue());
                    rule.getConditions().add(c);
                } else if (item.getName().equals("action")) {
                    RuleAction a = new RuleAction();
                    a.setType(Integer.parseInt(item.getAttribute("type")));
                    a.setParam(item.getValue());
                    rule.getActions().add(a);
                }
            }
            mRules.add(rule);
        }
    }

    public NRewriting(String rulesXml) {
        this(XML.parse(rulesXml));
    }

    public int getRuleCount() {
        return mRules.size();
    }

    /**
     * The live rule: changes to it are part of this set.
     */
    public Rule getRuleAt(int index) {
        return mRules.get(index);
    }

    public void removeRuleAt(int index) {
        mRules.remove(index);
    }

    public void addRule(Rule rule) {
        mRules.add(rule);
    }

    /**
     * A new XML of the current rules.
     */
    public XML getRules() {
        XML xml = new XML(mName);
        for (Rule rule : mRules) {
            XML r = new XML("rule");
            for (RuleCondition c : rule.getConditions())
                r.addChild(item("condition", c.getType(), c.getParam()));
            for (RuleAction a : rule.getActions())
                r.addChild(item("action", a.getType(), a.getParam()));
            xml.addChild(r);
        }
        return xml;
    }

    private static XML item(String name, int type, String param) {
        XML xml = new XML(name);
        xml.setAttribute("type", Integer.toString(type));
        xml.setValue(param);
        return xml;
    }

    /**
     * True when some rule overrides the dial-out account (action type 5).
     */
    public boolean isOverrideDial() {
        for (Rule rule : mRules)
            for (RuleAction a : rule.getActions())
                if (a.getType() == 5)
                    return true;
        return false;
    }
}
