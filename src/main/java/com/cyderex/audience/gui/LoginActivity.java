/*
 * Runs the sign-in screen: on creation it asks provisioning for the available countries, fills a
 * country list and dial-code prefix from the reply, and lets the user change country through
 * CountriesActivity. Login chains two asynchronous provisioning calls, startLogin then
 * startGetAccount, sharing one progress dialog that stays open until the last callback or a failed
 * start closes it. A successful account fetch ends the activity with RESULT_OK.
 */
package com.cyderex.audience.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderex.audience.android.R;
import com.cyderex.audience.content.MFlashContext;
import com.cyderex.audience.content.MFlashProvisioning;

import cz.dorvezo.ali.JSON;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.content.Provisioning;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CountryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class LoginActivity extends Activity implements Provisioning.GetAccountListener,
    MFlashProvisioning.LoginListener {

  public static final String TAG = "LoginActivity";
  private static final String mAssetFlagsPath = "theme:flags/flag_";
  /**
   * Matched in onActivityResult to recognise the country picker's reply.
   */
  private static final int REQUEST_CODE_COUNTRY = 1;
  private EditText mNumberView;
  private EditText mPasswordField;
  private ProgressDialog mProgressDialog;
  private MFlashProvisioning mProvisioning;
  private String mNumber;
  private TextView mCountryCode;
  /**
   * Filled only by the countries callback; it stays empty while loading or after an error, and
   * onCountryClicked then does nothing.
   */
  private ArrayList<CountryInfo> mCountryInfos;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_screen);

    mProvisioning = MFlashContext.instance().getProvisioning();
    mNumberView = (EditText) this.findViewById(cz.dorvezo.gui.R.id.number_view);
    mCountryCode = (TextView) this.findViewById(R.id.country_code);

    mNumberView.requestFocus();
    mProgressDialog = new ProgressDialog(this);

    mPasswordField = (EditText) findViewById(R.id.password_view);

    // "?" stays until the countries reply sets a real dial code, and onLoginClicked would prepend
    // it as it stands.
    mCountryCode.setText("?");
    mCountryInfos = new ArrayList<CountryInfo>();
    // The dialog is shown only when fetchCountries reports the request started; the callback
    // closes it on success and on error.
    if (mProvisioning.fetchCountries(new MFlashProvisioning.CountriesListener() {

      @Override
      public void onCountries(String errorMessage, String jsonCountriesArrayStr) {
        closeProgressDialog();
        if (errorMessage == null) {
          // Expects a reply of the form {"countries": [...]} whose entries are two-letter country
          // codes, uppercased before lookup.
          JSON.Array jsonArray = JSON.Dict.parse(jsonCountriesArrayStr).get("countries").asArray();
          StringBuffer sb = new StringBuffer();
          Iterator iterator = jsonArray.iterator();
          while (iterator.hasNext()) {
            JSON json = (JSON) iterator.next();
            CountryInfo ci = new CountryInfo();
            String countryCode2Letter = json.asString().toUpperCase(Locale.US);
            // look up the details of the country
            ci.find(countryCode2Letter);
            mCountryInfos.add(ci);
            sb.append(ci.mCode);
            sb.append(",");
          }
          // Example: dial codes "1" and "44" build "1,44," and the trailing comma is cut to
          // "1,44"; an empty list leaves an empty string.
          if (sb.length() > 0) {
            // remove the last added ","
            sb.delete(sb.length() - 1, sb.length());
          }
          // save user opened countries
          Instance.Settings.setPrivateValue("hiveOpenedCountries", "keyOpenedCountries", sb.toString());
          // Prefers the device's own country when the server list contains it, otherwise the first
          // country of the reply.
          CountryInfo country = Utils.getCountryInfo();
          if (!isCountryFound(country.mIso2LetterCode)) {
            country = mCountryInfos.get(0);
          }
          setCountryInfo(country);
        } else {
          Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
          // A failed fetch shows the error and closes the screen.
          finish();
        }
      }
    })) {
      showProgressDialog(this.getString(cz.dorvezo.gui.R.string.loading), this.getString(R.string.please_wait));
    }
  }

  public void onCountryClicked(View v) {
    if (mCountryInfos.size() > 0) {
      Intent intent = new Intent(this, CountriesActivity.class);
      intent.putParcelableArrayListExtra("countries_info", mCountryInfos);
      startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled picker or another request code leaves the current country as it is.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_COUNTRY) {
      CountryInfo info = data.getParcelableExtra("country_info");
      setCountryInfo(info);
    }
  }

  public void onLoginClicked(View v) {
    // Example: a dial code "+44" and number "7700" give "+447700", stored as "447700" once the
    // leading "+" is dropped.
    mNumber = mCountryCode.getText().toString() + mNumberView.getText().toString();
    if (mNumber.startsWith("+")) {
      mNumber = mNumber.substring(1);
    }
    // The default locale's language code is sent along; the dialog opens only if the request
    // started.
    if (mProvisioning.startLogin(mNumber, mPasswordField.getText().toString(), Locale.getDefault().getLanguage(), this)) {
      showProgressDialog(this.getString(cz.dorvezo.gui.R.string.loading), this.getString(R.string.please_wait));
    }
  }

  @Override
  public void onLogin(final String error, String token, String accountId) {
    if (error != null) {
      closeProgressDialog();
      Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
    } else {
      // The same dialog stays up across the second call; it closes here only if that call fails to
      // start, otherwise in onGetAccount.
      if (!mProvisioning.startGetAccount(accountId, token, this)) {
        closeProgressDialog();
      }
    }
  }

  @Override
  public void onGetAccount(final String errorMessage) {
    this.closeProgressDialog();
    if (errorMessage == null) {
      finishActivity();
    } else {
      Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
    }
  }

  public void onForgotPasswordClicked(View v) {
    startActivity(new Intent(this, ForgotPasswordActivity.class));
  }

  public void onCancelClicked(final View v) {
    finish();
  }

  private void finishActivity() {
    Bundle bundle = new Bundle();
    Intent returnIntent = new Intent();
    returnIntent.putExtras(bundle);
    // When hosted inside a parent activity the result is set on the parent instead of on this one.
    if (this.getParent() == null) {
      this.setResult(Activity.RESULT_OK, returnIntent);
    } else {
      this.getParent().setResult(Activity.RESULT_OK, returnIntent);
    }
    finish();
  }

  @Override
  public String getTrackingTag() {
    return TAG;
  }

  private void showProgressDialog(String title, String message) {
    mProgressDialog.setTitle(title);
    mProgressDialog.setMessage(message);
    mProgressDialog.show();
  }

  private void closeProgressDialog() {
    // The isAlive() check keeps a late callback from dismissing the dialog once the activity no
    // longer holds true for it.
    if (isAlive())
      mProgressDialog.dismiss();
  }

  private void setCountryInfo(CountryInfo info) {
    // The flag file name uses the lowercased three-letter ISO code, e.g. "CZE" gives
    // "theme:flags/flag_cze.png".
    mCountryCode.setCompoundDrawablesWithIntrinsicBounds(
        StreamMenuItem.Theme.loadDrawable(mAssetFlagsPath + info.mIso3LetterCode.toLowerCase(Locale.US) + ".png"), null,
        null, null);
    mCountryCode.setText(info.mCode);
  }

  private boolean isCountryFound(String countryCode) {
    for (CountryInfo info : mCountryInfos) {
      // Case-sensitive comparison of two-letter codes; list entries were uppercased when built.
      if (info.mIso2LetterCode.equals(countryCode)) {
        return true;
      }
    }
    return false;
  }
}
