/*
 * Builds and immediately shows a modal dialog listing every enabled account as a row with a
 * default-account marker, a title, a voicemail count, a registration label, a balance and a status
 * icon mirrored on both sides. Tapping a row makes that account the default and closes the dialog.
 * Sizes are fixed at class load from the screen size: sIndexOfScreen picks one entry from each
 * border table, and those entries set the scroll view margins and the title height. The
 * constructor inflates the layout, sizes it, fills the rows through fillEnabledAccounts and then
 * shows the dialog. MyDialog closes itself on touches outside a rectangle centred on the screen.
 */
package cz.dorvezo.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Balance;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.util.Util;

import java.util.List;

public class AccountsSelectionDialog
{
	/**
	 * Height in pixels of the separator placed between rows; it is also part of the row pitch used
	 * when the scroll height is capped.
	 */
	private static final int LINE_HEIGHT = 2;
	/**
	 * When more accounts than this are enabled, the scroll view height is capped to show exactly
	 * this many rows.
	 */
	private static final int MAX_ACCOUNTS_SHOW = 4;
	/**
	 * These five constants are indices into STATUS_ICON_LIST, so their values must match the order
	 * of that array.
	 */
	private static final  int STATUS_ICON_INDEX_ERROR = 0;
	private static final  int STATUS_ICON_INDEX_FORWARD = 1;
	private static final  int STATUS_ICON_INDEX_INOUT = 2;
	private static final  int STATUS_ICON_INDEX_OUT = 3;
	private static final  int STATUS_ICON_INDEX_CHANGING_INOUT = 4;
	private static final  int COLOR_TEXT_ACCOUNT_TITLE = Color.BLACK;
	private static final  int COLOR_TEXT_ACCOUNT_TITLE_HL = Color.parseColor("#365387");
	private static final  int COLOR_TEXT_ACCOUNT_VOICE_MAIL = Color.RED;
	private static final  int COLOR_TEXT_BALANCE_STATUS = Color.parseColor("#808080");
	private static final  int COLOR_TEXT_BALANCE_AMOUNT = COLOR_TEXT_BALANCE_STATUS;

	/**
	 * Margin kept on each side of the dialog, as a percent of the screen width.
	 */
	private static final float MARGIN_H_PERCENT = 4f;

	/**
	 * These values are captured once at class initialisation, and every size below is derived from
	 * them.
	 */
	private static final  int SCREEN_WIDTH = AndroidUtil.getScreenWidth();
	private static final  int SCREEN_HEIGHT = AndroidUtil.getScreenHeight();
	private static final  int ROW_HEIGHT = Util.getRowHeight();
	/**
	 * Subtracts both side margins, for example a 480 px screen gives 480 * 92 / 100 = 441.6,
	 * truncated to 441.
	 */
	private static final  int DIALOG_WIDTH = (int)(SCREEN_WIDTH * (100 - MARGIN_H_PERCENT*2)/ 100);
	
	/**
	 * Holds the account rows and the separators between them, so its children alternate row, line,
	 * row.
	 */
	private LinearLayout mAccountsListView;
	private MyDialog mDialog = null;
	
	/**
	 * The order must follow the STATUS_ICON_INDEX_* values, because getStatusIconIndex returns a
	 * position in this array.
	 */
	private static final int[] STATUS_ICON_LIST = new int[]{
		R.drawable.ico_err //STATUS_ICON_INDEX_ERROR
		,R.drawable.ico_forward //STATUS_ICON_INDEX_FORWARD
		,R.drawable.ico_inout //STATUS_ICON_INDEX_INOUT
		,R.drawable.ico_out //STATUS_ICON_INDEX_OUT
		,R.drawable.ico_changing0 //STATUS_ICON_INDEX_CHANGING_INOUT
	};
	
	/**
	 * Column used in the three border tables below, with 3 as the default for screens at least 640
	 * px wide.
	 */
	private static int sIndexOfScreen = 3;
	private static final int[] BG_BORDER_TOP_HEIGHT = new int[]{26,41,56,75};
	private static final int[] BG_BORDER_LEFT_WIDTH = new int[]{11,17,25,32};
	private static final int[] BG_BORDER_GRADIENT_HEIGHT = new int[]{5,7,9,11};
	/**
	 * Chooses the table column by screen width; for example, a 400 px wide screen gives index 1,
	 * so the top border is 41, the side border 17 and the gradient 7.
	 */
	static
	{
		if (SCREEN_WIDTH < 320)
		{
			sIndexOfScreen = 0;
		}
		else if (SCREEN_WIDTH < 480)
		{
			sIndexOfScreen = 1;
		}
		else if (SCREEN_WIDTH < 640)
		{
			sIndexOfScreen = 2;
		}
	}
	
	/**
	 * The title size scales with the row height and is divided by density, and setTextSize later
	 * treats it as scaled pixels; for example, a 100 px row at density 2 gives (int)(48 / 2) = 24,
	 * and TEXT_FONT_SIZE gives (int)(24 * 0.55) = 13.
	 */
	private static final int TEXT_FONT_SIZE_TITLE_ACCOUNT = (int) (ROW_HEIGHT * 0.48 / Util.getScreenDensity());
	private static final int TEXT_FONT_SIZE = (int)(TEXT_FONT_SIZE_TITLE_ACCOUNT * 0.55f);
	
	public AccountsSelectionDialog(Activity activity)
	{
		mDialog = new MyDialog(activity);
	    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // A transparent window background leaves only the layout's own drawables visible.
	    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
	    mDialog.setContentView(R.layout.dialog_accounts);
	    
	    LinearLayout layout = (LinearLayout)mDialog.findViewById(R.id.layout_account_dialog);
	    android.view.ViewGroup.LayoutParams params = layout.getLayoutParams();
	    params.width = DIALOG_WIDTH;
	    
	    ScrollView scrollView = (ScrollView) mDialog.findViewById(R.id.dialog_scroll_view);
		scrollView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
		
		// Left, right and bottom margins all use the side border width, so the list sits inside
		// the border drawn by the background.
		lp.bottomMargin = lp.rightMargin = lp.leftMargin = BG_BORDER_LEFT_WIDTH[sIndexOfScreen]; 
		
		AutoAdjustFontTextView title = (AutoAdjustFontTextView) mDialog.findViewById(R.id.dialog_account_title);
		LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) title.getLayoutParams();
		// The title is pushed below the gradient strip and given the height of the top border for
		// this screen class.
		tlp.topMargin = BG_BORDER_GRADIENT_HEIGHT[sIndexOfScreen];
		tlp.height = BG_BORDER_TOP_HEIGHT[sIndexOfScreen];
		
		mAccountsListView = (LinearLayout) mDialog.findViewById(R.id.list_accounts);
		// Rows are built before show(), so the dialog appears fully populated.
		fillEnabledAccounts(activity,scrollView);
		
		mDialog.show();
	}
	
	/**
	 * Maps the registration state to an icon index: a null state or an unlisted state gives the
	 * error icon, the three in-progress states give the changing icon, and a registered account
	 * gives the forward icon or the in/out icon depending on Util.ifForwardOn.
	 */
	private int getStatusIconIndex(final String accountId)
	{
		RegistrationState state = Instance.Registration.getRegistrationState(accountId);
		if (state == null)
		{
			return STATUS_ICON_INDEX_ERROR;
		}
		switch(state)
		{
		case Registered:
		{
			return Util.ifForwardOn(Instance.Registration.findAccount(accountId)) ? STATUS_ICON_INDEX_FORWARD : STATUS_ICON_INDEX_INOUT;
		}
		case Registering:
		case Discovering:
		case Unregistering:
			return STATUS_ICON_INDEX_CHANGING_INOUT;
		case NotRegistered:
			return STATUS_ICON_INDEX_OUT;
		default: 
			return STATUS_ICON_INDEX_ERROR;
		}
	}
	
	/**
	 * Rebuilds the list from Util.getEnabledAccounts, one row per account. Each row has the marker
	 * image, a vertical info column (title and voicemail), a vertical status column (registration
	 * and balance) and a mirrored status icon. Afterwards it picks rounded backgrounds for the
	 * ends and caps the scroll height for long lists. With zero accounts the list stays empty and
	 * no background is changed.
	 */
	private void fillEnabledAccounts(Context context,ScrollView scrollView)
	{
		// Clearing first keeps a repeated call from duplicating rows.
		mAccountsListView.removeAllViews();
		final List<ListData> allEnabledAccounts = Util.getEnabledAccounts();
		for (final ListData account : allEnabledAccounts)
		{
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundResource(R.drawable.no_rounded_bg);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ROW_HEIGHT);
			layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

			LinearLayout infoLayout = new LinearLayout(context);

			LinearLayout statusLayout = new LinearLayout(context);

			int indexOfStatusIcon = getStatusIconIndex(account.mId);
			// The cast requires every status icon resource to be a bitmap drawable.
			Bitmap imageBitmap = ((BitmapDrawable)context.getResources().getDrawable(STATUS_ICON_LIST[indexOfStatusIcon])).getBitmap();
			// One params object sized from the status bitmap is shared by the left and right
			// images, so both slots are the same size.
			LinearLayout.LayoutParams imageLayoutParams = createImageLayoutParams(imageBitmap);

			// A separator goes before every row except the first, so n accounts give 2n - 1
			// children.
			if (mAccountsListView.getChildCount() > 0)
			{
				LinearLayout lineLayout = new LinearLayout(context);
				lineLayout.setBackgroundResource(R.drawable.account_line);
				mAccountsListView.addView(lineLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,LINE_HEIGHT));
			}
			
			ImageView leftImage = new ImageView(context);
			// A non-default account gets a placeholder image, so titles stay aligned with the
			// default row that shows the choose icon.
			if (!account.mDef)
			{
				leftImage.setImageResource(R.drawable.empty);
			}
			else
			{
				leftImage.setImageDrawable(new URL("asset:status_icon/ico-choose.png").asDrawable());
			}
			layout.addView(leftImage, imageLayoutParams);

			// account info
			LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ROW_HEIGHT,1);
			infoLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			
			// account title
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,0,1);
			// The default account's title uses the highlight colour, and both info texts use the
			// auto-fitting view.
			addTextToRow(infoLayout,account.mTitle,account.mDef ? COLOR_TEXT_ACCOUNT_TITLE_HL : COLOR_TEXT_ACCOUNT_TITLE,TEXT_FONT_SIZE_TITLE_ACCOUNT,Typeface.BOLD,textParams,true);

			// account voice mail
			LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(ROW_HEIGHT * 40 / 100));
			voiceParams.leftMargin = 3;
			// The voicemail string is empty when there are no new messages, and addTextToRow then
			// adds nothing, so the title takes the whole info column.
			addTextToRow(infoLayout,getVoicemailString(account.mId),COLOR_TEXT_ACCOUNT_VOICE_MAIL,TEXT_FONT_SIZE,Typeface.NORMAL,voiceParams,true);

			layout.addView(infoLayout, infoLayoutParams);

			// account status
			LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ROW_HEIGHT);
			statusLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			statusLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams statusTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,1);
			// Both status texts share one params object with weight 1, so they split the column
			// height equally.
			addTextToRow(statusLayout,getRegistrationString(account.mId),COLOR_TEXT_BALANCE_STATUS,TEXT_FONT_SIZE,Typeface.NORMAL,statusTextParams,false);
			addTextToRow(statusLayout,getBalanceString(account.mId),COLOR_TEXT_BALANCE_AMOUNT,TEXT_FONT_SIZE,Typeface.NORMAL,statusTextParams,false);
			layout.addView(statusLayout, statusParams);

			ImageView rightImage = new ImageView(context);
			// The right icon is a horizontally mirrored copy of the left status bitmap.
			rightImage.setImageBitmap(flipImage(imageBitmap));
			layout.addView(rightImage, imageLayoutParams);

			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The account id is captured from the loop variable, so each row sets its own
					// account as default before closing the dialog.
					Instance.Registration.setDefaultAccount(account.mId);
					mDialog.dismiss();
				}
			});

			mAccountsListView.addView(layout, rowParams);
		}
		final int count = allEnabledAccounts.size();
		if (count> 1)
		{
			// Separators lie only between rows, so the first and last children are always rows.
			mAccountsListView.getChildAt(0).setBackgroundResource(R.drawable.top_rounded_bg);
			mAccountsListView.getChildAt(mAccountsListView.getChildCount() - 1).setBackgroundResource(R.drawable.bottom_rounded_bg);
			if (count > MAX_ACCOUNTS_SHOW)
			{
				android.view.ViewGroup.LayoutParams layout = scrollView.getLayoutParams();
				// The height fits exactly MAX_ACCOUNTS_SHOW rows and separators; for example, a 60
				// px row gives (60 + 2) * 4 = 248, plus twice the bottom padding, which the
				// constructor set to 0.
				layout.height = (ROW_HEIGHT + LINE_HEIGHT) * MAX_ACCOUNTS_SHOW + scrollView.getPaddingBottom() * 2;
			}
		}
		else if (count == 1)
		{
			// A single row has rounded corners on all sides.
			mAccountsListView.getChildAt(0).setBackgroundResource(R.drawable.rounded_bg);
		}
	}

	/**
	 * Mirrors the bitmap horizontally: scaling x by -1 and then shifting by the width maps x to
	 * width - x, so for a 20 px wide icon, x = 5 lands at 15. A null input returns null.
	 */
	private Bitmap flipImage(Bitmap src)
	{
		if (src == null)
		{
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		matrix.postTranslate(src.getWidth(), 0);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(src, matrix, new Paint());
		return bmp;
	}
	
	/**
	 * The icon slot is 80% of the row height. A bitmap shorter than that keeps its natural width
	 * and height, otherwise the slot is a square of that size; for example, with a 60 px row the
	 * limit is 48, so a 40x32 icon stays 40x32 and a 64x64 icon becomes 48x48. The bitmap must not
	 * be null.
	 */
	private LinearLayout.LayoutParams createImageLayoutParams(Bitmap bitmap)
	{
			int size = (ROW_HEIGHT * 80 / 100);
			int width = 0;
			if (size > bitmap.getHeight())
			{
				size = bitmap.getHeight();
				width = bitmap.getWidth();
			}
			else
			{
				width = size;
			}
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width,size);
			para.rightMargin = 2;
			para.leftMargin = 2;
			return para;
	}
	
	private void addTextToRow(LinearLayout layout,final String text,final int color,final int textSizeInPixel,final int style,final LinearLayout.LayoutParams params,final boolean needAutoAdjust)
	{
		// A null or empty text adds no view, so missing voicemail or balance lines leave no blank
		// space.
		if (TextUtils.isEmpty(text))
		{
			return;
		}
		// Auto-adjust views refit their font in onLayout, so the size set here is only a starting
		// point for them.
		TextView textView = needAutoAdjust ? new AutoAdjustFontTextView(mDialog.getContext()) : new TextView(mDialog.getContext());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(text);
		textView.setPadding(0, 0, 0, 0);
		// TextView.setTextSize(float) treats the value as scaled pixels, not raw pixels.
		textView.setTextSize(textSizeInPixel);
		
		textView.setTextColor(color);
		textView.setTypeface(Typeface.SANS_SERIF,style);
		layout.addView(textView, params);
	}
	
	private String getBalanceString(String accountId)
	{
		Balance.Record record = Instance.Registration.getBalance(accountId);
		// An account with no balance record shows no balance line.
		return record != null ? record.balanceString : "";
	}
	
	private String getVoicemailString(String accountId)
	{
		Voicemail.Record record = Instance.Registration.getVoicemail(accountId);
		// The text appears only when there are new messages; for example, 2 new and 5 old gives
		// "VoiceMail: 2/5".
		return record != null && record.newMessages != 0 ? ("VoiceMail: " + record.newMessages + "/" + record.oldMessages) : "";
	}
	
	private String getRegistrationString(String accountId)
	{
		RegistrationState state = Instance.Registration.getRegistrationState(accountId);
		return state != null ? (RegistrationState.getLabel(state) + "") : "";
	}
	
	/**
	 * Dialog subclass that handles touches which reach the dialog itself rather than a child view.
	 */
	private class MyDialog extends Dialog
	{
		public MyDialog(Context context)
		{
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			View rootView = getWindow().getDecorView();
			float touchX = event.getRawX();
			float touchY = event.getRawY();
			int viewWidth = rootView.getWidth();
			int viewHeight = rootView.getHeight();
			// Assumes the window is centred on the screen; for example, a 480x800 screen with a
			// 441x300 window gives left 19, top 250, right 460 and bottom 550.
			int wLeft = (SCREEN_WIDTH - viewWidth) >> 1;
			int wTop = (SCREEN_HEIGHT - viewHeight) >> 1;
			int wRight = wLeft + viewWidth;
			int wBottom = wTop + viewHeight;
			boolean outSide = touchX < wLeft || touchX > wRight ||touchY < wTop || touchY > wBottom;

			if (outSide)
			{
				dismiss();
			}
			// Every touch is reported as handled, whether or not it closed the dialog.
			return true;
		}
	}
	
}
