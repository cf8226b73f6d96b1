/*
 * Runs the driver sign-in screen. It holds a phone-or-username login form, a searchable country
 * picker, a verification-code step and a forgot-password form. The viewState field (0, 2, 3, 5)
 * and the show*View methods decide which container is visible. Sign-in goes from submitSignIn
 * through the terms and phone-confirmation checks to registerWithToken and registerDevice, which
 * send a JSON register request through callSocket. onSocketResponse then branches on the returned
 * code. A REST fleet-code check decides whether a password is needed and whether login is by
 * username or phone. LoadCountriesTask fills the shared country list and map in the background and
 * picks a default country when none was stored.
 */
package com.mivitra.taxidriver.client.feature.signin;

import io.reactivex.Observable;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.NumberParseException;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.Country;
import unnamed.FleetApi;
import unnamed.SocketResponse;
import unnamed.FleetCodeResponse;
import unnamed.ResetPasswordResponse;
import unnamed.DialogHelper;
import unnamed.NumberFormatter;
import unnamed.RxSchedulers;
import unnamed.CountryAdapter;
import unnamed.AsYouTypeTextWatcher;
import unnamed.LocationUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;

public class SignInActivity extends BaseDriverActivity implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {
    /**
     * Injected action bar. Each show*View method sets its title and up arrow, and onSocketResponse
     * also turns the up arrow on.
     */
    @Inject
    ActionBar actionBar;

    /**
     * Bundle key under which onSaveInstanceState stores viewState and onRestoreInstanceState reads
     * it back.
     */
    private final String currentViewKey = "currentView";
    /**
     * Bundle key for deviceToken, so a recreated activity can re-send registration without
     * fetching a new token.
     */
    private final String regIdKey = "regId";

    /**
     * Single-thread scheduler used only by showVerifyView for its delayed up-arrow task. onDestroy
     * shuts it down so that task cannot fire after the screen is gone.
     */
    final private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Request code for the READ_PHONE_STATE request made in onCreate. onRequestPermissionsResult
     * handles only this code and passes any other code to the superclass.
     */
    final private int permissionRequestCode = 102;

    /**
     * Holds either a phone number or a username, depending on loginByUsername. Its raw text goes
     * into the register body as phone.number or as username.
     */
    @BindView(R.id.phone)
    protected EditText mPhoneEdit;
    /**
     * Verification-code field. onTextChangeVerifyCode submits automatically once it holds exactly
     * 4 characters.
     */
    @BindView(R.id.edtVerifyCode)
    protected EditText mCodeVerify;
    @BindView(R.id.tvCountryCode)
    protected TextView tvCountryCode;
    @BindView(R.id.tvCountryFlag)
    protected TextView tvCountryFlag;
    /**
     * Country code shown on the forgot form. requestPasswordReset prefixes its text to the number
     * it sends.
     */
    @BindView(R.id.tvCountryCodeForgot)
    TextView tvCountryCodeForgot;
    @BindView(R.id.tvCountryFlagForgot)
    TextView tvCountryFlagForgot;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.tvForgotPass)
    TextView tvForgotPass;
    /**
     * Terms checkbox. submitSignIn stops with a message while it is unchecked.
     */
    @BindView(R.id.cbTerm)
    CheckBox cbTerm;
    /**
     * Its label switches between sign-in and continue as the password field is shown or hidden.
     */
    @BindView(R.id.btn_send)
    Button btnSignIn;
    /**
     * Country picker list. Taps go to countryClickListener, and onQueryTextChange replaces its
     * adapter content while searching.
     */
    @BindView(R.id.listCountryView)
    protected ListView listCountryView;
    @BindView(R.id.edtPhoneForgot)
    EditText edtPhoneForgot;
    /**
     * Null until onCreateOptionsMenu runs, so every show*View method checks it before touching the
     * search item.
     */
    private Menu menu;
    protected CountryAdapter countryAdapter;
    /**
     * Maps a numeric calling code to every country that shares it. LoadCountriesTask rebuilds it
     * while synchronized on this object, and the default-country lookup reads it by code.
     */
    protected SparseArray<ArrayList<Country>> countriesByCode = new SparseArray<>();
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Passed to addTestingInfo when a fleet check made through the server dialog succeeds.
     */
    private int serverMode = 0;// 1 when the debug switch is on

    /**
     * Attached to mPhoneEdit only in phone mode. It receives the selected country's code string
     * whenever the country changes.
     */
    private AsYouTypeTextWatcher phoneWatcher;
    private AsYouTypeTextWatcher forgotWatcher;

    /**
     * Fleet id typed in the server dialog. When it is empty, checkFleetCode falls back to the
     * stored fleet id.
     */
    private String fleetId;
    /**
     * Current panel: 0 login, 2 verification, 3 country list, 5 forgot password. registerDevice
     * picks the request mode from it, the menu handler reads it for back navigation, and it
     * survives recreation through the saved bundle.
     */
    private int viewState = 0;

    /**
     * True when the stored or server-reported regBy equals 1. It switches the main field, the
     * request body and the stored credentials between username and phone.
     */
    private boolean loginByUsername = false;
    /**
     * Records which form opened the country picker, so a tap or the up arrow returns to that form.
     */
    private boolean forgotCountryPick = false;

    /**
     * Null until it is restored from preferences, chosen by LoadCountriesTask or tapped in the
     * list. Its ISO code is sent with the phone number, and its JSON is stored with the
     * credentials.
     */
    Country selectedCountry;
    /**
     * Null until fetchTokenAndRegister fills it. After that, registerWithToken reuses it and skips
     * the fetch.
     */
    private String deviceToken;
    /**
     * Full country list, replaced on every LoadCountriesTask run. The search filter reads it to
     * rebuild the adapter.
     */
    private ArrayList<Country> countries;

    /**
     * Gets the country of the user from the phone number, the network or the locale.
     *
     * @return the upper-case country iso code, or null.
     */
    public static String getCountryRegionFromPhone(Context context) {
        // Resolved in three steps: the SIM's own number, then the network country, then the locale
        // country.
        String networkRegion = null;

        TelephonyManager manager = null;
        // The TelephonyManager is consulted only with READ_PHONE_STATE granted. Without it,
        // manager stays null and the result comes from the locale.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // Try to get country from Telephony Manager
        if (manager != null) {
            String phoneNumber = manager.getLine1Number();
            // An empty line number, or one made only of zeros such as "0000", is skipped and not
            // parsed.
            if (!TextUtils.isEmpty(phoneNumber) && (!phoneNumber.matches("^0*$"))) {
                networkRegion = regionFromPhoneNumber(phoneNumber);
            }
        }

        if (networkRegion == null) {
            // Fall back to the network country, then to the locale
            if (manager != null) {
                networkRegion = manager.getNetworkCountryIso();
            }
            // An empty network ISO (for example with no SIM) falls through to the locale country.
            // A network value of "de" ends up as "DE" after upper-casing.
            if (TextUtils.isEmpty(networkRegion)) {
                networkRegion = context.getResources().getConfiguration().locale.getCountry();
            }
        }

        if (networkRegion != null) {
            // Upper-casing with Locale.US keeps letter mapping independent of the device language,
            // for example the Turkish dotted i.
            return networkRegion.toUpperCase(Locale.US);
        }
        return null;
    }

    /**
     * Parses with no default region, so libphonenumber accepts only numbers in international form
     * with a leading plus. "+49…" yields "DE", while a national number throws and gives null.
     */
    private static String regionFromPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String regionCode;
        try {
            regionCode = util.getRegionCodeForNumber(util.parse(phoneNumber, null));
        }
        catch (NumberParseException e) {
            return null;
        }
        if (regionCode == null) {
            return null;
        }
        return regionCode;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.signin_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first and the view fields are used below, so the bindings must
        // already be in place by this point.
        super.onCreate(savedInstanceState);

        // regBy 1 selects username login. Any other stored value selects phone login.
        int registerBy = AppPreferences.getInstance(this).getRegBy();
        loginByUsername = registerBy == 1;

        // Stored pair: element 0 is the number text, element 1 is the selected country as JSON.
        String[] phoneNumber = AppPreferences.getInstance(this).getPhoneNumberAndCountry();

        String username = AppPreferences.getInstance(this).getUserName();
        phoneWatcher = new AsYouTypeTextWatcher();
        forgotWatcher = new AsYouTypeTextWatcher();
        // Username mode uses plain text input prefilled with the stored username, with the cursor
        // at the end.
        if (loginByUsername)
        {
            mPhoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            mPhoneEdit.setText(username);
            mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        }
        else
        {
            // The stored number goes into both the login field and the forgot field, so both forms
            // start from the same number.
            if ((phoneNumber != null) && (phoneNumber[0] != null)) {
                mPhoneEdit.setText(phoneNumber[0]);
                mPhoneEdit.setSelection(phoneNumber[0].length());
                edtPhoneForgot.setText(phoneNumber[0]);
                edtPhoneForgot.setSelection(phoneNumber[0].length());
                try {
                    // Rebuilds the Country through the constructor that takes a comma-joined name,
                    // ISO and code line plus its list number. If that throws, the deserialized
                    // object itself is used.
                    Country countryTmp = new Gson().fromJson(phoneNumber[1], Country.class);
                    selectedCountry = new Country(countryTmp.getName()+","+countryTmp.getCountryISO()+","+
                            countryTmp.getCountryCode(), countryTmp.getNum());
                } catch (Exception e) {
                    ErrorLogger.printStackTrace(e);
                    selectedCountry = new Gson().fromJson(phoneNumber[1], Country.class);
                }

                // The filters and header views need selectedCountry, so they are set only inside
                // this restored-number branch.
                setFilter(selectedCountry);
                updateCountryViews();
            }
        }

        // The adapter stays empty until LoadCountriesTask delivers the list in onCountriesLoaded.
        countryAdapter = new CountryAdapter(this);
        listCountryView.setOnItemClickListener(countryClickListener);
        listCountryView.setAdapter(countryAdapter);

        // Gives the field a Send action labelled continue, which onEditorActionPhone turns into a
        // sign-in submit.
        switch (viewState) {
            case 0:
                mPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
                mPhoneEdit.setImeActionLabel(getString(R.string.continues), EditorInfo.IME_ACTION_SEND);
                mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                break;
            case 5:
                edtPhoneForgot.setImeOptions(EditorInfo.IME_ACTION_SEND);
                edtPhoneForgot.setImeActionLabel(getString(R.string.continues), EditorInfo.IME_ACTION_SEND);
                edtPhoneForgot.setSelection(edtPhoneForgot.getText().length());
                break;
            default:
                break;
        }
        showKeyboard(mPhoneEdit);
        // Asks for phone-state access. When it is granted, onRequestPermissionsResult reloads the
        // countries so the default can come from the SIM or network.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    permissionRequestCode);
        }
        // Runs on the thread-pool executor. When selectedCountry is still null, it also picks the
        // default country.
        new LoadCountriesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showLoginView();
        // Long-pressing the toolbar leads through the passcode dialog to the server settings
        // dialog. Returning false leaves the long click unconsumed.
        toolbar.setOnLongClickListener(view ->
        {
            if("release".equalsIgnoreCase("release")){
                showPassCodeDialog();
            }else{
                showServerDialog();
            }
            return false;
        });
        if("alphafleet".equalsIgnoreCase("betafleet")){
            findById(R.id.llTOU).setVisibility(View.GONE);
        }
        showKeyboard(mPhoneEdit);
        Intent intent = getIntent();
        if(intent!=null){
            // The password field appears if the launching intent asks for it or the stored setting
            // requires a password.
            if(intent.getBooleanExtra("password",false)||AppPreferences.getInstance(this).isPasswordRequire()){
                showPasswordField();
            }
            // "inActive" reports the inactive account. "changeModeLogin" re-runs the fleet check
            // against the stored fleet id and the default server.
            String msgKey = intent.getStringExtra("msg");

            if(!TextUtils.isEmpty(msgKey)){
                switch (msgKey){
                    case "inActive":
                        DialogHelper.showMessage(SignInActivity.this, R.string.user_inactivated);
                        applyLoginMode(loginByUsername);
                        break;
                    case "changeModeLogin":
                        checkFleetCode(null,null,null);
                        break;
                    default:
                }
            }
        }
        // Runs last so the final input type, hints, filters and watchers match the login mode,
        // whatever the earlier steps set.
        applyLoginMode(loginByUsername);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == permissionRequestCode)
        {
            // Checking permissions.length first keeps grantResults[0] from being read on an empty
            // result, which happens when the request is cancelled.
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                String[] phoneNumber = AppPreferences.getInstance(this).getPhoneNumberAndCountry();
                // Only when no number was stored is the country reset and reloaded. A stored
                // country chosen earlier is kept.
                if ((phoneNumber == null) || (phoneNumber[0] == null)) {
                    selectedCountry = null;
                    new LoadCountriesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the input filter for phone numbers of the given country.
     */
    private InputFilter createPhoneFilter(final Country country) {
        // An InputFilter returns null to accept the typed text and "" to reject it. Every path
        // here that does not reject falls through to null.
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    // For US, once the existing text holds more than 9 characters after removing
                    // spaces and dashes, a one-character insertion (end == 1) is rejected. For
                    // example, "555 123-4567" strips to 10 characters, so another typed digit is
                    // dropped.
                    if (country.getCountryISO().equalsIgnoreCase("US")
                            && ((dest.toString().replace( " ", "").replace("-","").trim().length()) > 9)) {
                        // US numbers hold at most 10 digits
                        if (end == 1) {
                            return "";
                        }
                    }

                    // Rejects the whole insertion if any character is not a digit, unless it is
                    // inserted at position 0. That lets a leading "+" be typed first.
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);

                        if (dstart > 0 && !Character.isDigit(c))
                            return "";
                    }
                }
                catch (Exception e) {
                    ErrorLogger.printStackTrace(e);
                }

                return null;
            }
        };
    }

    /**
     * Applies only in phone mode. It replaces every filter on both fields, including the length
     * filter set for username mode.
     */
    public void setFilter(Country c) {
        if(!loginByUsername){
            mPhoneEdit.setFilters(new InputFilter[]{createPhoneFilter(c)});
            edtPhoneForgot.setFilters(new InputFilter[]{createPhoneFilter(c)});
        }
    }

    /**
     * Copies the selected country's code and flag into both the login and forgot headers and into
     * both watchers. Does nothing when no country is selected.
     */
    private void updateCountryViews() {
        if (selectedCountry != null) {
            tvCountryCode.setText(selectedCountry.getCountryCodeStr());
            tvCountryFlag.setBackgroundResource(selectedCountry.getResId(getResources()));
            tvCountryCodeForgot.setText(selectedCountry.getCountryCodeStr());
            tvCountryFlagForgot.setBackgroundResource(selectedCountry.getResId(getResources()));
            phoneWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
            forgotWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
        }
    }
    /**
     * Also relabels the main button as sign-in. hidePasswordField reverses each of these changes.
     */
    void showPasswordField(){
        edtPassword.setVisibility(View.VISIBLE);
        tvForgotPass.setVisibility(View.VISIBLE);
        btnSignIn.setText(getString(R.string.signIn));
        findById(R.id.viewUnderPass).setVisibility(View.VISIBLE);
    }

    void hidePasswordField(){
        btnSignIn.setText(getString(R.string.continues));
        edtPassword.setVisibility(View.GONE);
        tvForgotPass.setVisibility(View.GONE);
        findById(R.id.viewUnderPass).setVisibility(View.GONE);
    }
    /**
     * When l1 is hidden, the up arrow returns to the forgot or login form, whichever opened the
     * picker. Leaving verification (state 2) first sends a disconnect. With l1 shown, the passcode
     * dialog opens instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!findById(R.id.l1).isShown()) {
            if(viewState==2){
                disconnectSocket();
            }
            if (forgotCountryPick){
                showForgotView();
            } else {
                showLoginView();
            }
        } else {
            if("release".equalsIgnoreCase("release")){
                showPassCodeDialog();
            }else {
                showServerDialog();
            }
        }
        return false;
    }

    /**
     * Passes a "disconnect" request with mode 5 and no listener to callSocket.
     */
    private void disconnectSocket() {
        SocketRequest socketRequest = new SocketRequest("disconnect", 5, null);
        callSocket(socketRequest);
    }

    /**
     * Small numeric passcode prompt that must be passed before the server dialog opens.
     */
    private void showPassCodeDialog(){
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_pass_code, null, false);
        final EditText edtPassCode = (EditText) dialogLayout.findViewById(R.id.edtPassCode);

        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        builder.setView(dialogLayout)// Add action buttons
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null);
        final AlertDialog dialog = builder.create();

        // The positive button gets its handler after the dialog is shown. Overriding it this way
        // stops the dialog from auto-dismissing on a wrong code.
        dialog.setOnShowListener(dialogInterface -> {
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                String passCode = edtPassCode.getText().toString();
                // The pattern allows 1 to 9 digits, so parseInt cannot overflow or throw. Only a
                // match opens the server dialog and cancels this one.
                if((!TextUtils.isEmpty(passCode))&&passCode.matches("\\d{1,9}")&&(Integer.parseInt(passCode)==7620)){
                    showServerDialog();
                    dialog.cancel();
                }else{
                    DialogHelper.showToast(SignInActivity.this, R.string.wrong_passcode, false);
                }
            });
        });

        dialog.show();
    }

    /**
     * Dialog for choosing the server, the location server and the fleet id.
     */
    private void showServerDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_change_server, null, false);
        final EditText edtServer = (EditText) dialogLayout.findViewById(R.id.edtServer);
        final EditText edtPort = (EditText) dialogLayout.findViewById(R.id.edtPort);
        final EditText edtFleetId = (EditText) dialogLayout.findViewById(R.id.edtFleetId);
        final EditText edtServerLocation = (EditText) dialogLayout.findViewById(R.id.edtServerLocation);
        final EditText edtPortLocation = (EditText) dialogLayout.findViewById(R.id.edtPortLocation);
        RadioGroup rgServer = (RadioGroup) dialogLayout.findViewById(R.id.rgServer);
        Switch swDebug = (Switch) dialogLayout.findViewById(R.id.swDebug);
        swDebug.setOnCheckedChangeListener((compoundButton, b) -> {

        });

        // Stored testing info: element 0 is the server URL, element 1 the fleet id, element 2 the
        // location-server URL.
        String[] infoServer = AppPreferences.getInstance(this).getTestingInfo();
        fillServerFields(edtServer, edtPort, edtFleetId, infoServer[0], infoServer[1]);
        fillHostAndPort(edtServerLocation, edtPortLocation, infoServer[2]);

        // Picking a preset rewrites the host and port fields but keeps whatever fleet id is typed.
        rgServer.setOnCheckedChangeListener((radioGroup, i) ->
                setServerFields(edtFleetId, edtServer, edtPort, edtServerLocation, edtPortLocation, radioGroup, i));

        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        builder.setView(dialogLayout)// Add action buttons
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null);
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view ->
            {
                String serverText = edtServer.getText().toString();
                String portText = edtPort.getText().toString();
                String serverLocationTxt = edtServerLocation.getText().toString();
                String portLocationTxt = edtPortLocation.getText().toString();
                fleetId = edtFleetId.getText().toString();
                // Server and port are required. The location host and port are joined without any
                // check.
                if (TextUtils.isEmpty(serverText)) {
                    Toast.makeText(SignInActivity.this, "Please input server !!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(portText)) {
                    Toast.makeText(SignInActivity.this, "Please input port !!!", Toast.LENGTH_SHORT).show();
                    return;
                }

                String serverUrl = serverText + ":" + portText;
                String serverLocationUrl = serverLocationTxt + ":" + portLocationTxt;
                // The debug switch's state is read at confirm time into serverMode, which
                // checkFleetCode stores on success.
                if (swDebug.isChecked()) {
                    serverMode = 1;
                } else {
                    serverMode = 0;
                }
                // The dialog is handed over and closed only when the fleet check succeeds, so a
                // failed check leaves it open for correction.
                checkFleetCode(dialogInterface,serverUrl,serverLocationUrl);
            });
        });

        dialog.show();
    }

    /**
     * Maps the checked radio id to a preset pair of server and location URLs. Any other id falls
     * back to the URLs stored in preferences.
     */
    public final void setServerFields(EditText edtFleetId, EditText edtServer, EditText edtPort,
                                      EditText edtServerLocation, EditText edtPortLocation,
                                      RadioGroup radioGroup, int i) {
        String fleetIdTxt = edtFleetId.getText().toString();
        String serverUrl, serverLocationUrl;
        switch (i) {
            case R.id.server214:
                serverUrl = "http://192.168.2.85:1337";
                serverLocationUrl = "http://192.168.2.52:1333";
                break;
            case R.id.btnServerASAP:
                serverUrl = "https://dispatch-vn.dispatcher.example:443";
                serverLocationUrl = "https://maps-vn.dispatcher.example:443";
                break;

            case R.id.btnServerBeta:
                serverUrl = "https://dispatch.beta.dispatcher.example:443";
                serverLocationUrl="https://maps.beta.dispatcher.example:443";
                break;
            case R.id.btnServerLab:
                serverUrl = "https://dispatcher.lab.dispatcher.example:443";
                serverLocationUrl= "https://maps.lab.dispatcher.example:443";
                break;

            case R.id.btnServerAVIS:
                serverUrl = "https://dispatch-partner.dispatcher.example:443";
                serverLocationUrl = "https://maps-partner.dispatcher.example:443";
                break;
            case R.id.btnServerQUpv2:
                serverUrl = "https://dispatch.dispatcher.example:443";
                serverLocationUrl = "https://maps.dispatcher.example:443";
                break;
            default:
                serverUrl = AppPreferences.getInstance(this).getServer();
                serverLocationUrl = AppPreferences.getInstance(this).getServerLocation();
                break;
        }
        fillServerFields(edtServer, edtPort, edtFleetId, serverUrl, fleetIdTxt);
        fillHostAndPort(edtServerLocation, edtPortLocation, serverLocationUrl);
    }
    /**
     * With a null serverUrl, it uses the stored fleet id (if none was typed) and the app's default
     * API. With a URL, it queries that server.
     */
    private void checkFleetCode(DialogInterface dialogInterface, String serverUrl, String serverLocationUrl) {
        if (TextUtils.isEmpty(fleetId))
        {
            fleetId = AppPreferences.getInstance(SignInActivity.this).getFleetId();
        }
        Map<String, String> params = new HashMap<>();

        params.put("fleetId", fleetId);

        FleetApi loginApi;
        if(!TextUtils.isEmpty(serverUrl)){
            loginApi = QUpRestAdapter.createApi(FleetApi.class, serverUrl);
        }else{
            loginApi = QUpRestAdapter.createApi(SignInActivity.this,FleetApi.class);
        }
        loginApi.checkFleetCode(params)
                .compose(RxSchedulers.apply())
                .subscribe((FleetCodeResponse response) -> {
                    // Only a response with return code 200 counts as success. Any other code shows
                    // the invalid-fleet-code toast.
                    if ((response != null) && (response.getReturnCode() == 200)) {
                        // Testing info is stored only when the check came from the server dialog
                        // with an explicit URL.
                        if(!TextUtils.isEmpty(serverUrl)){
                            AppPreferences.getInstance(this).addTestingInfo(serverUrl, fleetId, serverMode,
                                    response.isPassword(), serverLocationUrl);
                        }
                        AppPreferences.getInstance(SignInActivity.this).addSMSVerify(response.isSmsVerifyDriver());
                        if(dialogInterface!=null){
                            dialogInterface.cancel();
                        }
                        if(response.isPassword()){
                            showPasswordField();
                        }else{
                            hidePasswordField();
                        }
                        loginByUsername = response.getRegBy() == 1;
                        applyLoginMode(loginByUsername);
                        // The check must run before addRegBy below, because it compares against
                        // the previous stored mode. A mode change clears the now-mismatched
                        // username or number and the password.
                        if(response.getRegBy()!= AppPreferences.getInstance(SignInActivity.this).getRegBy()){
                            mPhoneEdit.getText().clear();
                            edtPassword.getText().clear();
                        }
                        AppPreferences.getInstance(SignInActivity.this).addRegBy(response.getRegBy());
                        // Sends the disconnect request once the new fleet settings are in place.
                        disconnectSocket();
                    } else {
                        DialogHelper.showToast(SignInActivity.this, R.string.error_input_fleet_code_invalid, false);
                    }
                }, (Throwable throwable) -> {
                    DialogHelper.showToast(SignInActivity.this, R.string.error_connection, false);
                });
    }

    /**
     * Reconfigures the main field for the current mode. Username mode hides the country header,
     * allows free text up to 100 characters, detaches the phone watcher and always shows the
     * password field.
     */
    private void applyLoginMode(boolean loginByUsername) {
        mPhoneEdit.requestFocus();
        if(loginByUsername){
            tvCountryCode.setVisibility(View.GONE);
            tvCountryFlag.setVisibility(View.GONE);
            mPhoneEdit.setHint(getString(R.string.username));
            edtPassword.setHint(getString(R.string.password));
            mPhoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            mPhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            mPhoneEdit.removeTextChangedListener(phoneWatcher);
            showPasswordField();
        }else{
            // Removing before adding keeps each watcher attached at most once, even though
            // onCreate can run this method twice.
            mPhoneEdit.removeTextChangedListener(phoneWatcher);
            mPhoneEdit.addTextChangedListener(phoneWatcher);
            edtPhoneForgot.removeTextChangedListener(forgotWatcher);
            edtPhoneForgot.addTextChangedListener(forgotWatcher);
            tvCountryCode.setVisibility(View.VISIBLE);
            tvCountryFlag.setVisibility(View.VISIBLE);
            mPhoneEdit.setHint("");
            edtPassword.setHint(getString(R.string.pass));
            // Phone mode changes the input type only. The country filter is reapplied through
            // setFilter.
            mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private void fillServerFields(EditText hostEdit, EditText portEdit, EditText fleetIdEdt, String serverURl,String fleetId) {
        int index = serverURl.lastIndexOf(":");
        if(serverURl.contains("//")&&(index==4)){
            hostEdit.setText(serverURl);

        }else if(index>0){
            hostEdit.setText(serverURl.substring(0,index));
            portEdit.setText(serverURl.substring(index+1,serverURl.length()));
        }else{
            hostEdit.setText(serverURl);
        }
        fleetIdEdt.setText(fleetId);
        hostEdit.setSelection(hostEdit.length());
    }

    /**
     * Same split as fillServerFields, for the location host and port, with no fleet id.
     */
    private void fillHostAndPort(EditText edtHost, EditText edtPortLocation, String serverLocationUrl) {
        int index = serverLocationUrl.lastIndexOf(":");
        if(serverLocationUrl.contains("//")&&(index==4)){
            edtHost.setText(serverLocationUrl);

        }else if(index>0){
            edtHost.setText(serverLocationUrl.substring(0,index));
            edtPortLocation.setText(serverLocationUrl.substring(index+1,serverLocationUrl.length()));
        }else{
            edtHost.setText(serverLocationUrl);
        }
        edtHost.setSelection(edtHost.length());
    }

    /**
     * Wires the search view to this activity's query and close callbacks. It keeps the search item
     * hidden until showCountryView shows it, and saves the menu for the show*View methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        this.menu = menu;
        this.menu.findItem(R.id.actionSearch).setVisible(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning true consumes the Send action so the keyboard takes no default action.
     */
    @OnEditorAction(R.id.phone)
    boolean onEditorActionPhone(int actionID) {
        if (actionID == EditorInfo.IME_ACTION_SEND) {
            submitSignIn();
            return true;
        }
        return false;
    }

    /**
     * Fires at exactly 4 characters. In state 2, registerDevice adds the code to the body and
     * sends with mode 6.
     */
    @OnTextChanged(R.id.edtVerifyCode)
    void onTextChangeVerifyCode(CharSequence text) {
        if(!TextUtils.isEmpty(text) && text.length() == 4){
            DialogHelper.showProgress(this);
            hideKeyboard(mCodeVerify);
            registerDevice();
        }
    }

    /**
     * Opens the terms page only if its link string is non-empty. fromAction 1 selects terms, and
     * onClickPrivacy passes 2.
     */
    @OnClick(R.id.llTOU)
    void onClickTermOfUse(){
        if(!TextUtils.isEmpty(getString(R.string.link_term))){
            Intent i = new Intent(this, TermOfUseActivity.class);
            i.putExtra("fromAction", 1);
            startActivity(i);
        }
    }

    @OnClick(R.id.llPrivacy)
    void onClickPrivacy(){
        if(!TextUtils.isEmpty(getString(R.string.link_privacy))){
            Intent i = new Intent(this, TermOfUseActivity.class);
            i.putExtra("fromAction", 2);
            startActivity(i);
        }
    }

    /**
     * The SMS reset form is offered only in phone mode with SMS password verification enabled.
     * Otherwise a message is shown.
     */
    @OnClick(R.id.tvForgotPass)
    void onForgotClick()
    {
        if (AppPreferences.getInstance(SignInActivity.this).isSMSVerifyPass() && (!loginByUsername))
        {
            showForgotView();
        }
        else
        {
            DialogHelper.showMessage(SignInActivity.this, getString(R.string.forgot_pass_fleet));
        }
    }

    /**
     * Builds the register body: password, then either phone (country ISO plus the raw field text)
     * or username, then fleet id, token, fixed app fields and device id.
     */
    private void registerDevice(){
        try{
            JSONObject body = new JSONObject();
            body.put("password", edtPassword.getText().toString());
            if(!loginByUsername){
                JSONObject phone = new JSONObject();
                phone.put("country", selectedCountry.getCountryISO());
                phone.put("number", mPhoneEdit.getText().toString());

                body.put("phone", phone);
            }else{
                body.put("username", mPhoneEdit.getText().toString());
            }
            body.put("fleetId", AppPreferences.getInstance(this).getFleetId());
            body.put("deviceToken", deviceToken);
            body.put("appType", "driver");
            body.put("platform", "android");
            body.put("rv", "4.6.2100");
            body.put("appName", "rider_d");
            body.put("ime", DeviceUtils.getDeviceId(this));
            // Static shared value. onRestoreInstanceState reuses it when it replays the request.
            QUPService.ACTION_REGISTER = !loginByUsername ? "register" : "registerUsername";
            SocketRequest socketRequest;
            // In the verification state the typed code is added and mode 6 is used. Every other
            // state sends mode 4.
            if (viewState == 2) {
                body.put("verifyCode", mCodeVerify.getText().toString());
                socketRequest = new SocketRequest(body, QUPService.ACTION_REGISTER, SignInActivity.this);
                socketRequest.setMode(6);
            } else {
                socketRequest = new SocketRequest(body, QUPService.ACTION_REGISTER, SignInActivity.this);
                socketRequest.setMode(4);
            }
            callSocket(socketRequest);
        }catch (Throwable e){
            ErrorLogger.printStackTrace(e);
            DialogHelper.closeMessage();
        }
    }

    @OnClick(R.id.btn_send)
    void onClickSend(){
        submitSignIn();
    }
    @OnClick(R.id.btnResetPassword)
    void onSubmitForgotClick(){
    }
    /**
     * Rejects an empty number or a lone "+" before any request is made.
     */
    @OnClick(R.id.btnResetPassword)
    void onResetPassword(){
        try {
            hideKeyboard(edtPhoneForgot);

            edtPhoneForgot.setError(null);

            String phone = edtPhoneForgot.getText().toString();
            if (TextUtils.isEmpty(phone) || phone.equals("+")) {
                DialogHelper.showToast(SignInActivity.this, R.string.fill_phone, false);
                return;
            }
            requestPasswordReset();
        }catch (Exception e){
            ErrorLogger.printStackTrace(e);
        }
    }
    /**
     * Sends code text plus digits, with dashes and spaces removed. For example, "+1" and "555
     * 01-00" become "+15550100".
     */
    private void requestPasswordReset(){
        Map<String, String> params = new HashMap<>();
        String phone = tvCountryCodeForgot.getText().toString() + edtPhoneForgot.getText().toString()
                .replace("-","").replace(" ","").trim();
        params.put("phone", phone);
        params.put("fleetId", AppPreferences.getInstance(SignInActivity.this).getFleetId());
        params.put("appType", "driver");
        FleetApi loginApi = QUpRestAdapter.createApi(SignInActivity.this, FleetApi.class);
        loginApi.resetPassword(params)
                .compose(RxSchedulers.apply())
                .subscribe((ResetPasswordResponse response) ->
                {
                    // -1 means the number was not found. 1 shows success, then returns to login. 0
                    // means a server problem. Any other code offers a retry.
                    switch (response.getReturnCode()){
                        case -1://number not found
                            DialogHelper.showMessage(SignInActivity.this, R.string.reset_password_wrong_number);
                            break;
                        case 1:
                            DialogHelper.showMessage(SignInActivity.this, String.format(getString(R.string.reset_password_sucess), phone), ()-> {
                                showLoginView();
                            });
                            break;
                        case 0://server issue
                            DialogHelper.showMessage(SignInActivity.this, R.string.server_unavailable);
                            break;
                        default:
                            DialogHelper.showMessageConfirm(SignInActivity.this, R.string.error_connection,
                                    R.string.cancel, R.string.try_again, () -> {
                                        //do nothing
                                    }, ()->{
                                        // A retry re-runs the whole request and re-reads both
                                        // fields at that moment.
                                        requestPasswordReset();
                                    });
                            break;
                    }
                }, (Throwable throwable) ->{
                    // A transport failure gets the same cancel-or-retry dialog as an unknown
                    // return code.
                    DialogHelper.showMessageConfirm(SignInActivity.this, R.string.error_connection,
                            R.string.cancel, R.string.try_again, () -> {
                                //do nothing
                            }, ()->{
                                requestPasswordReset();
                            });
                });
    }

    /**
     * Flags the picker as opened from the login form, so a tap updates the login header.
     */
    @OnClick({R.id.iv_flag, R.id.tvCountryCode})
    void onClickCountry() {
        showCountryView();
        forgotCountryPick = false;
    }

    /**
     * Flags the picker as opened from the forgot form, so a tap updates the forgot header and
     * returns there.
     */
    @OnClick({R.id.tvCountryCodeForgot, R.id.tvCountryFlagForgot})
    void onCountryCodeClickForgot() {
        showCountryView();
        forgotCountryPick = true;
    }

    /**
     * Checks in order: required fields for the mode, then the terms box, then, in phone mode only,
     * a confirmation showing "(code)number" before registering.
     */
    protected void submitSignIn() {
        try {
            hideKeyboard(mPhoneEdit);

            mPhoneEdit.setError(null);

            String phone = mPhoneEdit.getText().toString();
            String pass = edtPassword.getText().toString();
            if (loginByUsername){
                if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(pass)){
                    DialogHelper.showToast(SignInActivity.this, R.string.fill_user_name, false);
                    return;
                }
            }else {
                if (TextUtils.isEmpty(phone) || phone.equals("+")) {
                    DialogHelper.showToast(SignInActivity.this, R.string.fill_phone, false);
                    return;
                }
            }


            if ((!cbTerm.isChecked()) && (!"alphafleet".equalsIgnoreCase("betafleet"))) {
                mPhoneEdit.requestFocus();
                DialogHelper.showMessage(SignInActivity.this, R.string.check_term);
                return;
            }

            if(!loginByUsername){
                DialogHelper.showMessageConfirm(SignInActivity.this, String.format(getString(R.string.confirm_phone_number), "("+tvCountryCode.getText().toString()+")"+mPhoneEdit.getText().toString()), R.string.no, R.string.yes, ()->{
                    registerWithToken();
                });
            }else{
                registerWithToken();
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Fetches a token only once. Later attempts reuse deviceToken and just show progress and
     * register.
     */
    private void registerWithToken() {
        if(deviceToken == null) {
            fetchTokenAndRegister();
        }
        else{
            DialogHelper.showProgress(this);
            registerDevice();
        }
    }

    /**
     * A separate click target flips the terms box.
     */
    @OnClick(R.id.checkBox)
    void onCheckBox(){
        cbTerm.setChecked(!cbTerm.isChecked());
    }

    /**
     * Shows progress itself, since registerWithToken shows it only on its other branch. It uses
     * the Firebase token when Play services are available and falls back to the device id when the
     * token is empty or null.
     */
    private void fetchTokenAndRegister() {
        DialogHelper.showProgress(SignInActivity.this);
        if (LocationUtils.checkPlayServices(SignInActivity.this)) {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }
        if(TextUtils.isEmpty(deviceToken)) {
            deviceToken = DeviceUtils.getDeviceId(this);
        }
        registerDevice();
    }

    @Override
    public void onSocketResponse(String event, SocketResponse response) {
        // A failed socket response only closes the progress message.
        if(!response.isSuccess()) {
            DialogHelper.closeMessage();
            return;
        }
        JSONObject data = (JSONObject) response.getModel();

        try {
            DialogHelper.closeMessage();
            switch (data.getInt("returnCode")) {
                case -1://no internet connection
                    // -1 offers a retry that re-shows progress and re-sends the same registration.
                    runOnUiThread(() -> DialogHelper.showMessageConfirm(SignInActivity.this, R.string.error_connection,
                            R.string.cancel, R.string.try_again, ()->{
                                DialogHelper.showProgress(SignInActivity.this);
                                registerDevice();
                            }));
                    break;
                case 0:
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, R.string.server_unavailable, false);
                    break;
                // Saves the credentials for the mode, then compares the server's currentRev with
                // the built-in revision to choose the update, car-selection or main screen.
                case 1: //OK
                    Gson jsonMapper = new Gson();
                    if(loginByUsername){
                        AppPreferences.getInstance(this).addUserName(mPhoneEdit.getText().toString(),
                                edtPassword.getText().toString().trim());
                    }else{
                        AppPreferences.getInstance(SignInActivity.this).addPhoneNumberAndCountry(mPhoneEdit.getText().toString(),
                                jsonMapper.toJson(selectedCountry),edtPassword.getText().toString().trim());
                    }
                    String rv = "4.6.2100";
                    String currentRev = data.getString("currentRev");
                    // When isOlderVersion(currentRev, rv) holds and no update reminder was
                    // recorded, the update screen opens and this activity finishes.
                    if (NumberFormatter.isOlderVersion(currentRev, rv) &&
                            !AppPreferences.getInstance(SignInActivity.this).isUpdateAppReminded()) {
                        Intent i = new Intent(SignInActivity.this, UpdateActivity.class);
                        i.putExtra("from", 1);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                    else {
                        String plateNumber = DatabaseManager.getInstance(this).getPlateNumber();
                        // With no plate number stored, car selection opens first. Otherwise the
                        // main screen opens with event 1.
                        if(TextUtils.isEmpty(plateNumber)){
                            startActivityOf(SelectCarActivity.class);
                            finish();
                        }else{
                            startActivityWithEvent(QUpMainActivity.class, new AppEvent(1));
                        }
                    }
                    break;
                // Switches to the code-entry panel. The up arrow is enabled only after the delay
                // in showVerifyView.
                case 2: //NG, send verify code
                    showVerifyView(false);
                    break;
                // Enables the up arrow at once, so the user can leave a failed code attempt.
                case 3: //NG, verify code mismatch
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    DialogHelper.showToast(SignInActivity.this, R.string.incorrect_verify_code,false);
                    break;
                case 4: //NG, the number is not operation
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, R.string.error_sign_not_operation, true);
                    break;
                case 5: //NG, the number did not register before
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, R.string.incorrect_phone_number, true);
                    break;
                case 6: //server maintenance
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, R.string.server_maintenance, true);
                    break;
                case 7: // update required
                    disconnectSocket();
                    startActivityOf(UpdateActivity.class);
                    finish();
                    break;
                case 8: // inactivated
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, R.string.user_inactivated, true);
                    break;
                // Records that a password is required, then returns to the login form with the
                // password field visible.
                case 9:
                    disconnectSocket();
                    AppPreferences.getInstance(SignInActivity.this).addPasswordSetting(true);
                    showLoginView();
                    showPasswordField();
                    break;
                case 10:
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, data.getString("msg"), true);
                    break;
                case 11:// password incorrect
                    disconnectSocket();
                    // Like code 9, it forces the password setting. The toast wording depends on
                    // the login mode.
                    AppPreferences.getInstance(SignInActivity.this).addPasswordSetting(true);
                    showPasswordField();
                    if(loginByUsername){
                        DialogHelper.showToast(SignInActivity.this, R.string.password_of_username_incorrect, true);
                    }else{
                        DialogHelper.showToast(SignInActivity.this, R.string.password_incorrect, true);
                    }
                    break;
                case 15:
                    disconnectSocket();
                    DialogHelper.showToast(SignInActivity.this, R.string.incorrect_phone_number, true);
                    break;
                // Re-runs the fleet check with the stored settings, which can switch the login
                // mode and password requirement.
                case 16:
                    disconnectSocket();
                    checkFleetCode(null,null,null);
                    break;
                // Stores the credentials just as code 1 does, then opens the agreement screen.
                case 19://need verify agreement
                    if(loginByUsername){
                        AppPreferences.getInstance(this).addUserName(mPhoneEdit.getText().toString(),
                                edtPassword.getText().toString().trim());
                    }else{
                        AppPreferences.getInstance(SignInActivity.this).addPhoneNumberAndCountry(mPhoneEdit.getText().toString(),
                                new Gson().toJson(selectedCountry),edtPassword.getText().toString().trim());
                    }
                    startActivityOf(AgreementActivity.class);
                    finish();
                    break;
                // Unknown codes leave the progress closed and show nothing.
                default:
                    break;
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes from any panel. The up arrow handles navigation between panels.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the panel, the typed identifier, the country ISO, the login mode and the token.
        // onRestoreInstanceState needs all of these to replay a pending verification.
        savedInstanceState.putInt(currentViewKey, viewState);
        savedInstanceState.putString("mLastEnteredPhone", mPhoneEdit.getText().toString());
        savedInstanceState.putString("mLastPCountry", selectedCountry != null ? selectedCountry.getCountryISO() : null);
        savedInstanceState.putBoolean("loginUser", loginByUsername);
        savedInstanceState.putString(regIdKey, deviceToken);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        viewState = savedInstanceState.getInt(currentViewKey);
        deviceToken = savedInstanceState.getString(regIdKey);
        // Rebuilds the saved panel. States 0, 3 and 5 only re-show their views.
        switch (viewState) {
            case 0:
                showLoginView();
                break;
            case 2:
                // true enables the up arrow at once instead of waiting for the delay.
                showVerifyView(true);
                try{
                    // Replays the register request from the saved values, in the mode-4 shape that
                    // registerDevice sends outside state 2, without a verification code.
                    JSONObject body = new JSONObject();
                    body.put("password", edtPassword.getText().toString());
                    if(!savedInstanceState.getBoolean("loginUser", false)) {
                        JSONObject phone = new JSONObject();
                        phone.put("country", savedInstanceState.getString("mLastPCountry"));
                        phone.put("number", savedInstanceState.getString("mLastEnteredPhone"));

                        body.put("phone", phone);
                    }else{
                        body.put("username", savedInstanceState.getString("mLastEnteredPhone"));
                    }
                    body.put("fleetId", AppPreferences.getInstance(this).getFleetId());
                    body.put("deviceToken", deviceToken);
                    body.put("appType", "driver");
                    body.put("platform", "android");
                    body.put("rv", "4.6.2100");
                    body.put("appName", "rider_d");
                    body.put("ime", DeviceUtils.getDeviceId(this));
                    SocketRequest socketRequest = new SocketRequest(body, QUPService.ACTION_REGISTER, SignInActivity.this);
                    socketRequest.setMode(4);
                    callSocket(socketRequest);
                }catch (JSONException ex){
                    ErrorLogger.printStackTrace(ex);
                }
                break;
            case 3:
                showCountryView();
                break;
            case 5:
                showForgotView();
                break;
            default:
                //do nothing
        }
    }

    /**
     * Inner task, so it reads and writes the activity's country fields and selectedCountry.
     * selectedPosition stays -1 when no list row is chosen. selectionFound is false when this task
     * picked the country itself.
     */
    class LoadCountriesTask extends AsyncTask<Void, Void, ArrayList<Country>> {
        private Context context;
        private int selectedPosition = -1;
        private boolean selectionFound;

        LoadCountriesTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Country> doInBackground(Void... params) {
            // Locking the map keeps two overlapping runs, such as onCreate and the permission
            // result, from interleaving their clear and fill steps.
            synchronized (countriesByCode) {
                countriesByCode.clear();
                countries = new ArrayList<>(233);

                BufferedReader br = null;

                try
                {
                    // Each asset line becomes a Country numbered by its line index. That index is
                    // the num used later as the list position.
                    br = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));

                    int i = 0;
                    String line;
                    while ((line = br.readLine()) != null)
                    {
                        Country c = new Country(line, i);
                        countries.add(c);

                        // Countries are grouped under their calling code, so the default lookup
                        // below gets every candidate for one code.
                        ArrayList<Country> countriesO = countriesByCode.get(c.getCountryCode());
                        if (countriesO == null)
                        {
                            countriesO = new ArrayList<>();
                            countriesByCode.put(c.getCountryCode(), countriesO);
                        }
                        countriesO.add(c);

                        i++;
                    }
                }
                catch (IOException e) {
                    // ignored, the list keeps what was read so far
                }
                finally
                {
                    if (br != null)
                    {
                        try { br.close(); } catch (IOException e1) { }
                    }
                }

                // Stays true when a country was already selected. onCountriesLoaded then only
                // moves the list.
                selectionFound = true;

                if (selectedCountry == null) {
                    selectionFound = false;
                    String regionCode = getCountryRegionFromPhone(context);
                    // Region to calling code, for example "DE" to 49. A null or unknown region
                    // gives 0, which finds no group and reaches the fallback below.
                    int countryCode = phoneUtil.getCountryCodeForRegion(regionCode);

                    ArrayList<Country> localePrioritized = countriesByCode.get(countryCode);
                    if (localePrioritized != null) {
                        for (Country pri : localePrioritized) {
                            // Among countries sharing the code, the first with priority 0 is
                            // chosen.
                            if (pri.getPriority() == 0) {
                                selectedCountry = pri;
                                selectedPosition = selectedCountry.getNum();
                                break;
                            }
                        }
                    }
                    else {
                        // Fallback country built from a resource line and number. selectedPosition
                        // stays -1, so the generic header is shown.
                        selectedCountry = new Country(getString(R.string.country_line),
                                getResources().getInteger(R.integer.country_num));
                    }
                }
                else {
                    selectedPosition = selectedCountry.getNum();
                }

                return countries;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Country> result) {
            // AsyncTask delivers this on the UI thread, which makes the view updates below
            // allowed.
            onCountriesLoaded(result);
        }

        protected void onCountriesLoaded(ArrayList<Country> result) {
            try{
                countryAdapter.clear();
                countryAdapter.addAll(result);

                listCountryView.setSelection(selectedPosition);
                // -1: both headers show the generic flag and the plus_one text, and both watchers
                // take the selected country's code string.
                if (selectedPosition == -1) {
                    tvCountryFlag.setBackgroundResource(R.drawable.flag);
                    tvCountryCode.setText(R.string.plus_one);
                    phoneWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                    tvCountryFlagForgot.setBackgroundResource(R.drawable.flag);
                    tvCountryCodeForgot.setText(R.string.plus_one);
                    forgotWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                }
                else if (!selectionFound) {
                    updateCountryViews();
                    // Update filter with country
                    if(!loginByUsername){ //loginbyUsername=true=>setFilter not changed.
                        setFilter(selectedCountry);
                    }
                }
            }catch (Exception e){
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Sets selectedCountry from the tapped row. It updates only the header and watcher of the form
     * that opened the picker, returns to that form, and reapplies the filter to both fields.
     */
    protected AdapterView.OnItemClickListener countryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (forgotCountryPick) {
                // Reads from the adapter, which may hold a search-filtered subset. The row
                // position therefore differs from the country's num.
                selectedCountry = (Country) listCountryView.getItemAtPosition(position);
                tvCountryCodeForgot.setText(selectedCountry.getCountryCodeStr());
                tvCountryFlagForgot.setBackgroundResource(selectedCountry.getResId(getResources()));
                forgotWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                showForgotView();
            } else {
                selectedCountry = (Country) listCountryView.getItemAtPosition(position);
                tvCountryCode.setText(selectedCountry.getCountryCodeStr());
                tvCountryFlag.setBackgroundResource(selectedCountry.getResId(getResources()));
                phoneWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                showLoginView();
            }
            setFilter(selectedCountry);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops the pending delayed task from showVerifyView.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyboard(mPhoneEdit);
    }

    private void showLoginView() {
        if(menu!=null){
            // Clears the search text and hides the search item before the login form is shown
            // again.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
            searchView.setQuery("",false);
            menu.findItem(R.id.actionSearch).setVisible(false);
        }
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setDisplayHomeAsUpEnabled(false);
        viewState = 0;
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l1).setVisibility(View.VISIBLE);
        showKeyboard(mPhoneEdit);
    }

    private void showCountryView() {
        if(menu!=null){
            menu.findItem(R.id.actionSearch).setVisible(true);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.your_country));
        viewState = 3;
        // Reloads countries if the map is still empty, for example when the view is restored
        // before the first load has filled it.
        if(countriesByCode==null||countriesByCode.size()<=0){
            new LoadCountriesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.VISIBLE);
    }

    private void showForgotView() {
        if (menu!=null){
            menu.findItem(R.id.actionSearch).setVisible(false);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.title_forgot_pass));
        viewState = 5;
        // Reset so the up arrow from the forgot form, which leaves the picker flag false, returns
        // to login.
        forgotCountryPick = false;
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.VISIBLE);
    }

    /**
     * On restore (true) the up arrow is enabled at once. Otherwise it is enabled 30 seconds later,
     * only if the screen is still in state 2.
     */
    private void showVerifyView(boolean revertToInitState) {
        if(revertToInitState) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        else {
            scheduler.schedule(() -> {
                // The scheduler runs on its own thread, so the action-bar change is posted back to
                // the view's UI thread.
                findById(R.id.l2).post(() -> {
                    if(viewState == 2)
                        actionBar.setDisplayHomeAsUpEnabled(true);
                });
            }, 30, TimeUnit.SECONDS);
        }
        viewState = 2;
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.VISIBLE);
        // The title shows the number being verified as "(code)number".
        actionBar.setTitle("("+tvCountryCode.getText().toString()+")" + mPhoneEdit.getText().toString());
        mCodeVerify.setText("");
        mCodeVerify.requestFocus();
        showKeyboard(mCodeVerify);
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        try{
            runOnUiThread(() -> {
                final ArrayList<Country> filteredCountries = new ArrayList<>();

                // Case-insensitive substring match over the full list. "ger" keeps every name
                // containing "GER". The match runs synchronously here, since no scheduler is
                // given.
                Observable.fromIterable(countries)
                        .filter(country -> country.getName().toUpperCase().contains(query
                                .toUpperCase()))
                        .subscribe(filteredCountries::add, ErrorLogger::printStackTrace);

                countryAdapter.clear();
                countryAdapter.addAll(filteredCountries);
            });
        }catch (Exception e){
            ErrorLogger.printStackTrace(e);
        }
        // Returning false leaves the search view's default handling in place.
        return false;
    }

    /**
     * Also clears focus, so the field stops holding the cursor.
     */
    protected void hideKeyboard(View editText) {
        ((InputMethodManager) SignInActivity.this.getSystemService(INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    protected void showKeyboard(View editText) {
        // Request focus if needed and show keyboard
        editText.requestFocus();
        // Posting defers showSoftInput until the focus request has been processed on the UI
        // thread.
        editText.post(new ShowKeyboardRunnable(editText));
    }

    class ShowKeyboardRunnable implements Runnable {
        private final View view;

        private ShowKeyboardRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(view, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            // Request code 4 with result 0 (the cancelled result) tells the user Google Play is
            // required. Other codes go to the superclass.
            case 4:
                if (resultCode == 0)
                {
                    Toast.makeText(this, R.string.google_play_required, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
