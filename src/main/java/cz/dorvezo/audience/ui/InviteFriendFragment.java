/*
 * Offers two invite entry points, SMS and email. Each click shows MainActivity's content area and
 * replaces stream_frame with a SelectContactsForInviteScreen for that mode, adding the change to
 * the back stack. newInstance(true) is used for SMS and newInstance(false) for email, and a
 * fragment already registered under the mode's tag is reused.
 */
package cz.dorvezo.audience.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.gui.audience.R;

public class InviteFriendFragment extends CentralFragment {

	public static final String TAG = InviteFriendFragment.class.getSimpleName();

	private RelativeLayout mBtnInviteViaSms;
	private RelativeLayout mBtnInviteViaEmail;
	private ImageView mInviteViaSmsIcon;
	private ImageView mInviteViaEmailIcon;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.invite_friend,null);
		mBtnInviteViaSms = (RelativeLayout)view.findViewById(R.id.invite_via_sms_btn);
		mBtnInviteViaEmail = (RelativeLayout)view.findViewById(R.id.invite_via_email_btn);
		mInviteViaSmsIcon = (ImageView)view.findViewById(R.id.invite_via_sms_icon);
		mInviteViaEmailIcon = (ImageView)view.findViewById(R.id.invite_via_email_icon);
		return view ;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are set here, after the activity exists. The host must be MainActivity or the
		// cast throws.
		final MainActivity audienceMainActivity = (MainActivity)getActivity();
		mBtnInviteViaSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				audienceMainActivity.showContent();
				FragmentManager fragmentManager = audienceMainActivity.getSupportFragmentManager();
				// The tag is different for SMS and email, so each mode keeps its own instance and
				// reuses it while the manager still holds it.
				SelectContactsForInviteScreen fragment = (SelectContactsForInviteScreen)fragmentManager.findFragmentByTag("cz.dorvezo.audience.ui.SelectContactsForInviteScreen.invite.by.sms");
				if (fragment == null) {
					fragment = SelectContactsForInviteScreen.newInstance(true);
				}
				FragmentTransaction fragmentTransaction = audienceMainActivity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.stream_frame, fragment, "cz.dorvezo.audience.ui.SelectContactsForInviteScreen.invite.by.sms");
				// Adding to the back stack lets Back return to this screen from the contact
				// selection.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		mBtnInviteViaEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				audienceMainActivity.showContent();
				FragmentManager fragmentManager = audienceMainActivity.getSupportFragmentManager();
				// Same flow as SMS, under the email tag with newInstance(false).
				SelectContactsForInviteScreen fragment = (SelectContactsForInviteScreen)fragmentManager.findFragmentByTag("cz.dorvezo.audience.ui.SelectContactsForInviteScreen.invite.by.email");
				if(fragment == null){
					fragment = SelectContactsForInviteScreen.newInstance(false);
				}
				FragmentTransaction fragmentTransaction = audienceMainActivity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.stream_frame, fragment, "cz.dorvezo.audience.ui.SelectContactsForInviteScreen.invite.by.email");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
	}

	@Override
	public String getTitle() {
		// Shown as the screen title.
		return getString(R.string.earn_free_credit);
	}

	@Override
	public String getTrackingTag() {
		return TAG;
	}

}
