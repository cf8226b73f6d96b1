package unnamed;

import java.io.Serializable;

/**
 * An advert on the home screen: url is the image path under the image server; action is "Link to
 * website", "Make a call" or "Send an email", with txtAction the address, number or e-mail.
 */
public class Banner implements Serializable {
    private String url;
    private String action;
    private String txtAction;

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getTxtAction() {
        return txtAction;
    }
}
