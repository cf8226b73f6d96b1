package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.mivitra.rider.driver.R;

import java.util.Locale;

import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.ErrorCodes;
import unnamed.JsonRequestBuilder;
import unnamed.ReturnStatus;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.UserInfo;

/**
 * Changes the driver's password, opened from the profile. The current password and the new one
 * (typed twice) go to the server as "changePassword" {oldPw, newPw}; on returnCode 200 the new
 * password replaces the stored one (the User row that re-authentication sends, and the saved
 * login), otherwise the error for the code is shown.
 */
public class ChangePasswordActivity extends BaseDriverActivity {

    private EditText edtOldPassword;
    private EditText edtNewPassword;
    private EditText edtConfirmPassword;
    private String newPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_password);
        edtOldPassword = findById(R.id.edtOldPassword);
        edtNewPassword = findById(R.id.edtNewPassword);
        edtConfirmPassword = findById(R.id.edtConfirmPassword);
        findById(R.id.btnSavePassword).setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        String oldPassword = edtOldPassword.getText().toString().trim();
        String password = edtNewPassword.getText().toString().trim();
        String confirm = edtConfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
            DialogHelper.showToast(this, R.string.error_fill_password, false);
            return;
        }
        if (!password.equals(confirm)) {
            DialogHelper.showToast(this, R.string.error_password_not_match, false);
            edtConfirmPassword.requestFocus();
            return;
        }
        newPassword = password;
        DialogHelper.showProgress(this);
        callSocket(new SocketRequest(JsonRequestBuilder.getJSONChangePass(oldPassword, password), "changePassword", this));
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {
        if (!"changePassword".equals(methodName)) {
            return;
        }
        DialogHelper.closeMessage();
        // A failed request has already shown the connection toast.
        if (!socketResponse.isSuccess()) {
            return;
        }
        ReturnStatus status = ReturnStatus.get(socketResponse.getModel());
        if (status.getReturnCode() == 200) {
            savePassword(newPassword);
            DialogHelper.showMessage(this, R.string.password_changed, this::finish);
        } else {
            String msg = getString(ErrorCodes.getErrorCode(status.getReturnCode()));
            if (!TextUtils.isEmpty(status.getMessage())) {
                msg = String.format(Locale.getDefault(), "%s (%s)", msg, status.getMessage());
            }
            DialogHelper.showMessage(this, msg);
        }
    }

    /**
     * Stores the password where sign-in left it: the User row and the saved login (by username
     * when the fleet signs in by username, else by phone).
     */
    private void savePassword(String password) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        UserInfo user = databaseManager.getUserInfo();
        if (user != null) {
            user.setPassword(password);
            databaseManager.addDriverInfo(user);
        }
        AppPreferences preferences = AppPreferences.getInstance(this);
        if (preferences.getRegBy() == 1) {
            preferences.addUserName(preferences.getUserName(), password);
        } else {
            String[] phoneAndCountry = preferences.getPhoneNumberAndCountry();
            preferences.addPhoneNumberAndCountry(phoneAndCountry[0], phoneAndCountry[1], password);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_password;
    }
}
