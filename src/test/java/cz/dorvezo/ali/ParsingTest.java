/*
 * Exercises the XML and JSON parsers of the same package without any screen. Null or malformed
 * input parses to null rather than throwing; an XML clone takes edits that leave its source
 * untouched and survives a toString and parse round trip; children are found by name, by an
 * attribute's value, or in JSON by a slash path of keys and indexes.
 */
package cz.dorvezo.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * XML carries accounts, provisioning, themes and rewriting rules; JSON the provider's country list
 * (LoginActivity, SignupActivity, FlashMainActivity) and theme values.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void badOrMissingTextParsesToNull() {
        assertNull(XML.parse(null));
        // An unclosed title tag makes the whole document fail, not only that element.
        assertNull(XML.parse("<account><title>x</account>"));
        assertNull(JSON.parse(null));
        assertNull(JSON.parse("countries: us"));
    }

    @Test
    public void accountEditsStayInTheCloneAndRoundTrip() {
        XML account = XML.parse("<account id=\"7\"><title>Work</title><rewriting><rule/></rewriting></account>");
        // Edits go to the clone: setting a missing child such as cli adds it, while the original
        // keeps its title and gains no cli.
        XML copy = account.clone();
        copy.setChildValue("title", "Home");
        copy.setChildValue("cli", "12025550101");
        copy.setAttribute("disabled", "1");

        assertEquals("Work", account.getChildValue("title"));
        assertNull(account.getChildValue("cli"));
        // Serialising the clone and parsing it again must keep the changed values, the new
        // attribute and the nested rewriting rule.
        XML again = XML.parse(copy.toString());
        assertEquals("Home", again.getChildValue("title"));
        assertEquals("12025550101", again.getChildValue("cli"));
        assertEquals("1", again.getAttribute("disabled"));
        assertEquals("rule", again.getChild("rewriting").getChildren()[0].getName());
        // A missing child comes back as null rather than an empty element.
        assertNull(again.getChild("username"));
    }

    @Test
    public void plistFormIsFoundByItsTag() {
        XML template = XML.parse("<template><plist tag=\"newaccount\"><dict>a</dict></plist>"
                + "<plist tag=\"editaccount\"><dict>b</dict></plist></template>");
        // Both plist elements share a name, so the tag attribute's value picks the second one; a
        // value that matches none yields null.
        assertEquals("b", template.getChildWithAttribute("plist", "tag", "editaccount").getChildValue("dict"));
        assertNull(template.getChildWithAttribute("plist", "tag", "other"));
    }

    @Test
    public void countryListIsReadInOrder() {
        JSON.Array countries = JSON.Dict.parse("{\"countries\":[\"us\",\"cz\"]}").get("countries").asArray();
        List<String> codes = new ArrayList<>();
        for (JSON country : countries)
            codes.add(country.asString());
        assertEquals("[us, cz]", codes.toString());
        // Path segments are keys for objects and zero-based indexes for arrays: a/b/1 picks the
        // second element, "cz".
        assertEquals("cz", JSON.parse("{\"a\":{\"b\":[\"x\",\"cz\"]}}").getAtPath("a/b/1").asString());
        // A path through missing keys still returns a value whose asString is null, so the call
        // chain does not throw.
        assertNull(JSON.parse("{\"a\":1}").getAtPath("b/c").asString());
    }
}
