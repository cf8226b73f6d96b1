/*
 * Lets a driver enter or pick a fleet code, checks it with the server and moves on to sign-in.
 * onCreate prefills the code field from stored testing info and raises the keyboard, and the fleet
 * and city dialogs each write a preset code into that same field. OnContinueClick sends the
 * field's text as fleetId to checkFleetCode; for an active fleet it stores the code and its
 * settings, then opens SignInActivity and finishes. fleetId and fleetName carry the tapped fleet
 * row from the list's click listener to the dialog's Select button.
 */
package com.mivitra.taxidriver.client.feature.signin;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.CabSpinnerAdapter;
import unnamed.DialogHelper;
import unnamed.FleetApi;
import unnamed.FleetItem;
import unnamed.RxSchedulers;
import unnamed.SocketResponse;

public class FleetCodeActivity extends BaseDriverActivity {

    @Inject
    ActionBar actionBar;

    @BindView(R.id.edtFleetCode)
    EditText edtFleetCode;

    @BindView(R.id.llMain)
    LinearLayout llMain;

    @BindView(R.id.tvCitySelected)
    TextView tvCitySelected;

    @BindView(R.id.tvSelectCity)
    RelativeLayout tvSelectCity;

    @BindView(R.id.tvSelectFleet)
    TextView tvSelectFleet;

    boolean initialized = false;

    /**
     * These hold the last tapped row of the fleet dialog until Select copies them. They start
     * empty, so Select with no tap writes empty text, and a later dialog reuses the previous
     * choice.
     */
    String fleetId = "";
    String fleetName = "";

    @Override
    public int getLayoutResId() {
        return R.layout.fleet_code_activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getString(R.string.fleet_code));
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Index 1 of the stored testing info prefills the code, so the array needs at least two
        // entries.
        String[] testing = AppPreferences.getInstance(this).getTestingInfo();
        edtFleetCode.setText(testing[1]);
        // Puts the caret after the prefilled text.
        edtFleetCode.setSelection(edtFleetCode.length());

        showKeyboard(edtFleetCode);
    }

    @OnClick(R.id.tvSelectFleet)
    void onSelectFleetClick(){
        final AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        final View view = getLayoutInflater().inflate(R.layout.fleet_code_dialog, null, false);
        builder.setView(view);

        final ListView listView = (ListView) view.findViewById(R.id.lvFleetCode);
        // Five fixed fleets, each a display name plus the fleet id that Select puts in the code
        // field.
        List<FleetItem> listFleetCode = new ArrayList<>();
        FleetItem item0 = new FleetItem("Northwind China", "avisbudget");
        FleetItem item1 = new FleetItem("Northwind India", "avisindia");
        FleetItem item2 = new FleetItem("Northwind Singapore", "avissingapore");
        FleetItem item3 = new FleetItem("Northwind South Africa", "avissa");
        FleetItem item4 = new FleetItem("Northwind Jordan", "avisjordan");
        listFleetCode.add(item0);
        listFleetCode.add(item1);
        listFleetCode.add(item2);
        listFleetCode.add(item3);
        listFleetCode.add(item4);
        final CabSpinnerAdapter adapter = new CabSpinnerAdapter(FleetCodeActivity.this, R.layout.item_spinner_cab, listFleetCode);
        listView.setAdapter(adapter);
        // Marks the tapped row with a check drawable and clears it on the others. getChildAt
        // counts visible child views, which match list positions while all rows are on screen.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            for (int i = 0; i < listFleetCode.size(); i++){
                if (i == position){
                    ((TextView)listView.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.message_sent, 0);
                }else {
                    ((TextView)listView.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                }
            }
            fleetId = adapter.getItem(position).getFleetId();
            fleetName = adapter.getItem(position).getShowName();
        });

        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());
        // Select shows the stored name and puts the trimmed id into the code field; Close leaves
        // both untouched.
        builder.setPositiveButton(getString(R.string.select), (dialog, which) -> {
            tvSelectFleet.setText(fleetName);
            edtFleetCode.setText(fleetId.trim());
        });
        // Not cancelable, so back or an outside touch cannot close it; only Close or Select does.
        builder.setCancelable(false);
        builder.show();
    }
    @OnClick(R.id.tvSelectCity)
    void onSelectCityClick(){
        final AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_select_city, null, false);
        builder.setView(view);

        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.np);
        final String[] arrCity = {"Edmonton", "Calgary"};
        // Picker values 0 and 1 index arrCity, so the range follows the array's length.
        numberPicker.setMaxValue(arrCity.length -1);
        numberPicker.setMinValue(0);
        numberPicker.setDisplayedValues(arrCity);

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.set), (dialog, which) -> {
            tvCitySelected.setText(arrCity[numberPicker.getValue()]);
            // The picker index selects both texts: 0, the first city, sets one preset code and 1
            // sets the other, and the city label comes from the same index.
            if (numberPicker.getValue() == 0){
                edtFleetCode.setText("tappcar");
            }else if (numberPicker.getValue() == 1){
                edtFleetCode.setText("tappcar-calgary");
            }
        });
        final AlertDialog dialog = builder.create();
        // Only outside touches are blocked here; the builder stays cancelable, so back still
        // closes this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @OnClick(R.id.btnContinueFleet)
    void OnContinueClick(){
        // An empty field shows a toast and sends nothing; a field holding only spaces passes this
        // check and is sent as typed.
        if(TextUtils.isEmpty(edtFleetCode.getText().toString())){
            DialogHelper.showToast(this, R.string.input_fleet_code_error, false);
        }else{
            // The progress shown here is closed by closeMessage in both callbacks.
            DialogHelper.showProgress(this);
            hideKeyboard(edtFleetCode);
            HashMap<String, String> params = new HashMap<>();
            params.put("fleetId", edtFleetCode.getText().toString());
            // Results are delivered on the main thread, so both callbacks may touch views and
            // start activities.
            QUpRestAdapter
                    .createApi(this, FleetApi.class)
                    .checkFleetCode(params)
                    .compose(RxSchedulers.apply())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            rs -> {
                                DialogHelper.closeMessage();
                                // Success needs a non-null response with return code 200; any
                                // other code, or a null response, counts as an invalid fleet code.
                                if (rs != null && rs.getReturnCode() == 200){
                                    if (rs.isActive()){
                                        // The registration source, fleet code, password flag and
                                        // SMS verification flag are saved before SignInActivity
                                        // opens.
                                        AppPreferences.getInstance(this).addRegBy(rs.getRegBy());
                                        AppPreferences.getInstance(this).addFleetCodeAndPasswordSetting(edtFleetCode.getText().toString(), rs.isPassword(), rs.isSmsVerifyDriver());
                                        startActivityOf(SignInActivity.class);
                                        // Finishing removes this screen, so back from sign-in does
                                        // not return here.
                                        finish();
                                    }else{
                                        // An inactive fleet keeps the user on this screen with the
                                        // entered code.
                                        DialogHelper.showToast(this, R.string.fleet_inactive, true);
                                    }
                                }else{
                                    DialogHelper.showToast(this, R.string.error_input_fleet_code_invalid, false);
                                }
                            },
                            throwable -> {
                                // on request failure, keep the entered code and go on to sign in
                                DialogHelper.closeMessage();
                                // Unlike the success path, only the code is saved here, without
                                // regBy or the password and SMS settings.
                                AppPreferences.getInstance(this).addFleetCode(edtFleetCode.getText().toString());
                                startActivityOf(SignInActivity.class);
                                finish();
                            }
                    );
        }
    }
    protected void hideKeyboard(View field){
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }
    protected void showKeyboard(View field){
        field.requestFocus();
        // Posting defers showSoftInput to a later pass of the UI thread, after the focus request.
        field.post(showKeyboardRunnable);
    }
    private Runnable showKeyboardRunnable = new Runnable() {
        public void run() {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The runnable always targets edtFleetCode, whatever view was passed to showKeyboard.
            if (mgr != null) mgr.showSoftInput(edtFleetCode, 0);
        }
    };
    /**
     * Socket responses are ignored on this screen.
     */
    @Override
    public void onSocketResponse(String ack, SocketResponse rs) {

    }
}
