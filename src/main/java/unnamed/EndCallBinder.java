package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * The end-call binder CallEnder reaches through getITelephony: wrap() gives CallEnder a context
 * whose TelephonyManager hands out this binder, and endCall() ends the call via telecom.
 */
public class EndCallBinder extends Binder implements RemoteStatusInterface {

    private final Context context;

    EndCallBinder(Context context) {
        this.context = context;
    }

    public static Context wrap(final Context context) {
        final TelephonyManager telephony = new EndCallTelephony(context);
        return new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return Context.TELEPHONY_SERVICE.equals(name) ? telephony : super.getSystemService(name);
            }
        };
    }

    @Override
    public boolean endCall() throws RemoteException {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager == null) {
            throw new RemoteException("No telecom service");
        }
        return telecomManager.endCall();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static class EndCallTelephony extends TelephonyManager {
        private final Context context;

        EndCallTelephony(Context context) {
            super(context);
            this.context = context;
        }

        @SuppressWarnings("unused")
        private IInterface getITelephony() {
            return new EndCallBinder(context);
        }
    }
}
