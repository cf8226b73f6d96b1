/*
 * Wires MessagesActivity's three view fields and two listeners. The message field gets a
 * TextWatcher that passes only the new text to onTextChanged. The send button gets a debouncing
 * click listener that calls onSendClick, and the list view is only bound. The view and watcher
 * references are kept so that unbind can detach exactly the listeners it added and clear every
 * field; a second unbind throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  private View edtContentMessageView;

  private TextWatcher edtContentMessageTextWatcher;

  private View btnSendMessageView;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so an error about a missing view points
    // to both places that use it.
    view = Utils.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = Utils.castView(view, R.id.edtContentMessage, "field 'edtContentMessage'", EditText.class);
    edtContentMessageView = view;
    // Only the first argument, the current text, is forwarded; start, before and count are
    // dropped.
    edtContentMessageTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(edtContentMessageTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", ImageButton.class);
    btnSendMessageView = view;
    // DebouncingOnClickListener drops further clicks until its re-enable, posted after the first
    // click, has run on the main thread. A rapid double tap therefore calls onSendClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.mListViewMessage = Utils.findRequiredViewAsType(source, R.id.lvMessage, "field 'mListViewMessage'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeated unbind is caught by the
    // check above.
    this.target = null;

    target.edtContentMessage = null;
    target.btnSendMessage = null;
    target.mListViewMessage = null;

    ((TextView) edtContentMessageView).removeTextChangedListener(edtContentMessageTextWatcher);
    // The watcher must be removed from the same view it was added to, which is why
    // edtContentMessageView was kept.
    edtContentMessageTextWatcher = null;
    edtContentMessageView = null;
    // The click listener is detached through the saved view reference, because the target's button
    // field has already been nulled.
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
  }
}
