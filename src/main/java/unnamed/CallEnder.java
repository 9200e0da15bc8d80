package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/*
    The CallEnder uses three different approaches to attempt to end an ongoing call.
    The third approach is only attempted on Android versions above 27.
 */
public class CallEnder {
	static {
		AppLogger.setEnabled(CallEnder.class, false); // Logging is turned off for this class
	}

	// Attempts to end a call and returns true if successful
	public boolean endCall(Context context) {
		// The attempts run in order and stop at the first that returns true. A later attempt runs
		// only if every earlier one returned false.
		boolean result = endCallViaTelephony(context);
		if (!result) {
			result = endCallViaAidl(context);
		}
		if (!result) {
			// SDK_INT above O_MR1 means API 28 or newer. On older versions this attempt is skipped
			// and the result stays false.
			result = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && endCallViaTelecom(context);
		}

		// The overlay is dismissed whether or not any attempt succeeded.
		CallBlockerOverlay.dismiss();

		return result;
	}

	// First attempt
	private boolean endCallViaTelephony(Context context) {
		try {
			TelephonyManager telMagr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (telMagr != null) {

				// The lookup uses the manager's runtime class, because getITelephony is not part
				// of the public API. setAccessible is required before invoking it.
				@SuppressWarnings("rawtypes")
				Class telMagrClass = Class.forName(telMagr.getClass().getName(), true,
						this.getClass().getClassLoader());

				if (telMagrClass != null) {
					Method teleService = telMagrClass
							.getDeclaredMethod("getITelephony");
					teleService.setAccessible(true);
					Object iTelephony = teleService.invoke(telMagr);
					// Get the internal ITelephony object

					@SuppressWarnings("rawtypes")
					Class telClass = Class.forName(iTelephony.getClass().getName(), true,
							this.getClass().getClassLoader());

					Method endCall = telClass
							.getDeclaredMethod("endCall");
					// The return value of endCall is ignored. Success means only that nothing
					// threw.
					endCall.invoke(iTelephony);
					//end call by invoking its method
				}
				else {
					AppLogger.logError(this, "Reflection failed in killCallAttempt1 - Telephony class inaccessible on this API");
				}
				return true;
			}
			// Reached only when no TelephonyManager is available.
			AppLogger.logWarning(this, "Failure due to no Telephony Manager");
		} catch (Exception e) {
			// Any reflection or invocation failure ends here and yields false.
			AppLogger.logError(this, "killCallAttempt1", e);
		}
		return false;
	}

	// Second attempt
	private boolean endCallViaAidl(Context context) {
		try {
			TelephonyManager telMagr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (telMagr != null) {
				@SuppressWarnings("rawtypes")
				Class telMagrClass = Class.forName(telMagr.getClass().getName(), true,
						this.getClass().getClassLoader());

				if (telMagrClass != null) {
					Method teleService = telMagrClass
							.getDeclaredMethod("getITelephony");
					teleService.setAccessible(true);
					IInterface iTelephony = (IInterface) teleService.invoke(telMagr);
					// get the internal ITelephony interface
					try {
						// A failed cast is caught locally and logged, and the method then returns
						// false.
						RemoteStatusInterface iTel = (RemoteStatusInterface) iTelephony;
						// cast the interface to traditional java interface
						iTel.endCall();
						// True only when the cast and the call both complete without throwing.
						return true;
					}
					catch (ClassCastException ex) {
						AppLogger.logError(this, "Cant execute killCallAttempt2 on ITelephony, correct class not available", ex);
					}
				}
				else {
					AppLogger.logError(this, "Reflection failed in killCallAttempt2 - Telephony manger class inaccessible on this API");
				}
			}
		} catch (Exception e) {
			AppLogger.logError(this, "killCallAttempt2", e);
		}
		return false;
	}

	// Third attempt
	private boolean endCallViaTelecom(Context context) {
		try {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if (telecomManager != null ) {

				//noinspection rawtypes
				Class telMagrClass = Class.forName(telecomManager.getClass().getName(), true,
																	 this.getClass().getClassLoader());

				if (telMagrClass != null) {
					Method endCall = telMagrClass.getDeclaredMethod("endCall");
					endCall.setAccessible(true);
					// The return value is ignored. True means only that the reflective call did
					// not throw.
					endCall.invoke(telecomManager);
					return true;
				}
				else {
					AppLogger.logError(this, "Reflection failed in killCallAttempt3 - Telephony manger class inaccessible on this API");
				}
			}
		}
		catch (Exception e) {
			AppLogger.logError(this, "killCallAttempt3", e);
		}
		return false;
	}

}
