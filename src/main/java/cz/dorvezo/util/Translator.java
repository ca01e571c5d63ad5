package cz.dorvezo.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import cz.dorvezo.gui.R;

import java.lang.reflect.Field;

public class Translator {

	public static final String LOCALIZED_FREFIX = "localized:";
	private Class<?> mTargetSpecificStrings;

	private Resources mResources;

	private static Translator translator = null;
	
	private Translator(Context context) 
	{
		try {
			// The app package's own string class is searched first, so its strings take
			// precedence; it is null when that class does not exist.
			mTargetSpecificStrings = Class.forName(context.getPackageName() + ".R$string");
		}
		catch (Exception e) {
			mTargetSpecificStrings = null;
		}

		mResources = context.getResources();
	}

	/**
	 * Translates strings from resources. String is expected to start with "localized:" string then has to follow ID of translated string.
	 * If not translation is needed then returns back original string 
	 * 
	 */
    private String translatePrivate(String text)
    {
    	// Null or empty input yields "", never null.
    	if (TextUtils.isEmpty(text)){
    		return "";
    	}
    	
        // Text without the prefix is returned unchanged. For example, "localized:app_name" looks
        // up the field app_name.
        if ((text.length() < LOCALIZED_FREFIX.length()) || !text.startsWith(LOCALIZED_FREFIX)) {
            return text;
        }

        text = text.substring(LOCALIZED_FREFIX.length());
        
        Field f = null;
        int id;
      
        try {
        	if (mTargetSpecificStrings != null)
        	{
        		f = mTargetSpecificStrings.getField(text);
        	}
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        try {
        	if (f == null)
        	{
        		// Falls back to the library's strings when the app has no such field.
        		f = R.string.class.getField(text);
        	}
	        
			// The field is static, so the argument to get is ignored.
			id = (Integer) f.get(text);
			
	        return mResources.getString(id);
		}
        catch (Exception e) { 
    		e.printStackTrace();
		}

        // On failure this returns the name after the prefix, not the original text.
        return text;
    }

    /**
     * One time initialization of this class. 
     * 
     * @param context
     */
    public static void init(Context context) {
    	// Only the first context is kept; later calls have no effect.
    	if (translator == null) {
    		translator = new Translator(context);
    	}
    }

    /**
     * Translates string using default Translator instance
     * 
     */
    public static String translate(String text)
    {
    	// init must have been called first.
    	return translator.translatePrivate(text);
    }
}
