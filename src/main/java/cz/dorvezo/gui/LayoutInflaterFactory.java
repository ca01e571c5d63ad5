package cz.dorvezo.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.gui.theme.Theme;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/** Contains inner-classes whose factory methods are added to {@link LayoutInflater}. */
public class LayoutInflaterFactory {

    /**
     * HashMap containing mapping from view names to class constructors which should be used
     * to inflate a view of that class, and a associated class constructor for 'Theme' class
     * that is specific to this view. Static HashMap is used as a cache.
     */
    private static HashMap<String, Info> sInfoMap = new HashMap<String, Info>();

    /**
     * Package prefixes tried for view names that are not fully qualified.
     * See {@link #findViewClass(String, ClassLoader)}.
     */
    private static String[] sPrefixes = {
            "android.support.v4.widget",
            "android.support.v4.view",
            "android.widget",
            "android.webkit",
            "android.view",
            "android.graphics.drawable",
    };

    /**
     * Creates new {@link LayoutInflater} for given context and also sets
     * wrapped {@link LayoutInflater.Factory2} or {@link LayoutInflater.Factory} (depending on
     * {@link android.os.Build.VERSION#SDK_INT}) that provides created views actual theming.
     *
     * @param context Context to use when creating {@link LayoutInflater}.
     * @return The new {@link LayoutInflater} with set factory for creating themed views.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static LayoutInflater create(Context context) {
        // The context's inflater is cloned so the factory is installed on a private copy. The
        // previous factories are read from the original and wrapped, so they still run first.
        LayoutInflater factoryInflater = LayoutInflater.from(context);
        LayoutInflater newInflater = factoryInflater.cloneInContext(context);

        // Wrap any previously defined view factory to preserve previous functionality;
        // the wrapper attaches a Theme to each view the previous factory created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            newInflater.setFactory2(new Api11(factoryInflater.getFactory(), factoryInflater.getFactory2()));
        else
            newInflater.setFactory(new Api10(factoryInflater.getFactory()));

        return newInflater;
    }

    /**
     * The main logic of view creation. If <b>view</b> is null, a new one is instantiated.
     * A "Theme" object is attached to the view under the {@code R.id.theme} tag and its
     * drawable state is refreshed.
     *
     * @param view View created by a previous factory, or null.
     * @param name Name of inflated view, with or without package prefix.
     * @param context {@link android.content.Context} in which is view inflated.
     * @param attrs {@link AttributeSet} of the created view.
     * @return Created or provided {@link View} with attached "Theme" object.
     * @throws InflateException If the view class or its "Theme" class could not be used.
     */
    protected static View createTaggedView(View view, String name, Context context, AttributeSet attrs) {
        // Any failure, including ClassCastException from asSubclass and exceptions thrown by a
        // Theme constructor, is rethrown below as InflateException carrying the view name.
        try {
            // 1) Find info about this View name.
            Info viewInfo = sInfoMap.get(name);
            if (viewInfo == null || (view == null && viewInfo.view == null))
                viewInfo = loadInfo(name, context, view);

            if (viewInfo == null)
                return null;

            // 2) Instantiate view if no previous factory created it.
            if (view == null) {
                view = viewInfo.view.newInstance(context, attrs);
            }

            // 3) Instantiate new Theme associated with this view.
            view.setTag(R.id.theme, viewInfo.theme.newInstance(view, attrs));

            // Refresh the view to deploy theme drawables.
            view.refreshDrawableState();

            // Only a context that is this package's Activity gets the custom font. A wrapping
            // context such as ContextThemeWrapper is not one and is skipped.
            if (context instanceof cz.dorvezo.gui.Activity && view instanceof TextView) {
                cz.dorvezo.gui.Activity activity = (cz.dorvezo.gui.Activity) context;
                activity.setCustomFont((TextView) view);
            }

        } catch (Exception e) {
            throw new InflateException("Failed to inflate: " + name, e);
        }

        return view;
    }

    /**
     * Tries to find view class with provided name in provided class loader. If
     * the class name contains no "." character, it is tried with each of the
     * {@link #sPrefixes} first. Then the name itself is tried, and finally
     * "cz.dorvezo.[package].widget.[name]".
     *
     * @param qualifiedName View name, with or without prefix.
     * @param classLoader {@link ClassLoader} to find view class.
     * @return View class for provided name or null, if it could not be found.
     */
    private static Class<? extends View> findViewClass(String qualifiedName, ClassLoader classLoader) {
        int point = qualifiedName.lastIndexOf('.');
        // Prefixes are tried in array order and the first loaded class wins, e.g. "ViewPager"
        // resolves to android.support.v4.view.ViewPager. A found class that is not a View throws
        // ClassCastException instead of moving on to the next prefix.
        if (point == -1) { // name without package prefix
            for (String prefix : sPrefixes) {
                try {
                    return classLoader.loadClass(prefix + "." + qualifiedName).asSubclass(View.class);
                } catch (ClassNotFoundException e) {
                    // Unqualified classname not found in this package, continue.
                }
            }
        }

        try {
            return classLoader.loadClass(qualifiedName).asSubclass(View.class);

        } catch (ClassNotFoundException e) {
            // Not found under any of the prefixes or under provided class name.

            try {
                // At this moment, try to find view name in cz.dorvezo package.
                String library = qualifiedName.substring(0, point);
                String name = qualifiedName.substring(point + 1);

                // Everything before the last dot is the library: "gui.Button" is tried as
                // "cz.dorvezo.gui.widget.Button", and "a.b.Name" as
                // "cz.dorvezo.a.b.widget.Name".
                return classLoader.loadClass("cz.dorvezo." + library + ".widget." + name).asSubclass(View.class);

            } catch (ClassNotFoundException e2) {
                return null;
            }
        }
    }

    /**
     * Loads and returns {@link Info} associated with view of provided name and caches it.
     * The Theme class is looked up as "[view class]$Theme" and then as
     * "cz.dorvezo.gui.theme.[view class]Theme"; if neither exists, the superclasses
     * of the view are tried in the same manner.
     *
     * @param qualifiedName View name, with or without prefix.
     * @param context Context that has been used for inflating view.
     * @param view Instance of actual view or null, if the view is yet to be created.
     * @return Successfully created {@link Info}.
     * @throws NoSuchMethodException If view does not have constructor with correct
     *                               parameters specified.
     */
    private static Info loadInfo(String qualifiedName, Context context, View view) throws NoSuchMethodException {
        ClassLoader classLoader = context.getClassLoader();

        Info viewInfo;
        Class<? extends View> viewClass;

        // A view from a parent factory fixes the class from the instance, and the Info then has no
        // view constructor.
        if (view == null) {
            // 1) No view provided, find its class and its constructor that will be
            // needed for instantiation.
            viewClass = findViewClass(qualifiedName, classLoader);
            if (viewClass == null)
                throw new IllegalArgumentException("Cannot locate view class for " + qualifiedName);

            viewInfo = new Info();
            // getConstructor finds only a public (Context, AttributeSet) constructor; without one
            // it throws NoSuchMethodException.
            viewInfo.view = viewClass.getConstructor(Context.class, android.util.AttributeSet.class);

        } else {
            // 2) Create Info from existing View instance, no constructor is needed.
            viewInfo = new Info();
            viewClass = view.getClass();
        }

        // 3) Look-up Theme class of the view or its appropriate super class.
        while (true) {
            // Each step needs a public constructor taking exactly the current class and
            // AttributeSet. For android.widget.Button, "android.widget.Button$Theme" is tried,
            // then "cz.dorvezo.gui.theme.android.widget.ButtonTheme", then the same two for
            // TextView. Past View the superclass is Object, so asSubclass throws
            // ClassCastException and the search ends with that exception.
            String viewClassName = viewClass.getName();
            try {
                // Now find Theme class associated with this View class.
                viewInfo.theme = classLoader.loadClass(viewClassName + "$Theme").asSubclass(Theme.class)
                            .getConstructor(classLoader.loadClass(viewClassName),
                                    android.util.AttributeSet.class);
                // Found the proper Theme class, stop the search.
                break;

            } catch (Exception f) {
                try {
                    // Fall back to a theme class in the theme package.
                    viewInfo.theme = classLoader.loadClass("cz.dorvezo.gui.theme." + viewClassName + "Theme").asSubclass(Theme.class)
                            .getConstructor(classLoader.loadClass(viewClassName), AttributeSet.class);
                    // Found the proper Theme class, stop the search.
                    break;

                } catch (Exception g) {
                    // Try the superclass of this view next.
                    viewClass = viewClass.getSuperclass().asSubclass(View.class);
                }
            }
        }

        // Cached under the name as written in the layout, not the resolved class. "TextView" and
        // "android.widget.TextView" get separate entries. An Info without a view constructor is
        // replaced when the name is later inflated with no view supplied.
        sInfoMap.put(qualifiedName, viewInfo);
        return viewInfo;
    }

    /**
     * Info describing a view class. Its {@link #view} constructor is used for inflating
     * the view and {@link #theme} constructor is used for creating "Theme" child objects
     * for these views.
     */
    public static class Info {

        /**
         * View constructor used for inflating the view. Null if the Info was created
         * from an already existing view.
         */
        Constructor<? extends View> view = null;

        /** Theme constructor used for creating new Theme instances for this view. */
        Constructor<? extends Theme> theme = null;
    }

    /**
     * Factory specified for {@link LayoutInflater#setFactory(LayoutInflater.Factory)}.
     */
    protected static class Api10 implements LayoutInflater.Factory {

        /** Parent Factory specified previously in {@link LayoutInflater.Factory}. */
        final LayoutInflater.Factory mParent;

        public Api10(LayoutInflater.Factory parent) {
            mParent = parent;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            View parentView = null;

            // A view returned by a parent factory is themed, not replaced. With no view,
            // createTaggedView instantiates one.
            if (mParent != null)
                parentView = mParent.onCreateView(name, context, attrs);

            return createTaggedView(parentView, name, context, attrs);
        }
    }

    /**
     * Factory specified for {@link LayoutInflater#setFactory2(android.view.LayoutInflater.Factory2)}
     * usable for inflaters of API level 11+.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static class Api11 extends Api10 implements LayoutInflater.Factory2 {

        /** Parent Factory specified previously in {@link LayoutInflater.Factory2}. */
        final LayoutInflater.Factory2 mParent2;

        public Api11(LayoutInflater.Factory parent, LayoutInflater.Factory2 parent2) {
            super(parent);
            mParent2 = parent2;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            // Factory2 is preferred; the plain Factory is asked only when no Factory2 was set.
            if (mParent2 != null)
                view = mParent2.onCreateView(parent, name, context, attrs);
            else if (mParent != null)
                view = mParent.onCreateView(name, context, attrs);

            return createTaggedView(view, name, context, attrs);
        }
    }
}
