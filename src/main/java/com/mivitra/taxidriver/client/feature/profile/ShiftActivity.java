/*
 * Shows the driver's weekly shift from the locally stored Shift, one text view per weekday. The
 * screen closes with the same slide animation whether the user taps the up arrow or presses back.
 * showShift runs once, right after super.onCreate, so the days are not refreshed later in the
 * activity's life.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.Shift;
import unnamed.SocketResponse;

public class ShiftActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showShift();
    }

    private void showShift(){

        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        Shift shift = databaseManager.getShift();
        ((TextView)findById(R.id.tvMon)).setText(shift.getMon());
        ((TextView)findById(R.id.tvTue)).setText(shift.getTue());
        ((TextView)findById(R.id.tvWed)).setText(shift.getWed());
        ((TextView)findById(R.id.tvThu)).setText(shift.getThu());
        ((TextView)findById(R.id.tvFri)).setText(shift.getFri());
        ((TextView)findById(R.id.tvSat)).setText(shift.getSat());
        ((TextView)findById(R.id.tvSun)).setText(shift.getSun());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                closeWithSlide();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * overridePendingTransition is called right after finish so that it applies to this close.
     * from_right_to_left animates the screen coming back into view, and 0 gives this screen no
     * exit animation.
     */
    private void closeWithSlide(){
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @Override
    public void onBackPressed() {
        closeWithSlide();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.shift_activity;
    }

    @Override
    public void onSocketResponse(String eventName, SocketResponse socketResponse) {

    }
}
