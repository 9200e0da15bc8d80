/*
 * Gson base for account API responses: a success flag that reads false when absent, and an
 * optional error object taken from the "error" key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.antiscam.common.remote.MyAccountError;

import javax.annotation.Nullable;

public class ResponseBase {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error")
    private MyAccountError error;

    @Nullable
    public MyAccountError getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
