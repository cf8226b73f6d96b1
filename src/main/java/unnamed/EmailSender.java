package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a plain-text mail to the device's e-mail app.
 */
public class EmailSender {
    private final String subject;

    public EmailSender(String subject) {
        this.subject = subject;
    }

    /**
     * May be called from a service, so the chooser starts in a new task.
     */
    public void sendEmail(String body, String recipient, Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setType("message/rfc822");
        Intent chooser = Intent.createChooser(emailIntent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
