/*
 * Chat screen for a single booking. onCreate takes the booking id from saved state or the
 * launching intent and loads the booking and its stored messages from DatabaseManager. If the
 * booking is not found, it goes back to QUpMainActivity. Sending adds the message to the list,
 * stores it, and sends it over the socket as a "chat" request in mode 1. Incoming ChatMessage bus
 * events either update the status of a sent message or append a received one, and every later
 * method relies on the booking field set in onCreate.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.BaseDriverActivity;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.DatabaseManager;
import unnamed.RideBooking;
import unnamed.ChatMessage;
import unnamed.SocketResponse;
import unnamed.DateFormatter;
import unnamed.JsonRequestBuilder;
import unnamed.MessagesAdapter;

public class MessagesActivity extends BaseDriverActivity
{
    @BindView(R.id.edtContentMessage)
    EditText edtContentMessage;
    @BindView(R.id.btnSendMessage)
    ImageButton btnSendMessage;
    @BindView(R.id.lvMessage)
    ListView mListViewMessage;

    @Inject
    ActionBar actionBar;

    private RideBooking booking;
    private MessagesAdapter messageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);

        String bookId;
        // Saved state takes priority, so a recreated activity reopens the same booking it showed
        // before.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId");
        } else {
            bookId = getIntent().getStringExtra("bookId");
        }

        final DatabaseManager dbManager = DatabaseManager.getInstance(this);
        booking = dbManager.getBooking(bookId);
        // A null or unknown id ends the screen and opens QUpMainActivity with AppEvent(1, false)
        // instead; the return keeps the rest of setup from touching the null booking.
        if (booking == null) {
            startActivityWithEvent(QUpMainActivity.class, new AppEvent(1, false));
            finish();
            return;
        }
        loadMessages();

        actionBar.setTitle(booking.getPsgName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the id that onCreate reads back after recreation.
        outState.putString("bookId", booking.getBookId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.messages_activity;
    }

    private void loadMessages() {
        // A fresh adapter is built on each call, so the list shows exactly what the database holds
        // for this booking; a null result leaves the list empty.
        messageAdapter = new MessagesAdapter(this);
        final DatabaseManager dbManager = DatabaseManager.getInstance(this);
        ArrayList<ChatMessage> list = dbManager.getMessages(booking.getBookId());
        if (list != null) {
            messageAdapter.addAll(list);
        }
        mListViewMessage.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            btnSendMessage.setImageResource(R.drawable.ic_action_un_send);
        } else {
            btnSendMessage.setImageResource(R.drawable.ic_action_send);
        }
    }

    @Subscribe
    public void updateMessage(ChatMessage message) {
        // Messages that belong to other bookings are ignored.
        if (!booking.getBookId().equals(message.getBookId())) return;
        if (message.isSender()) {
            // find message in list and update status
            if (messageAdapter.getPosition(message) != -1) {
                messageAdapter.getItem(messageAdapter.getPosition(message)).setStatus(message.getStatus());
            }
        } else {
            // on receive message
            messageAdapter.add(message);
        }
        // The refresh runs on both branches, even when no status changed.
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // getCallingActivity is null unless this screen was started for a result; in that case
            // QUpMainActivity is opened so that leaving has a screen to return to.
            if (getCallingActivity() == null) {
                startActivityOf(QUpMainActivity.class);
            }
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getCallingActivity() == null) {
            startActivityOf(QUpMainActivity.class);
        }
        this.finish();
    }

    @OnClick(R.id.btnSendMessage)
    void onSendClick() {
        String msgContent = edtContentMessage.getText().toString();
        // Blank input sends nothing.
        if (TextUtils.isEmpty(msgContent)) return;
        String timestamp = DateFormatter.formatDate(DateFormatter.formatDatePickUpTime(new Date()), this);
        // Example: booking "B1" sent at millisecond 1000 gives the id "chat-B1-1000". The same id
        // goes into the local copy and the socket payload, so later status updates can be matched
        // to it.
        String msgId = "chat-"+ booking.getBookId()+"-"+ System.currentTimeMillis();
        // The message is created as sent by this side (true) with status 2, and is shown in the
        // list before it is stored or sent.
        ChatMessage chatMessage = new ChatMessage(booking.getBookId(), msgId, true, msgContent, timestamp, 2);
        messageAdapter.add(chatMessage);
        messageAdapter.notifyDataSetChanged();

        final DatabaseManager dbManager = DatabaseManager.getInstance(this);
        // Stored before the socket call, so the message stays in the database even if sending
        // fails.
        dbManager.addMessageSend(chatMessage, booking.getBookId());
        // send to socket
        JSONObject jsonObject = JsonRequestBuilder.getJSONSendMessage(
                booking.getPsgUserId(),
                booking.getPsgFleetId(),
                booking.getBookId(),
                booking.getPsgPhone(),
                msgContent,
                msgId,
                booking.getBookFrom()
        );
        // The activity is passed as the callback target, and mode 1 is set on the request before
        // callSocket.
        SocketRequest socketRequest = new SocketRequest(jsonObject, "chat", this);
        socketRequest.setMode(1);
        callSocket(socketRequest);
        // Clearing the field fires onTextChanged with empty text, which switches the button back
        // to the un-send icon.
        edtContentMessage.getText().clear();
    }

    /**
     * Resends a stored message with its original id so that status updates still match it. Any
     * exception is logged and swallowed, leaving the screen running.
     */
    public void reSendMessage(ChatMessage chatMessage) {
        try {
            JSONObject jsonMsg = JsonRequestBuilder.getJSONSendMessage(
                    booking.getPsgUserId(),
                    booking.getPsgFleetId(),
                    booking.getBookId(),
                    booking.getPsgPhone(),
                    chatMessage.getMessage(),
                    chatMessage.getId(),
                    booking.getBookFrom()
            );
            SocketRequest socketRequest = new SocketRequest(jsonMsg, "chat", this);
            socketRequest.setMode(1);
            callSocket(socketRequest);
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }


    @Override
    public void onSocketResponse(String callbackId, SocketResponse socketResponse) {

    }

    public RideBooking getBook() {
        return this.booking;
    }
}
