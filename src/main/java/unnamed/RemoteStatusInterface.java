/*
 * Binder interface with one remote call, endCall, which may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteStatusInterface extends IInterface {

  boolean endCall() throws RemoteException;

}
