/*
 * Edits one account held as an XML tree in mAccount through a form built from a plist by the
 * parent settings activity. loadForm fills mAccount in one of three ways: from XML passed in the
 * intent when opened as a subpage, from a clone of the registered account when editing, or as a
 * new empty account element. loadFormValue and saveFormValue map each form key onto a child value
 * of that tree. Subpages for codecs, DTMF and security get the serialized XML and hand it back
 * through onActivityResult. Saving runs canonization, an external provisioning check, then
 * validation and storage, and finish picks a new default account when the current one is missing.
 */
package cz.dorvezo.module.settings.account.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cz.dorvezo.account.Account;
import cz.dorvezo.ali.Pointer;
import cz.dorvezo.ali.XML;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.account.data.XMLFormElement;
import cz.dorvezo.module.settings.preferences.ui.RewritingActivity;
import cz.dorvezo.module.settings.ui.AboutActivity;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.module.settings.ui.PushTestActivity;
import cz.dorvezo.module.settings.ui.SipLogActivity;
import cz.dorvezo.module.settings.ui.components.FormEditText;
import cz.dorvezo.util.Translator;
import cz.dorvezo.util.Util;

public class AccountFormActivity extends PlistSettingsActivity {

    /**
     * Dialog ids for showDialog; onCreateDialog also uses the literal ids 1 to 4, 12 and 13, so
     * new ids must avoid all of these.
     */
    private static final int DIALOG_EXT_PROV_URL_START = 10;
    private static final int DIALOG_EXT_PROV_URL_RESULT = 11;
    public static final String EDITACCOUNT = "editaccount";
    public static final String NEWACCOUNT = "newaccount";
    // subpages
    protected static final String SRTPVIEWCONTROLLER = "SrtpViewController";
    /**
     * These names, and the SRTP one above, are compared with the plist child-pane class in
     * addPSChildPaneSpecifierOnClickListener to choose which subpage activity opens.
     */
    protected static final String CODECVIEWCONTROLLER = "CodecViewController";
    protected static final String VIDEOCODECVIEWCONTROLLER = "VideoCodecViewController";
    protected static final String DTMFVIEWCONTROLLER = "DtmfViewController";
    // custom
    protected static final String NUMBERREWRITTER = "numberRewriter";
    /**
     * Custom child-pane subtypes that addPSCustomChildPaneSpecifierOnClickListener matches to the
     * rewriting, push test, SIP log and about screens.
     */
    public static final String PUSHTEST = "PushTestActivity";
    protected static final String SIPLOGTYPE = "SipLogActivity";
    protected static final String ABOUTTYPE = "AboutActivity";
    protected static final String INTENT_EXTRA_DTMF_MODE = "INTENT_EXTRA_DTMF_MODE";
    protected static final String TEMP_INCOMINGMODE = "temp_incomingMode";
    
    protected static class Downloader extends Pointer{
   	}
    protected Downloader mDownloader;
    /**
     * Dialog text is read from these fields when the dialog is created, so callers set the field
     * and call removeDialog before showDialog to get the new text.
     */
    protected String mLastExtProvUrlError;
    protected String mLastValidationError;
    protected String mLastValidationTitle;
    protected String mPlistTag = null;
    protected String mDialogError;
    protected String mAccountId;
    /**
     * Working copy of the account; every form read and write goes through its child elements, and
     * subpages receive and return it as a string.
     */
    protected XML mAccount;
    /**
     * True when this form was opened by another account form; saving then returns the XML to that
     * form instead of storing it.
     */
    protected boolean mSubactivity;
    
    
    @Override
	protected void addPSChildPaneSpecifierOnClickListener(View view, final String clazz,
			final String file, final String title) {
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Class<?> c = null;
				
				// DTMF uses the plain priority list form, while audio and video codecs use the
				// codec subclasses.
				if (clazz != null && clazz.equals(AccountFormActivity.CODECVIEWCONTROLLER))
					c = AudioCodecPriorityListFormActivity.class;
				else if (clazz != null && clazz.equals(AccountFormActivity.VIDEOCODECVIEWCONTROLLER))
					c = VideoCodecPriorityListFormActivity.class;
				else if (clazz != null && clazz.equals(AccountFormActivity.DTMFVIEWCONTROLLER))
					c = PriorityListFormActivity.class;
				else if (clazz != null && clazz.equals(AccountFormActivity.SRTPVIEWCONTROLLER))
					c = AccountFormActivitySecure.class;

				// The subpage gets the plist asset to render, the flag that makes its loadForm
				// parse the passed XML, and the current account XML; request code 1 sends its
				// reply to the branch of onActivityResult that replaces the whole account.
				Intent intent = new Intent();
				intent.putExtra("INTENT_EXTRA_PLIST_ASSETS", file);
				intent.putExtra("INTENT_EXTRA_SUBACTIVITY", true);
				intent.putExtra("INTENT_EXTRA_ACCOUNT_DATA", mAccount.toString());
				intent.setClass(AccountFormActivity.this, c);
				intent.putExtra("INTENT_EXTRA_TITLE", title);
				startActivityForResult(intent, 1);
			}
		});
	}
    
    /**
     * Must differ from 1, because onActivityResult uses request code 1 for subpages that return
     * the whole account XML, not just the rewriting element.
     */
    protected static final int REQUEST_CODE_REWRITING = 2;
    
    @Override
	protected void addPSCustomChildPaneSpecifierOnClickListener(View view, final String subtype) {
		if (TextUtils.isEmpty(subtype))
			return;
			
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				if(subtype.equals(NUMBERREWRITTER)) {
					intent.setClass(AccountFormActivity.this, RewritingActivity.class);
					// The rewriting page edits only the rewriting child; when the account has
					// none, an empty child element is passed so the page still has a root to edit.
					XML rewriting = mAccount.getChild("rewriting");
					String value = rewriting == null ? Account.createEmptyChild("rewriting") : rewriting.toString();
					intent.putExtra("INTENT_EXTRA_REWRITING_DATA", value);
					intent.putExtra("INTENT_EXTRA_IS_NUMBER_REWRITING", true);
					intent.putExtra("INTENT_EXTRA_TITLE", getString(R.string.number_rewriting));
					startActivityForResult(intent, REQUEST_CODE_REWRITING);
				}
				else if(subtype.equals(PUSHTEST)) {
					intent.putExtra("INTENT_EXTRA_TITLE", getString(R.string.push_test));
					intent.putExtra("INTENT_EXTRA_ID", mAccount.getAttribute("id"));
					intent.setClass(AccountFormActivity.this, PushTestActivity.class);
					startActivity(intent);
				}
				else if(subtype.equals(SIPLOGTYPE)) {
					intent.setClass(AccountFormActivity.this, SipLogActivity.class);
					startActivity(intent);
				}
				else if(subtype.equals(ABOUTTYPE)) {
					intent.setClass(AccountFormActivity.this, AboutActivity.class);
					startActivity(intent);
				}
			}
		});
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode,  data);
        
        // A subpage returned, obtain data.
        if (resultCode == RESULT_OK && data != null) {
	    	Bundle extras = data.getExtras();
        	switch (requestCode) {
	    		case 1:
	    		{
	    			// A subpage returns the whole account XML, and it replaces the working copy so
	    			// edits made there are kept; if the extra is missing, the current copy stays.
	    			String xmlStr = extras.getString("INTENT_EXTRA_ACCOUNT_DATA");
	    			if (xmlStr != null)
	    				mAccount = XML.parse(xmlStr);
	    			break;
	    		}
	    		case REQUEST_CODE_REWRITING:
	    		{
	    			// Only the rewriting element comes back, so it replaces the matching child
	    			// rather than the whole account tree.
	    			String xmlStr = extras.getString("INTENT_EXTRA_REWRITING_DATA");
	    			XML rewriting = XML.parse(xmlStr);
	    			mAccount.replaceChild(rewriting);
	    			break;
	    		}
        	}
        }
    }
    
    @Override
    protected void saveAndClose() {
        
        // Remember all the values typed in controls.
        saveFormValues();

        // A subpage stores nothing; its edited XML goes back to the opening form, which takes it
        // in onActivityResult case 1.
        if (mSubactivity) {	
        	Intent intent = new Intent();
        	intent.putExtra("INTENT_EXTRA_ACCOUNT_DATA", mAccount.toString());
        	setResult(RESULT_OK, intent);
        	finish();
        }
        else if (!processAndSave())
            return;
        // A failed top-level save returns before reaching here, which keeps the form open so the
        // user can correct the values.
        finish();
    }

    @Override
    protected void closeWithoutSaving() {
        // Throw away changes and go back.
        finish();
    }
   
    
    // Account Form Methods
    protected String getAccountId() {
        // Null for a new account; loadForm, doProvisioning, the options menu and onBackPressed all
        // branch on whether this is set.
        return getIntent().getExtras().getString("INTENT_EXTRA_ID");
    }
    
    @Override
    protected FormElement loadForm() {
    	
    	mOkCancel = false;
        Bundle extras = getIntent().getExtras();
               
        // The tag chooses which plist of the account template the top-level form shows.
        mPlistTag = extras.getString("INTENT_EXTRA_PLIST_TAG");
        mAccountId = getAccountId();
        extras.getString("INTENT_EXTRA_INCOMPLETE_TEMPLATE_DATA");
        mSubactivity = extras.getBoolean("INTENT_EXTRA_SUBACTIVITY", false);
        String accountDataXML = extras.getString("INTENT_EXTRA_ACCOUNT_DATA");
        
        // Subpages (audio, dtmf, security, vcard etc.)
        if (mSubactivity) {
         	// Subpage path: the account arrives serialized from the parent, and the plist comes
         	// from the named asset under plists/; a missing asset gives a null form.
         	mAccount = XML.parse(accountDataXML);
        	String mPlistAssets = extras.getString("INTENT_EXTRA_PLIST_ASSETS");
        	XML plistXML = new URL("find-first:file.data:asset?plists/" + mPlistAssets).asXML();
        	if (plistXML != null) 
        		return XMLFormElement.convertPlist(plistXML);
        	else 
        		return null;
        }
        
        // Edit
        if (mAccountId != null) {
        	// Editing works on a clone, so changes reach the registered account only through
        	// doSaveAccount.
        	mAccount = Instance.Registration.findAccount(mAccountId).clone();
        } else
        	mAccount = new XML("account");

        // The template supplies the plist here and, later, canonizeValues and validate for saving;
        // it is assigned only on this top-level path.
        mAccountTemplate = GuiContext.instance().getDefaultAccountTemplate();
        XML plistXML = mAccountTemplate.getPlist(mPlistTag);
        if (plistXML != null) 
        	return XMLFormElement.convertPlist(plistXML);
        else 
        	return null;
    
    }
    
   
    /**
     * On success the returned account replaces the working copy, the controls are reloaded from
     * it, and it is validated and saved, which closes the form. On error the message is kept and
     * the result dialog is rebuilt to show it.
     */
    protected void extProvRequestCallback(final String error, final XML result) {
        setProgressVisibility(false);
        if (error == null) {
            mAccount = result.clone();
            reloadValues();
            if (validateAndSaveAfterProvisioning())
            	finish();
        } else {
        	mLastExtProvUrlError = error;
            removeDialog(DIALOG_EXT_PROV_URL_RESULT);
            showDialog(DIALOG_EXT_PROV_URL_RESULT);
        }
    }
    
    /**
     * processAndSave stops if this returns false; this version normalizes values through the
     * template and always returns true.
     */
    protected boolean preSaveAccount() {
        mAccountTemplate.canonizeValues(mAccount);
        return true;
    }
    
    /**
     * Returns false to stop the save when a provisioning URL is present. A new account prefers
     * newExtProvUrl and falls back to extProvUrl, while an existing account uses only extProvUrl;
     * an empty URL counts as none, so saving continues.
     */
    protected boolean doProvisioning() {
        String url;
        if(mAccountId == null) {
            // New account, give a chance to configure using the new ext. prov. URL
        	url = mAccount.getChildValue("newExtProvUrl");
        } else {
        	url = null;
        }
        if (url == null)
        	url = mAccount.getChildValue("extProvUrl");
        if (url != null && url.length() > 0) {
			removeDialog(DIALOG_EXT_PROV_URL_START);
			showDialog(DIALOG_EXT_PROV_URL_START);
			return false;
        }
       return true;        
    }
    
    /**
     * validate returns null when the account is valid, otherwise a message. Spaces become
     * underscores to form a Translator key, so "missing host" is looked up as
     * "localized:missing_host". The title and text are also kept for dialog 2.
     */
    protected boolean doValidateAccount() {
        String result = mAccountTemplate.validate(mAccount);
        if (result != null) {
            mLastValidationTitle = getResources().getString(R.string.validation_error);
            mLastValidationError = Translator.translate("localized:" + result.replace(' ', '_'));
            Toast.makeText(this, mLastValidationError,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    protected void doSaveAccount() {
        // Keeping the returned id lets later saves or a delete in this activity target the stored
        // account instead of creating another one.
        mAccountId = Util.saveAccount(mAccount);
    }   
    
    /**
     * Values are canonized before validation so the validator sees normalized values; provisioning
     * can stop the flow here and resume it later in extProvRequestCallback.
     */
    protected boolean processAndSave() {
    	if (!preSaveAccount())
            return false;
        if (!doProvisioning())
            return false;
        return validateAndSaveAfterProvisioning();
    }
    
    /**
     * Also the path taken after provisioning completes. The import attribute is removed only after
     * validation passes, just before storing.
     */
    protected boolean validateAndSaveAfterProvisioning() {
        if (!doValidateAccount()) {
        	showHighlight();
            return false;
        }       
        mAccount.removeAttribute("import");
        doSaveAccount();

        return true;
    }
    
    /**
     * Puts an error mark on empty text fields keyed title, username, password or host, and skips
     * non-text and non-empty elements. The marks depend only on emptiness, not on the message
     * validate returned.
     */
    public void showHighlight(){
    	
		for ( PlistSettingsActivity.ElementRecord elem : mElements ) {
			if ((elem.mValueElement == null) || !(elem.mValueElement instanceof FormEditText));
			else if (!( elem.mValueElement.getValue().equalsIgnoreCase("")))
				continue;
			else {
				FormEditText ele = (FormEditText) elem.mValueElement;
				String key = elem.mValueElement.getKey();
			
				if ( key.equalsIgnoreCase("title"))
						ele.setError(getString(R.string.invalid_title));
				if ( key.equalsIgnoreCase("username"))
						ele.setError(getString(R.string.invalid_username));
				if ( key.equalsIgnoreCase("password"))
						ele.setError(getString(R.string.invalid_password));
				if ( key.equalsIgnoreCase("host"))
						ele.setError(getString(R.string.invalid_domain));
			}
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 confirms deletion, then deletes and closes; 2 shows the last validation error; 3
        // and 4 are the SDES warning and error shown by the security subpage; 11 and 13 show
        // stored message text.
        switch (id) {
            case 1:
                return Util.createAlertDialog(this, R.string.delete_account_short, R.string.delete_account, R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int button) {
						deleteAccount();
						finish();
					}
                });
            case 2:
                return Util.createAlertDialog(this, mLastValidationTitle, mLastValidationError, null, null, R.string.ok, null);
            case 3:	
            	return Util.createAlertDialog(this, R.string.security_warning, R.string.sdes_warning, null, null, R.string.ok, null);
            case 4:
            	return Util.createAlertDialog(this, R.string.security_error, R.string.sdes_error, null, null, getString(R.string.ok), null);
            case DIALOG_EXT_PROV_URL_START:
                return Util.createAlertDialog(this, R.string.error, R.string.network_communication_error, null, null, R.string.ok, null);
            case DIALOG_EXT_PROV_URL_RESULT:
                return Util.createAlertDialog(this,R.string.error,mLastExtProvUrlError, null, null, R.string.ok, null);
            case 12:
                return Util.createAlertDialog(this, R.string.error, R.string.network_communication_error, null, null, R.string.ok, null);
            case 13:
                return Util.createAlertDialog(this, R.string.error, mDialogError, null, null, R.string.ok, null);
        }
        return super.onCreateDialog(id);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Bundle extras = getIntent().getExtras();
 		// The account menu appears only for a stored account on the top-level form; which menu
 		// resource is used depends on whether the disabled attribute is "1".
 		if (mAccountId != null && extras != null && !mSubactivity) {
	        int res = !mAccount.hasAttributeWithValue("disabled", "1") ? R.menu.account_menu_enabled : R.menu.account_menu_disabled;
	        getMenuInflater().inflate(res, menu);
	        return true;
        }
        else 
        	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.menu_account_delete);
    	if (item != null) {
    		// Accounts of type gsm cannot be deleted from this menu.
    		if (mAccount.hasAttributeWithValue("type", "gsm"))
    			item.setVisible(false);
    	}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
    	if (itemId == R.id.menu_account_delete) {
    		removeDialog(1);
    		showDialog(1);
    		return true;
    	}
    	if (itemId == R.id.menu_account_enable) { // Enables an account.
    		// Enable and disable change the attribute and then run the full save; if provisioning
    		// or validation stops it, the change stays in mAccount and the form stays open.
    		mAccount.setAttribute("disabled", "0");
    		if (processAndSave())
    			finish();
    		return true;
    	}
    	if (itemId == R.id.menu_account_disable) { // Disables an account.
    		mAccount.setAttribute("disabled", "1");
    		if (processAndSave())
    			finish();
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
    

    @Override
    public void onBackPressed() {
        // A new account with no username is discarded without validation; every other case goes
        // through saveAndClose.
        if (mAccountId == null && isUsernameEmpty())
            finish();
        else
            saveAndClose();
    }

/**
 * Reads the live control value, not mAccount, because saveFormValues has not yet run when
 * onBackPressed calls this. If there is no username element, it returns false, so the form is
 * saved.
 */
protected boolean isUsernameEmpty() {
      for ( PlistSettingsActivity.ElementRecord elem : mElements) {  
	        if (elem.mValueElement == null) continue;
	        
	        String key = elem.mValueElement.getKey();       
	        if (key == null) continue;
	        
	        if (key.equals("username")){
	        	String value = elem.mValueElement.getValue();
	        	return value == null || value.isEmpty();
	        }	        
        }
       return false;  
    }
  
  
   public boolean supportsWebCallback() {
        return Instance.Registration.supportsWebCallback(mAccount);
    }
   
   @Override
   protected boolean shouldBeElementEnabled(FormElement element) {
        if (!super.shouldBeElementEnabled(element))
            return false;

        return true;
    }

    // Delete account.
    protected void deleteAccount() {
        Util.deleteAccount(mAccountId);
    }

       
    @Override
	protected String loadFormValue(String key) {
		 // Returns null while mAccount is not yet set.
		 return mAccount != null ? mAccount.getChildValue(key) : null;
	}
    
    @Override
	protected void saveFormValue(String key, String value, ModificationProps props) {
		// props are ignored; each key is written as a direct child element of the account.
		mAccount.setChildValue(key, value);
	}

    // Change default account if needed.
	@Override
	public void finish() {
		super.finish();
         String defID = Instance.Registration.getDefaultAccount();
         // After closing, if no default account is set or it no longer exists, for example just
         // after a delete, the first enabled account becomes the default; with no enabled accounts
         // the default is left unchanged.
         if (TextUtils.isEmpty(defID) || Instance.Registration.findAccount(defID) == null) {
             int[] accounts = Instance.Registration.getEnabledAccountIndexes();
             if (accounts.length > 0)
                 Instance.Registration.setDefaultAccount(Instance.Registration.getAccountId(accounts[0]));
         }
	}
	
	@Override
	protected void openWebPage(String url, boolean registerCall) {
		super.openWebPage(url, registerCall);
	}
    
	
	
	@Override
	public String getTrackingTag () {
		return "Account";
	}
	
}
