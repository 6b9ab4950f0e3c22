/*
 * Drives a login screen: it picks a layout by screen size, sizes and labels its widgets from
 * resource arrays, and forwards at once to sucessfulLoginPage when credentials are already stored
 * in the CurrentUser preferences. Submit or the enter key starts a worker thread running tryLogin,
 * and the Forgot button one running forgotPassword. Each posts the typed credentials plus fixed
 * command fields as a form to a configured URL and reports a status string to its own Handler,
 * which shows an alert or moves on. Progress dialog 0 is shown before each thread starts and
 * removed either by the handler or by the thread itself. Other buttons open DigitalMember with a
 * req extra, the sample viewer, or the free magazine page after storing credentials taken from
 * string resources.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.R;

/**
 * Login screen activity. Validates the user's credentials against the server,
 * handles forgotten passwords and opens the subscription and sample pages.
 */
public class validateUser extends Activity {
	/**
	 * Form fields for the forgot-password request, rebuilt on each forgotPassword call.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Form fields for the login request, rebuilt on each tryLogin call.
	 */
	private ArrayList<NameValuePair> loginParams;
	/**
	 * Worker threads that keep the HTTP requests off the UI thread; a new one is created for each
	 * click or key press.
	 */
	Thread loginThread, forgotThread;
	/**
	 * Set to this in onCreate, and used as the Context for dialogs and intents inside the
	 * anonymous listeners and handlers.
	 */
	validateUser loginActivity;
	ProgressDialog dialog;
	TextView title, email_label, pass_label, instruct_text;
	EditText userNameEdit, passwordEdit;
	public Button forgot, submit, freeMagBtn;
	public Button digi_sub, no_mem, viewSample;
	String loginmessage = null;// login success, failure or exception
	CommonFunctions commonFunctions;
	int orientation;
	/**
	 * Credentials of the logged-in user, set by saveLoginDetails and by a successful tryLogin;
	 * being static, they stay readable after this activity finishes.
	 */
	public static String currentUserName;
	public static String currentPass;
	/**
	 * Shorter side of the display in pixels, used for the table width and for the landscape
	 * widening of buttons.
	 */
	int minScreenSize;
	int tableWidth;
	/**
	 * The CurrentUser preferences; once UserName or PassWord is stored here, onCreate skips the
	 * form.
	 */
	public SharedPreferences mPreferences;
	/**
	 * Input type saved by hideKeyBoard and restored when the user name field is touched.
	 */
	int inputType;

	// Receives the result of the login thread started from the Submit button
	// or the enter key.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the status string set in tryLogin: SUCCESS, FAILED or Exception.
			// This Handler is created on the UI thread together with the activity, so it can show
			// dialogs and start activities here.
			String loginmsg = (String) msg.obj;
			if (loginmsg.equals("SUCCESS")) {
				// Only the success path removes the progress dialog here; tryLogin removes it
				// itself on failure or exception.
				removeDialog(0);
				// A sample install has its files and database deleted before the real account
				// opens.
				if (SylenexApplication.isSample)
					removeSampleLibrary();
				Intent intent = new Intent(getApplicationContext(),
						sucessfulLoginPage.class);
				// A fresh login always counts as a new installation, unlike the stored-credentials
				// path in onCreate, which checks Covers/Flag.txt.
				intent.putExtra("newInstallation", "1");
				startActivity(intent);
				// Finishing takes the login screen off the back stack, so Back on the next page
				// does not return here.
				finish();
			} else if (loginmsg.equals("FAILED")) {
				Builder alertbox = new AlertDialog.Builder(loginActivity);

				alertbox.setMessage("Invalid UserName or Password.\nPlease try with correct username and password.");

				// The empty listener only closes the alert and leaves the typed values in place
				// for another try.
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();

				// display box
				alert.show();
			} else if (loginmsg.equals("Exception")) {
				Builder alertbox = new AlertDialog.Builder(loginActivity);

				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});

				AlertDialog alert = alertbox.create();
				alert.show();
			}
		}
	};

	// Receives the result of the forgot password thread, which asks the
	// server to send the password to the user's email address.
	private Handler forgotHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is correctUserName, forgotAll or error, as set in forgotPassword.
			String loginmsg = (String) msg.obj;
			Builder alertbox = new AlertDialog.Builder(loginActivity);
			if (loginmsg.equals("correctUserName")) {
				// Only the success path removes the progress dialog here; forgotPassword removes
				// it on the other two paths.
				removeDialog(0);
				alertbox.setMessage("Your password has been sent to your email id.");
			} else if (loginmsg.equals("forgotAll")) {
				alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");
			} else if (loginmsg.equals("error")) {
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			}
			// The alert is shown whatever status arrived; a status with no matching branch gets an
			// alert with only the Ok button.
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		commonFunctions = new CommonFunctions(this);
		// The layout is chosen by the int from calculateTabletDiagonal: 9 or more gives login_new,
		// 7 or 8 gives login_for_small_screens, and below 7 gives login_for_phone_screens. The
		// three tests cover every int, so exactly one layout is set before any findViewById.
		int tabinInches = commonFunctions.calculateTabletDiagonal();
		if (tabinInches >= 9)
			setContentView(R.layout.login_new);
		if (tabinInches >= 7 && tabinInches < 9)
			setContentView(R.layout.login_for_small_screens);
		if (tabinInches < 7)
			setContentView(R.layout.login_for_phone_screens);
		// Read once here; the title margin, table width and button helpers all compare against
		// this stored value.
		orientation = getResources().getConfiguration().orientation;
		title = (TextView) findViewById(R.id.title);
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setTitlemargin(title_params, title);
		title.setLayoutParams(title_params);

		userNameEdit = (EditText) findViewById(R.id.edit1);
		passwordEdit = (EditText) findViewById(R.id.edit2);
		passwordEdit.setTypeface(Typeface.DEFAULT);
		// Characters are masked by this transformation method, not by an input type on the field.
		passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

		email_label = (TextView) findViewById(R.id.label1);
		pass_label = (TextView) findViewById(R.id.label2);

		forgot = (Button) findViewById(R.id.btn1);
		submit = (Button) findViewById(R.id.btn2);
		digi_sub = (Button) findViewById(R.id.btn3);
		no_mem = (Button) findViewById(R.id.btn4);
		instruct_text = (TextView) findViewById(R.id.inst);
		viewSample = (Button) findViewById(R.id.btn5);
		freeMagBtn = (Button) findViewById(R.id.btn6);

		// The width and height follow the current rotation, so taking the minimum picks the short
		// side in either orientation.
		minScreenSize = Math.min(getWindowManager().getDefaultDisplay()
				.getWidth(), getWindowManager().getDefaultDisplay().getHeight());

		// Example: a 480-pixel short side gives 432; an 800-pixel side gives 720, which exceeds
		// 540 and is replaced by 560.
		tableWidth = (int) (minScreenSize * 0.90);
		if (tableWidth > 540) {
			tableWidth = 560;
		}
		// In landscape with a short side of 600 or less, setTableWidth adds 100, so 432 becomes
		// 532 before the inner layout uses it.
		setTableWidth();

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.login_layout);
		CommonFunctions.setBackground(ll, orientation);// set background on
														// layout based on the
														// orientation.

		RelativeLayout ll1 = (RelativeLayout) findViewById(R.id.inner_relative);
		RelativeLayout.LayoutParams ll1_params = new RelativeLayout.LayoutParams(
				tableWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll1_params.addRule(RelativeLayout.BELOW, R.id.title);
		ll1_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ll1.setLayoutParams(ll1_params);

		// Must be assigned before checkLoginInfo, which reads it.
		mPreferences = getSharedPreferences("CurrentUser",
				MODE_PRIVATE);// Getting user information.

		// Submit gets its listener only when no credentials are stored. Otherwise the activity
		// forwards and finishes, yet the rest of onCreate still runs to its end.
		if (!checkLoginInfo()) { // If user name and password is not there in the
									// shared preference
			submit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { // call function to threads.
					// onCreateDialog builds dialog 0, which is shown before the thread starts so
					// that it stays up while the request runs.
					showDialog(0);
					loginThread = new Thread() {
						public void run() {
							tryLogin();// call function to validate credentials.
						}
					};
					loginThread.start();
				}
			});// if there any information in the shared prefernece then call
				// sucessfull login page activity directly.
		} else {
			// Flag.txt under the installation path marks an existing library: present gives
			// newInstallation 0, absent gives 1.
			File f = new File(
					SylenexApplication.installationPath + "/Covers/Flag.txt");
			String newInstallValue;
			if (f.exists())
				newInstallValue = "0";
			else
				newInstallValue = "1";
			Intent intent = new Intent(getApplicationContext(),
					sucessfulLoginPage.class);
			intent.putExtra("newInstallation", newInstallValue);
			startActivity(intent);
			finish();

		}

		forgot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { // call thread to forgot password
												// functions.
				showDialog(0);
				// Runs forgotPassword on a worker thread, with the same progress dialog that login
				// uses.
				forgotThread = new Thread() {
					public void run() {
						forgotPassword();
					}
				};
				forgotThread.start();
			}
		});

		digi_sub.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { // call digital subcription page to do
											// digital pament.
				Intent i = new Intent(loginActivity, DigitalMember.class);
				// The two DigitalMember buttons differ only in the req extra: pd here, sub for the
				// next one.
				i.putExtra("req", "pd");
				loginActivity.startActivity(i);
			}
		});

		no_mem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { // open the member page to subscribe.
				Intent i = new Intent(loginActivity, DigitalMember.class);
				i.putExtra("req", "sub");
				loginActivity.startActivity(i);
			}
		});

		passwordEdit.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Returns true only for an enter key-down, which consumes it; other keys and the
				// enter key-up return false, so the field still handles them.
				boolean flag = false;

				// If the event is a key-down event on the "enter" button

				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						// Same login path as Submit, but this listener is attached even when
						// credentials are stored.
						showDialog(0);
						loginThread = new Thread() {
							public void run() {
								tryLogin();
							}
						};
						loginThread.start();
						flag = true;
						break;
					}

				return (flag);
			}

			
		});

		viewSample.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { // Go for the sample reading of the
											// magazine.
				Intent i = new Intent(loginActivity, ViewSampleActivity.class);
				loginActivity.startActivity(i);
				// Finishing here means Back from the sample does not return to this screen.
				loginActivity.finish();
			}
		});

		freeMagBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Stores the free account's credentials from string resources, so checkLoginInfo
				// becomes true and the next onCreate forwards straight to sucessfulLoginPage.
				String userName = loginActivity.getResources().getString(
						R.string.freeLogin);
				String password = loginActivity.getResources().getString(
						R.string.freePassword);
				saveLoginDetails(userName, password);
				Intent i = new Intent(loginActivity, FreeSampleActivity.class);
				loginActivity.startActivity(i);
				loginActivity.finish();
			}
		});

		userNameEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.i("onTouch", "called");
				// Restores the type that hideKeyBoard saved, so the field accepts input again;
				// returning false lets the touch still reach and focus the field.
				userNameEdit.setInputType(inputType);

				return false;
			}
		});

		// Font sizes, labels and visibility are applied only when the form stays, that is, when no
		// credentials are stored.
		if (!checkLoginInfo()) {
			setFontSize();
			String[] textSettings = getResources().getStringArray(
					R.array.component_labels);
			String[] visibilitySetting = getResources().getStringArray(
					R.array.component_visibility);
			setText(textSettings);
			setVisibility(visibilitySetting);
		}
		// Called last so that the type it saves is the one the layout defined.
		hideKeyBoard();
	}

	public void saveLoginDetails(String username, String password) {
		// Writes the same UserName and PassWord keys that checkLoginInfo tests, then mirrors them
		// in the static fields; commit writes synchronously before returning.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("UserName", username);
		editor.putString("PassWord", password);
		editor.commit();
		currentUserName = username;
		currentPass = password;
	}

	public void hideKeyBoard() {
		Log.i("came in ", "hideKeyBoard");
		// Saves the current input type, then clears it; TYPE_NULL keeps the soft keyboard from
		// opening for this field until the touch listener restores the saved type.
		inputType = userNameEdit.getInputType();
		userNameEdit.setInputType(InputType.TYPE_NULL);

	}

	public void setText(String[] textSettings) {
		// component_labels must have at least 12 entries in this fixed order; a shorter array
		// throws ArrayIndexOutOfBoundsException.
		title.setText(textSettings[0]);
		email_label.setText(textSettings[1]);
		userNameEdit.setHint(textSettings[2]);
		pass_label.setText(textSettings[3]);
		passwordEdit.setHint(textSettings[4]);
		forgot.setText(textSettings[5]);
		submit.setText(textSettings[6]);
		digi_sub.setText(textSettings[7]);
		no_mem.setText(textSettings[8]);
		instruct_text.setText(textSettings[9]);
		viewSample.setText(textSettings[10]);
		freeMagBtn.setText(textSettings[11]);
	}

	public void setVisibility(String[] visibilitySetting) {
		// Each entry is parsed as an int and passed to View.setVisibility, so it must be 0
		// (VISIBLE), 4 (INVISIBLE) or 8 (GONE), in the same 12-widget order as setText.
		title.setVisibility(Integer.parseInt(visibilitySetting[0]));
		email_label.setVisibility(Integer.parseInt(visibilitySetting[1]));
		userNameEdit.setVisibility(Integer.parseInt(visibilitySetting[2]));
		pass_label.setVisibility(Integer.parseInt(visibilitySetting[3]));
		passwordEdit.setVisibility(Integer.parseInt(visibilitySetting[4]));
		forgot.setVisibility(Integer.parseInt(visibilitySetting[5]));
		submit.setVisibility(Integer.parseInt(visibilitySetting[6]));
		digi_sub.setVisibility(Integer.parseInt(visibilitySetting[7]));
		no_mem.setVisibility(Integer.parseInt(visibilitySetting[8]));
		instruct_text.setVisibility(Integer.parseInt(visibilitySetting[9]));
		viewSample.setVisibility(Integer.parseInt(visibilitySetting[10]));
		freeMagBtn.setVisibility(Integer.parseInt(visibilitySetting[11]));
	}

	private void setFontSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Sizes are chosen by exact density bucket. High density uses the *_high arrays, medium
		// sets fixed sizes and uses the *_med arrays, and low sets smaller fixed sizes only; any
		// other density keeps the layout's own sizes and positions.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			Log.i("device is", "high desity device");
			String[] btn3_settings_high = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_high = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_high = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_high = getResources().getStringArray(
					R.array.btn6_high);

			String[] inst_settings_high = getResources().getStringArray(
					R.array.inst_high);

			// Tablet arrangement: the two subscription buttons sit side by side below
			// inner_relative1, then come the instructions, then the sample and free buttons
			// stacked beneath them.
			setButtons(btn3_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative1,
					RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			setButtons(btn4_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative1,
					RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			setTextView(inst_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);
			setButtons(btn5_settings_high, RelativeLayout.BELOW,
					R.id.inst, RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_high, RelativeLayout.BELOW,
					R.id.btn5, RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			// Below a diagonal of 7 the same arrays are applied again with new rules, replacing
			// the params just set: every view is centered horizontally, and btn4 is stacked below
			// btn3.
			if (commonFunctions.calculateTabletDiagonal() < 7) {

				userNameEdit.setTextSize(12);
				passwordEdit.setTextSize(12);
				setButtons(btn3_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1,
						RelativeLayout.CENTER_HORIZONTAL, digi_sub);
				setButtons(btn4_settings_high, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);
				setTextView(inst_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);
				setButtons(btn5_settings_high, RelativeLayout.BELOW,
						R.id.inst, RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_high, RelativeLayout.BELOW,
						R.id.btn5, RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
			}
			break;

		case DisplayMetrics.DENSITY_LOW:
			Log.i("device is", "low desity device");
			// Only text sizes change here, in scaled pixels; positions stay as the layout defines
			// them.
			title.setTextSize(20);
			email_label.setTextSize(15);
			pass_label.setTextSize(15);
			userNameEdit.setTextSize(13);
			passwordEdit.setTextSize(13);
			submit.setTextSize(10);
			forgot.setTextSize(10);
			digi_sub.setTextSize(10);
			no_mem.setTextSize(10);
			viewSample.setTextSize(10);
			freeMagBtn.setTextSize(10);

			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i("device is", "medium desity device");
			title.setTextSize(20);
			email_label.setTextSize(19);
			pass_label.setTextSize(19);
			userNameEdit.setTextSize(15);
			passwordEdit.setTextSize(15);
			submit.setTextSize(18);
			forgot.setTextSize(18);
			digi_sub.setTextSize(18);
			no_mem.setTextSize(18);
			viewSample.setTextSize(18);
			freeMagBtn.setTextSize(18);
			// Medium density sets fixed text sizes and then, like the high case, positions from
			// resource arrays.
			instruct_text.setTextSize(20);

			String[] btn3_settings_med = getResources().getStringArray(
					R.array.btn3_med);
			String[] btn4_settings_med = getResources().getStringArray(
					R.array.btn4_med);
			String[] btn5_settings_med = getResources().getStringArray(
					R.array.btn5_med);
			String[] btn6_settings_med = getResources().getStringArray(
					R.array.btn6_med);

			String[] inst_settings_med = getResources().getStringArray(
					R.array.inst_med);

			setButtons(btn3_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative1,
					RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			setButtons(btn4_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative1,
					RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			setTextView(inst_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);
			setButtons(btn5_settings_med, RelativeLayout.BELOW,
					R.id.inst, RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_med, RelativeLayout.BELOW,
					R.id.btn5, RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			if (commonFunctions.calculateTabletDiagonal() < 7) {

				userNameEdit.setTextSize(12);
				passwordEdit.setTextSize(12);
				setButtons(btn3_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1,
						RelativeLayout.CENTER_HORIZONTAL, digi_sub);
				setButtons(btn4_settings_med, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);
				setTextView(inst_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);
				setButtons(btn5_settings_med, RelativeLayout.BELOW,
						R.id.inst, RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_med, RelativeLayout.BELOW,
						R.id.btn5, RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
			}

			break;

		default:
		}
	}

	private void setTableWidth() {
		// The table widens by 100 pixels only in landscape with a short side of at most 600, for
		// example from 432 to 532.
		if (minScreenSize <= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tableWidth += 100;
		}

	}

	private void setButtons(String[] button_settings, int rule1, int id,
			int rule2, Button btn) {

		// button_settings holds [width, top margin] as strings; the width is either a pixel count
		// or the WRAP_CONTENT constant -2.
		int buttonWidth = Integer.parseInt(button_settings[0]);
		if (minScreenSize <= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Same small-landscape case as setTableWidth: a fixed width grows by 50, for example
			// from 200 to 250, while WRAP_CONTENT stays unchanged.
			if (buttonWidth != RelativeLayout.LayoutParams.WRAP_CONTENT)
				buttonWidth += 50;
		}

		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(
				buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btn_params.setMargins(0, Integer.parseInt(button_settings[1]), 0, 0);
		// rule1 anchors the button to the view with the given id; rule2 is a parent rule such as
		// ALIGN_PARENT_LEFT or CENTER_HORIZONTAL.
		btn_params.addRule(rule1, id);
		btn_params.addRule(rule2);
		btn.setLayoutParams(btn_params);
	}

	private void setTextView(String[] button_settings, int rule1, int id,
			int rule2, TextView txt) {

		RelativeLayout.LayoutParams txt_params = new RelativeLayout.LayoutParams(
				Integer.parseInt(button_settings[0]),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txt_params.setMargins(0, Integer.parseInt(button_settings[1]), 0, 0);
		txt_params.addRule(rule1, id);
		// Callers pass 0 for rule2 when no parent rule is wanted, which places the instructions
		// only below their anchor.
		if (rule2 != 0)
			txt_params.addRule(rule2);
		txt.setLayoutParams(txt_params);
	}

	private void setTitlemargin(RelativeLayout.LayoutParams title_params,
			TextView title) {
		// Both margins come from string resources and must parse as integers; the orientation read
		// in onCreate picks which one is used, always with a bottom margin of 10.
		int portraitMargin = Integer.parseInt(getResources().getString(
				R.string.titleMarginPortrait));
		int landscapeMargin = Integer.parseInt(getResources().getString(
				R.string.titleMarginLandscape));
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			title_params.setMargins(0, portraitMargin, 0, 10);
			title.setPadding(10, 0, 0, 0);
		} else {
			title_params.setMargins(0, landscapeMargin, 0, 10);
			title.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case (0):
			// Dialog 0 is the only one defined. showDialog reuses it until removeDialog discards
			// it, after which the next showDialog builds a new one here. Because it is cancelable,
			// Back can dismiss it while the worker thread keeps running.
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait while Login...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		// Any other id gets no dialog.
		return null;

	}

	private void removeSampleLibrary() {
		// Deletes the whole installation directory tree and the app database, but only when that
		// path is a directory.
		File qmagDir = new File(SylenexApplication.installationPath + "/");
		if (qmagDir.isDirectory()) {
			CommonFunctions.deleteDir(qmagDir);
			SylenexApplication.deleteDatabase();
		}
	}

	public void tryLogin() {
		// Runs on loginThread; it reports back only by sending a status message to handler.
		String username = userNameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		DefaultHttpClient client = new DefaultHttpClient();
		// Login
		loginParams = new ArrayList<NameValuePair>();
		String tempUrl = SylenexConfig.login_Url;
		AddParam("un", username, loginParams);
		AddParam("pw", password, loginParams);
		AddParam("cmd", "CheckLogin", loginParams);
		AddParam("action", "Login", loginParams);
		// Besides the credentials, the form sends fixed cmd and action values plus the UUID and
		// cid held by the application classes.
		AddParam("uuid", SylenexApplication.UUID, loginParams);
		AddParam("cid", CommonFunctions.cid, loginParams);

		// the password goes in the form body, not in the url that is logged
		Log.i("Final Url=" + tempUrl, "FinalUrl" + tempUrl);
		HttpPost httppost = new HttpPost(tempUrl);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(loginParams, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// Lines are joined with the platform separator and the result is trimmed, so a
			// one-line body such as response=1&id=7 arrives as exactly that string.
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String result = sb.toString().trim();
			Log.i("res ", ":: " + result);
			SharedPreferences.Editor editor = mPreferences.edit();
			// Every key=value pair in the reply is stored in CurrentUser, so the response field
			// and any others are saved before the check.
			Map<String, String> map = getQueryMap(result);
			for (String key : map.keySet()) {
				Log.i("Name=" + key, "Name=");
				Log.i("Value=" + map.get(key), "Value=");
				editor.putString(key, map.get(key));
			}
			editor.commit();
			mPreferences = getSharedPreferences(
					"CurrentUser", MODE_PRIVATE);
			// Success means the stored response value is exactly 1; a reply without that key reads
			// as empty and counts as a failure.
			String res_val = mPreferences.getString("response", "");
			if (res_val.equals("1")) {

				// Credentials are stored only on success, so a failed try adds no UserName or
				// PassWord.
				editor.putString("UserName", username);
				editor.putString("PassWord", password);
				editor.commit();
				currentUserName = username;
				currentPass = password;
				Message myMessage = new Message();
				myMessage.obj = "SUCCESS";
				handler.sendMessage(myMessage);
			}

			else {
				Message myMessage = new Message();
				myMessage.obj = "FAILED";
				handler.sendMessage(myMessage);
				removeDialog(0);
			}
		} catch (Exception e) {

			// Any exception, whether from the network, from reading, or from a reply that
			// getQueryMap cannot split, becomes the Exception status.
			e.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "Exception";
			handler.sendMessage(myMessage);
			removeDialog(0);
		}

	}

	public static Map<String, String> getQueryMap(String query) {
		// Splits on & and then on =. For example, response=1&id=7 gives {response=1, id=7}, a=b=c
		// keeps a and b, and a= gives a with an empty value because the -1 limit keeps the
		// trailing empty part. A pair with no = throws ArrayIndexOutOfBoundsException, and for
		// duplicate names the last value wins.
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String name = param.split("=")[0];
			String value = param.split("=", -1)[1];
			Log.i("name " + name, "value " + value);
			map.put(name, value);
		}
		return map;
	}

	public void forgotPassword() {
		// Runs on forgotThread; the password field is sent as well, even when it is empty.
		String username = userNameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		DefaultHttpClient client = new DefaultHttpClient();

		params = new ArrayList<NameValuePair>();
		String tempUrl = SylenexConfig.forgotPass_Url;
		AddParam("un", username, params);
		AddParam("pw", password, params);
		AddParam("cmd", "ForgotPwd", params);
		AddParam("action", "Login", params);
		AddParam("uuid", SylenexApplication.UUID, params);
		AddParam("cid", CommonFunctions.cid, params);

		// the password goes in the form body, not in the url that is logged
		Log.i("final url login ", ":: " + tempUrl);

		HttpPost httppost = new HttpPost(tempUrl);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String res = sb.toString();
			// All whitespace is removed, and the reply must then be exactly response=1; any extra
			// field or other value is reported as an unknown user name.
			res = res.replaceAll("\\s+", "");
			if (res.equals("response=1")) {
				Message myMessage = new Message();
				myMessage.obj = "correctUserName";

				forgotHandler.sendMessage(myMessage);
			} else {
				Message myMessage = new Message();
				myMessage.obj = "forgotAll";

				forgotHandler.sendMessage(myMessage);
				removeDialog(0);
			}
		} catch (Exception e) {
			Message myMessage = new Message();
			myMessage.obj = "error";

			forgotHandler.sendMessage(myMessage);
			removeDialog(0);
		}
	}

	private final boolean checkLoginInfo() {
		// True if either key exists, so a stored user name alone is enough to skip the form.
		boolean username_set = mPreferences.contains("UserName");
		boolean password_set = mPreferences.contains("PassWord");
		return (username_set || password_set);
	}

	public void AddParam(String name, String value,
			ArrayList<NameValuePair> params) {
		// Appends one form field; the order of calls becomes the order of fields in the encoded
		// body.
		params.add(new BasicNameValuePair(name, value));

	}
}
