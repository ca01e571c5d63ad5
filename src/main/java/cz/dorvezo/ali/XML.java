package cz.dorvezo.ali;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One XML element: name, attributes in document order, text value and child elements. Text of an
 * element with children is trimmed; a leaf keeps its text as it is. toString() gives XML text that
 * parse() reads back.
 */
public class XML {

    private String mName;
    private String mValue = "";
    private final LinkedHashMap<String, String> mAttributes = new LinkedHashMap<String, String>();
    private final ArrayList<XML> mChildren = new ArrayList<XML>();

    public XML(String rootName) {
        mName = rootName;
    }

    /**
     * Returns null for null, empty or malformed text.
     */
    public static XML parse(String text) {
        if (text == null)
            return null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // Relaxed for element names such as "0" (files/favorite_contacts.xml); end tags and
            // the end of the text are still checked below.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            parser.setInput(new StringReader(text));
            ArrayList<XML> stack = new ArrayList<XML>();
            ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
            XML root = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    XML element = new XML(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++)
                        element.mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    if (stack.isEmpty())
                        root = element;
                    else
                        stack.get(stack.size() - 1).mChildren.add(element);
                    stack.add(element);
                    texts.add(new StringBuilder());
                } else if (event == XmlPullParser.TEXT && !stack.isEmpty()) {
                    texts.get(texts.size() - 1).append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    XML element = stack.remove(stack.size() - 1);
                    if (!element.mName.equals(parser.getName()))
                        return null;
                    String value = texts.remove(texts.size() - 1).toString();
                    element.mValue = element.mChildren.isEmpty() ? value : value.trim();
                }
            }
            return stack.isEmpty() ? root : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the file is missing or does not parse.
     */
    public static XML load(String filePath) {
        try {
            return parse(new String(Files.readAllBytes(new File(filePath).toPath()), "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    public boolean save(String filePath) {
        try {
            Files.write(new File(filePath).toPath(), toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Releases the element. Nothing is held outside the Java object, so this does nothing.
     */
    public void close() {
    }

    /**
     * Deep copy: changes to it do not reach this element.
     */
    @Override
    public XML clone() {
        XML copy = new XML(mName);
        copy.mValue = mValue;
        copy.mAttributes.putAll(mAttributes);
        for (XML child : mChildren)
            copy.mChildren.add(child.clone());
        return copy;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * First child with that name, or null.
     */
    public XML getChild(String name) {
        for (XML child : mChildren)
            if (child.mName.equals(name))
                return child;
        return null;
    }

    public String getChildValue(String name) {
        XML child = getChild(name);
        return child == null ? null : child.mValue;
    }

    /**
     * Sets the text of the first child with that name, adding the child when it is missing.
     */
    public void setChildValue(String name, String value) {
        XML child = getChild(name);
        if (child == null) {
            child = new XML(name);
            mChildren.add(child);
        }
        child.mValue = value;
    }

    public XML[] getChildren() {
        return mChildren.toArray(new XML[mChildren.size()]);
    }

    public XML getChildWithAttribute(String childName, String attrName, String attrValue) {
        for (XML child : mChildren)
            if (child.mName.equals(childName) && child.hasAttributeWithValue(attrName, attrValue))
                return child;
        return null;
    }

    /**
     * Appends a child, also when one with the same name exists.
     */
    public void addChild(XML child) {
        mChildren.add(child);
    }

    /**
     * Replaces the first child named like the given one, or appends it when there is none.
     */
    public void replaceChild(XML child) {
        for (int i = 0; i < mChildren.size(); i++) {
            if (mChildren.get(i).mName.equals(child.mName)) {
                mChildren.set(i, child);
                return;
            }
        }
        mChildren.add(child);
    }

    public void replaceChild(String name, String value) {
        setChildValue(name, value);
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void removeAttribute(String name) {
        mAttributes.remove(name);
    }

    public boolean hasAttributeWithValue(String attr, String value) {
        String v = mAttributes.get(attr);
        return v != null && v.equals(value);
    }

    /**
     * Value of the descendant reached by child names separated by "/" ("a/b" is child b of child
     * a); an empty path gives this element's value. Null when a step is missing.
     */
    public String getValueAtPath(String path) {
        XML element = this;
        for (String part : path.split("/")) {
            if (part.length() == 0)
                continue;
            element = element.getChild(part);
            if (element == null)
                return null;
        }
        return element.mValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(mName);
        for (Map.Entry<String, String> a : mAttributes.entrySet())
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        if (mChildren.isEmpty() && (mValue == null || mValue.length() == 0)) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (mValue != null)
            sb.append(escape(mValue));
        for (XML child : mChildren)
            child.write(sb);
        sb.append("</").append(mName).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
