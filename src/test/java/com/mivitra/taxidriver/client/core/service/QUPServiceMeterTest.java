package com.mivitra.taxidriver.client.core.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.centrodyne.meter.enums.MeterState;
import unnamed.CarInfo;

/**
 * The Centrodyne meter's state broadcasts become the car status, fare and extras that QUPService
 * posts on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class QUPServiceMeterTest {
    private final List<CarInfo> posted = new ArrayList<>();

    @Subscribe
    public void onCar(CarInfo carInfo) {
        posted.add(carInfo);
    }

    @Test
    public void meterStateBecomesCarStatusAndFare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        QUPService service = Robolectric.buildService(QUPService.class).create().get();
        service.bus.register(this);

        // Connecting the meter enables it and asks its status: it stands vacant (car status 5).
        service.connectHardware(false, "00:11:22:AA:BB:CC");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // The driver starts a trip on the meter: hired (3), with the fare and extras in cents.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("centrodyne.receivedMeterState")
                .putExtra("ACTIVE_STATE", MeterState.HIRED.getValue())
                .putExtra("TOTAL_FARE", 1234).putExtra("EXTRAS", 250));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted.size());
        assertEquals(5, posted.get(0).getCarStatus());
        assertEquals(3, posted.get(1).getCarStatus());
        assertEquals(12.34, posted.get(1).getMoney(), 1e-9);
        assertEquals(2.5, posted.get(1).getExtra(), 1e-9);
    }
}
