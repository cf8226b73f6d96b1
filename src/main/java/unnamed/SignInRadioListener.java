/*
 * Passes radio group changes to the sign-in activity along with the five text inputs fixed at
 * construction. setServerFields then decides how those fields change for the chosen button.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

public final class SignInRadioListener implements RadioGroup.OnCheckedChangeListener {

	private final SignInActivity activity;
	private final EditText firstInput;
	private final EditText secondInput;
	private final EditText thirdInput;
	private final EditText fourthInput;
	private final EditText fifthInput;

	public SignInRadioListener(SignInActivity activity, EditText firstInput, EditText secondInput,
			EditText thirdInput, EditText fourthInput, EditText fifthInput) {
		this.activity = activity;
		this.firstInput = firstInput;
		this.secondInput = secondInput;
		this.thirdInput = thirdInput;
		this.fourthInput = fourthInput;
		this.fifthInput = fifthInput;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// checkId is the id of the newly checked button, or -1 when the group's selection is
		// cleared.
		activity.setServerFields(firstInput, secondInput, thirdInput, fourthInput, fifthInput, group, checkId);
	}
}
