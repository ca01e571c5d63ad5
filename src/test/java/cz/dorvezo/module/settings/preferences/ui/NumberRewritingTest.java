/*
 * Drives the global number-rewriting rule screen through a full cycle. addPrefixRule builds a
 * starts-with condition and a replace-with action through the add dialogs, then leaves with Back,
 * which stores the rule. The test checks the engine's rewrite result and the listed rule text,
 * then the test screen's live output. It then edits the replacement, deletes the row through its
 * context menu, and builds one more rule from a condition that was deleted and added again.
 * addPrefixRule is also called by the address-book matching test, so its taps must work on the
 * rule screen in both modes.
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.SettingsBaseActivity;

/**
 * J47, J48: a global rule added on the rule screen is stored with the engine and listed when the
 * rules come back, rewrites a number on the test screen, is listed, edited and deleted from its
 * row when the rules are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberRewritingTest {

    @Test
    public void globalRuleAddedTestedEditedAndDeleted() {
        // Frames come at a phone's pace: the test screen lays itself out again on every frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Intent rewriting = new Intent(main, RewritingActivity.class)
                .putExtra(SettingsBaseActivity.INTENT_EXTRA_TITLE, "Number rewriting")
                .putExtra(RewritingActivity.INTENT_EXTRA_GLOBAL_SETTING, true)
                .putExtra(RewritingActivity.INTENT_EXTRA_IS_NUMBER_REWRITING, true);
        main.startActivity(rewriting);
        Activity rules = phone.follow();
        addPrefixRule(phone, rules, "00", "+");
        // The rule replaces the leading "00" with "+": "00420123" becomes "+420123".
        assertEquals("+420123", Instance.Contacts.NumberRewriting.rewrite(null, "00420123").number);
        // The listed row shows the condition as "^00" and, on an indented line below it, the
        // action as "~+".
        assertTrue(Phone.screen(rules).contains("^00\n  ~+\n"));

        Phone.tap(rules, "Test");
        Activity test = phone.follow();
        ((EditText) test.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD).stream()
                .filter(v -> v instanceof EditText).findFirst().get()).setText("00420123");
        // Runs the pending work so the test screen has rewritten the typed number before its text
        // is read.
        Phone.idle();
        assertTrue(Phone.screen(test).contains("+420123"));
        Phone.back(test);

        // A new rules screen is started from main, so the listing checked next is built from the
        // stored rules.
        main.startActivity(rewriting);
        rules = phone.follow();
        assertTrue(Phone.screen(rules).contains("^00\n  ~+\n"));
        Phone.tap(rules, "^00");
        Activity rule = phone.follow();
        EditText replacement = rule.findViewById(R.id.replace_with).findViewById(R.id.param);
        assertEquals("+", replacement.getText().toString());
        replacement.setText("011");
        // Back on the rule screen stores the edit, and follow returns to the rules list.
        Phone.back(rule);
        phone.follow();
        // With "011" as the replacement, "00420123" becomes "011420123".
        assertEquals("011420123", Instance.Contacts.NumberRewriting.rewrite(null, "00420123").number);
        assertTrue(Phone.screen(rules).contains("^00\n  ~011\n"));

        ArrayList<View> row = new ArrayList<>();
        rules.getWindow().getDecorView().findViewsWithText(row, "^00", View.FIND_VIEWS_WITH_TEXT);
        // row.get(0) is the view showing "^00"; the view two levels above it is the one whose
        // context menu holds Delete.
        Phone.contextMenu((View) row.get(0).getParent().getParent(), "Delete");
        assertEquals(0, Instance.Contacts.NumberRewriting.getRewriterRules(null).getChildren().length);

        // A condition deleted with its prefix typed and added again starts empty.
        Phone.tap(rules, "+");
        rule = phone.follow();
        rule.findViewById(R.id.add_conditions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_with).performClick();
        ((EditText) rule.findViewById(R.id.start_with).findViewById(R.id.param)).setText("00");
        // The condition is deleted after "00" was typed into it. The start_with row added again
        // below must come back empty, or the final rule would still require the prefix "00".
        Phone.contextMenu(rule.findViewById(R.id.start_with), "Delete");
        rule.findViewById(R.id.add_conditions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_with).performClick();
        rule.findViewById(R.id.add_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.prepend).performClick();
        ((EditText) rule.findViewById(R.id.prepend).findViewById(R.id.param)).setText("1");
        Phone.back(rule);
        phone.follow();
        // Traced: the re-added condition is empty, so "420123" passes it and the prepend action
        // adds "1", giving "1420123". Had the deleted "00" survived, this number would not match.
        assertEquals("1420123", Instance.Contacts.NumberRewriting.rewrite(null, "420123").number);
    }

    /** Adds a rule on the rule screen: numbers starting with the prefix get it replaced. */
    static void addPrefixRule(Phone phone, Activity rules, String prefix, String replacement) {
        // "+" opens a new rule screen. Each add button opens a dialog whose option inserts that
        // row, and the row's param field is filled afterwards.
        Phone.tap(rules, "+");
        Activity rule = phone.follow();
        rule.findViewById(R.id.add_conditions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_with).performClick();
        ((EditText) rule.findViewById(R.id.start_with).findViewById(R.id.param)).setText(prefix);
        rule.findViewById(R.id.add_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.replace_with).performClick();
        ((EditText) rule.findViewById(R.id.replace_with).findViewById(R.id.param)).setText(replacement);
        // Back stores the rule, and follow returns to the rules list so the caller sees it listed.
        Phone.back(rule);
        phone.follow();
    }
}
