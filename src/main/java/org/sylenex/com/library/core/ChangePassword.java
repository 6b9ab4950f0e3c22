/*
 * Shows a screen where the user named in the CurrentUser preferences can change their password or
 * ask for a password reminder. onCreate chooses one of three layouts by screen diagonal, then
 * sizes and styles the views and fills their text and visibility from resource arrays. Submit,
 * Enter in the confirm field and Forgot each show progress dialog 0 and start a background thread
 * that posts a form to a configured URL. That thread reports its outcome as a string in a Message,
 * and handler or forgotHandler shows it as an alert on the UI thread.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class ChangePassword extends Activity {
	Button submit;
	Button cancel;
	Button forgot;
	TextView main_label;
	TextView forgot_label;
	TextView u_Name;
	/**
	 * Read once in onCreate from the CurrentUser preferences, with "" if missing; it is shown in
	 * the label and sent as "un" in both requests.
	 */
	String userName;
	TextView oldPass_label;
	TextView newPass_label;
	TextView confPass_label;
	EditText etxt_oldPass;
	EditText etxt_newPass;
	EditText etxt_confPass;
	/**
	 * Form fields for the forgot request, rebuilt on every call.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Form fields for the change request, rebuilt on every call.
	 */
	private ArrayList<NameValuePair> changeParams;
	public SharedPreferences mPreferences;
	Thread changeThread;
	Thread forgotThread;
	ProgressDialog dialog;
	ImageView back;
	ChangePassword changePasswordActivity;
	CommonFunctions commonFunctions;
	String loginmessage = null;
	/**
	 * inputType holds the old-password field's input type from hideKeyBoard until the first touch
	 * restores it.
	 */
	int tableWidth, minScreenSize, orientation, inputType;
	/**
	 * Static, so one value per process; currentPass and currentUserName are set only after the
	 * server accepts a change.
	 */
	public static String currentPass;
	public static String currentUserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFunctions = new CommonFunctions(this);
		// Thresholds are 9 and up for the full layout, 7 to 8 for the small layout and below 7 for
		// the phone layout; for example, 8 gives change_password_for_small_screens. The three
		// tests cover every int without overlap, so exactly one layout is set before any
		// findViewById.
		int diagonal = commonFunctions.calculateTabletDiagonal();
		if (diagonal >= 9)
			setContentView(R.layout.change_password);
		if (diagonal >= 7 && diagonal < 9)
			setContentView(R.layout.change_password_for_small_screens);
		if (diagonal < 7)
			setContentView(R.layout.change_password_for_phone_screens);
		orientation = getResources().getConfiguration().orientation;		
		changePasswordActivity = this;
		// The shorter side of the display in pixels, so the width does not change with
		// orientation.
		minScreenSize = Math.min(getWindowManager().getDefaultDisplay()
				.getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		// 90% of the shorter side, e.g. 480 px gives 432.
		tableWidth = (int) (minScreenSize * 0.9);
		if (tableWidth > 540)
			tableWidth = 580;
		// Must follow the minScreenSize and orientation assignments, which setTableWidth reads.
		setTableWidth();
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.changePass_layout);
		CommonFunctions.setBackground(ll, orientation);
		RelativeLayout ll1 = (RelativeLayout) findViewById(R.id.c_inner_relative);

		RelativeLayout.LayoutParams ll1_params = new RelativeLayout.LayoutParams(
				tableWidth, LayoutParams.WRAP_CONTENT);

		// Keeps the form below the back arrow and centred, at the width computed above.
		ll1_params.addRule(RelativeLayout.BELOW, R.id.backward);
		ll1_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ll1.setLayoutParams(ll1_params);
		mPreferences = this.getSharedPreferences("CurrentUser",
				MODE_PRIVATE);
		userName = mPreferences.getString("UserName", "");

		main_label = (TextView) findViewById(R.id.main_label);
		LayoutParams main_label_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		main_label_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setTitlemargin(main_label_params);
		main_label.setLayoutParams(main_label_params);

		u_Name = (TextView)findViewById(R.id.login_name);
		oldPass_label = (TextView) findViewById(R.id.old_p_title);
		newPass_label = (TextView) findViewById(R.id.new_p_title);
		confPass_label = (TextView) findViewById(R.id.conf_p_title);
		etxt_oldPass = (EditText)findViewById(R.id.txt_oldPass);
		etxt_oldPass.setTypeface(Typeface.DEFAULT);
		etxt_oldPass.setTransformationMethod(new PasswordTransformationMethod());
		etxt_newPass = (EditText)findViewById(R.id.txt_newPass);
		etxt_newPass.setTypeface(Typeface.DEFAULT);
		etxt_newPass.setTransformationMethod(new PasswordTransformationMethod());
		etxt_confPass = (EditText)findViewById(R.id.txt_confPass);
		etxt_confPass.setTypeface(Typeface.DEFAULT);
		etxt_confPass.setTransformationMethod(new PasswordTransformationMethod());
		forgot_label = (TextView) findViewById(R.id.forgot_label);

		submit = (Button)findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No check runs here; changePassword reads and compares the fields on the worker
				// thread.
				showDialog(0); // The method call to show progress dialog
				changeThread = new Thread() {
					public void run() {
						changePassword();
					}
				};
				changeThread.start();
			}
		});
		cancel = (Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearFields();
			}
		});
		forgot = (Button)findViewById(R.id.btn_forgot1);
		forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(0); // The method call to show progress dialog
				forgotThread = new Thread() {
					public void run() {
						forgotPassword();
					}
				};
				forgotThread.start();
			}
		});
		back = (ImageView) findViewById(R.id.backward);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changePasswordActivity.finish();
			}
		});
		etxt_confPass.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down is consumed; other keys and key-ups return false so
				// normal typing still works.
				boolean flag = false;
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						showDialog(0); // The method call to show progress
										// dialog
						changeThread = new Thread() {
							public void run() {
								changePassword();
							}
						};
						changeThread.start();
						flag = true;
						break;
					}
				}
				return flag;
			}
		});
		etxt_oldPass.setOnTouchListener(new OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			        	// Restores the input type that hideKeyBoard saved, so the keyboard can
			        	// open once the user touches the field; returning false lets normal focus
			        	// and cursor handling go on.
			        	etxt_oldPass.setInputType(inputType);
			        	return false;
			        }
			    });
		String[] textSettings = getResources().getStringArray(R.array.change_pass_labels);
		String[] visibilitySetting = getResources().getStringArray(R.array.change_pass_visibility);

		// Fonts are set first, then text and visibility, and hideKeyBoard runs last.
		setFontSize();
		setText(textSettings);
		setVisibility(visibilitySetting);
		hideKeyBoard();
		
	}
	
	public void hideKeyBoard()
	{

		// Must be saved before it is overwritten, or the touch listener would restore TYPE_NULL.
		inputType = etxt_oldPass.getInputType();
		etxt_oldPass.setInputType(InputType.TYPE_NULL);
		
	}
	
	public void setText(String[] textSettings) {
		
		// Indexes 0 to 11 of change_pass_labels are used, so the array needs at least 12 entries.
		// On phone-sized screens the label is replaced with one that puts the name on a second
		// line.
		u_Name.setText(textSettings[0]+" "+userName);
		if(commonFunctions.calculateTabletDiagonal() < 7)
			u_Name.setText("         "+textSettings[0] + "\n" + userName);
		oldPass_label.setText(textSettings[1]);
		etxt_oldPass.setHint(textSettings[2]);
		newPass_label.setText(textSettings[3]);
		etxt_newPass.setHint(textSettings[4]);
		confPass_label.setText(textSettings[5]);
		etxt_confPass.setHint(textSettings[6]);
		submit.setText(textSettings[7]);
		cancel.setText(textSettings[8]);
		forgot.setText(textSettings[9]);
		main_label.setText(textSettings[10]);
		forgot_label.setText(textSettings[11]);
		
	}
	
	public void setVisibility(String[] visibilitySetting) {
		// Each entry is a View visibility constant written as a decimal string, e.g. "8" is
		// View.GONE. Text that is not a number throws NumberFormatException, and fewer than 12
		// entries throws an index error.
		u_Name.setVisibility(Integer.parseInt(visibilitySetting[0]));
		oldPass_label.setVisibility(Integer.parseInt(visibilitySetting[1]));
		etxt_oldPass.setVisibility(Integer.parseInt(visibilitySetting[2]));
		newPass_label.setVisibility(Integer.parseInt(visibilitySetting[3]));
		etxt_newPass.setVisibility(Integer.parseInt(visibilitySetting[4]));
		confPass_label.setVisibility(Integer.parseInt(visibilitySetting[5]));
		etxt_confPass.setVisibility(Integer.parseInt(visibilitySetting[6]));
		submit.setVisibility(Integer.parseInt(visibilitySetting[7]));
		cancel.setVisibility(Integer.parseInt(visibilitySetting[8]));
		forgot.setVisibility(Integer.parseInt(visibilitySetting[9]));
		main_label.setVisibility(Integer.parseInt(visibilitySetting[10]));
		forgot_label.setVisibility(Integer.parseInt(visibilitySetting[11]));

		
	}
	private void setFontSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Densities other than low, medium and high keep the sizes from the layout.
		// setTextSize(float) takes scaled pixels.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			Log.i("device is", "low desity device");
			u_Name.setTextSize(15);
			oldPass_label.setTextSize(15);
			newPass_label.setTextSize(13);
			confPass_label.setTextSize(13);
			main_label.setTextSize(20);
			forgot_label.setTextSize(20);
			etxt_oldPass.setTextSize(10);
			etxt_newPass.setTextSize(10);
			etxt_confPass.setTextSize(10);
			submit.setTextSize(10);
			cancel.setTextSize(10);
			forgot.setTextSize(10);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i("device is", "medium desity device");
			oldPass_label.setTextSize(20);				
			newPass_label.setTextSize(20);				
			confPass_label.setTextSize(20);
			u_Name.setTextSize(25);
			main_label.setTextSize(30);
			forgot_label.setTextSize(30);
			etxt_oldPass.setTextSize(18);
			etxt_newPass.setTextSize(18);
			etxt_confPass.setTextSize(18);
			submit.setTextSize(20);
			cancel.setTextSize(20);
			forgot.setTextSize(20);
			// The label width comes from a string resource parsed as pixels, and it is used as the
			// LayoutParams width.
			int textViewWidth_med = Integer.parseInt(changePasswordActivity.getResources().getString(R.string.labelWidth_med));
			setTextView(textViewWidth_med, oldPass_label, RelativeLayout.BELOW, 0, R.id.inner_layout1);
			setTextView(textViewWidth_med, newPass_label, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_LEFT, R.id.txt_oldPass);
			setTextView(textViewWidth_med, confPass_label, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_LEFT, R.id.txt_newPass);
			// Medium-density phones get smaller fonts, and the labels lose ALIGN_PARENT_LEFT
			// because 0 is passed for the second rule.
			if(commonFunctions.calculateTabletDiagonal() < 7){
				u_Name.setTextSize(20);
				main_label.setTextSize(20);
				forgot_label.setTextSize(20);
				etxt_oldPass.setTextSize(15);
				etxt_newPass.setTextSize(15);
				etxt_confPass.setTextSize(15);
				setTextView(textViewWidth_med, oldPass_label, RelativeLayout.BELOW, 0, R.id.inner_layout1);
				setTextView(textViewWidth_med, newPass_label, RelativeLayout.BELOW, 0, R.id.txt_oldPass);
				setTextView(textViewWidth_med, confPass_label, RelativeLayout.BELOW, 0, R.id.txt_newPass);
			}
			break;
		case DisplayMetrics.DENSITY_HIGH:
			Log.i("device is", "high desity device");
			main_label.setTextSize(18);
			forgot_label.setTextSize(18);
			etxt_oldPass.setTextSize(13);
			etxt_newPass.setTextSize(13);
			etxt_confPass.setTextSize(13);
			int textViewWidth_high = Integer.parseInt(changePasswordActivity.getResources().getString(R.string.labelWidth_high));
			setTextView(textViewWidth_high, oldPass_label, RelativeLayout.BELOW, 0, R.id.inner_layout1);
			setTextView(textViewWidth_high, newPass_label, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_LEFT, R.id.txt_oldPass);
			setTextView(textViewWidth_high, confPass_label, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_LEFT, R.id.txt_newPass);
			break;
		}
	}
	private void setTextView(int width, TextView txt, int rule1, int rule2,
			int id) {
		LayoutParams txt_params = new RelativeLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		txt_params.addRule(rule1, id);

		// A rule2 of 0 means no second rule; a non-zero one is added as a verb with no anchor
		// view.
		if (rule2 != 0) {
			txt_params.addRule(rule2);
		}
		txt.setLayoutParams(txt_params);
	}

	private void setTitlemargin(
			android.widget.RelativeLayout.LayoutParams title_params) {

		// Top margin in pixels: 240 in portrait, 120 in landscape.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			title_params.setMargins(0, 240, 0, 10);
		else
			title_params.setMargins(0, 120, 0, 10);
	}
	private void setTableWidth() {
		// For example, a 480 px shorter side in landscape gives 432 + 80 = 512.
		if (minScreenSize <= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE)
			tableWidth = tableWidth + 80;
	}
	
	public void clearFields() {

		etxt_oldPass.setText("");
		etxt_newPass.setText("");
		etxt_confPass.setText("");

	}

	// Thread message handler method
	private Handler handler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so this runs
		// on the UI looper. It maps each outcome string from changePassword to an alert text.
		public void handleMessage(Message msg) {
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(changePasswordActivity);
			// A string not listed here still shows an alert, but with no message; a null obj would
			// throw at equals.
			if (loginmsg.equals("SUCCESS")) {
				removeDialog(0);
				alertbox.setMessage("Password changed sucessfully.");
				clearFields();
			} else if (loginmsg.equals("FAILED")) {
				removeDialog(0);
				alertbox.setMessage("Old password incorrect.\nPlease try with correct password.");
			} else if (loginmsg.equals("Exception")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");

			} else if (loginmsg.equals("passMismatch")) {
				removeDialog(0);
				alertbox.setMessage("New password and confirm password are not same.\nplease enter correctly.");

			}
			// The Ok button only closes the alert.
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = alertbox.create();
			alert.show();

		}
	};
	private Handler forgotHandler = new Handler() {
		// Maps forgotPassword's outcome strings to alert texts, the same way handler does for
		// password changes.
		public void handleMessage(Message msg) {
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(changePasswordActivity);
			if (loginmsg.equals("correctUserName")) {
				removeDialog(0);
				alertbox.setMessage("Your password has been sent to your email id.");
			} else if (loginmsg.equals("forgotAll")) {
				removeDialog(0);
				alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");
			} else if (loginmsg.equals("error")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");

			}
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = alertbox.create();
			alert.show();

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;

		default:
			return null;
		}
	}

	// Sends the password change request to the server
	// and sends the result message to the screen handler.

	public void changePassword() {
		
		// Runs on the worker thread started by Submit or Enter.
		String oldPass = etxt_oldPass.getText().toString();
		String newPass = etxt_newPass.getText().toString();
		String confPass = etxt_confPass.getText().toString();
				
				// The comparison happens on the device, and a mismatch sends no request. Two empty
				// fields are equal, so an empty new password is posted.
				if (newPass.equals(confPass)) 
				{
					DefaultHttpClient client = new DefaultHttpClient();
					changeParams = new ArrayList<NameValuePair>();
					String tempUrl = SylenexConfig.changePass_Url;
					// The form carries the user name, old and new passwords, fixed cmd and action
					// values, the app UUID and cid, in that order.
					AddParam("un", userName, changeParams);
					AddParam("pw", oldPass, changeParams);
					AddParam("npw", newPass, changeParams);
					AddParam("cmd", "ChangePwd", changeParams);
					AddParam("action", "EditLoginInfo", changeParams);
					AddParam("uuid", SylenexApplication.UUID, changeParams);
					AddParam("cid", CommonFunctions.cid, changeParams);
					Log.i("final url change pass", "test :: " + tempUrl);
					HttpPost httppost = new HttpPost(tempUrl);
					try {
						// Execute HTTP POST request, the passwords in its form body
						httppost.setEntity(new UrlEncodedFormEntity(changeParams, "UTF-8"));
						// Blocks the worker thread until the server answers or the client throws.
						HttpResponse response = client.execute(httppost);
						BufferedReader in = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						// Each line gets the platform line separator, which the whitespace strip
						// below removes again.
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}
						in.close();
						String res = sb.toString();
						// All whitespace is removed, so a body such as "response = 1\n" matches.
						// Anything else, including an empty body, is reported as FAILED.
						res=res.replaceAll("\\s+","");
						if (res.equals("response=1")) {
							// Saves the new password under PassWord in the same preferences;
							// commit writes synchronously before the success message is sent.
							Editor editor = mPreferences.edit();
							editor.putString("PassWord", newPass);
							editor.commit();
							currentUserName = userName;
							currentPass = newPass;
							Message myMessage = new Message();
							myMessage.obj = "SUCCESS";
							handler.sendMessage(myMessage);
						} else {
							Message myMessage = new Message();
							myMessage.obj = "FAILED";
							handler.sendMessage(myMessage);
							removeDialog(0);
						}
					} catch (Exception e) {
						Message myMessage = new Message();
						myMessage.obj = "Exception";
						handler.sendMessage(myMessage);
						removeDialog(0);
					}
				} else {
					Message myMessage = new Message();
					myMessage.obj = "passMismatch";
					handler.sendMessage(myMessage);
					removeDialog(0);
				}
			}

	public void forgotPassword() {
		// Whatever is typed in the old-password field is sent as "pw" together with the stored
		// user name.
		EditText etxt_pass = (EditText) findViewById(R.id.txt_oldPass);
		String password = etxt_pass.getText().toString();
		DefaultHttpClient client = new DefaultHttpClient();
		
		
		params = new ArrayList<NameValuePair>();
		String tempUrl = SylenexConfig.forgotPass_Url;
		AddParam("un", userName, params);
		AddParam("pw", password, params);
		AddParam("cmd", "ForgotPwd", params);
		AddParam("action", "Login", params);
		AddParam("uuid", SylenexApplication.UUID, params);
		AddParam("cid", CommonFunctions.cid, params);
		Log.i("final url change pass", "test :: " + tempUrl);
		HttpPost httppost = new HttpPost(tempUrl);
		try {
			// Execute HTTP POST request, the password in its form body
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
			res=res.replaceAll("\\s+","");
			// Only a whitespace-stripped body of exactly "response=1" counts as success; any other
			// body is reported as forgotAll.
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
	
	public void AddParam(String name, String value,
			ArrayList<NameValuePair> params) {
		// Appends in call order; repeated names are kept as separate fields.
		params.add(new BasicNameValuePair(name, value));
	}
}
