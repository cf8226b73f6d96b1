/*
 * Lets the driver draw a signature for one booking and upload it. onCreate places a SignatureView
 * in llSignature. If a cache file named after the bookID extra exists, it shows the earlier
 * signature from that file. Save renders the view to PNG and writes those bytes back to the same
 * cache file. It then sends them Base64 encoded in an addSignature socket request and shows a
 * progress dialog. onSocketResponse finishes the activity when the server answers with returnCode
 * 200. bookId is the shared key that links the cache file and the request.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.Base64Utils;
import unnamed.DialogHelper;
import unnamed.ErrorLogger;
import unnamed.JsonRequestBuilder;
import unnamed.SignatureView;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class SignatureActivity extends BaseDriverActivity {
	
	@Inject 
	ActionBar actionBar;
	
	@BindView(R.id.llSignature)
	LinearLayout llSignature;

	public SignatureView viewSignature;
	private String bookId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// actionBar and llSignature are used right after this call and are not assigned anywhere
		// in this class, so they must already be filled in when it returns.
		super.onCreate(savedInstanceState);
		actionBar.setDisplayHomeAsUpEnabled(false);
		viewSignature = new SignatureView(this);
		llSignature.addView(viewSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		bookId = getIntent().getStringExtra("bookID");
		byte[] data;
		try {
			// On a first visit no cache file exists, and opening it throws an IOException. The
			// exception is only logged and the view stays blank.
			data = readBytesFromFile(bookId);
			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				viewSignature.setBitmap(bitmap);
			}
		} catch (IOException e) {
			ErrorLogger.printStackTrace(e);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.signature_activity;
	}

	@OnClick(R.id.btnCancel)
	void onCancelClick() {
		finish();
	}

	@OnClick(R.id.btnClear)
	void onClearClick() {
		viewSignature.clear();
	}

	@OnClick(R.id.btnSave)
	void onSaveClick() {
		// getSignature also overwrites the cache file, so reopening this booking shows the
		// signature as it was last saved.
		String signatureStr = getSignature();
		JSONObject jsonObject = JsonRequestBuilder.getJSONAddSignature(signatureStr, bookId);
		SocketRequest socketRequest = new SocketRequest(jsonObject, "addSignature", this);
		callSocket(socketRequest);
		DialogHelper.showProgress(this);
	}

	@Override
	public void onSocketResponse(String method, SocketResponse response) {
		// Every response closes the progress dialog; only a successful one is examined further.
		DialogHelper.closeMessage();
		if (!response.isSuccess())
			return;

		switch (method) {
			case "addSignature":
				JSONObject result = (JSONObject) response.getModel();
				try {
					// A returnCode of 200 finishes the activity through onCancelClick. Any other
					// code keeps the screen open with a connection-error toast so the driver can
					// save again.
					if (200 == result.getInt("returnCode")) {
						onCancelClick();
					} else {
						DialogHelper.showToast(SignatureActivity.this, R.string.error_connection, true);
					}
				} catch (JSONException e) {
					ErrorLogger.printStackTrace(e);
				}
			break;
		}
	}
	
	public String getSignature() {
		// Sized from the view's current width and height, so the view must already be laid out;
		// Bitmap.createBitmap rejects a zero width or height.
		Bitmap signatureBmp = Bitmap.createBitmap(viewSignature.getWidth(), viewSignature.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(signatureBmp);
		viewSignature.layout(viewSignature.getLeft(), viewSignature.getTop(), viewSignature.getRight(), viewSignature.getBottom());
		viewSignature.draw(canvas);
		ByteArrayOutputStream baos	= new ByteArrayOutputStream();
		signatureBmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
		byte[] byteArray = baos.toByteArray();
		
		saveToCache(byteArray);
		
		return Base64Utils.encodeBytes(byteArray);
	}

	/**
	 * The file name is bookId itself, matching what readBytesFromFile opens. A write failure is
	 * only logged, and the upload still goes ahead.
	 */
	private void saveToCache(byte[] data) {
		File cacheDir = getCacheDir();
		File file = new File(cacheDir, bookId);
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(data);
			outputStream.close();
		} catch (IOException e) {
			ErrorLogger.printStackTrace(e);
		}
	}

	/**
	 * Reads the whole cache file for bookId into an array sized from File.length.
	 */
	public byte[] readBytesFromFile(String bookId) throws IOException {
		File cacheDir = getCacheDir();
		File file = new File(cacheDir, bookId);

		InputStream inputStream = new FileInputStream(file);

		byte[] bytes;

		long length = file.length();

		if (length > Integer.MAX_VALUE) {
			// File is too large
			throw new IOException("Could not completely read file "
				+ file.getName()
				+ " as it is too long ("
				+ length
				+ " bytes, max supported " + Integer.MAX_VALUE + ")");
		}

		bytes = new byte[(int)length];

		// read may return fewer bytes than requested, so the loop runs until the array is full or
		// read returns -1. For a 5000-byte file read in chunks of 4096 and 904, offset goes 0,
		// 4096, 5000 and then the loop stops.
		int offset = 0;
		int numRead;
		while (offset < bytes.length
			&& (numRead=inputStream.read(bytes, offset, bytes.length-offset)) >= 0) {
			offset += numRead;
		}

		// The stream ended before length bytes arrived, for example because the file shrank after
		// its length was taken.
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "+file.getName());
		}

		inputStream.close();
		return bytes;
	}
}
