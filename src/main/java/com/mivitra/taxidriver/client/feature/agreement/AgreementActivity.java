/*
 * Shows a licensing agreement from a bundled HTML asset and lets the driver agree, decline or have
 * the agreement emailed. Each action sends a named socket request, and replies come back through
 * onSocketResponse, which branches on the method name. A "getDriverInfo" reply triggers a "bookIn"
 * request, and the "bookIn" reply goes to car selection or to the main screen. The emailTo field
 * links the send dialog to the "sendMailApp" reply, which uses it in the success toast. Back, up
 * and menu items do nothing here, so the screen is left only through its buttons or a socket
 * reply.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.BaseDriverActivity;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.DatabaseManager;
import unnamed.SocketResponse;
import unnamed.EmailValidator;
import unnamed.DialogHelper;
import unnamed.JsonRequestBuilder;

public class AgreementActivity extends BaseDriverActivity {

    @Inject
    ActionBar actionBar;

    String emailTo;

    @Override
    public int getLayoutResId() {
        return R.layout.agreement_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AgreementWebView agreementWebView = findById(R.id.wvAgreement);
        TextView tvSendEmail = findById(R.id.tvSendEmail);
        tvSendEmail.setText(Html.fromHtml(getString(R.string.agreement_send_mail)));
        agreementWebView.getSettings().setSupportZoom(false);
        agreementWebView.setVerticalScrollBarEnabled(false);
        agreementWebView.setHorizontalScrollBarEnabled(false);
        // AgreementWebView casts its tag to RelativeLayout to show or hide this bottom panel while
        // scrolling, so the panel must be a RelativeLayout and the tag must be set before the
        // first touch.
        agreementWebView.setTag(findViewById(R.id.layoutAgreement));

        agreementWebView.loadUrl("file:///android_asset/Android_MOTOZONE_Licensing_Agreement.html");
        // With no up arrow, and with onBackPressed and onOptionsItemSelected doing nothing, the
        // driver cannot leave this screen by navigating back.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @OnClick(R.id.btnAgree)
    void onAgreeClick() {
        // The progress dialog is shown before the request is sent, so it is already up by the time
        // any reply arrives.
        DialogHelper.showProgress(this);
        callSocket(new SocketRequest("agree", 10, this));
    }

    private void disconnectSocket() {
        callSocket(new SocketRequest("disconnect", 5, this));
    }

    @OnClick(R.id.tvSendEmail)
    void onSendMail() {
        LayoutInflater inflater = getLayoutInflater();
        //inflate dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) dialogView.findViewById(R.id.edtEmailTo);
        //show dialog
        DialogHelper.showMessageConfirm(this, dialogView,
                R.string.cancel, R.string.send,
                () -> {//on OK
                    emailTo = edtEmailTo.getText().toString().trim();
                    // Empty input shows the null_email toast, and an address that fails
                    // EmailValidator shows invalidate_email; in both cases no request is sent.
                    if(!TextUtils.isEmpty(emailTo))
                    {
                        if(EmailValidator.validate(emailTo))
                        {
                            DialogHelper.showProgress(this);
                            //send mail to given address
                            JSONObject jsonObject = JsonRequestBuilder.getJSONSendAgree(emailTo);
                            SocketRequest request = new SocketRequest(jsonObject, "sendMailApp", this);
                            request.setMode(2);
                            callSocket(request);
                        } else {
                            DialogHelper.showToast(this, getString(R.string.invalidate_email), false);
                        }
                    } else {
                        DialogHelper.showToast(this, getString(R.string.null_email), false);
                    }
                });
    }

    @OnClick(R.id.btnDecline)
    void onDeclineClick() {
        // The disconnect request is sent before the stored user info is cleared, and the activity
        // finishes so that sign-in cannot return to it.
        disconnectSocket();
        QUPService.clearAllUserInfo(this);
        startActivityOf(SignInActivity.class);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onSocketResponse(String method, SocketResponse response) {
        // A failed reply is dropped before any branch runs, whatever its method.
        if (!response.isSuccess()) return;
        switch (method) {
            case "bookIn":
                DialogHelper.closeMessage();
                // The reply model's string form must be an integer, or parseInt throws
                // NumberFormatException; only status 1 is written to the local driver status.
                int status = Integer.parseInt(response.getModel().toString());
                if(status == 1) {
                    DatabaseManager.getInstance(this).updateStatusDriver(1);
                }
                // An empty stored plate number means no car has been chosen yet, so the driver
                // goes to car selection and this screen finishes; otherwise the main screen opens
                // and this activity is not finished.
                if (TextUtils.isEmpty(DatabaseManager.getInstance(this).getPlateNumber())) {//not choose car yet
                    startActivityOf(SelectCarActivity.class);
                    finish();
                } else {
                    startActivityWithEvent(QUpMainActivity.class,
                            new AppEvent(1));
                }
                break;
            case "getDriverInfo":
                // The "bookIn" request follows a successful "getDriverInfo" reply, and its reply
                // is handled by the first case.
                callSocket(new SocketRequest("bookIn", this));
                break;
            case "sendMailApp":
                DialogHelper.closeMessage();
                //parse result and show message depend on 'returnCode'
                try {
                    JSONObject result = (JSONObject) response.getModel();
                    // Only the exact string "200" counts as success; any other code shows the
                    // error toast, and a missing key throws JSONException, which shows the same
                    // toast and logs the trace.
                    String returnCode = result.getString("returnCode");
                    if ("200".equals(returnCode)) {
                        //show message as 'OK'
                        DialogHelper.showToast(this,
                                String.format(getString(R.string.send_agree_ok), emailTo), false);
                    }
                    else {
                        //show message as 'ERROR'
                        DialogHelper.showToast(this, getString(R.string.send_agree_error), false);
                    }
                } catch (JSONException e) {
                    //show message as 'ERROR'
                    DialogHelper.showToast(this, getString(R.string.send_agree_error), false);
                    ErrorLogger.printStackTrace(e);
                }
                break;
        }
    }
}
